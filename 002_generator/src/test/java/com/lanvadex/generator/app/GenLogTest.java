package com.lanvadex.generator.app;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** The numbered copies that GenLog rotates a log file into. */
public class GenLogTest {
	// A part after the underscore that is no number stays in the name, so the copy is not
	// taken for another log's
	@Test public void numberedCopiesOfALog() {
		assertEquals(new File("logs/gen_3.log"), new GenLogFile(new File("logs/gen_2.log")).increment());
		assertEquals(new File("logs/gen_log_1.log"), new GenLogFile(new File("logs/gen_log.log")).increment());
	}
}
