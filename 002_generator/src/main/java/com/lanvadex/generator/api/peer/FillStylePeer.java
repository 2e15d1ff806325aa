/*
 * Static native methods that configure a native fill. Each Set method takes an int first and
 * exactly one further int, and there is no getter, so nothing set here can be read back through
 * this class.
 */
package com.lanvadex.generator.api.peer;

public class FillStylePeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetMatrix(int hndl, int matrixHndl);
	public static native int SetRgb(int hndl, int rgb);
	public static native int SetColor(int hndl, int colorHndl);
	public static native int SetTiledBitmap(int hndl, int bitmapHndl);
	public static native int SetClippedBitmap(int hndl, int bitmapHndl);
	public static native int SetLinearGradient(int hndl, int gradHndl);
	public static native int SetRadialGradient(int hndl, int gradHndl);

	static {
		System.loadLibrary("jflashgen");
	}
}
