/*
 * Declares jflashgen native calls that create a text builder, build text with it, and release it.
 */
package com.lanvadex.generator.api.peer;

public class TextBuilderPeer
{
	// Load native library
	static
	{
		System.loadLibrary("jflashgen");
	}

	public static native int New();
	public static native int Release(int address);

	public static native int Build(int address, int text, int scriptId);
}
