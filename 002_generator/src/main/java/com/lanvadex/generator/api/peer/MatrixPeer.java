/*
 * Declares static native methods for a native transform that also holds per-channel color scales
 * and offsets. Angle, scales and brightness pass as float and offsets as int. Each Get passes an
 * array of the same element type so native code can store into it, since a primitive argument
 * would be copied.
 */
package com.lanvadex.generator.api.peer;

public class MatrixPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetAngle(int hndl, float angle);
	public static native int GetAngle(int hndl, float[] angle);
	public static native int SetXScale(int hndl, float xScale);
	public static native int GetXScale(int hndl, float[] xScale);
	public static native int SetYScale(int hndl, float yScale);
	public static native int GetYScale(int hndl, float[] yScale);
	public static native int SetXOffset(int hndl, int xOffset);
	public static native int GetXOffset(int hndl, int[] xOffset);
	public static native int SetYOffset(int hndl, int yOffset);
	public static native int GetYOffset(int hndl, int[] yOffset);
	public static native int SetRedScale(int hndl, float rScale);
	public static native int GetRedScale(int hndl, float[] rScale);
	public static native int SetGreenScale(int hndl, float gScale);
	public static native int GetGreenScale(int hndl, float[] gScale);
	public static native int SetBlueScale(int hndl, float bScale);
	public static native int GetBlueScale(int hndl, float[] bScale);
	public static native int SetRedOffset(int hndl, int rOffset);
	public static native int GetRedOffset(int hndl, int[] rOffset);
	public static native int SetGreenOffset(int hndl, int gOffset);
	public static native int GetGreenOffset(int hndl, int[] gOffset);
	public static native int SetBlueOffset(int hndl, int bOffset);
	public static native int GetBlueOffset(int hndl, int[] bOffset);
	/**
	 * SetBrightness, SetRgbTint and SetColorTint have no getters; the tint methods pass an int
	 * (rgb or colorHndl) plus a float amount.
	 */
	public static native int SetBrightness(int hndl, float brightness);
	public static native int SetRgbTint(int hndl, int rgb, float amount);
	public static native int SetColorTint(int hndl, int colorHndl, float amount);

	static {
		System.loadLibrary("jflashgen");
	}
}
