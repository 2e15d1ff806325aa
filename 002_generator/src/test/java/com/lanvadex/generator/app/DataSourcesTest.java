/*
 * Feeds the generator data from inline text, files, HTTP, JDBC through fgjdbc, a Java class
 * through fgjava, and FTP, and checks the variables each source yields. Most cases run a template
 * through setEnvironment and look for the substituted text in the written movie. Others run the
 * main of UrlDataSource or FileDataSource and compare the rows they print, with each field
 * followed by a comma. The last test calls FgjdbcShare directly to check that a waiting thread
 * still gets its connection after an interrupt.
 */
package com.lanvadex.generator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.GeneratorTestSupport;
import com.lanvadex.generator.protocol.fgjdbc.FgjdbcShare;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Data sources of every kind, read by the programs' SetEnvironmentCommand or UrlDataSource.main. */
public class DataSourcesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;

	@Before
	public void setUp() throws Exception {
		GeneratorTestSupport.install(tmp.newFolder("install"));
		dir = tmp.newFolder("web");
	}

	/** A template whose one SetEnvironmentCommand reads datasource and shows {greeting}. */
	static String setEnvironment(File dir, String datasource) throws Exception {
		// Square brackets around {greeting} and angle brackets around {other} let asserts find
		// each value; a variable the data does not set stays in the output as written, as in
		// [{greeting}].
		return GeneratorTestSupport.preview(dir, "movie 100 20 12 1\ncommand 0 1 0 0 10 10 com.lanvadex.generator.commands.SetEnvironmentCommand"
				+ " datasource=\"" + datasource + "\"\ntext 0 0 0 [{greeting}]\ntext 0 0 0 <{other}>\n");
	}

	@Test
	public void inlineDataAndADataFileBesideTheTemplate() throws Exception {
		// Inline data starts with '#' and uses /n/r between rows; in the file, a quoted field
		// keeps its comma as part of the value.
		assertTrue(setEnvironment(dir, "#NAME,VALUE/n/rgreeting,inline").contains("[inline]"));
		GeneratorTestSupport.write(dir, "data.csv", "NAME,VALUE\ngreeting,\"from, file\"\n");
		assertTrue(setEnvironment(dir, "data.csv").contains("[from, file]"));
		String path = new File(dir, "data.csv").getPath();
		// Both programs print each field followed by a comma; dropping carriage returns makes the
		// comparison independent of the platform's line ending.
		assertEquals("NAME,VALUE,\ngreeting,from, file,\n", GeneratorTestSupport.run(FileDataSource.class, path).replace("\r", ""));
		assertEquals("NAME,VALUE,\ngreeting,from, file,\n", GeneratorTestSupport.run(UrlDataSource.class, path).replace("\r", ""));
	}

	@Test
	public void httpDataAmongSeveralSources() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			byte[] body = "NAME,VALUE\nother,over http\n".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		try {
			GeneratorTestSupport.write(dir, "data.csv", "NAME,VALUE\ngreeting,from file\n");
			// Sources joined with ';' are all read: greeting comes from the file and other from
			// the HTTP server.
			String out = setEnvironment(dir, "data.csv;http://127.0.0.1:" + http.getAddress().getPort() + "/d.csv");
			assertTrue(out, out.contains("[from file]") && out.contains("<over http>"));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void fgjdbcRowsBecomeTheDataWithCacheShareAndErrors() throws Exception {
		// H2 keeps the in-memory database named ds alive while this connection stays open, so the
		// fgjdbc reads inside the block see its table.
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:ds", "sa", "");
				Statement st = db.createStatement()) {
			st.execute("create table T(NAME varchar(20), V varchar(20))");
			st.execute("insert into T values('greeting', 'say \"hi\" \\o/')");
			String url = "fgjdbc:///?driver=org.h2.Driver&url=jdbc:h2:mem:ds&userid=sa&password=&query=";
			// The query is URL-encoded, with + for a space and %22 for a double quote, giving
			// select NAME,V as "VALUE" from T.
			String rows = url + "select+NAME,V+as+%22VALUE%22+from+T";
			assertTrue(setEnvironment(dir, rows + "&cache=60").contains("[say \"hi\" \\o/]"));
			// With cache=60 the earlier rows are served again after the update; only the read
			// without cache sees 'changed'.
			st.execute("update T set V = 'changed'");
			assertTrue(setEnvironment(dir, rows + "&cache=60").contains("[say \"hi\" \\o/]"));
			assertTrue(setEnvironment(dir, rows).contains("[changed]"));

			// SESSION_ID() differs per connection, so equal results show that share=60 reused a
			// connection, while two reads without it are expected to differ.
			String session = url + "select+'greeting'+as+NAME,SESSION_ID()+as+%22VALUE%22+from+T";
			String shared = greeting(setEnvironment(dir, session + "&share=60"));
			assertTrue(shared, shared.matches("\\d+"));
			assertEquals(shared, greeting(setEnvironment(dir, session + "&share=60")));
			assertTrue(!greeting(setEnvironment(dir, session)).equals(greeting(setEnvironment(dir, session))));

			String bad = setEnvironment(dir, url + "select+NOPE+from+T");
			// An unknown column leaves the variable unset, and the log names the column.
			assertTrue(bad, bad.contains("[{greeting}]") && bad.contains("NOPE"));
		}
	}

	/**
	 * Returns the text between the first '[' and the first ']', which is the value shown for
	 * {greeting} by setEnvironment's template.
	 */
	static String greeting(String out) {
		return out.substring(out.indexOf('[') + 1, out.indexOf(']'));
	}

	/** The fgjava: class of the test below. */
	public static InputStream getStream(Hashtable params) {
		// The test below expects fgjava: to call this with the URL's query as params, so
		// who=java+class arrives as 'java class'.
		return new ByteArrayInputStream(("NAME,VALUE\ngreeting," + params.get("who") + "\n").getBytes());
	}

	@Test
	public void fgjavaReadsAClassesGetStream() throws Exception {
		assertEquals("NAME,VALUE,\ngreeting,java class,\n", GeneratorTestSupport.run(UrlDataSource.class,
				"fgjava:///" + DataSourcesTest.class.getName() + "?who=java+class").replace("\r", ""));
	}

	@Test
	public void fgftpAndFtpReadAFileAndADirectoryListingAndFgftpReportsAMissingFile() throws Exception {
		File home = tmp.newFolder("ftp");
		GeneratorTestSupport.write(home, "data.csv", "NAME,VALUE\ngreeting,over ftp\n");
		File listed = new File(home, "dir");
		listed.mkdir();
		GeneratorTestSupport.write(listed, "one.txt", "1");
		GeneratorTestSupport.write(listed, "two.txt", "2");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("test");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			String host = "localhost:" + ((DefaultFtpServer) server).getListener("default").getPort();
			// fgftp puts a '|' between user and password; ftp uses the usual ':'.
			for (String url : new String[] { "fgftp://test|secret@" + host, "ftp://test:secret@" + host }) {
				// (the FTP server's logging may print first)
				assertTrue(url, GeneratorTestSupport.run(UrlDataSource.class, url + "/data.csv").replace("\r", "")
						.endsWith("NAME,VALUE,\ngreeting,over ftp,\n"));
				String[] listing = GeneratorTestSupport.run(UrlDataSource.class, url + "/dir/").split("\r?\n");
				// Sorting puts the two file entries last, after any log lines, so the order in
				// which the server lists them does not matter.
				Arrays.sort(listing);
				assertTrue(url, listing[listing.length - 2].endsWith("one.txt,") && listing[listing.length - 1].endsWith("two.txt,"));
			}
			String missing = setEnvironment(dir, "fgftp://test|secret@" + host + "/missing.csv");
			assertTrue(missing, missing.contains("[{greeting}]") && missing.contains("Error accessing data source"));
		} finally {
			server.stop();
		}
	}

	/** A thread interrupted while waiting for a locked driver must still be woken by its release. */
	@Test(timeout = 20000)
	public void fgjdbcShareWakesAWaiterAfterAnInterrupt() throws Exception {
		FgjdbcShare share = FgjdbcShare.getShare();
		String driver = "org.h2.Driver", url = "jdbc:h2:mem:lock";
		Connection held = share.getConnection(driver, url, "sa", "", true, 0, 0, null);
		assertNotNull(held);
		Connection[] got = new Connection[1];
		Thread waiter = new Thread(() -> got[0] = share.getConnection(driver, url, "sa", "", true, 0, 0, null));
		waiter.start();
		while (waiter.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		waiter.interrupt();
		// Waits until the interrupt flag is cleared and the waiter is parked again, so the release
		// below comes after the interrupt has been handled.
		while (waiter.isInterrupted() || waiter.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		// If this release does not wake the waiter, join blocks and the 20-second timeout fails
		// the test.
		share.releaseConnection(driver, held);
		waiter.join();
		assertNotNull(got[0]);
		share.releaseConnection(driver, got[0]);
	}
}
