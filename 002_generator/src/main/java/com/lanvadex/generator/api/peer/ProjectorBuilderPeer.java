/*
 * Binds a native builder. SetOS takes an int, SetPlayerFile takes a file name, and Build takes
 * file and flags ints in the same shape as the image builders' Build.
 */
package com.lanvadex.generator.api.peer;

public class ProjectorBuilderPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int Build(int hndl, int file, int flags);
	public static native int SetOS(int hndl, int os);
	public static native int SetPlayerFile(int hndl, java.lang.String filename);

	static {
		System.loadLibrary("jflashgen");
	}
}
