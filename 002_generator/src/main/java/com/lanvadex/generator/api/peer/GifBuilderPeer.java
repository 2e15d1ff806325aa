/*
 * Declares static native methods for a native image builder: a long run of option setters, many
 * with a matching getter that passes an array, followed by Build and BuildImageMap. Every method
 * returns an int, and this class checks none of them. Options are plain ints or booleans, apart
 * from Strings for the palette path and background color.
 */
package com.lanvadex.generator.api.peer;

public class GifBuilderPeer
{
	public static native int New();
	/**
	 * Release and Build name their first parameter bld, while the other methods call it hndl; the
	 * type and position are the same.
	 */
	public static native int Release(int bld);

	public static native int SetSerial(int hndl, int serialNumHndl);
	public static native int SetInterlace(int hndl, boolean enable);
	public static native int GetInterlace(int hndl, boolean[] enabled);
	public static native int SetTransparent(int hndl, boolean enable);
	public static native int GetTransparent(int hndl, boolean[] yVal);
	public static native int SetTransparentSmart(int hndl, boolean enable);
	public static native int GetTransparentSmart(int hndl, boolean[] yVal);
	public static native int SetTransparentThreshold(int hndl, int threshold);
	public static native int GetTransparentThreshold(int hndl, int[] yVal);
	public static native int SetLoopCount(int hndl, int count);
	public static native int GetLoopCount(int hndl, int[] yVal);
	public static native int SetFirstFrame(int hndl, int frame);
	public static native int GetFirstFrame(int hndl, int[] yVal);
	public static native int SetLastFrame(int hndl, int frame);
	public static native int GetLastFrame(int hndl, int[] yVal);
	public static native int SetDither(int hndl, boolean enable);
	public static native int GetDither(int hndl, boolean[] enabled);
	public static native int SetDitherType(int hndl, int ditherType);
	public static native int GetDitherType(int hndl, int[] yVal);
	public static native int SetSmooth(int hndl, boolean enable);
	public static native int GetSmooth(int hndl, boolean[] yVal);
	public static native int SetGradient(int hndl, boolean enable);
	public static native int GetGradient(int hndl, boolean[] enabled);
	public static native int SetDimensions(int hndl, int width, int height);
	/**
	 * GetDimensions passes two separate int arrays, one per dimension, unlike the single-array
	 * getters above.
	 */
	public static native int GetDimensions(int hndl, int[] width, int[] height);
	/**
	 * Build passes two further ints, file and flags, after the builder int; no Java code checks
	 * them.
	 */
	public static native int Build(int bld, int file, int flags);
	/**
	 * BuildImageMap passes a boolean, three ints and a basename String, and has no file int,
	 * unlike Build.
	 */
	public static native int BuildImageMap(int hndl, boolean friendlyNames, int x, int y, int width2, java.lang.String basename);
	public static native int SetColorOptimization(int hndl, boolean enallow);
	public static native int GetColorOptimization(int hndl, boolean[] enallow);
	/**
	 * SetPaletteType, SetMaxColors, SetFilePalette, SetQuality, SetExactFit and SetBackgroundColor
	 * have no getter here, so their values cannot be read back through this class.
	 */
	public static native int SetPaletteType(int hndl, int paletteType);
	public static native int SetMaxColors(int hndl, int maxColors);
	public static native int SetFilePalette(int hndl, java.lang.String palettePath);
	/**
	 * Takes a boolean named lowQuality, whereas JPEGBuilderPeer.SetQuality takes an int.
	 */
	public static native int SetQuality(int hndl, boolean lowQuality);
	public static native int SetExactFit(int hndl, boolean exact);
	public static native int SetAnimated(int hndl, boolean animated);
	public static native int GetAnimated(int hndl, boolean[] animated);
	public static native int SetBackgroundColor(int hndl, java.lang.String color);

	static {
		System.loadLibrary("jflashgen");
	}
}
