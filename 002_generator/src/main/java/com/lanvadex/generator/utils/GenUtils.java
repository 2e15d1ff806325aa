/*
 * Provides static file, path, string and collection helpers. The file helpers call the Java 2
 * library method when the running version parses to at least 1.2, and otherwise use legacy code
 * written here. The static initializer reads and trims the version string once, and isJava2
 * decides each branch. The legacy temp-file path holds a shared lock and advances a shared counter
 * until it reaches a path that does not yet exist.
 */
package com.lanvadex.generator.utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class GenUtils {
	private static String javaVersion = null;
	private static final Object lock = new Object();
	/**
	 * -1 means not yet seeded; nextTempFile seeds it once and increments it before every name it
	 * builds.
	 */
	private static int tempCounter = -1;

	static {
		initJavaVersion();
	}
	
	public static float getJavaVersion() {
		// The trimmed string must parse as a float, e.g. "11.0.2" becomes "11." and yields 11.0.
		float f = Float.valueOf(javaVersion).floatValue();
		return f;
	}
	
	public static String getJavaVersionString() {
		return javaVersion;
	}
	
	/**
	 * "1.1" gives 1.1, which is below 1.2, so false; "17" gives 17.0, so true.
	 */
	public static boolean isJava2() {
		if (getJavaVersion() >= 1.2)
			return true;
		return false;
	}
	
	private static void initJavaVersion() {
		if (javaVersion == null) {
			javaVersion = System.getProperty("java.version");
			// Keeps at most the first three characters, so "1.1.8" becomes "1.1" and "17" stays
			// "17". getJavaVersion() must parse this with Float.valueOf.
			javaVersion = javaVersion.substring(0, Math.min(3, javaVersion.length()));
		}
	}
	
	/**
	 * Copies values only, in the Hashtable's enumeration order; keys are dropped.
	 */
	public static Vector hashtableToVector(Hashtable h) {
		if (h == null)
			return null;
		int len = h.size();
		Vector v = new Vector(len);
		Enumeration e = h.elements();
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
		return v;
	}
	
	
	public static File createTempFile(String prefix, String suffix, File directory) throws IOException {
		File f = null;
		if (isJava2())
			f = File.createTempFile(prefix, suffix, directory);
		else 
			f = sun_createTempFile(prefix, suffix, directory);
		return f;
	}
	
	public static boolean createNewFile(File f) throws IOException {
		boolean success = false;
		if (isJava2())
			success = f.createNewFile();
		else
			success = createNewFileLegacy(f);
		return success;
	}
	
	public static File getParentFile(File f) {
		File parent = null;
		if (isJava2())
			parent = f.getParentFile();
		else {
			String parentName = f.getParent();
			if (parentName != null)
				parent = new File(parentName);
		}
		return parent;
	}
	
	
	/**
	 * Returns null rather than an empty array when there are no names or no parent.
	 */
	public static File[] makeFileArray(File parent, String[] fileNames) {
		if ((fileNames == null) || (fileNames.length == 0) || (parent == null))
			return null;
		File[] arr = new File[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) 
			arr[i] = new File(parent, fileNames[i]); 
		return arr;
	}

	// replace all occurrences of a string within a string
	// with another character
	public static String replace(String orig, String token, char replacement) {
		// Scans left to right and turns each non-overlapping match into one char, e.g.
		// replace("a::b::c", "::", '/') gives "a/b/c".
		StringBuffer buf = new StringBuffer();
		int start = 0;
		int end = 0;
		while (end >= 0) {
			end = orig.indexOf(token, start);
			if (end < 0) 
				break;
			buf.append(orig.substring(start, end));
			buf.append(replacement);
			start = end+token.length();				
		}
		buf.append(orig.substring(start, orig.length()));
		return buf.toString();
	}
	
	
	/******************  Legacy Utils (pre Java 2) **********************/
	private static boolean createNewFileLegacy(File f) throws IOException {	
		SecurityManager security = System.getSecurityManager();
		if (security != null)
			security.checkWrite(f.getPath());
		// Returns true when f is absent; no file is created on disk here.
		return (notExists(f));
	}
	
	public static File sun_createTempFile(String prefix, String suffix, File dir) throws IOException {
		// Force a prefix null check first
		if (prefix == null)
				throw new NullPointerException();
		if (prefix.length() < 3)
				throw new IllegalArgumentException("Prefix string too short");
		if (suffix == null)
				suffix = ".tmp";

		// Holding the lock keeps counter increments and existence checks from concurrent callers
		// from interleaving.
		synchronized(lock) {
			if (dir == null)
				throw new IllegalArgumentException("directory is null");

			SecurityManager sm = System.getSecurityManager();
			File f;
			do {
				// Each retry uses the next counter value; a denied write check throws instead of
				// retrying.
				f = nextTempFile(prefix, suffix, dir);
			} while (!checkTempPath(f.getPath(), sm));
			return f;
		}
	}
	
private static File nextTempFile(String prefix, String suffix, File dir) throws IOException {
	if (tempCounter == -1) 
		tempCounter = new Random().nextInt() & 0xffff;
	tempCounter++;
	return new File(dir, prefix + Integer.toString(tempCounter) + suffix);
}

private static boolean checkTempPath(String tmpPath, SecurityManager sm) throws IOException {
	if (sm != null) {
		// Check write permission for the path
		try {
			sm.checkWrite(tmpPath);
		} catch (SecurityException e) {
			throw new SecurityException("Unable to create temporary file");
		}
	}
	return notExists(tmpPath);
}

private static boolean notExists(File f) {
		if (f.exists())
			return false;
		return true;
}

static private boolean notExists(String path) {
		if (path == null)
			throw new SecurityException( "Unable to create temporary file");
		return notExists(new File(path));
}

/**
 * On Windows a directory path such as C:\dir becomes "/C:/dir/"; the trailing slash makes relative
 * URLs resolve inside the directory.
 */
public static URL toURL(File f) throws MalformedURLException {
		String fs = f.getAbsolutePath();
		if (File.separatorChar != '/')
			fs = fs.replace(File.separatorChar, '/');
		if (!fs.startsWith("/"))
			fs = "/" + fs;
		if (!fs.endsWith("/") && f.isDirectory())
			fs = fs + "/";
		return new URL("file", "", fs);
}

}
