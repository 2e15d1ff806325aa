/*
 * Declares static native calls into jflashgen that create a text object, set its font, size,
 * colour, position, margins, alignment and string, read its bounds into an int array, and release
 * it. Every call after New takes the int address as its first argument.
 */
package com.lanvadex.generator.api.peer;

public class TextPeer
{
	// Load native library
	static
	{
		// This runs once when the class is initialised. If jflashgen cannot be found, it throws
		// UnsatisfiedLinkError and none of the native methods here can be used.
		System.loadLibrary("jflashgen");
	}

	public static native int New();
	public static native int Release(int address);

	// Property setters
	public static native int SetFont(int address, int font);
	public static native int SetSize(int address, int size);
	public static native int SetSpacing(int address, int spacing);
	public static native int SetPosition(int address, int baseline);
	public static native int SetRgb(int address, int rgb);
	public static native int SetColor(int address, int color);
	public static native int SetLineWidth(int address, int lineWidth);
	public static native int SetAlignment(int address, int alignment);
	public static native int SetIndent(int address, int indent);
	public static native int SetLeftMargin(int address, int leftMargin);
	public static native int SetRightMargin(int address, int rightMargin);
	public static native int SetLeading(int address, int leading);
	public static native int SetString(int address, String str);
	public static native int SetCenter(int address, int x, int y);

	// Queries
	public static native int GetBounds(int address, int[] rgBounds);
}
