/*
 * Wraps a native edit-text object behind an int handle held in the inherited peer field, and
 * forwards every setting to static calls on EditTextPeer. Each method first rejects a zero handle,
 * then makes the native call and treats a zero return code as failure, throwing
 * GeneratorApiException. Getters pass a one-element array that the native side fills, and return
 * its element only after success. Once release or finalize has run, the handle is zero and every
 * later call fails with "invalid peer". getString is the one method that throws an unchecked
 * exception and reports failure by returning null.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.EditTextPeer;

/**
 *  Class representing an editable text object
 */
public class EditText extends GenObject {

    /**
     *  Create an edit text object
     */
    public EditText() throws GeneratorApiException {
        super();
        // EditTextPeer.New returns zero when it cannot create an object; throwing here keeps a
        // Java object with no native side from leaving the constructor.
        peer = EditTextPeer.New();
        if (peer == 0)
            throw new GeneratorApiException("unable to create peer");
    }

    /**
     *  Create an EditText object to access a native peer.
     */
    protected EditText(int mypeer) throws GeneratorApiException {
        // Adopts a handle obtained elsewhere instead of creating one; a zero handle is refused
        // just as in the public constructor.
        peer = mypeer;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
    }

    /**
     * Each PROP value is a distinct single bit; one is passed as the property argument of
     * setProperty or getProperty to set or test that behaviour.
     */
    public static final int PROP_READONLY      = 0x0008;
    public static final int PROP_PASSWORD      = 0x0010;
    public static final int PROP_MULTILINE     = 0x0020;
    public static final int PROP_USEOUTLINES   = 0x0100;
    public static final int PROP_WORDWRAP      = 0x0040;
    public static final int PROP_BORDER        = 0x0800;
    public static final int PROP_NOSELECT      = 0x1000;
    public static final int PROP_MAXLENGTH     = 0x0002;
    
    /**
     * The ALIGN values are plain codes 0 to 3, not bit flags, so exactly one is given to
     * setAlignment and one comes back from getAlignment.
     */
    public static final int ALIGN_LEFT         = 0x00;
    public static final int ALIGN_RIGHT        = 0x01;
    public static final int ALIGN_CENTER       = 0x02;
    public static final int ALIGN_JUSTIFY      = 0x03;

    /**
     *  Invoked when ready to clean up
     */
    protected void finalize() throws Throwable {
        // Same steps as release. If release already ran, peer is zero and the handle is not
        // released a second time when the collector finalizes the object.
        if (peer != 0) {
            EditTextPeer.Release(peer);
        }
        peer = 0;
    }

    /**
     * Release the underlying peer of the object
     */
    public void release() {
        // Resetting peer to zero makes repeated calls do nothing and makes every other method
        // throw "invalid peer" from then on.
        if (peer != 0) {
            EditTextPeer.Release(peer);
        }
        peer = 0;
    }

