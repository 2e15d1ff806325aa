package com.lanvadex.generator.protocol.fgjdbc;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The Handler provides an opener method for the fgjdbc protocol.
 * It will return FgjdbcURLConnections if you ask for a connection
 * to localhost, ~, or no host at all.  Any other host is
 * rejected with an IOException.
 */

public class Handler extends URLStreamHandler {

    /**
     * Only an empty, "~" or "localhost" host is accepted. Any other host fails before the query is
     * parsed.
     */
    public synchronized URLConnection openConnection(URL url) throws IOException {
	if (url.getHost() == null ||
	    url.getHost().equals("") ||
	    url.getHost().equals("~") ||
	    url.getHost().equals("localhost")) {
	    return new FgjdbcURLConnection(url);
	} else {
	    throw new IOException("Unable to connect to: " + url.toExternalForm());
	}
    }
}
