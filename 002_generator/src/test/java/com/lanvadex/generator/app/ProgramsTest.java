/*
 * Runs the command-line program and the preview program from their main methods on one template
 * that uses a {name} variable, a symbol and two commands. The command-line program is expected to
 * write the fixed invalid movie and to handle its flags. The preview program writes the movie as
 * text plus a text file, or logs a missing template and writes nothing.
 */
package com.lanvadex.generator.app;

import static com.lanvadex.generator.GeneratorTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line and preview programs, run from their main methods. */
public class ProgramsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File dir;
	File template;

	@Before public void setUp() throws Exception {
		install(tmp.newFolder("install"));
		dir = tmp.newFolder("work");
		// A two-frame 200x100 movie in which {name} appears both at top level and inside the clip
		// symbol, which the second command inserts at frame 1.
		template = write(dir, "t.swt", "movie 200 100 12 2\n"
			+ "text 0 10 10 Hello {name}\n"
			+ "symbol clip\ntext 0 0 0 Clip {name}\nend\n"
			+ "command 0 1 0 0 50 50 com.lanvadex.generator.commands.SetTintCommand percent=50 red=255 green=0 blue=0\n"
			+ "command 1 1 10 10 60 60 com.lanvadex.generator.commands.InsertMovieClipCommand name=clip\n");
	}

	@Test public void appRefusedByTheLicenceWritesTheInvalidMovie() throws Exception {
		File out = new File(dir, "out.swf");
		run(FlashGeneratorApp.class, template.getPath(), "-param", "name", "World", "-swf", out.getPath());
		// Even with valid arguments, the written file must hold exactly the bytes of
		// Invalid.invalidData.
		assertArrayEquals(Invalid.invalidData, Files.readAllBytes(out.toPath()));

		assertTrue(run(FlashGeneratorApp.class, "-help").contains("-swf <filename.swf>"));
		String bad = run(FlashGeneratorApp.class, template.getPath(), "-bogus");
		assertTrue(bad, bad.contains("invalid flag: -bogus"));
		assertFalse(new File(dir, "none.swf").exists());
	}

	@Test public void previewFillsTextsAndRunsCommands() throws Exception {
		File out = new File(dir, "out.swf");
		File txt = new File(dir, "out.txt");
		run(FlashGeneratorPreview.class, template.getPath(), "-param", "name", "World",
			"-swf", out.getPath(), "-txt", txt.getPath(), "-bgcolor", "#00ff00", "-embed", "hi there");
		String movie = read(out);
		assertTrue(movie, movie.contains("text 0 10 10 Hello World"));
		// SetTint's arguments become one line: red 255, green 0 and blue 0 written as hex ff0000,
		// then the percent 50.
		assertTrue(movie, movie.contains("tint 0 ff0000 50"));
		assertTrue(movie, movie.contains("text 0 0 0 Clip World"));
		assertTrue(movie, movie.contains("background 00ff00"));
		assertTrue(movie, movie.contains("tag hi there"));
		// The -txt file lists each filled text, including the one inside the symbol, one per line.
		assertEquals("Hello World\nClip World\n", read(txt));
	}

	@Test public void previewLogsAMissingTemplate() throws Exception {
		File out = new File(dir, "missing.swf");
		String log = run(FlashGeneratorPreview.class, new File(dir, "missing.swt").getPath(), "-swf", out.getPath());
		assertTrue(log, log.contains("Unable to load the template file"));
		assertFalse(out.exists());
	}
}
