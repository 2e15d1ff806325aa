/*
 * Runs the generator web app once for the whole class, over HTTP, from a temporary install and a
 * web root that holds one template. The tests check the answer for each output type, the 404 for a
 * missing template, the remote property protocol guarded by the report key, cache and statistics
 * logging, and the xgif totals. The key system property is set in start and cleared in stop. All
 * tests share one app and its static counters, so a test that changes a generator property sets it
 * back before it ends.
 */
package com.lanvadex.generator.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.GeneratorTestSupport;
import com.lanvadex.generator.app.Invalid;
import com.lanvadex.generator.utils.GenReportFrame;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The generator servlets in Jetty, over HTTP. */
public class FlashGeneratorServletTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final String KEY = "com.lanvadex.generator.reportkey";
	static GeneratorWebApp app;

	@BeforeClass
	public static void start() throws Exception {
		File install = GeneratorTestSupport.install(tmp.newFolder("install"));
		// The writer appends, so the cache size line goes after the properties the install copy
		// already holds, and the protocol test can expect 1000000 as the starting value.
		try (FileWriter w = new FileWriter(new File(install, "properties/generator.properties"), true)) {
			w.write("com.lanvadex.generator.requestCacheMaxSize=1000000\n");
		}
		File web = tmp.newFolder("web");
		// The text line of this template carries {name}, which requests fill through the name
		// query parameter.
		GeneratorTestSupport.write(web, "x.swt", "movie 100 20 12 1\ntext 0 0 0 {name}\n");
		app = new GeneratorWebApp(install, web);
		// The property is set after the app is running, and the protocol requests send the same k1
		// in their query.
		System.setProperty(KEY, "k1");
	}

	@AfterClass
	public static void stop() throws Exception {
		System.clearProperty(KEY);
		app.stop();
	}

	/**
	 * Without this cap, copying a prefix from a short body would not fail; the assertArrayEquals
	 * on the copy then reports the mismatch.
	 */
	static byte[] head(byte[] b, int n) {
		return Arrays.copyOf(b, Math.min(n, b.length));
	}

	@Test
	public void templateRequestsAnswerTheInvalidPlaceholderInEachType() throws Exception {
		// These are the first bytes that each image type's body must start with; only this prefix
		// is compared, not the whole image.
		byte[] gif = "GIF8".getBytes(), jpg = { (byte) 0xFF, (byte) 0xD8 }, png = { (byte) 0x89, 'P', 'N', 'G' };
		// The QuickTime answer is expected to start with the 8 bytes of that string, followed by
		// the whole Invalid placeholder, so the expected array is 8 plus the placeholder's length.
		byte[] mov = new byte[8 + Invalid.invalidData.length];
		System.arraycopy("SWFLtext".getBytes(), 0, mov, 0, 8);
		System.arraycopy(Invalid.invalidData, 0, mov, 8, Invalid.invalidData.length);
		// Each case holds a path, the expected content type and the expected leading bytes; each
		// type is asked for once by the type query and once by its servlet path.
		Object[][] cases = {
			{ "/x.swt?name=value", "application/x-shockwave-flash", Invalid.invalidData },
			{ "/x.swt?type=gif", "image/gif", gif },
			{ "/x.swt?type=xgif", "image/gif", gif },
			{ "/x.swt?type=jpg", "image/jpeg", jpg },
			{ "/x.swt?type=png", "image/png", png },
			{ "/x.swt?type=mov", "video/quicktime", mov },
			{ "/servlet/GifGenerator/x.swt", "image/gif", gif },
			{ "/servlet/XGifGenerator/x.swt", "image/gif", gif },
			{ "/servlet/JpegGenerator/x.swt", "image/jpeg", jpg },
			{ "/servlet/PngGenerator/x.swt", "image/png", png },
			{ "/servlet/QTMGenerator/x.swt", "video/quicktime", mov },
		};
		for (Object[] c : cases) {
			HttpURLConnection con = app.get((String) c[0]);
			byte[] body = GeneratorWebApp.body(con);
			byte[] expected = (byte[]) c[2];
			assertEquals(c[0].toString(), 200, con.getResponseCode());
			assertEquals(c[0].toString(), c[1], con.getContentType());
			// The declared Content-Length must match the bytes actually read, not just the data.
			assertEquals(c[0].toString(), body.length, con.getContentLength());
			assertArrayEquals(c[0].toString(), expected, head(body, expected.length));
		}
	}

	@Test
	public void aMissingTemplateIsNotFound() throws Exception {
		assertEquals(404, app.get("/missing.swt").getResponseCode());
		assertEquals(404, app.get("/servlet/PngGenerator/missing.swt").getResponseCode());
	}

	@Test
	public void theRemotePropertyProtocolNeedsTheReportKey() throws Exception {
		String k = "&" + KEY + "=k1";
		// Without the key, getProp answers an empty body, and the set with the wrong key changes
		// nothing, so the level read with the key is still 1.
		assertEquals("", app.text("/any.swt?getProp=loggingLevel"));
		app.text("/any.swt?setProp=loggingLevel&value=3&" + KEY + "=wrong");
		assertEquals("1", app.text("/any.swt?getProp=loggingLevel" + k));
		app.text("/any.swt?setProp=loggingLevel&value=2" + k);
		assertEquals("2", app.text("/any.swt?getProp=loggingLevel" + k));

		app.text("/any.swt?setSysProp=testProp&value=on" + k);
		assertEquals("on", app.text("/any.swt?getSysProp=testProp" + k));
		// setSysProp without a value clears the property, so reading it back gives an empty body.
		app.text("/any.swt?setSysProp=testProp" + k);
		assertEquals("", app.text("/any.swt?getSysProp=testProp" + k));

		assertEquals("1000000", app.text("/any.swt?getCacheProp=requestCacheMaxSize" + k));
		// The set takes the full property name while the get takes the short one; the value goes
		// back to 1000000 afterwards so that other tests see the starting size.
		app.text("/any.swt?setCacheProp=com.lanvadex.generator.requestCacheMaxSize&value=5000" + k);
		assertEquals("5000", app.text("/any.swt?getCacheProp=requestCacheMaxSize" + k));
		app.text("/any.swt?setCacheProp=com.lanvadex.generator.requestCacheMaxSize&value=1000000" + k);
	}

	@Test
	public void limitedModeKeepsRequestsOutOfTheCacheAndStatisticsGoToGenStatsLog() throws Exception {
		String k = "&" + KEY + "=k1";
		// Requests with grc=true and gre=60 must still answer the placeholder, yet must leave no
		// x.swt entry in the hit counts logged next.
		for (int i = 0; i < 2; i++)
			assertArrayEquals(Invalid.invalidData, GeneratorWebApp.body(app.get("/x.swt?name=c&grc=true&gre=60")));
		app.text("/any.swt?setProp=logHitCounts" + k);
		String cacheLog = GeneratorTestSupport.read(new File(app.install, "logs/Cache.log"));
		assertTrue(cacheLog, cacheLog.contains("Logging Hit Counts"));
		assertFalse(cacheLog, cacheLog.contains("x.swt"));

		// logstats is switched on, one request is made, then it is switched off again; the last
		// line of GenStats.log must parse as one SWF whose total size is the placeholder's length.
		app.text("/any.swt?setProp=logstats" + k);
		app.get("/x.swt?name=s");
		app.text("/any.swt?setProp=logstats" + k);
		String[] lines = GeneratorTestSupport.read(new File(app.install, "admin/GenStats.log")).split("\n");
		GenReportFrame frame = new GenReportFrame();
		assertTrue(frame.parseReadString(lines[lines.length - 1]));
		assertEquals(1, frame.swfCnt);
		assertEquals(Invalid.invalidData.length, frame.swfTotSize);
	}

	@Test
	public void xgifRequestsAddToTheXgifTotals() throws Exception {
		// Both totals are snapshotted before the request; get waits for the job count to drop, so
		// the totals are final when read back, and only the xgif one grows, by the body size.
		long gif = FlashGenerator.gifTotSize, xgif = FlashGenerator.xgifTotSize;
		HttpURLConnection c = app.get("/x.swt?type=xgif");
		assertEquals(200, c.getResponseCode());
		int size = GeneratorWebApp.body(c).length;
		assertEquals(gif, FlashGenerator.gifTotSize);
		assertEquals(xgif + size, FlashGenerator.xgifTotSize);
	}
}
