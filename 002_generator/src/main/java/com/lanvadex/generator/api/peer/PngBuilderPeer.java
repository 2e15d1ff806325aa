/*
 * Binds static native methods that set options on a native image builder before Build is called.
 * Every method returns an int that this class never checks, and there are no getters, so options
 * cannot be read back here.
 */
package com.lanvadex.generator.api.peer;

public class PngBuilderPeer
{
	public static native int New();
	public static native int Release(int bld);

	public static native int SetSerial(int hndl, int serialNumHndl);
	public static native int SetType(int hndl, int type);
	public static native int SetOption(int hndl, int option);
	public static native int SetInterlace(int hndl, boolean enable);
	public static native int SetDither(int hndl, boolean enable);
	public static native int SetSmooth(int hndl, boolean enable);
	public static native int SetDimensions(int hndl, int width, int height);
	public static native int SetDitherType(int hndl, int ditherType);
	public static native int SetGradient(int hndl, boolean enable);
	public static native int SetColorOptimization(int hndl, boolean enallow);
	public static native int SetPaletteType(int hndl, int paletteType);
	public static native int SetMaxColors(int hndl, int maxColors);
	/**
	 * The String is named recipe here and palettePath in GifBuilderPeer; native code receives only
	 * a String either way.
	 */
	public static native int SetFilePalette(int hndl, java.lang.String recipe);
	public static native int SetExactFit(int hndl, boolean exact);
	public static native int SetBackgroundColor(int hndl, java.lang.String color2);
	public static native int Build(int bld, int file, int flags);

	static {
		System.loadLibrary("jflashgen");
	}
}
