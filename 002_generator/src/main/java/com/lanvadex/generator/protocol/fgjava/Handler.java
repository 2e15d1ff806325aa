package com.lanvadex.generator.protocol.fgjava;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    /**
     * Get the URLConnection to this URL.
     */
    public synchronized URLConnection openConnection(URL url) throws IOException {
        // allow only local urls: no host, "~" or "localhost"
        String host = url.getHost();
        // Only an empty host, "~" or "localhost" is accepted. Any other host throws IOException
        // before any class is loaded.
        if ((host == null)
            || (host.equals(""))
            || (host.equals("~"))
            || (host.equals("localhost"))) {
            return new FgjavaURLConnection(url);
        } else {
            throw new IOException("Unable to connect to: "+url.toExternalForm());
        }
    }


}
