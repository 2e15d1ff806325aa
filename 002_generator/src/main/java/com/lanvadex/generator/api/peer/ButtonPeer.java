/*
 * Static native bindings for a button in the jflashgen library. It offers two parameterless
 * methods, New and New2, and AddShape, AddScript and AddText each pass a second int together with
 * x, y and flags.
 */
package com.lanvadex.generator.api.peer;

public class ButtonPeer
{
	public static native int New();
	public static native int New2();
	public static native int Release(int hndl);

	public static native int AddShape(int hndl, int objectHndl, int x, int y, int flags);
	public static native int AddScript(int hndl, int objectHndl, int x, int y, int flags);
	public static native int AddText(int hndl, int objectHndl, int x, int y, int flags);
	public static native int AddAction(int hndl, int actionHndl);
	public static native int SetCenter(int hndl, int left, int top);
	public static native int GetBounds(int hndl, int[] bounds);
	public static native int SetTracking(int hndl, int track);

	static {
		System.loadLibrary("jflashgen");
	}
}
