/*
 * Connects to an FTP server for fgftp URLs and serves either a file download or a directory
 * listing as the input stream. connect() splits the URL authority into host, user and password,
 * logs in and enters passive mode. getInputStream() connects on demand, fetches the path in binary
 * mode and fills the headers map that getHeaderField() reads. When the path cannot be fetched but
 * can be entered as a directory, a FgftpDirectoryThread writes into a pipe that the caller reads.
 */
package com.lanvadex.generator.protocol.fgftp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FgftpURLConnection extends URLConnection {

    InputStream is;
    FTPClient client = null;
    /**
     * Header values are keyed by lower-case name and are filled only inside getInputStream().
     */
    HashMap headers = new HashMap();

    public FgftpURLConnection(URL url) {
        super(url);
        is = null;
    }

    public synchronized void connect() throws IOException {
        if (!connected) {

        // The authority is cut from the raw URL text because user and password are separated by
        // '|'. For example, "bob|pw@host:2121" gives host "host", user "bob" and password "pw".
        String authority = getAuthority(url.toString());
        String hostStr = getHost(authority);
        String userStr = getUser(authority);
        String passStr = getPassword(authority);

        int port = url.getPort();
        // getPort() returns -1 when the URL has no port, so the standard FTP port 21 is used.
        if (port < 0) {
            port = 21;
        }

        try {
            client = new FTPClient();
            client.connect(hostStr, port);
         } catch (UnknownHostException e) {
            System.err.println(e+" - "+hostStr + ": Is domain needed?");
            throw e;
        }

            if (userStr == null) {
                userStr = "anonymous";
            }
            if (passStr == null) {
                // Without a password, the ftp.protocol.user property is used, or else "Java" plus
                // the running Java version plus "@".
                passStr = System.getProperty("ftp.protocol.user",
                                             "Java" +
                                             System.getProperty("java.version") +
                                             "@");
            }

        if (!client.login(userStr, passStr))
            throw new IOException(client.getReplyString());
        // Passive mode is set only after a successful login, before any data transfer.
        client.enterLocalPassiveMode();
        connected = true;
        }
    }

    private static String getAuthority(String url) {
        String str = "";
        String trimmedUrl = url.trim();
        if (trimmedUrl.regionMatches(true, 0, "fgftp://", 0, 8) == true) {
            int start = 8;
            // The authority ends at the first '/', else at '?', else at '#', else at the end of
            // the string.
            int z = trimmedUrl.indexOf('/', start);
            if (z < 0) {
                z = trimmedUrl.indexOf('?', start); // Allow query string
            }
            if (z < 0) {
                z = trimmedUrl.indexOf('#', start); // Allow ref to filename
            }
            if (z < 0) {
                z = trimmedUrl.length();
            }
            str = trimmedUrl.substring(start, z);
        }
        return str;
    }

    private static String getHost(String spt) {
        String s = spt;
        int z = s.indexOf('@');
        if (z > -1) {
            s = s.substring(z + 1, s.length());
        }
        z = s.indexOf(':');
        if (z > -1) {
            s = s.substring(0, z);
        }
        return s;
    }

    private static String getUser(String spt) {
        String u = null;
        int z0 = spt.indexOf('@'); // check for user info
        if (z0 > -1) {
            u = spt.substring(0, z0);
            int z1 = spt.indexOf('|');
            if (z1 > -1) {
                u = u.substring(0, z1);
            }
        }
        return u;
    }

    private static String getPassword(String spt) {
        String s = null;
        int z0 = spt.indexOf('@'); // check for user info
        if (z0 > -1) {
            String u = spt.substring(0, z0);
            int z1 = spt.indexOf('|');
            if (z1 > -1) {
                s = u.substring(z1 + 1, u.length());
            }
        }
        return s;
    }

    public InputStream getInputStream() throws IOException {
        if (!connected) {
            connect();
        }

        if (is != null)
            return is;

        try {
            client.setFileType(FTP.BINARY_FILE_TYPE);
            is = client.retrieveFileStream(url.getFile());
            if (is == null)
                throw new FileNotFoundException(url.getFile());

            // Read the transfer size from the server response
            try {
                String response = client.getReplyString();
                int index;
                int len = 0;

                if ((index = response.indexOf(" bytes)")) != -1) { // Expected response
                    int i;
                    // This walks back from just before " bytes)" over digits, so "... (1234
                    // bytes)." leaves i on '(' and parses "1234". With no digits there, parseInt
                    // fails, and the error is only printed.
                    for (i = index; --i >= 0;) {
                        char ch = response.charAt(i);
                        if (ch < '0' || ch > '9') {
                            break;
                        }
                    }
                    len = Integer.parseInt(response.substring(i + 1, index));
                    headers.put("content-length", len + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String contentType = guessContentType(url.getFile());
            // The stream is sniffed only when the name gives no type and the stream supports mark,
            // since the guess reads ahead and resets.
            if ((contentType == null) && is.markSupported()) {
                contentType = java.net.URLConnection.guessContentTypeFromStream(is);
            }
            if (contentType != null) {
                headers.put("content-type", contentType);
            }

        } catch (FileNotFoundException e) { // might be a directory
            // A missing file is treated as a directory only if the server accepts changing into
            // that path; otherwise the original exception propagates.
            if (!client.changeWorkingDirectory(url.getFile()))
                throw e;
            client.setFileType(FTP.ASCII_FILE_TYPE);
            PipedOutputStream pout = new PipedOutputStream();
            is = new PipedInputStream(pout);
            // The thread gets the write end of the pipe and the name list, while the caller reads
            // the other end through is.
            new FgftpDirectoryThread(this, client, url, client.listNames(), pout).start();

            headers.put("content-type", "text/html");
        }
        return is;
    }

    public String getHeaderField(String name) {
        try {
            // Calling getInputStream() first makes sure the transfer has run and the headers are
            // filled; any I/O failure yields null.
            getInputStream();
        } catch (IOException e) {
            return null;
        }
        return (String) headers.get(name.toLowerCase());
    }

    String guessContentType(String filename) {
        return java.net.URLConnection.guessContentTypeFromName(filename);
    }

}
