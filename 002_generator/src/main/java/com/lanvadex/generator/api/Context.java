package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ContextPeer;

/**
 *  Context object for sand boxing variables
 */
public class Context extends GenObject {

    /**
     *  Create an context
     */
    public Context() {
        super();
        this.peer = ContextPeer.New();
        if (this.peer == 0) {
            // Context reports failures with unchecked runtime exceptions, unlike the checked
            // exceptions in the other classes.
            throw new GeneratorApiRuntimeException("unable to create peer");
        }
    }

    /**
     *  Create an Context object to access a native peer.
     */
    protected Context(int mypeer) {
        this.peer = mypeer;
        if (this.peer == 0) {
            throw new GeneratorApiRuntimeException("invalid peer");
        }
    }

    /**
     *  Release the peer reference.
     */
    protected void finalize() throws Throwable {
	if (peer != 0) {
            ContextPeer.Release(peer);
        }
	peer = 0;
    }

    /**
     * Release the underlying peer of the object
     */
    public void release() {
	if (peer != 0) {
            ContextPeer.Release(peer);
        }
	peer = 0;
    }

    /**
     *  Set a variable; a null name is ignored, a null value is stored as "".
     */
    public void setValue(String name, String value) {
	int err;
	if (peer == 0) {
	    throw new GeneratorApiRuntimeException("invalid peer");
        }
	// A null name makes this a silent no-op.
	if (name != null) {
	    if (value == null) {
                // A null value is stored as an empty string.
                value = "";
            }
	    err = ContextPeer.SetValue(peer, name, value);
	    if (err == 0) {
		throw new GeneratorApiRuntimeException("error setting value");
	    }
	}
    }

    /**
     *  Get a variable, or null if it is not found.
     */
    public String getValue(String name) {
	String[] out = new String[1];
	int err;
	if (peer == 0) {
	    throw new GeneratorApiRuntimeException("invalid peer");
        }
	if (name != null) {
	    err = ContextPeer.GetValue(peer, name, out);
	    if (err == 0) {
		// A native failure is reported as null, the same as a missing variable, so callers cannot
		// tell the two apart.
		out[0] = null;
            }
	}
	return out[0];
    }

    public void setParent(Context parent)
	   {
	int err;
	int parentPeer = 0;
	if (peer == 0) {
	    throw new GeneratorApiRuntimeException("invalid peer");
        }
	if (parent != null) {
	    parentPeer = parent.peer;
        }
	// A null parent passes handle 0 to the native call.
	err = ContextPeer.SetParent(peer, parentPeer);
	if (err == 0) {
	    throw new GeneratorApiRuntimeException("error setting parent");
        }
    }

    public Context getParent() {
	int[] mypeer = { 0 };
	int err;
	if (peer == 0) {
	    throw new GeneratorApiRuntimeException("invalid peer");
        }
	Context ret = null;
	err = ContextPeer.GetParent(peer, mypeer);
	// A failed lookup returns null. The Context constructor also throws if success comes back with
	// a zero handle.
	if (err != 0){
            ret = new Context(mypeer[0]);
        }
	return ret;
    }

    /**
     *  Take in a string containing variable references delimited by
     * "{" and "}" and replace them with values as found in this
     * context.
     */
    public String apply(String text) {
        // A null text throws NullPointerException. Text without '{' is returned unchanged, with no
        // scan.
        if (-1 == text.indexOf('{')) {
            return text;
        }
        StringBuffer buf = new StringBuffer(256);
        StringBuffer name = new StringBuffer(256);
        boolean inRef = false;

	for (int i = 0; i < text.length(); i++) {
	    char ch = text.charAt(i);
	    if (inRef){
                if (ch == '}') {
                    // see if it's an escaped }}
                    if (i+1 < text.length() &&
                        text.charAt(i+1) == '}') {
                        name.append(ch);
                        i++;
                        continue;
                    } else {
                        inRef = false;
                        String value = this.getValue(name.toString());
                        // if null value, just ignore it
                        if (value != null) {
                            buf.append(value);
                        }
                        name.setLength(0);
                    }
                } else {
		    name.append(ch);
                }
            } else {
                if (ch == '{') {
                    // see if it's an escaped {{
                    if (i+1 < text.length() &&
                        text.charAt(i+1) == '{') {
                        buf.append(ch);
                        i++;
                        continue;
                    } else {
                        // assume it's a reference
                        name.setLength(0);
                        inRef = true;
                    }
                } else if (ch == '}' &&
                           // an escaped }} outside a reference
                           (i+1 < text.length() &&
                            text.charAt(i+1) == '}')) {
                    buf.append(ch);
                    i++;
                } else {
                    buf.append(ch);
                }
	    }
	}
        String outBuf = buf.toString();
        // keep an unterminated reference as literal text
        if (name.length() > 0) {
            outBuf = outBuf + "{" + name.toString();
        }
	return outBuf;
    }

};
