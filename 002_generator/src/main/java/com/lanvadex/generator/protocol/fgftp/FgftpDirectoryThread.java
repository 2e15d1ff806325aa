package com.lanvadex.generator.protocol.fgftp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Writes the directory listing of an fgftp URL into the pipe that the connection reads as its
 * content, one name a line, then closes the pipe and the FTP session.
 */
public class FgftpDirectoryThread extends Thread {

    FTPClient client;
    String[] listing;
    OutputStream pipe;

    public FgftpDirectoryThread(FgftpURLConnection conn, FTPClient client, URL url,
                                String[] listing, OutputStream pipe) {
        this.client = client;
        this.listing = listing;
        this.pipe = pipe;
    }

    public void run() {
        try {
            // A null listing writes nothing, but the pipe and the session are still closed.
            for (int i = 0; listing != null && i < listing.length; i++) {
                pipe.write((listing[i] + "\n").getBytes());
            }
            // Closing the pipe ends the stream the connection reads, so its reader stops after the
            // last name.
            pipe.close();
            client.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
