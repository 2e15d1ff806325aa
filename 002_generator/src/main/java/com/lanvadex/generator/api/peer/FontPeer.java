/*
 * Binds a native font. SetFile and SetFftFile pass a file name, SetFont passes a font name with
 * bold and italic flags, and GetAscent, GetDescent and GetLeading each pass an int array that
 * native code can store a value into.
 */
package com.lanvadex.generator.api.peer;

public class FontPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetFile(int hndl, java.lang.String filename);
	public static native int SetFftFile(int hndl, java.lang.String filename);
	public static native int SetFont(int hndl, java.lang.String fontname, boolean bold, boolean italic);
	public static native int GetAscent(int hndl, int[] yVal);
	public static native int GetDescent(int hndl, int[] yVal);
	public static native int GetLeading(int hndl, int[] yVal);

	static {
		System.loadLibrary("jflashgen");
	}
}
