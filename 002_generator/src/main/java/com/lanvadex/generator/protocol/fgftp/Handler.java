/*
 * Opens fgftp URLs. When the ftp.proxyHost property is non-empty, the same host, port and path are
 * reopened as a plain ftp URL through an HTTP proxy, using ftp.proxyPort or 80 as the proxy port,
 * and null is returned on an I/O error. Otherwise an FgftpURLConnection is created.
 */
package com.lanvadex.generator.protocol.fgftp;

import com.lanvadex.generator.utils.GenUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
	protected URLConnection openConnection(URL url) {
		String proxyHost = System.getProperty("ftp.proxyHost");
		int proxyPort = Integer.getInteger("ftp.proxyPort", 80).intValue();
		if (proxyHost != null && proxyHost.length() > 0) {
			try {
				return new URL("ftp", url.getHost(), url.getPort(), url.getFile())
					.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
			} catch (IOException e) {
				return null;
			}
		}

		return new FgftpURLConnection(url);
    }
}