    /**
     *  Set the font to use for this object.
     */
    public void setFont(Font font) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        // The font's handle is read directly from its peer field without the zero check applied to
        // this object's own handle, and a null font throws NullPointerException before the native
        // call.
        err = EditTextPeer.SetFont(peer, font.peer);
        if (err == 0)
            throw new GeneratorApiException("error setting font");
    }

    public void setHeight(int height) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.SetHeight(peer, height);
        if (err == 0)
            throw new GeneratorApiException(
                "error setting edit text height");
    }

    public int getHeight() throws GeneratorApiException {
        int err;
        // The array starts at zero, but that value is never returned on failure because a zero
        // return code throws first.
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.GetHeight(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting height");
        return out[0];
    }

    public void setColor(int r, int g, int b) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        // The components go to native code as given, with no range check on this side.
        err = EditTextPeer.SetColor(peer, r, g, b);
        if (err == 0)
            throw new GeneratorApiException("error setting color");
    }

    public void setAlignment(int alignment) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.SetAlignment(peer, alignment);
        if (err == 0)
            throw new GeneratorApiException(
                "error setting text alignment");
    }

    public int getAlignment() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.GetAlignment(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting alignment");
        return out[0];
    }

    public void setIndent(int indent) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.SetIndent(peer, indent);
        if (err == 0)
            throw new GeneratorApiException(
                "error setting text indent");
    }

    public int getIndent() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.GetIndent(peer, out);
        if (err == 0)
            throw new GeneratorApiException(
                "error getting indentation");
        return out[0];
    }

    public void setLeftMargin(int margin) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.SetLeftMargin(peer, margin);
        if (err == 0)
            throw new GeneratorApiException("error setting text left margin");
    }

    public int getLeftMargin() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.GetLeftMargin(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting left margin");
        return out[0];
    }

    public void setRightMargin(int margin) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.SetRightMargin(peer, margin);
        if (err == 0)
            throw new GeneratorApiException("error setting text right margin");
    }

    public int getRightMargin() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.GetRightMargin(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting right margin");
        return out[0];
    }

    public void setLeading(int leading) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.SetLeading(peer, leading);
        if (err == 0)
            throw new GeneratorApiException("error setting text leading");
    }

    public int getLeading() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = EditTextPeer.GetLeading(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting leading");
        return out[0];
    }

    public void setString(String value) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        // A null string is refused here, so it never reaches the native call.
        if (value == null)
            throw new GeneratorApiException("null string");
        err = EditTextPeer.SetString(peer, value);
        if (err == 0)
            throw new GeneratorApiException("error setting text string");
    }

    /**
     * Unlike the other getters this declares no checked exception: a zero handle throws
     * GeneratorApiRuntimeException, and a failed native call leaves the result as null instead of
     * throwing.
     */
    public String getString() {
        int err;
        String[] out = new String[1];

        if (peer == 0)
            throw new GeneratorApiRuntimeException("invalid peer");
        err = EditTextPeer.GetString(peer, out);
        if (err == 0)
            out[0] = null;
        return out[0];
    }

    public void setVariable(String value) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        // The variable name gets the same null check as setString before it is passed on.
        if (value == null)
            throw new GeneratorApiException("null string");
        err = EditTextPeer.SetVariable(peer, value);
        if (err == 0)
            throw new GeneratorApiException("error setting text variable");
    }

    public Rect getBounds() throws GeneratorApiException {
	int err;
	int[] mypeer = { 0 };
	if (peer == 0) {
	    throw new GeneratorApiException("invalid peer");
	}
	err = EditTextPeer.GetBounds(peer, mypeer);
	if (err == 0) {
	    throw new GeneratorApiException("error getting bounds");
	}
	// The native call returns a handle to a rectangle, which is wrapped in a new Rect so the
	// caller can use it through the Rect API.
	Rect ret = new Rect(mypeer[0]);
	return ret;
    }

    public void setBounds(final Rect bounds) throws GeneratorApiException {
        int err;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        // Only the rectangle's handle from getPeer is passed on; a null bounds throws
        // NullPointerException before the native call.
        err = EditTextPeer.SetBounds(peer, bounds.getPeer());
        if (err == 0) {
            throw new GeneratorApiException("error getting bounds");
        }
    }

    public void setMaxLength(int maxLength) throws GeneratorApiException {
        int err;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        err = EditTextPeer.SetMaxLength(peer, maxLength);
        if (err == 0) {
            throw new GeneratorApiException("error setting max length");
        }
    }

    public int getMaxLength() throws GeneratorApiException {
	int err;
	int[] out = { 0 };
	if (peer == 0) {
	    throw new GeneratorApiException("invalid peer");
	}
	err = EditTextPeer.GetMaxLength(peer, out);
	if (err == 0) {
	    throw new GeneratorApiException(
            "error getting max length");
	}
	return out[0];
    }

   /**
    * true turns the given PROP flag on and false turns it off; the return code alone decides
    * success, so the flag number is not checked here.
    */
   public void setProperty(int property, boolean value) throws GeneratorApiException {
        int err;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        err = EditTextPeer.SetProperty(peer, property, value);
        if (err == 0) {
            throw new GeneratorApiException("error setting property");
        }
    }

    public boolean getProperty(int property) throws GeneratorApiException {
        int err;
        // Starts as false; it is returned only after the native call reports success.
        boolean[] out = { false };
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        err = EditTextPeer.GetProperty(peer, property, out);
        if (err == 0) {
            throw new GeneratorApiException("error getting property");
        }
        return( out[0] );
    }

} // class EditText
