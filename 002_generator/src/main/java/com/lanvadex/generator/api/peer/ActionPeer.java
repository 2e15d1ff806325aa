/*
 * Declares the Java side of a native interface. Every method is static and native, so the class
 * holds no fields and each call goes straight into the jflashgen library loaded below. Apart from
 * New, every method takes an int as its first parameter and returns an int. The class never
 * inspects that result or turns it into an exception, so any meaning it carries is left to
 * callers. Most Add methods take only that int, and a few also pass a frame number, a String or a
 * second int.
 */
package com.lanvadex.generator.api.peer;

public class ActionPeer
{
	/**
	 * The only method here with no parameters; its int result has the same type that every other
	 * method takes as hndl.
	 */
	public static native int New();
	public static native int Release(int hndl);

	public static native int AddGotoFrame(int hndl, int frame);
	/**
	 * Both Strings arrive in native code as Java String objects, so any conversion to native text
	 * has to happen on the native side.
	 */
	public static native int AddGetURL(int hndl, java.lang.String url, java.lang.String target);
	public static native int AddNextFrame(int hndl);
	public static native int AddPrevFrame(int hndl);
	public static native int AddPlay(int hndl);
	public static native int AddStop(int hndl);
	public static native int AddToggleQuality(int hndl);
	public static native int AddStopSounds(int hndl);
	public static native int AddWaitForFrame(int hndl, int frame);
	public static native int AddTellTarget(int hndl, java.lang.String target);
	public static native int AddGotoLabel(int hndl, java.lang.String label);
	public static native int AddAdd(int hndl);
	public static native int AddSubtract(int hndl);
	public static native int AddMultiply(int hndl);
	public static native int AddDivide(int hndl);
	public static native int AddEq(int hndl);
	public static native int AddLess(int hndl);
	public static native int AddAnd(int hndl);
	public static native int AddOr(int hndl);
	public static native int AddNot(int hndl);
	public static native int AddStringEq(int hndl);
	public static native int AddStringLength(int hndl);
	public static native int AddStringAdd(int hndl);
	public static native int AddStringExtract(int hndl);
	public static native int AddPush(int hndl, java.lang.String data);
	public static native int AddPushProperty(int hndl, int prop);
	public static native int AddPop(int hndl);
	public static native int AddToInteger(int hndl);
	public static native int AddJump(int hndl);
	public static native int AddIf(int hndl);
	public static native int AddCall(int hndl);
	public static native int AddGetVariable(int hndl);
	public static native int AddSetVariable(int hndl);
	public static native int AddGetURL2(int hndl, int method);
	public static native int AddGotoFrame2(int hndl);
	public static native int AddSetTarget2(int hndl);
	public static native int AddGetProperty(int hndl);
	public static native int AddSetProperty(int hndl);
	public static native int AddCloneSprite(int hndl);
	public static native int AddRemoveSprite(int hndl);
	public static native int AddTrace(int hndl);
	public static native int AddStartDrag(int hndl);
	public static native int AddEndDrag(int hndl);
	public static native int AddStringLess(int hndl);
	public static native int AddWaitForFrame2(int hndl);
	public static native int AddRandomNumber(int hndl);
	public static native int AddMBStringLength(int hndl);
	public static native int AddCharToAscii(int hndl);
	public static native int AddAsciiToChar(int hndl);
	public static native int AddGetTime(int hndl);
	public static native int AddMBStringExtract(int hndl);
	public static native int AddMBCharToAscii(int hndl);
	public static native int AddMBAsciiToChar(int hndl);
	public static native int AddEndIf(int hndl);
	public static native int AddEndJump(int hndl);
	public static native int SetTransitionState(int hndl, int state);

	static {
		// Runs once, when the class is first initialized and before any of its native methods can
		// be called. If the jflashgen library cannot be found on java.library.path, this throws
		// UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("jflashgen");
	}
}
