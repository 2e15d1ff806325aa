/*
 * Binds a native gradient. AddRgb and AddColor each pass a ratio int and a second int, rgb or
 * colorHndl, and nothing can be read back.
 */
package com.lanvadex.generator.api.peer;

public class GradientPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int AddRgb(int hndl, int ratio, int rgb);
	public static native int AddColor(int hndl, int ratio, int colorHndl);

	static {
		System.loadLibrary("jflashgen");
	}
}
