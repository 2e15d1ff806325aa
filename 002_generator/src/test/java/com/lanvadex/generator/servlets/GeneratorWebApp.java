package com.lanvadex.generator.servlets;

import com.lanvadex.generator.GeneratorTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The generator web application (src/main/webapp/WEB-INF/web.xml) in an embedded Jetty on a free
 * localhost port, its InstallPath pointed at an install copy and its templates read from webRoot.
 */
class GeneratorWebApp {

	final Server server;
	final WebAppContext context;
	final File install;
	final String base;

	GeneratorWebApp(File install, File webRoot) throws Exception {
		this.install = install;
		// The override adds FlashGenerator's InstallPath to the real web.xml. It is written beside
		// the install folder, not inside it.
		File override = GeneratorTestSupport.write(install.getParentFile(), "override-web.xml",
				"<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><servlet>"
				+ "<servlet-name>FlashGenerator</servlet-name><init-param><param-name>InstallPath</param-name>"
				+ "<param-value>" + install.getPath() + "</param-value></init-param></servlet></web-app>");
		context = new WebAppContext();
		context.setContextPath("/");
		context.setResourceBase(webRoot.getPath());
		// The path is relative, so tests must run from the module directory.
		context.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getPath());
		context.setOverrideDescriptor(override.getPath());
		// Parent-first loading makes the servlets use the test classpath's classes, so static
		// fields such as currentJobCount are the ones the tests read.
		context.setParentLoaderPriority(true);
		server = new Server();
		// No port is set, so one is chosen at start and read back afterwards.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	void stop() throws Exception {
		server.stop();
	}

	/**
	 * Sends a GET request for path (with its query) and returns the open connection, once the
	 * generator has no job left: it counts a request's statistics after sending the answer.
	 */
	HttpURLConnection get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Sends the request and waits for the answer before polling.
		c.getResponseCode();
		// Waits at most 500 x 10 ms = 5 s, then returns anyway.
		for (int i = 0; i < 500 && FlashGenerator.currentJobCount > 0; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		return c;
	}

	static byte[] body(HttpURLConnection c) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Status 400 and above reads the error stream, which may be null.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null)
				in.transferTo(out);
		}
		return out.toByteArray();
	}

	/** The body of a GET request as text. */
	String text(String path) throws IOException {
		// ISO-8859-1 maps each byte to exactly one char.
		return new String(body(get(path)), "ISO-8859-1");
	}
}
