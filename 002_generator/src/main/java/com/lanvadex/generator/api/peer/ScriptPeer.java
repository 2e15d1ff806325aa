/*
 * Declares static native methods for a native script. Actions, objects, bitmaps, sounds and other
 * scripts can be inserted into it; it can be queried and edited command by command through an
 * index; and it can be written out. Every method returns an int that this class never inspects.
 * Inserts pass the other object as an int, plus position, depth, flags and often a further int
 * named contextHndl. Results come back through arrays that native code can store into, because
 * primitive arguments are copied.
 */
package com.lanvadex.generator.api.peer;

public class ScriptPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int SetSerial(int scriptHndl, int serialNumHndl);
	public static native int SetFile(int hndl, java.lang.String scriptPath, boolean ffdec);
	public static native int SetBuffer(int hndl, int bufferHndl);
	public static native int InsertAction(int hndl, int actionHndl, int depth);
	/**
	 * InsertObject is the most general insert. It carries a type int and a label String in
	 * addition to the position, depth, commandFlags and contextHndl that InsertScript,
	 * InsertButton, InsertShape and InsertText take.
	 */
	public static native int InsertObject(int scriptHndl, int objectHndl, int type, int x, int y, int depth, int commandFlags, int contextHndl, java.lang.String label);
	public static native int InsertScript(int scriptHndl, int scriptHandle2, int x, int y, int depth, int commandFlags, int contextHndl);
	public static native int InsertButton(int scriptHndl, int buttonHndl, int x, int y, int depth, int commandFlags, int contextHndl);
	public static native int InsertShape(int scriptHndl, int shapeHndl, int x, int y, int depth, int commandFlags, int contextHndl);
	public static native int InsertText(int scriptHndl, int textHndl, int x, int y, int depth, int commandFlags, int contextHndl);
	public static native int InsertBitmap(int scriptHndl, int bitmapHndl, int bitmapType, int x, int y, int depth, int commandFlags);
	/**
	 * Passes a buffer int followed by six separate ints (type, bitrate, channels, rate, srcRate
	 * and srcChannels), none of which Java checks.
	 */
	public static native int MP3convert(int scriptHndl, int buffer, int type, int bitrate, int channels, int rate, int srcRate, int srcChannels);
	/**
	 * This method and InsertAnimatedBitmapBuffer differ only in their second argument, a directory
	 * String here and a buffer int there. Both also pass sort, framerate, repeatCount and
	 * backgroundColor.
	 */
	public static native int InsertAnimatedBitmap(int scriptHndl, java.lang.String directory, int bitmapType, int x, int y, int depth, int commandFlags, boolean sort, int framerate, int repeatCount, int backgroundColor);
	public static native int InsertAnimatedBitmapBuffer(int scriptHndl, int buffer, int bitmapType, int x, int y, int depth, int commandFlags, boolean sort, int framerate, int repeatCount, int backgroundColor);
	public static native int InsertBackgroundRgb(int scriptHndl, int rgb);
	public static native int InsertBackgroundColor(int scriptHndl, int colorHndl);
	/**
	 * Passes label as an int, whereas SetCommandLabel and FindFrameLabel pass labels as Strings.
	 */
	public static native int InsertFrames(int scriptHndl, int count, int label);
	public static native int InsertSound(int scriptHndl, int soundHndl, int type, int loopCount);
	/**
	 * Same argument list as InsertScript, except that the fifth parameter is named z where
	 * InsertScript has depth.
	 */
	public static native int MergeScript(int scriptHndl, int scriptHandle2, int x, int y, int z, int commandFlags, int contextHndl);
	public static native int AppendScript(int scriptHndl, int script2);
	public static native int Write(int hndl, int[] buffer);
	public static native int GetWidth(int hndl, int[] yVal);
	public static native int GetHeight(int hndl, int[] yVal);
	public static native int SetWidth(int hndl, int yVal);
	public static native int SetHeight(int hndl, int yVal);
	public static native int GetBounds(int hndl, int[] rect);
	public static native int SetFrameRate(int hndl, float framerate);
	public static native int GetFrameRate(int hndl, float[] yVal);
	/**
	 * Neither this count nor the index-taking Command methods below range-check anything in Java;
	 * any index reaches native code unchanged.
	 */
	public static native int GetCommandCount(int hndl, int[] count);
	public static native int GetCommandString(int hndl, int index, String[] buf);
	public static native int GetCommandFrameIndex(int hndl, int index, int[] yVal);
	public static native int GetCommandFrameCount(int hndl, int index, int[] yVal);
	public static native int GetCommandLayer(int hndl, int index, int[] yVal);
	public static native int SetCommandScript(int hndl, int index, int yVal);
	public static native int GetCommandScript(int hndl, int index, int[] yVal);
	public static native int SetCommandMask(int hndl, int index, int yVal);
	public static native int SetCommandLabel(int hndl, int index, java.lang.String label);
	public static native int GetCommandRect(int hndl, int index, int[] rect);
	public static native int SetCommandTint(int hndl, int index, int rgb, float amount);
	public static native int SetCommandBrightness(int hndl, int index, float brightness);
	public static native int SetCommandTransparency(int hndl, int index, float alpha);
	/**
	 * Passes a float multiplier and an int addend for each of red, green, blue and alpha, in that
	 * order.
	 */
	public static native int SetCommandColor(int hndl, int index, float redMult, int redAdd, float greenMult, int greenAdd, float blueMult, int blueAdd, float alphaMult, int alphaAdd);
	public static native int SetCommandMatrix(int hndl, int index, int matrixHndl);
	public static native int GetCommandMatrix(int hndl, int index, int[] yVal);
	public static native int AddExternalMedia(int scriptHndl, int mediaHndl);
	public static native int NewExternalFont(int hndl, int fontHndl);
	public static native int GetExternalFontCount(int hndl, int[] yVal);
	public static native int GetExternalFontFile(int hndl, int index, String[] buf);
	/**
	 * LoadExternalFontFile and LoadExternalFontBuffer take an index plus the same kind of source
	 * that SetFile and SetBuffer take: a file name with ffdec, or a buffer int.
	 */
	public static native int LoadExternalFontFile(int hndl, int index, java.lang.String filename, boolean ffdec);
	public static native int LoadExternalFontBuffer(int hndl, int index, int bufferHndl);
	public static native int GetLastFrame(int hndl, int[] yVal);
	/**
	 * The GetIs getters and GetLoadTopDown pass boolean arrays, while the setters pass a plain
	 * boolean; GetIsCommand and GetIsReferenced have no setter here.
	 */
	public static native int GetIsCommand(int hndl, boolean[] yVal);
	public static native int GetIsReferenced(int hndl, boolean[] yVal);
	public static native int GetIsProcessed(int hndl, boolean[] yVal);
	public static native int SetIsProcessed(int hndl, boolean yVal);
	public static native int GetLoadTopDown(int hndl, boolean[] yVal);
	public static native int SetLoadTopDown(int hndl, boolean yVal);
	public static native int FindFrameLabel(int hndl, java.lang.String label, int[] frame);
	public static native int GetScriptCount(int hndl, int[] count);
	public static native int GetScript(int hndl, int index, int[] yVal);
	public static native int FindScript(int hndl, java.lang.String label, int[] script);
	public static native int CopyScript(int hndl, int[] script);
	public static native int FindSound(int hndl, java.lang.String label, int[] sound);
	public static native int ApplyContext(int hndl, int contextHndl);
	public static native int WriteText(int hndl, int[] textBuffer);
	public static native int GetFileVersion(int hndl, int[] yVal);
	public static native int SetFileVersion(int hndl, int yVal);
	/**
	 * Passes a lineStyle int, a float depth, three position ints, two scale ints and a float
	 * perspective. scaleX and scaleY are ints here, while MatrixPeer passes its scales as floats.
	 */
	public static native int Extrude(int hndl, int lineStyle, float depth, int x, int y, int z, int scaleX, int scaleY, float perspective);
	public static native int AddTag(int hndl, java.lang.String tag);
	public static native int AddCommand(int hndl, java.lang.String label, int type, int id, int group);

	static {
		System.loadLibrary("jflashgen");
	}
}
