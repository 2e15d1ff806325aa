package com.lanvadex.generator;

import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.app.FlashGeneratorPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Shared by the generator tests: a private copy of the shipped install folder, template files,
 * and the programs' main methods run in-process with their output captured.
 */
public class GeneratorTestSupport {

	/** Copies the install folder into dir and points the programs at it. */
	public static File install(File dir) throws IOException {
		// Relative to the working directory unless install.dir is set.
		Path from = new File(System.getProperty("install.dir", "install")).toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk yields a directory before its contents, so each folder exists before
			// files are copied into it.
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = dir.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// This stays set for the whole JVM, so every later run uses the most recent install.
		System.setProperty("com.lanvadex.generator.installpath", dir.getPath());
		return dir;
	}

	public static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		// ISO-8859-1 maps each char 0–255 to one byte, so read gives back the same string, binary
		// movies included.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Runs the preview program on template, written as t.swt in dir, with extra arguments; returns the movie it wrote, then what it logged. */
	public static String preview(File dir, String template, String... args) throws Exception {
		File t = write(dir, "t.swt", template), out = new File(dir, "t.swf");
		// The layout is the template, "-swf", the output, then the extra arguments. Two extras
		// make five elements.
		String[] all = new String[args.length + 3];
		all[0] = t.getPath();
		all[1] = "-swf";
		all[2] = out.getPath();
		System.arraycopy(args, 0, all, 3, args.length);
		String log = run(FlashGeneratorPreview.class, all);
		// The movie comes first, so searches of the text find the movie's content before the
		// log's. It is empty when no movie was written.
		return (out.exists() ? read(out) : "") + log;
	}

	public static void contains(String out, String... parts) {
		for (String part : parts)
			assertTrue(part + " in:\n" + out, out.contains(part));
	}

	/** Runs a program's main with standard output and error captured; returns what it printed. */
	public static String run(Class<?> program, String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream oldOut = System.out, oldErr = System.err;
		// Output and error share one auto-flushing buffer, so their lines appear interleaved in
		// the order they were printed.
		PrintStream capture = new PrintStream(out, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			Method main = program.getMethod("main", String[].class);
			// The cast passes the array as main's single argument instead of spreading it as
			// varargs.
			main.invoke(null, (Object) args);
		} finally {
			// These are restored even when main throws. Its exception reaches the caller wrapped
			// in InvocationTargetException.
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		return out.toString();
	}
}
