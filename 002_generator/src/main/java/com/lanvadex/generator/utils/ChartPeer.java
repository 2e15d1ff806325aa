/*
 * Declares the JNI entry points behind Chart. All members are static native methods, and every one
 * except New takes the int handle of a native chart as its first argument. The native library is
 * loaded when the class is initialized, so the first use fails with an UnsatisfiedLinkError if the
 * library cannot be found. Chart treats a zero handle from New as failure and, for its validated
 * setters and process calls, treats a zero int result as an error; it ignores the other results.
 */
package com.lanvadex.generator.utils;

public class ChartPeer {

	static {
		// Runs once at class initialization, before any native method can be called.
		// System.loadLibrary maps the name to the platform's file name, such as libjflashgen.so or
		// jflashgen.dll.
		System.loadLibrary("jflashgen");
	}

	/**
	 * Returns the handle of a new native chart; Chart rejects 0.
	 */
	public static native int New();
	/**
	 * The symbol argument is a Script handle, or 0 when Chart was given no script.
	 */
	public static native int setClip(int peer, int symbolPeer, int lastFrame);
	/**
	 * Chart zeroes its own field after calling this, so the same handle is not passed again.
	 */
	public static native int Release(int peer);
	public static native int setLabels(int peer, boolean show);
	public static native int setBorder(int peer, boolean show);
	public static native int setGridLines(int peer, int i);
	public static native int setChartDataSize(int peer, float min, float max);
	public static native int setSpacing(int peer, int groupOffset, int barOffset);
	public static native int setUserLimits(int peer, float min, boolean minOn, float max, boolean maxOn);
	public static native int setUserXLimits(int peer, float min, boolean minOn, float max, boolean maxOn);
	public static native int setPieLabelPosition(int peer, int i);
	public static native int setValuePlacement(int peer, int placement);
	public static native int setDivisions(int peer, int major, int minor);
	public static native int setOrigin(int peer, float origin);
	public static native int setURL(int peer, int index, String url, String window);
	public static native int setGoTo(int peer, int index, int frame, String window);
	public static native int setGoToLabel(int peer, int index, String label, String window);
	public static native int setStackURL(int peer, int index, int stackIndex, String url, String window);
	public static native int setStackGoTo(int peer, int index, int stackIndex, int frame, String window);
	public static native int setStackGoToLabel(int peer, int index, int stackIndex, String label, String window);
	public static native int setValueDisplay(int peer, int label, int scale, float size);
	public static native int setHorizontalLabelDisplay(int peer, int orient, int scale, float size);
	public static native int setAutoScale(int peer, boolean on);
	public static native int process(int peer);
	public static native int processLines(int peer);
	public static native int processStock(int peer, int flipOrder);
	public static native int processPie(int peer);
	public static native int computeChartSize(int peer);
	/**
	 * These three return floats that RenderLabels uses as the label range and step.
	 */
	public static native float getChartMin(int peer);
	public static native float getChartMax(int peer);
	public static native float getMajorInterval(int peer);
	public static native int setLineStyle(int peer, int style, int width, int alpha, int lineBy);
	public static native int setChartLineThickness(int peer, int thickness);
	public static native int setDataCount(int peer, int max);
	public static native int setMultiDimenDataCount(int peer, int maxSeries, int maxPoints);
	public static native int setStackCount(int peer, int index, int max);
	/**
	 * Two overloads, with and without an id; Chart's two setDataValue methods forward to the
	 * matching one.
	 */
	public static native int setDataValue(int peer, int index, float value, int id);
	public static native int setDataValue(int peer, int index, float value);
	/**
	 * Script arguments here and in the later methods are Script handles, or 0 when Chart receives
	 * null.
	 */
	public static native int set2DData(int peer, int index, float x, float y, int script);
	public static native int setDataColor(int peer, int index, int color);
	/**
	 * The float array from Chart is passed through together with a separate count.
	 */
	public static native int setMultiDimenValue(int peer, int series, float[] values, int count);
	public static native int setStackValue(int peer, int index, int stack, float value);
	public static native int setStackColor(int peer, int index, int color);
	public static native int setLabel(int peer, float offset, int script);
	public static native int addValueScript(int peer, int id, int script);
	public static native int addHorizontalLabelScript(int peer, int id, int script);
	public static native int addStackValueScript(int peer, int id, int stackIndex, int script);
	public static native int setAreaFill(int peer, boolean mode);
	public static native int pushDataSet(int peer);
	public static native int setFrameCount(int peer, int count);
	/**
	 * Takes the handle of a Rect; Chart skips this call for a null rectangle.
	 */
	public static native int setChartRect(int peer, int rect);
	public static native int setDepth3D(int peer, float depth);
	public static native int setEffect3D(int peer, boolean on);
	public static native int drawScatterLines(int peer, boolean lines);
	public static native int setMaxDataEntries(int peer, int maxEntries);
};
