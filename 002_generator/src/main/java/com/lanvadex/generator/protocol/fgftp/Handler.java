package com.lanvadex.generator.protocol.fgftp;

import com.lanvadex.generator.utils.GenUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import sun.net.www.protocol.http.HttpURLConnection;

public class Handler extends URLStreamHandler {
	protected URLConnection openConnection(URL url) {
		if(!GenUtils.isJava2()) {
			if (sun.net.ftp.FtpClient.useFtpProxy &&
				sun.net.ftp.FtpClient.ftpProxyHost != null &&
				sun.net.ftp.FtpClient.ftpProxyHost.length() > 0) {
				try {
					return new HttpURLConnection(url,
												 sun.net.ftp.FtpClient.ftpProxyHost,
												 sun.net.ftp.FtpClient.ftpProxyPort);
				} catch (IOException e) {
					return null;
				}
			}
		} else {
			if (sun.net.ftp.FtpClient.getUseFtpProxy() &&
				sun.net.ftp.FtpClient.getFtpProxyHost() != null &&
				sun.net.ftp.FtpClient.getFtpProxyPort() > 0) {
				try {
					return new HttpURLConnection(url,
												 sun.net.ftp.FtpClient.getFtpProxyHost(),
												 sun.net.ftp.FtpClient.getFtpProxyPort());
				} catch (IOException e) {
					return null;
				}
			}
		}

		return new FgftpURLConnection(url);
    }
}
