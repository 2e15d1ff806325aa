/*
 * Exposes a native byte buffer through static native methods that each take an int first and
 * return an int. Read and Write pass a Java byte array with an explicit size, plus int arrays
 * named read and written that native code can store into, because a plain int argument would be
 * copied.
 */
package com.lanvadex.generator.api.peer;

public class BufferPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int Reset(int hndl);
	/**
	 * size is passed separately from buf, so it may differ from buf.length; nothing on the Java
	 * side checks that it fits.
	 */
	public static native int Read(int hndl, byte[] buf, int size, int[] read);
	public static native int Write(int hndl, byte[] buf, int size, int[] written);
	public static native int Seek(int hndl, int pos);
	public static native int GetSize(int hndl, int[] size);
	public static native int GetPos(int hndl, int[] pos);
	public static native int GetBufferCount(int hndl, int[] count);
	public static native int GetBufferSize(int hndl, int index, int[] size);
	public static native int GetBuffer(int hndl, int index, byte[] buf);

	static {
		System.loadLibrary("jflashgen");
	}
}
