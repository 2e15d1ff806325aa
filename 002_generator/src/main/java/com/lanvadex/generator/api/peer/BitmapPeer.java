/*
 * Binds static native methods for a bitmap held in native code, each taking an int first and
 * returning an int. GetWidth, GetHeight, GetBounds, GetQuality and GetExport take an int array
 * rather than returning the value. A primitive argument is copied, but the array object is shared
 * with native code, which can store a result into it.
 */
package com.lanvadex.generator.api.peer;

public class BitmapPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetFile(int hndl, java.lang.String filename);
	public static native int SetBuffer(int hndl, int bufferHndl);
	public static native int SetPngFile(int hndl, java.lang.String filename);
	public static native int SetPngBuffer(int hndl, int bufferHndl);
	public static native int GetWidth(int hndl, int[] yVal);
	public static native int GetHeight(int hndl, int[] yVal);
	public static native int GetBounds(int hndl, int[] yVal);
	public static native int SetCenter(int hndl, int x, int y);
	public static native int SetQuality(int hndl, int quality);
	public static native int GetQuality(int hndl, int[] yVal);
	public static native int SetExport(int hndl, int yVal);
	public static native int GetExport(int hndl, int[] exported);

	static {
		System.loadLibrary("jflashgen");
	}
}
