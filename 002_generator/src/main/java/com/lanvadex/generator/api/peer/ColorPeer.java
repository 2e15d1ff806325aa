/*
 * Wraps a native color with static native methods. Most take an int first and pair a Set taking an
 * int with a Get taking an int array. GetRedValue, GetGreenValue, GetBlueValue and the three-int
 * GetRgbValue take no array, so their int return is the only value they pass back.
 */
package com.lanvadex.generator.api.peer;

public class ColorPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetRed(int hndl, int yVal);
	public static native int GetRed(int hndl, int[] red);
	public static native int SetGreen(int hndl, int yVal);
	public static native int GetGreen(int hndl, int[] green);
	public static native int SetBlue(int hndl, int yVal);
	public static native int GetBlue(int hndl, int[] blue);
	public static native int SetAlpha(int hndl, int yVal);
	public static native int GetAlpha(int hndl, int[] alpha);
	public static native int SetRgb(int hndl, int yVal);
	public static native int GetRgb(int hndl, int[] rgb);
	public static native int SetRgbValue(int hndl, java.lang.String colorStr);
	/**
	 * Overload resolution picks this form for (String, int[]) arguments; the three-int form below
	 * is chosen only when three ints are passed.
	 */
	public static native int GetRgbValue(String colorStr, int[] rgb);
	public static native int GetRedValue(int rgb);
	public static native int GetGreenValue(int rgb);
	public static native int GetBlueValue(int rgb);
	public static native int GetRgbValue(int red, int green, int blue);
	public static native int GetReducedColor(int colorHndl);
	public static native int MakeWebSafeColor(int colorHndl);

	static {
		System.loadLibrary("jflashgen");
	}
}
