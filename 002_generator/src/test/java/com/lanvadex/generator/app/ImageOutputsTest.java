/*
 * Runs the preview and command-line generator programs through the shared run helper against a
 * small template in a temporary folder, then reads their outputs back. setUp creates an install
 * folder, a work folder, and a template for a 200 by 100 movie. Images are decoded with ImageIO
 * and checked for size and colour model. Other outputs are compared as text with the movie, the
 * installed player file, or the placeholder data.
 */
package com.lanvadex.generator.app;

import static com.lanvadex.generator.GeneratorTestSupport.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.commands.PngSetCommand;

/** Image, QuickTime, projector and image-map outputs of the preview and command-line programs. */
public class ImageOutputsTest {
	/**
	 * Each test gets fresh folders, so output files from one test never reach another.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File install, dir, template;

	@Before public void setUp() throws Exception {
		install = install(tmp.newFolder("install"));
		dir = tmp.newFolder("work");
		template = write(dir, "t.swt", "movie 200 100 12 1\ntext 0 10 10 Hello\n");
	}

	File out(String name) {
		return new File(dir, name);
	}

	/**
	 * Fails with the file name when ImageIO cannot decode the file; both sizes are compared as
	 * "WxH" text, so a failure shows both.
	 */
	static BufferedImage image(File f, int w, int h) throws Exception {
		BufferedImage image = ImageIO.read(f);
		assertNotNull(f.getName(), image);
		assertEquals(f.getName() + " size", w + "x" + h, image.getWidth() + "x" + image.getHeight());
		return image;
	}

	/** The given arguments followed by the three image outputs. */
	String[] images(String... args) {
		// copyOf pads with six nulls that the three flag pairs then fill, for example
		// images("t.swt") gives seven entries.
		String[] all = Arrays.copyOf(args, args.length + 6);
		System.arraycopy(new String[] { "-gif", out("a.gif").getPath(), "-jpg", out("a.jpg").getPath(),
			"-png", out("a.png").getPath() }, 0, all, args.length, 6);
		return all;
	}

	@Test public void imagesOfTheMovieOrRequestedSize() throws Exception {
		run(FlashGeneratorPreview.class, images(template.getPath()));
		image(out("a.gif"), 200, 100);
		image(out("a.jpg"), 200, 100);
		// Without options the PNG uses an indexed colour model.
		assertTrue(image(out("a.png"), 200, 100).getColorModel() instanceof IndexColorModel);

		// -exactfit with a 40 by 30 default size sets all three images to 40 by 30, and a PNG bit
		// depth of 32 gives alpha.
		run(FlashGeneratorPreview.class, images(template.getPath(), "-defaultsize", "40", "30", "-exactfit", "-pngBitDepth", "32"));
		image(out("a.gif"), 40, 30);
		image(out("a.jpg"), 40, 30);
		assertTrue(image(out("a.png"), 40, 30).getColorModel().hasAlpha());

		// Sizes set by commands in the template win over -defaultsize, and type=24-bit gives no
		// alpha despite -pngBitDepth 32.
		String c = "command 0 1 0 0 10 10 com.lanvadex.generator.commands.";
		File settings = write(dir, "s.swt", "movie 200 100 12 1\n"
			+ c + "GifBuildCommand width=50 height=20\n"
			+ c + "JPEGSetCommand width=60 height=25 quality=50\n"
			+ c + "PngSetCommand width=70 height=35 type=24-bit\n");
		run(FlashGeneratorPreview.class, images(settings.getPath(), "-defaultsize", "40", "30", "-pngBitDepth", "32"));
		image(out("a.gif"), 50, 20);
		image(out("a.jpg"), 60, 25);
		assertFalse(image(out("a.png"), 70, 35).getColorModel().hasAlpha());

		// The command-line program writes the Invalid placeholder, whose own size is empty.
		run(FlashGeneratorApp.class, images(template.getPath(), "-defaultsize", "30", "20"));
		image(out("a.gif"), 30, 20);
		image(out("a.jpg"), 30, 20);
		image(out("a.png"), 30, 20);
	}

	// The stand-in's PNG builder takes the colour count without using it, so it is read where the
	// command leaves it for the programs
	@Test public void pngSettingsKeepTheMaximumColours() throws Exception {
		FlashEnvironment env = new FlashEnvironment(1, true, null, null, null);
		Properties params = new Properties();
		params.setProperty("maxcolors", "32");
		// doCommand leaves the count in env under "PNGMaxColors", and the assertion passes only if
		// that value is an Integer equal to 32.
		new PngSetCommand().doCommand(env, null, new Context(), 0, params);
		assertEquals(32, env.get("PNGMaxColors"));
	}

	@Test public void quickTimeProjectorAndImageMapOutputs() throws Exception {
		run(FlashGeneratorPreview.class, template.getPath(), "-swf", out("a.swf").getPath(), "-qtm", out("a.qtm").getPath(),
			"-xwin32", out("a.exe").getPath(), "-xmacppc", out("a.hqx").getPath(),
			"-smap", out("s.map").getPath(), "-cmap", out("c.map").getPath(), "-cmapname", "nav");
		String movie = read(out("a.swf"));
		String player = read(new File(install, "bin/FlashPla.exe"));
		assertTrue(movie, movie.startsWith("movie 200 100"));
		// The QuickTime output is the text "SWFLtext" followed by the movie.
		assertEquals("SWFLtext" + movie, read(out("a.qtm")));
		// Both projector outputs are the installed player file followed by the movie.
		assertEquals(player + movie, read(out("a.exe")));
		assertEquals(player + movie, read(out("a.hqx")));
		assertTrue(read(out("s.map")).startsWith("<map "));
		assertTrue(read(out("c.map")).startsWith("<map name=\"nav\">"));

		// The command-line program joins the player file to the placeholder movie for every projector.
		String[] flags = { "-xwin32", "-xwin16", "-xmacppc", "-xmacfat", "-xmac68k" };
		// Each projector's output file is named after its own flag.
		List<String> args = new ArrayList<>(Arrays.asList(template.getPath()));
		for (String flag : flags)
			args.addAll(Arrays.asList(flag, out(flag).getPath()));
		run(FlashGeneratorApp.class, args.toArray(new String[0]));
		for (String flag : flags)
			assertEquals(flag, player + new String(Invalid.invalidData, "ISO-8859-1"), read(out(flag)));
	}
}
