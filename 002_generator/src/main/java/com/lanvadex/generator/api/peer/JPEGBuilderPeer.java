/*
 * Static native methods that configure a native builder and then run Build. Like PngBuilderPeer
 * and unlike GifBuilderPeer it has no getters, so no option set here can be read back through this
 * class.
 */
package com.lanvadex.generator.api.peer;

public class JPEGBuilderPeer
{
	public static native int New();
	public static native int Release(int bld);

	public static native int SetSerial(int hndl, int serialNumHndl);
	public static native int SetProgressive(int hndl, boolean enable);
	public static native int SetQuality(int hndl, int quality);
	public static native int SetDimensions(int hndl, int width, int height);
	public static native int SetExactFit(int hndl, boolean exact);
	public static native int SetBackgroundColor(int hndl, java.lang.String color2);
	public static native int Build(int bld, int file, int flags);

	static {
		System.loadLibrary("jflashgen");
	}
}
