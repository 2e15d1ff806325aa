/*
 * Binds static native methods for a native object. SetValue passes a String key and value,
 * GetValue passes a String array that native code can store into, and SetParent and GetParent pass
 * a second int or int array.
 */
package com.lanvadex.generator.api.peer;

public class ContextPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetValue(int hndl, java.lang.String key, java.lang.String value);
	public static native int GetValue(int hndl, java.lang.String key, String[] value);
	public static native int SetParent(int hndl, int parentHndl);
	public static native int GetParent(int hndl, int[] parentHndl);

	static {
		System.loadLibrary("jflashgen");
	}
}
