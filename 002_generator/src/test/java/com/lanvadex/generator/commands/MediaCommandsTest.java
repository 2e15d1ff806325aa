/*
 * Runs the preview program on templates of media, sound, colour, scale, timeline and
 * movie-settings commands and checks the text movie and log it writes. Media files are made beside
 * the template: blank images through ImageIO, text movies, and a short MP3 byte sequence. Each
 * template is a 200x100 movie of 10 frames. The bad-input test expects a log line and a fallback
 * value for each failing command while the rest of the template still runs.
 */
package com.lanvadex.generator.commands;

import static com.lanvadex.generator.GeneratorTestSupport.contains;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.GeneratorTestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Media, sound, colour and scale, timeline and movie settings commands, run by the preview program. */
public class MediaCommandsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;

	@Before
	public void setUp() throws Exception {
		GeneratorTestSupport.install(tmp.newFolder("install"));
		dir = tmp.newFolder("web");
	}

	/** A command line at frame 0 in a 100x50 rect running the named command with its arguments. */
	static String command(String name, String args) {
		return "command 0 1 0 0 100 50 com.lanvadex.generator.commands." + name + " " + args + "\n";
	}

	/** Runs the preview program on a template of these lines; returns the movie it wrote, then what it logged. */
	String preview(String... lines) throws Exception {
		return GeneratorTestSupport.preview(dir, "movie 200 100 12 10\n" + String.join("", lines));
	}

	void image(String name, String format, int w, int h) throws Exception {
		// A new TYPE_INT_RGB image is all black; only its width and height matter here.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, new File(dir, name));
	}


	@Test
	public void imagesAtTheirPixelSizeThroughTheMediaCache() throws Exception {
		image("a.gif", "gif", 4, 3);
		image("b.jpg", "jpeg", 5, 2);
		image("c.png", "png", 6, 7);
		String out = preview(command("InsertGifFileCommand", "filename=a.gif frames=single"),
				command("InsertJpegFileCommand", "filename=b.jpg cache=true"),
				command("InsertPngFileCommand", "filename=c.png scale=true instancename=pic"));
		// Each bitmap line carries the image's pixel size, and 'label 2 pic' names the clip of the
		// third command.
		contains(out, "bitmap 4 3", "bitmap 5 2", "bitmap 6 7", "label 2 pic");
	}

	@Test
	public void moviesAndSymbols() throws Exception {
		// clip.swf is a 30-frame text movie while the template has 10 frames, so the output grows
		// to 39 frames, with 'frames 29 0' adding 29 frames at frame 0.
		GeneratorTestSupport.write(dir, "clip.swf", "movie 40 20 12 30\ntext 0 0 0 from the clip\n");
		GeneratorTestSupport.write(dir, "lib.swt", "movie 10 10 12 1\nsymbol shared\nend\n");
		String out = preview("symbol logo\ncommand 3 1 0 0 50 25 com.lanvadex.generator.commands.PlayCommand\nend\n",
				command("InsertMovieFileCommand", "filename=clip.swf"),
				command("InsertMovieClipCommand", "name=logo scale=true instancename=clip"),
				command("ReplaceSymbolCommand", "name=logo"),
				command("AddExternalMediaCommand", "mediafile=lib.swt"));
		// The expected matrix has scale 2 on both axes, the ratio of the 100x50 command rect to
		// the 50x25 command that is logo's only content. Both the inserted clip and the replacing
		// clip keep logo's play action at frame 3.
		contains(out, "movie 200 100 12 39\n", "frames 29 0\n", "symbol command.0\nsymbol script\ntext 0 0 0 from the clip\nend\nend",
				"symbol command.1\naction 3 play\n", "matrix 1 0 2 2 0 0\nlabel 1 clip",
				"symbol command.2\naction 3 play\n");
		// The absence of any Import Flash Symbols message means lib.swt was loaded.
		assertTrue(out, !out.contains("Import Flash Symbols"));
	}

	@Test
	public void soundsByNameAndFromAnMp3File() throws Exception {
		Files.write(new File(dir, "s.mp3").toPath(), new byte[] { (byte) 0xff, (byte) 0xfb, (byte) 0x90, 0x64, 0, 0, 0, 0 });
		String out = preview("symbol beep\nend\n", command("InsertSoundCommand", "name=beep loop=3"),
				command("MP3SoundCommand", "filename=s.mp3 stream=true"));
		// 'opaque 8' matches the eight bytes of s.mp3, and 'sound beep 0 3' carries the loop count
		// 3.
		contains(out, "sound beep 0 3", "opaque 8", "action 1 stop");
	}

	@Test
	public void colourAndScaleSettingsAppearInTheMovie() throws Exception {
		String out = preview(command("SetAlphaCommand", "percent=40"),
				command("SetBrightnessCommand", "percent=-25"),
				command("SetTintCommand", "percent=50 red=255 green=128 blue=0"),
				command("SetCustomColorCommand", "percentred=50 offsetred=10 percentgreen=100 offsetgreen=0"
						+ " percentblue=-100 offsetblue=255 percentalpha=100 offsetalpha=0"),
				command("SetColor", "color=#0000FF"),
				command("SetScaleCommand", "xscale=2 yscale=0.5 rotate=90 xoffset=5 yoffset=-3"));
		// The number after each keyword matches its command's position, 0 to 5. Tint 2 writes 255,
		// 128 and 0 as ff8000, and the matrix line lists rotation, then x and y scale, then the
		// offsets.
		contains(out, "alpha 0 40", "brightness 1 -25", "tint 2 ff8000 50", "color 3 50 10 100 0 -100 255 100 0",
				"tint 4 0000ff 100", "matrix 5 90 2 0.5 5 -3");
	}

	@Test
	public void playAndStop() throws Exception {
		String out = preview(command("PlayCommand", ""), "command 4 1 0 0 10 10 com.lanvadex.generator.commands.StopCommand\n",
				command("StopCommand", "stop=false"));
		contains(out, "action 0 play", "action 4 stop");
		// StopCommand with stop=false writes no action, so frame 0 has only the play action.
		assertTrue(out, !out.contains("action 0 stop"));
	}

	@Test
	public void movieSettingsRnwkAndCache() throws Exception {
		String out = preview(command("MovieSetCommand", "width=320 height=240 rate=24 color=#FF0000"),
				command("MovieSetCommand", "width=1"), command("RNWKSetCommand", "title=x"),
				command("CacheCommand", "forcemediacache=true"));
		// MovieSetCommand sets the size, rate and background while the frame count stays 10; the
		// log must also report an ignored Movie Settings command.
		contains(out, "movie 320 240 24 10", "background ff0000", "Movie Settings template command ignored");
	}

	@Test
	public void badFilesAndValuesAreLoggedAndTheRestRuns() throws Exception {
		String out = preview(command("InsertGifFileCommand", "filename=missing.gif"),
				command("InsertJpegFileCommand", "filename=missing.jpg"),
				command("InsertPngFileCommand", "filename=missing.png"),
				command("InsertMovieFileCommand", "filename=missing.swf"),
				command("InsertMovieClipCommand", "name=nothing"),
				command("ReplaceSymbolCommand", "name=nothing"),
				command("AddExternalMediaCommand", "mediafile=missing.swt"),
				"symbol beep\nend\n", command("InsertSoundCommand", "name=nothing"),
				command("InsertSoundCommand", "name=beep loop=0"),
				command("MP3SoundCommand", "filename=missing.mp3"),
				command("SetAlphaCommand", "percent=abc"),
				command("SetBrightnessCommand", "percent=150"),
				command("SetTintCommand", "percent=50 red=300 green=0 blue=0"),
				command("SetCustomColorCommand", "percentred=x"),
				command("SetScaleCommand", "xscale=big yscale=1 rotate=0 xoffset=0 yoffset=0"),
				command("MovieSetCommand", "width=wide color=nocolour"),
				command("PlayCommand", ""));
		// Each failing command logs and falls back: loop 0 plays once, a bad alpha gives 100,
		// brightness gives 0, a bad red leaves tint 000000 at 50, custom colour gives 100 0 on
		// every channel, and scale gives 1 with no rotation. Commands 10 to 14 keep their
		// positions in the lines, and the movie keeps its own settings.
		contains(out, "Insert GIF File: Unable to open GIF file: missing.gif", "Insert JPEG File: Unable to open JPEG file: missing.jpg",
				"Insert PNG File: Unable to open PNG file: missing.png", "Insert Flash Movie: Unable to open file: missing.swf",
				"Insert Symbol: Missing symbol: nothing", "Replace: Missing symbol: nothing",
				"Import Flash Symbols: Error accessing media file: missing.swt", "Insert Sound: Missing symbol: nothing",
				"Insert Sound: Invalid loop range: 0", "sound beep 0 1",
				"Insert MP3 Sound file: Unable to open file: missing.mp3",
				"Set Alpha: Invalid value", "alpha 10 100", "Set Brightness: Out of range", "brightness 11 0",
				"Invalid value for RED value", "tint 12 000000 50", "Invalid value set for Percent Red", "color 13 100 0 100 0 100 0 100 0",
				"Invalid value set for X Scale", "matrix 14 0 1 1 0 0", "Movie Settings:  Invalid width setting.",
				"Movie Settings: Invalid Background color.", "movie 200 100 12 10", "action 0 play");
	}
}
