/*
 * Binds a native shape. Line and fill styles are set by int (SetFillStyle also passes a side int),
 * MoveTo and LineTo pass one x, y pair, and CurveTo passes cx, cy before ax, ay.
 */
package com.lanvadex.generator.api.peer;

public class ShapePeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetLineStyle(int hndl, int lineStyleHndl);
	public static native int SetFillStyle(int hndl, int fillStyleHndl, int side);
	public static native int MoveTo(int hndl, int x, int y);
	public static native int LineTo(int hndl, int x, int y);
	public static native int CurveTo(int hndl, int cx, int cy, int ax, int ay);
	public static native int SetCenter(int hndl, int x, int y);
	public static native int GetBounds(int hndl, int[] xVal);
	public static native int Append(int hndl, int shapeHndl);

	static {
		System.loadLibrary("jflashgen");
	}
}
