/*
 * Serves fgjava URLs by treating the path as a Java class name and the query as parameters for
 * that class, whose static method produces the stream. connect() strips the query and the leading
 * slash, decodes the query into a Hashtable and loads the class through a shared cache. It then
 * calls getStreamEx(Hashtable, GenInfo), or getStream(Hashtable) when that gives nothing.
 * setGenInfo() must be called before connect() for the GenInfo to reach the class; otherwise null
 * is passed.
 */
package com.lanvadex.generator.protocol.fgjava;

import com.lanvadex.generator.utils.GenInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FgjavaURLConnection extends URLConnection {

    InputStream inputStream;
	/**
	 * This cache is shared by all connections and is touched only inside the synchronized static
	 * loadClass().
	 */
	protected static Hashtable loadedClasses; // map class names to loaded classes
	private GenInfo genInfo = null;

    FgjavaURLConnection(URL url) {
        super(url);
    }

    public void connect() throws IOException {
        String f = url.getFile();
        // For "/com.x.Plugin?a=1&b=x%20y", the class name becomes "com.x.Plugin" and the
        // parameters become {a=1, b=x y}.
        String className = stripQuery(f);
        if (className.charAt(0) == '/') {
            className = className.substring(1, className.length());
        }
        inputStream = getStream(className, parseParams(f));

        // A null stream counts as failure and leaves connected false, so a later getInputStream()
        // tries again.
        if (inputStream != null) {
            connected = true;
        } else {
            throw new IOException("Error processing Java stream in URL: "+url.toExternalForm());
        }
    }

    public synchronized InputStream getInputStream() throws IOException {
        if (!connected)
            connect();
        return inputStream;
    }

    // Custom URL query support methods

    private static String stripQuery(String url) {
        if (url == null) throw new IllegalArgumentException();

        int p;

        p = url.indexOf('?');
        if (p == -1) {
            p = url.length();
        }
        url = url.substring(0, p);

        return url;
    }

    private static Hashtable parseParams(String url) {
        if (url == null) throw new IllegalArgumentException();

        Hashtable params = new Hashtable();
        int p;

        p = url.indexOf('?');
        if (p > -1) {
            url = url.substring(p + 1, url.length());
            StringBuffer cvtBuf = new StringBuffer();

            StringTokenizer t = new StringTokenizer(url, "&");
            while (t.hasMoreTokens()) {
                String prop = t.nextToken();
                int eq = prop.indexOf('=');
                // Pairs without '=' or with an empty name are skipped, and a repeated name keeps
                // its last value.
                if (eq > 0) {
                    // One buffer is reused for name and value; this works because decode copies it
                    // into a new String before the next call clears it.
                    params.put(decode(prop.substring(0, eq), cvtBuf),
                               decode(prop.substring(eq + 1, prop.length()), cvtBuf));
                }
            }
        }

        return params;
    }

    private static String decode(String s, StringBuffer cvtBuf) {
        cvtBuf.setLength(0);
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // '+' becomes a space, and each "%XX" becomes the single char with that hex code, e.g.
            // "%41" gives 'A'. Non-hex digits raise IllegalArgumentException.
            switch (c) {
            case '+':
                c = ' ';
                break;
            case '%':
                try {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                    i += 2;
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException();
                }
                break;
            }
            cvtBuf.append(c);
        }
        return cvtBuf.toString();
    }

    // Java plugin methods

    private static synchronized Class loadClass(String classname) throws IOException {
		if (loadedClasses == null) {
			loadedClasses = new Hashtable(); // avoid unnecessary Class.forName() calls
		}
		try { // Try cached class ...
			Class fpc = (Class) loadedClasses.get(classname);
			if (fpc == null) {
				fpc = Class.forName(classname);
				loadedClasses.put(classname, fpc);
			}
			return fpc;
		} catch (ClassNotFoundException e) {
			// Each failure is rethrown as an IOException naming the class and the exception type.
			throw new IOException("Class loading failed for class "+classname+": ClassNotFoundException");
		} catch (ClassCastException e) {
			throw new IOException("Class loading failed for class "+classname+": ClassCastException");
		} catch (Exception e) {
			throw new IOException("Class loading failed for class "+classname+": Exception");
		}
	}

    private InputStream getStream(String classname, Hashtable params) throws IOException {
        InputStream in = null;
        Class fpc = loadClass(classname);
        if (fpc != null) {
			// Check for extended interface (getStreamEx)
			in = getStreamEx(fpc, params);
			// The extended method is tried first. If it is absent, fails in any way or returns
			// null, the plain getStream method is used.
			if (in == null) {
				try {
					Class[] mparams = new Class[1];
					mparams[0] = Class.forName("java.util.Hashtable");
					// getMethod finds only public methods, and invoke with a null target means
					// getStream must be static.
					Method mgetStream = fpc.getMethod("getStream", mparams);

					Object[] args = new Object[1];
					args[0] = params;
					in = (InputStream) mgetStream.invoke(null, args);
				} catch (ClassNotFoundException e) {
					throw new IOException("Class loading failed for class "+classname+": ClassNotFoundException");
				} catch (NoSuchMethodException e) {
					throw new IOException("Class loading failed for class "+classname+": NoSuchMethodException");
				} catch (IllegalAccessException e) {
					throw new IOException("Class loading failed for class "+classname+": IllegalAccessException");
				} catch (IllegalArgumentException e) {
					throw new IOException("Class loading failed for class "+classname+": IllegalArgumentException");
				} catch (InvocationTargetException e) {
					// This wraps an exception thrown inside the class's own getStream.
					throw new IOException("Class loading failed for class "+classname+": InvocationTargetException");
				}
			}
        }
        return in;
    }

	private InputStream getStreamEx(Class fpc, Hashtable params) {
		InputStream in = null;
		try {
			Class[] mparams = new Class[2];
			mparams[0] = Class.forName("java.util.Hashtable");
			mparams[1] = Class.forName("com.lanvadex.generator.utils.GenInfo");
			Method mgetStreamEx = fpc.getMethod("getStreamEx", mparams);

			Object[] args = new Object[2];
			args[0] = params;
			// genInfo is whatever setGenInfo() last stored, or null.
			args[1] = genInfo;
			in = (InputStream) mgetStreamEx.invoke(null, args);
		} catch (Exception | Error e) {
			// getStreamEx not supported.
		}
		return in;
	}

	public void setGenInfo(GenInfo genInfo) {
		this.genInfo = genInfo;
	}
}
