/*
 * Declares static native methods for an editable text object in the jflashgen library, each taking
 * an int first and returning an int. Most settings come in Set/Get pairs. The Set passes a plain
 * value, and the Get passes an array of matching element type (int, boolean or String), which
 * native code can store into because the array object itself is shared.
 */
package com.lanvadex.generator.api.peer;

public class EditTextPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetFont(int hndl, int fontHndl);
	public static native int SetHeight(int hndl, int height);
	public static native int GetHeight(int hndl, int[] height);
	public static native int SetAlignment(int hndl, int align);
	public static native int GetAlignment(int hndl, int[] align);
	public static native int SetIndent(int hndl, int indent);
	public static native int GetIndent(int hndl, int[] indent);
	public static native int SetLeftMargin(int hndl, int margin);
	public static native int GetLeftMargin(int hndl, int[] margin);
	public static native int SetRightMargin(int hndl, int margin);
	public static native int GetRightMargin(int hndl, int[] margin);
	public static native int SetLeading(int hndl, int leading);
	public static native int GetLeading(int hndl, int[] leading);
	public static native int SetMaxLength(int hndl, int maxLen);
	public static native int GetMaxLength(int hndl, int[] maxLen);
	/**
	 * One pair serves any property number; the Java side does not check the number before passing
	 * it on.
	 */
	public static native int SetProperty(int hndl, int property, boolean state);
	public static native int GetProperty(int hndl, int property, boolean[] state);
	public static native int GetBounds(int hndl, int[] bounds);
	/**
	 * SetBounds takes a single int while GetBounds passes an int array, so the two are not
	 * symmetric.
	 */
	public static native int SetBounds(int hndl, int rectHndl);
	public static native int SetString(int hndl, java.lang.String str);
	public static native int GetString(int hndl, String[] strBuf);
	public static native int SetVariable(int hndl, java.lang.String str);
	/**
	 * SetColor passes three separate ints for red, green and blue rather than one combined int.
	 */
	public static native int SetColor(int hndl, int red, int green, int blue);

	static {
		System.loadLibrary("jflashgen");
	}
}
