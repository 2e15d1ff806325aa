/*
 * Drives the GenAdmin servlet through adminCall queries against a running web app, whose
 * .serialize file supplies the server number used as the first password. The servlet's movie pages
 * are all the Invalid placeholder, so its private fields, such as sessionKey and lastActivity, are
 * read and set by reflection. The generator's own state is read back over its key-guarded remote
 * property protocol. Before each test a logout and a callMessageOk clear any session and pending
 * message. A test that changes the admin user restores admin/SN-1234 for the others.
 */
package com.lanvadex.generator.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.GeneratorTestSupport;
import com.lanvadex.generator.app.Invalid;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The administration servlet in Jetty, over HTTP; it reaches FlashGenerator over HTTP too. */
public class GenAdminServletTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final String KEY = "com.lanvadex.generator.reportkey";
	static GeneratorWebApp app;
	static File install;

	@BeforeClass
	public static void start() throws Exception {
		install = GeneratorTestSupport.install(tmp.newFolder("install"));
		// The logins below use this number in lower and upper case, and both are expected to
		// succeed.
		GeneratorTestSupport.write(install, ".serialize", "ServerNumber=SN-1234\n");
		File web = tmp.newFolder("web");
		GeneratorTestSupport.write(web, "x.swt", "movie 100 20 12 1\n");
		app = new GeneratorWebApp(install, web);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The key property is set by the generator helper, not in start.
		System.clearProperty(KEY);
		app.stop();
	}

	@Before
	public void loggedOut() throws Exception {
		// callMessageOk clears a message that an earlier call may have left pending, so the next
		// call is not answered by the message page.
		admin("adminCall=callLogout");
		admin("adminCall=callMessageOk");
	}

	static HttpURLConnection admin(String query) throws Exception {
		return app.get("/servlet/GenAdmin?" + query);
	}

	static String text(HttpURLConnection c) throws Exception {
		return new String(GeneratorWebApp.body(c), "ISO-8859-1");
	}

	/** A value of the running generator, asked over its remote property protocol. */
	static String generator(String query) throws Exception {
		// The property is set on every call, so the k2 in the query always matches what the
		// generator compares it with.
		System.setProperty(KEY, "k2");
		return app.text("/any.swt?" + query + "&" + KEY + "=k2");
	}

	static GenAdmin servlet() throws Exception {
		// Jetty holds the servlet in a wrapper; getWrapped gives the GenAdmin instance whose
		// fields the tests read.
		return (GenAdmin) ((ServletHolder.Wrapper) app.context.getServletHandler().getServlet("GenAdmin").getServlet()).getWrapped();
	}

	/** A field of the servlet, e.g. the session key its service movie would carry (the placeholder can't). */
	static Object field(String name) throws Exception {
		Field f = GenAdmin.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(servlet());
	}

	static String login(String user, String password) throws Exception {
		// Login answers varsLoaded=yes whether or not it succeeds; only a non-null sessionKey
		// shows success.
		assertEquals("varsLoaded=yes", text(admin("adminCall=callLogin&logonusername=" + user + "&logonpassword=" + password)));
		return (String) field("sessionKey");
	}

	/** A movie page (logon, message, service): the Invalid placeholder, its length told. */
	static void assertMoviePage(HttpURLConnection c) throws Exception {
		byte[] body = GeneratorWebApp.body(c);
		assertEquals("application/x-shockwave-flash", c.getContentType());
		assertEquals(body.length, c.getContentLength());
		assertArrayEquals(Invalid.invalidData, body);
	}

	/** A refused call answers the start page, GenAdmin.html, and leaves a message pending. */
	static void assertRefused(HttpURLConnection c) throws Exception {
		// A refused call answers the HTML start page, which links to callGenerate; the trailing
		// callMessageOk drops the message that the refusal left pending.
		assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
		assertTrue(text(c).contains(app.base + "/servlet/GenAdmin?adminCall=callGenerate"));
		admin("adminCall=callMessageOk");
	}

	@Test
	public void loginWithTheServerNumberThenLogout() throws Exception {
		// A wrong password leaves sessionKey null and logs the attempt, and a call with key=null
		// is refused.
		assertNull(login("admin", "wrong"));
		assertTrue(GeneratorTestSupport.read(new File(install, "logs/GenAdmin.log")).contains("Invalid login attempt: admin"));
		assertRefused(admin("adminCall=callFlush&key=null"));

		String key = login("admin", "sn-1234");
		assertNotNull(key);
		// The key must match exactly: the same key with a leading 1 is refused.
		assertRefused(admin("adminCall=callFlush&key=1" + key));
		// A successful flush answers the message page and leaves a message pending, which the next
		// line clears.
		assertMoviePage(admin("adminCall=callFlush&key=" + key));
		admin("adminCall=callMessageOk");

		admin("adminCall=callLogout");
		// After logout, the old key is refused.
		assertRefused(admin("adminCall=callFlush&key=" + key));
	}

	@Test
	public void anExpiredSessionAnswersTheMessagePage() throws Exception {
		String key = login("admin", "SN-1234");
		Field last = GenAdmin.class.getDeclaredField("lastActivity");
		last.setAccessible(true);
		// Moving lastActivity 31 minutes back makes the next keyed call answer the message page
		// instead of being refused, and sessionKey is dropped.
		last.setLong(servlet(), System.currentTimeMillis() - 31 * 60 * 1000L);
		assertMoviePage(admin("adminCall=callFlush&key=" + key));
		assertNull(field("sessionKey"));
	}

	@Test
	public void settingsApplyToTheGeneratorAndGoToThePropertiesFile() throws Exception {
		File props = new File(install, "properties/generator.properties");
		String key = login("admin", "SN-1234");
		// The form names map to generator properties: requestTimeout is read back as timeout and
		// fontpath as extFontPath, while the properties file keeps the full com.lanvadex.generator
		// names.
		assertMoviePage(admin("adminCall=callUpdateProps&key=" + key + "&loggingLevel=3&maxThreads=30&requestTimeout=2000&fontpath=/fonts"));
		admin("adminCall=callMessageOk");
		assertEquals("30", generator("getProp=maxThreads"));
		assertEquals("2000", generator("getProp=timeout"));
		assertEquals("3", generator("getProp=loggingLevel"));
		assertEquals("/fonts", generator("getProp=extFontPath"));
		String saved = GeneratorTestSupport.read(props);
		assertTrue(saved, saved.contains("com.lanvadex.generator.maxThreads=30"));
		assertTrue(saved, saved.contains("com.lanvadex.generator.requestTimeout=2000"));
		// The + in the query is decoded to a space, so the font path becomes /my fonts.
		assertMoviePage(admin("adminCall=callUpdateProps&key=" + key + "&fontpath=/my+fonts"));
		admin("adminCall=callMessageOk");
		assertEquals("/my fonts", generator("getProp=extFontPath"));

		// After the user change, the old login fails and boss/pw succeeds; the last call restores
		// admin/SN-1234 for the other tests.
		assertMoviePage(admin("adminCall=callUpdateUser&key=" + key + "&adminUserName=boss&adminPassword=pw&adminCheck=pw"));
		admin("adminCall=callMessageOk");
		saved = GeneratorTestSupport.read(props);
		assertTrue(saved, saved.contains("com.lanvadex.generator.adminUserName=boss"));
		admin("adminCall=callLogout");
		assertNull(login("admin", "SN-1234"));
		key = login("boss", "pw");
		assertNotNull(key);
		admin("adminCall=callUpdateUser&key=" + key + "&adminUserName=admin&adminPassword=SN-1234&adminCheck=SN-1234");
	}

	@Test
	public void cacheSettingsFlushHitsAndStatistics() throws Exception {
		File cacheLog = new File(install, "logs/Cache.log");
		String key = login("admin", "SN-1234");
		// cachePage selects which group of cache fields applies: page 1 carries the request cache
		// size and expiry, page 5 the cache log settings.
		assertMoviePage(admin("adminCall=callUpdateCache&key=" + key + "&cachePage=1&rMaxSize=2000&rExpire=60"));
		admin("adminCall=callMessageOk");
		assertEquals("2000", generator("getCacheProp=requestCacheMaxSize"));
		String saved = GeneratorTestSupport.read(new File(install, "properties/generator.properties"));
		assertTrue(saved, saved.contains("com.lanvadex.generator.requestCacheMaxSize=2000"));

		assertMoviePage(admin("adminCall=callUpdateCache&key=" + key + "&cachePage=5&cLogLevel=2&cLogsMax=10"));
		admin("adminCall=callMessageOk");
		// A flush writes Purged to Cache.log, and callLogHits writes Logging Hit Counts.
		assertMoviePage(admin("adminCall=callFlush&key=" + key));
		admin("adminCall=callMessageOk");
		assertTrue(GeneratorTestSupport.read(cacheLog).contains("Purged"));
		assertMoviePage(admin("adminCall=callLogHits&key=" + key));
		admin("adminCall=callMessageOk");
		assertTrue(GeneratorTestSupport.read(cacheLog).contains("Logging Hit Counts"));

		// After a QuickTime request, callUpdateStats copies FlashGenerator's qtmCnt into the
		// servlet's qtmCount.
		app.get("/x.swt?type=mov");
		assertMoviePage(admin("adminCall=callUpdateStats&key=" + key));
		assertTrue(FlashGenerator.qtmCnt > 0);
		assertEquals(FlashGenerator.qtmCnt, servlet().qtmCount);
	}

	@Test
	public void theReportIsFilledFromGenStatsLog() throws Exception {
		File stats = new File(install, "admin/GenStats.log");
		// The statistics log starts empty, and without a key the statistics call is refused.
		GeneratorTestSupport.write(stats.getParentFile(), stats.getName(), "");
		assertRefused(admin("adminCall=callStatistics&reportnoflush=true"));
		String key = "&key=" + login("admin", "SN-1234");
		HttpURLConnection c = admin("adminCall=callStatistics&reportnoflush=true" + key);
		assertEquals(200, c.getResponseCode());
		assertTrue(text(c).contains("Generator Admin Report"));

		// One handwritten GenStats record sets a start text, a start time 40 days back, a one-day
		// interval and counters; with daysBack=15 the report must show that range, that start text
		// and the rows the servlet computes from those counters.
		long day = 24 * 60 * 60 * 1000L, then = System.currentTimeMillis() - 40 * day;
		GeneratorTestSupport.write(stats.getParentFile(), stats.getName(),
				"Mon Jan 01 00:00:00 UTC 2024," + then + "," + day + ",3,60,600000,600,10,20"
				+ ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0\n");
		String report = text(admin("adminCall=callStatistics&reportnoflush=true&daysBack=15" + key));
		assertTrue(report, report.contains("minus 15 days"));
		assertTrue(report, report.contains("Generator started: Mon Jan 01 00:00:00 UTC 2024"));
		assertTrue(report, report.contains("<td>SWF</td><td>60</td><td>10</td><td>10</td><td>10</td><td>20</td>"));
		assertTrue(report, report.contains("<td>30</td><td>2</td><td>3</td><td>1</td><td>10</td>"));
		assertTrue(report, report.contains("<td>60</td><td>0</td><td>0</td><td>0</td><td>0</td>"));

		// Without reportnoflush, the start line is taken from the running generator's startupTime
		// instead of the handwritten record.
		app.get("/x.swt");
		report = text(admin("adminCall=callStatistics" + key));
		assertTrue(report, report.contains("Generator started: " + FlashGenerator.startupTime));
	}

	@Test
	public void helpPanelsAndTheMessagePage() throws Exception {
		// A bad key leaves a message pending, so help answers the movie page until callMessageOk;
		// after that, panel 0 is HTML linking back to GenAdmin, and panel 9 is expected to answer
		// 500.
		admin("adminCall=callFlush&key=bad");
		assertMoviePage(admin("adminCall=callHelp&panel=0"));
		assertEquals("varsLoaded=yes", text(admin("adminCall=callMessageOk")));
		HttpURLConnection c = admin("adminCall=callHelp&panel=0");
		assertTrue(c.getContentType().startsWith("text/html"));
		assertTrue(text(c).contains("<a href=\"" + app.base + "/servlet/GenAdmin\">"));
		assertEquals(500, admin("adminCall=callHelp&panel=9").getResponseCode());
	}
}
