/*
 * Checks that the preview program's media and disk caches, switched on by settings appended to
 * generator.properties, reduce the fetches of an inserted movie served by a local HTTP server. The
 * server's handler counts requests, and after each preview run in this JVM the test checks that
 * count: one fetch in the first run, none in the second, one more after expiry, and one for a URL
 * holding a comma.
 */
package com.lanvadex.generator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.GeneratorTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The caches of the preview program, set in generator.properties. */
public class CachesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mediaReadTwiceIsFetchedOnceAndTheDiskCacheKeepsItAcrossRunsUntilItExpires() throws Exception {
		File install = GeneratorTestSupport.install(tmp.newFolder("install"));
		// Append mode adds these settings after the copied file's own instead of replacing the
		// file.
		try (FileWriter w = new FileWriter(new File(install, "properties/generator.properties"), true)) {
			w.write("com.lanvadex.generator.mediaCacheMaxSize=1000\ncom.lanvadex.generator.mediaCacheCheckModifiedSince=false\n"
					+ "com.lanvadex.generator.fileCacheMaxSize=1000\ncom.lanvadex.generator.fileCacheCheckModifiedSince=false\n"
					+ "com.lanvadex.generator.fileCacheLoadIndex=true\ncom.lanvadex.generator.fileCacheDefaultExpire=3\n");
		}
		AtomicInteger fetches = new AtomicInteger();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			fetches.incrementAndGet();
			byte[] body = "movie 10 10 12 1\ntext 0 0 0 inserted\n".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		try {
			String insert = "command 0 1 0 0 10 10 com.lanvadex.generator.commands.InsertMovieFileCommand filename=\"http://127.0.0.1:"
					+ http.getAddress().getPort() + "/m.swf\" cache=\"true\"\n";
			File dir = tmp.newFolder("web");
			String template = "movie 100 20 12 1\n" + insert + insert;
			assertTrue(GeneratorTestSupport.preview(dir, template).contains("inserted"));
			// The second insert of the same URL is served from the media cache, so one run makes
			// one fetch.
			assertEquals(1, fetches.get());
			assertTrue(GeneratorTestSupport.read(new File(install, "cache/index.dat")).contains("/m.swf,"));
			GeneratorTestSupport.preview(dir, template);
			assertEquals(1, fetches.get());
			// The test expects entries to expire after the 3 set in fileCacheDefaultExpire, so
			// after 3.5 seconds the next run fetches again.
			Thread.sleep(3500);
			GeneratorTestSupport.preview(dir, template);
			assertEquals(2, fetches.get());
			// The query holds a comma, the character that follows the path in index.dat; the two
			// runs of this template must still add only one fetch, taking the count from 2 to 3.
			String comma = "movie 100 20 12 1\n" + insert.replace("/m.swf", "/m.swf?v=1,2");
			GeneratorTestSupport.preview(dir, comma);
			assertTrue(GeneratorTestSupport.preview(dir, comma).contains("inserted"));
			assertEquals(3, fetches.get());
		} finally {
			http.stop(0);
		}
	}
}
