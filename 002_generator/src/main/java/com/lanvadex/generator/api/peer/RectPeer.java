/*
 * Binds a native rectangle as four Set/Get pairs for xMin, xMax, yMin and yMax. Each Get passes an
 * int array that native code can store into, and nothing on the Java side checks that a minimum
 * stays below its maximum.
 */
package com.lanvadex.generator.api.peer;

public class RectPeer
{
	public static native int New();
	public static native int Release(int rect);

	public static native int SetXMin(int hndl, int xMin);
	public static native int GetXMin(int hndl, int[] xMin);
	public static native int SetXMax(int hndl, int xMax);
	public static native int GetXMax(int hndl, int[] xMax);
	public static native int SetYMin(int hndl, int yMin);
	public static native int GetYMin(int hndl, int[] yMin);
	public static native int SetYMax(int hndl, int yMax);
	public static native int GetYMax(int hndl, int[] yMax);

	static {
		System.loadLibrary("jflashgen");
	}
}
