/*
 * Binds a native line style with three setters, SetRgb, SetColor and SetWidth, each taking one int
 * after the first; there is no getter.
 */
package com.lanvadex.generator.api.peer;

public class LineStylePeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetRgb(int hndl, int rgb);
	public static native int SetColor(int hndl, int colorHndl);
	public static native int SetWidth(int hndl, int width);

	static {
		System.loadLibrary("jflashgen");
	}
}
