/*
 * Wraps a native chart object reached through the inherited peer handle. The constructor creates
 * that object, the setters and process methods forward to ChartPeer, and release or finalization
 * frees it. Setters whose native call can report failure turn a zero result into a
 * GeneratorApiException; the other setters ignore the returned value. RenderLabels reads the
 * minimum, maximum and major interval back from the native chart and attaches one processed label
 * script per interval. The remaining helpers choose symbol, value and label scripts, and look up
 * localized strings in a resource bundle named from the constructor argument.
 */
package com.lanvadex.generator.utils;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GenObject;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.CacheManager;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.platform.Mac;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

public class Chart extends GenObject {

	/* This is the context to lookup variables */
	Context context;

	/* This is the current environment */
	FlashEnvironment environment;

	/**
	 * Resource bundle read by GetResourceString; the constructor sets it to the given bundle name
	 * with "Data" appended, so "Chart" becomes "ChartData".
	 */
	String	bundleName = null;

	// Display value options
	public static final int VALUE_NEVER		= 0;
	public static final int VALUE_ALWAYS	= 1;
	public static final int VALUE_ROLLOVER	= 2;

	/**
	 * Placement codes are passed unchanged to setValuePlacement, with no range check on the Java
	 * side.
	 */
	public static final int VALUE_PLACE_ON_BAR			= 0;
	public static final int VALUE_PLACE_OVER_BAR		= 1;
	public static final int VALUE_PLACE_OVER_CHART		= 2;
	public static final int VALUE_PLACE_UNDER_CHART	= 3;

	public static final int VALUE_SCALE_UNDEF		= -1;
	public static final int VALUE_SCALE_FIT		= 1;
	public static final int VALUE_SCALE_FIXED	= 2;
	public static final int VALUE_SCALE_SCALE	= 3;
	public static final int VALUE_SCALE_ABS		= 4;

	/**
	 * These are the only two orientations setHorizontalLabelDisplay accepts; any other value makes
	 * it return without effect.
	 */
	public static final int HORIZONTAL_LABEL_VERTICAL	= 0;
	public static final int HORIZONTAL_LABEL_HORIZONTAL	= 1;

	public static final int HORIZONTAL_LABEL_FIT		= 1;
	public static final int HORIZONTAL_LABEL_FIXED		= 2;
	public static final int HORIZONTAL_LABEL_SCALE		= 3;
	public static final int HORIZONTAL_LABEL_ABS		= 4;

	public static final int ANIMATE_SEQUENTIAL = 0;
	public static final int ANIMATE_CONSTANT_TIME = 1;
	public static final int ANIMATE_CONSTANT_SPEED = 2;

	/**
	 * RenderLabels uses this tolerance to decide whether the major interval is a whole number, and
	 * to let its loop still reach the maximum despite float rounding.
	 */
	public static final float EPSILON = 0.00001f;

	/**
	 * Keeps the lookup context and the environment for label rendering and file resolution, then
	 * creates the native chart. A zero handle means creation failed, so an exception is thrown. A
	 * null bundle fails at concat with a NullPointerException.
	 */
	public Chart(String bundle, FlashEnvironment env, Context ctxt, Script script)
 		throws GeneratorApiException
	{
		context = ctxt;
		environment = env;
		this.bundleName = bundle.concat("Data");
		peer = ChartPeer.New();
		if (peer == 0)
			throw new GeneratorApiException("unable to create peer");
	}

	/**
	 * Frees the native chart unless release already did. Zeroing the handle stops a later call
	 * from passing the same handle to Release again.
	 */
	protected void finalize() throws Throwable {
		if (peer != 0)
			ChartPeer.Release(peer);
		peer = 0;
	}
	/**
	 * Can be called more than once: the handle is zeroed after the first release, so later calls
	 * and finalization do nothing. Methods called after this forward a zero handle to ChartPeer.
	 */
	public void release() {
		if (peer != 0) {
			ChartPeer.Release(peer);
		}
		peer = 0;
	}

	/**
	 * A null script is sent as handle 0, so the native side gets no clip symbol.
	 */
	public void setClip(Script script, int index) {
		int peer2 = 0;
		if (script != null) peer2 = script.getPeer();
		ChartPeer.setClip(peer, peer2, index);
	}

	public void setLabels(boolean s) {
		ChartPeer.setLabels(peer, s);
	}

	public void setPieLabelPosition(int i) {
		ChartPeer.setPieLabelPosition(peer, i);
	}

	public void setBorder(boolean b) {
		ChartPeer.setBorder(peer, b);
	}

	public void setGridLines(int i) {
		ChartPeer.setGridLines(peer, i);
	}

	/**
	 * Like the other validated setters below, this turns a zero result from the native call into a
	 * GeneratorApiException. The limits themselves are checked only on the native side.
	 */
	public void setChartDataSize(float min, float max) throws GeneratorApiException {
		if (ChartPeer.setChartDataSize(peer, min, max) == 0)
			throw new GeneratorApiException("Invalid chart data limits");
	}

	public void setSpacing(int groupOffset, int barOffset) {
		ChartPeer.setSpacing(peer, groupOffset, barOffset);
	}

	public void setUserLimits(float min, boolean minOn, float max, boolean maxOn)
		throws GeneratorApiException
	{
		if (ChartPeer.setUserLimits(peer, min, minOn, max, maxOn) == 0)
			throw new GeneratorApiException("Invalid chart user limits");
	}

	public void setUserXLimits(float xMin, boolean xMinOn, float xMax, boolean xMaxOn)
		throws GeneratorApiException
	{
		if (ChartPeer.setUserXLimits(peer, xMin, xMinOn, xMax, xMaxOn) == 0)
			throw new GeneratorApiException("Invalid chart user limits");
	}

	public void setDivisions(int major, int minor) throws GeneratorApiException {
		if (ChartPeer.setDivisions(peer, major, minor) == 0)
			throw new GeneratorApiException("Invalid chart divisions");
	}

	public void setOrigin(float origin) throws GeneratorApiException {
		if (ChartPeer.setOrigin(peer, origin) == 0)
			throw new GeneratorApiException("Invalid chart origin");
	}

	public void setURL(int index, String url, String window) throws GeneratorApiException {
		if (ChartPeer.setURL(peer, index, url, window) == 0)
			throw new GeneratorApiException("Invalid URL");
	}

	public void setGoTo(int index, int frame, String window) throws GeneratorApiException {
		if (ChartPeer.setGoTo(peer, index, frame, window) == 0)
			throw new GeneratorApiException("Invalid GoTo");
	}

	public void setGoToLabel(int index, String label, String window)
				throws GeneratorApiException
	{
		if (ChartPeer.setGoToLabel(peer, index, label, window) == 0)
			throw new GeneratorApiException("Invalid GoTo");
	}

	public void setStackURL(int index, int stackIndex, String url, String window)
				throws GeneratorApiException
	{
		if (ChartPeer.setStackURL(peer, index, stackIndex, url, window) == 0)
			throw new GeneratorApiException("Invalid URL");
	}

	public void setStackGoTo(int index, int stackIndex, int frame, String window)
				throws GeneratorApiException
	{
		if (ChartPeer.setStackGoTo(peer, index, stackIndex, frame, window) == 0)
			throw new GeneratorApiException("Invalid GoTo");
	}

	public void setStackGoToLabel(int index, int stackIndex, String label, String window)
				throws GeneratorApiException
	{
		if (ChartPeer.setStackGoToLabel(peer, index, stackIndex, label, window) == 0)
			throw new GeneratorApiException("Invalid GoTo");
	}

	public void setValuePlacement(int placement) throws GeneratorApiException {
		if (ChartPeer.setValuePlacement(peer, placement) == 0)
			throw new GeneratorApiException("Invalid chart origin");
	}

	/**
	 * A label mode other than VALUE_NEVER, VALUE_ALWAYS or VALUE_ROLLOVER is ignored: the method
	 * returns without calling the native side and without throwing. The scale and size arguments
	 * are forwarded without any check here; setHorizontalLabelDisplay treats them the same way.
	 */
	public void setValueDisplay(int label, int scale, float size)
				throws GeneratorApiException
	{
		switch(label) {
		case VALUE_NEVER:
		case VALUE_ALWAYS:
		case VALUE_ROLLOVER:
			break;
		default:
			return;
		}
		if (ChartPeer.setValueDisplay(peer, label, scale, size) == 0)
			throw new GeneratorApiException("Invalid chart origin");
	}

	public void setHorizontalLabelDisplay(int orient, int scale, float size)
				throws GeneratorApiException
	{
		switch(orient) {
		case HORIZONTAL_LABEL_VERTICAL:
		case HORIZONTAL_LABEL_HORIZONTAL:
			break;
		default:
			return;
		}
		if (ChartPeer.setHorizontalLabelDisplay(peer, orient, scale, size) == 0)
			throw new GeneratorApiException("Invalid horizontal label");
	}

	/**
	 * Runs the native processing step and turns a zero result into an exception. processLines,
	 * processStock and processPie follow the same pattern through their own native entry points.
	 */
	public void process() throws GeneratorApiException {
		if (ChartPeer.process(peer) == 0)
			throw new GeneratorApiException("Invalid chart");
	}
	public void processLines() throws GeneratorApiException {
		if (ChartPeer.processLines(peer) == 0)
			throw new GeneratorApiException("Invalid chart");
	}

	public void processStock(int flipOrder) throws GeneratorApiException {
		if (ChartPeer.processStock(peer, flipOrder) == 0)
			throw new GeneratorApiException("Invalid chart");
	}

	public void processPie() throws GeneratorApiException {
		if (ChartPeer.processPie(peer) == 0)
			throw new GeneratorApiException("Invalid chart");
	}

	public void setAutoScale(boolean on) throws GeneratorApiException {
		if (ChartPeer.setAutoScale(peer, on) == 0)
			throw new GeneratorApiException("Invalid chart");
	}

	public void setAreaFill(boolean mode) throws GeneratorApiException {
		if (ChartPeer.setAreaFill(peer, mode) == 0)
			throw new GeneratorApiException("Invalid chart");
	}

	/**
	 * Unlike the validated setters, this discards the native result.
	 */
	public void computeChartSize() {
		ChartPeer.computeChartSize(peer);
	}

	/**
	 * Lower bound held by the native chart; RenderLabels starts its label loop here.
	 */
	public float getChartMin() {
		return ChartPeer.getChartMin(peer);
	}

	public float getChartMax() {
		return ChartPeer.getChartMax(peer);
	}

	/**
	 * Step between successive labels in RenderLabels.
	 */
	public float getMajorInterval() {
		return ChartPeer.getMajorInterval(peer);
	}

	public void setLineStyle(int style, int width, int alpha, int lineBy) {
		ChartPeer.setLineStyle(peer, style, width, alpha, lineBy);
	}

	public void setChartLineThickness(int i) {
		ChartPeer.setChartLineThickness(peer, i);
	}

	public void setDataCount(int max) {
		ChartPeer.setDataCount(peer, max);
	}

	public void setMultiDimenDataCount(int maxSeries, int maxPoints) {
		ChartPeer.setMultiDimenDataCount(peer, maxSeries, maxPoints);
	}

	public void setStackCount(int index, int max) {
		ChartPeer.setStackCount(peer, index, max);
	}

	public void setDataValue(int index, float value, int id) {
		ChartPeer.setDataValue(peer, index, value, id);
	}

	public void setDataValue(int index, float value) {
		ChartPeer.setDataValue(peer, index, value);
	}

	/**
	 * A null script is passed as handle 0, the same convention used by setClip, setLabel and the
	 * add...Script methods.
	 */
	public void set2DData(int index, float x, float y, Script script) {
		int peer2 = 0;
		if (script != null) peer2 = script.getPeer();
		ChartPeer.set2DData(peer, index, x, y, peer2);
	}

	public void setMultiDimenValue(int index, float[] values, int count) {
		ChartPeer.setMultiDimenValue(peer, index, values, count);
	}

	public void setDataColor(int index, int color) {
		ChartPeer.setDataColor(peer, index, color);
	}

	public void setStackValue(int index, int stack, float value) {
		ChartPeer.setStackValue(peer, index, stack, value);
	}

	public void setStackColor(int index, int color) {
		ChartPeer.setStackColor(peer, index, color);
	}

	public void setLabel(float offset, Script script) {
		int peer2 = 0;
		if (script != null) peer2 = script.getPeer();
		ChartPeer.setLabel(peer, offset, peer2);
	}

	public void addValueScript(int id, Script script) {
		int peer2 = 0;
		if (script != null) peer2 = script.getPeer();
		ChartPeer.addValueScript(peer, id, peer2);
	}

	public void addHorizontalLabelScript(int id, Script script) {
		int peer2 = 0;
		if (script != null) peer2 = script.getPeer();
		ChartPeer.addHorizontalLabelScript(peer, id, peer2);
	}

	public void addStackValueScript(int id, int stackIndex, Script script) {
		int peer2 = 0;
		if (script != null) peer2 = script.getPeer();
		ChartPeer.addStackValueScript(peer, id, stackIndex, peer2);
	}

	public void setFrameCount(int count) {
		ChartPeer.setFrameCount(peer, count);
	}

	/**
	 * A null rectangle is ignored and no native call is made.
	 */
	public void setChartRect(Rect rect) {
		if (rect == null) return;
		ChartPeer.setChartRect(peer, rect.getPeer());
	}

	public void setDepth3D(float depth) {
		ChartPeer.setDepth3D(peer, depth);
	}

	public void setEffect3D(boolean on) {
		ChartPeer.setEffect3D(peer, on);
	}

	public void drawScatterLines(boolean lines) {
		ChartPeer.drawScatterLines(peer, lines);
	}

	public void pushDataSet() {
		ChartPeer.pushDataSet(peer);
	}

	public void setMaxDataEntries(int maxEntries) {
		ChartPeer.setMaxDataEntries(peer, maxEntries);
	}

	/**
	 * Formats a value to two decimals by truncating, not rounding. The absolute value times 100 is
	 * cut to an int, and the last two digits of that int become the fraction. For 3.14159 this
	 * gives 314, so the label is "3" + "." + "14" = "3.14".
	 */
	public String MakeFloatLabel(float value) {
		String label;
		String fracLabel;
		int numChars;

		// Values within 0.00999 of their integer part are printed as integers, so 2.005 gives "2".
		// The cast truncates toward zero, so -2.3 compares 2.3 with 2 and is formatted with a
		// fraction.
		int intValue = (int) value;

		// First make sure it is really a float value
		if ((Math.abs(value) - Math.abs(intValue)) < 0.00999)
		{
				// It is really an integer, return the value as a string
				Integer intV = new Integer(intValue);
				return intV.toString();
		}

		// Start generating the result
		if (value < 0) label = new String("-");
		else label = new String("");

		// The sign is added separately because only the absolute value is scaled here.
		int fracInt = (int) (Math.abs(value) * 100.0f);
		Integer intVal = new Integer(fracInt);
		fracLabel = intVal.toString();

		numChars = fracLabel.length();
		// A one-digit result means the magnitude is below 0.1. For example, 0.0625 gives 6, which
		// is padded to "06", and since no integer digits are added the label is ".06".
		if (numChars < 2)
		{
			// Add an extra zero to the fractional part
			String zeroString = new String("0");
			fracLabel = zeroString + fracLabel;
		}
		else
		{
			// Now make sure we don't have too many fractional digits
 			label  += fracLabel.substring(0, numChars - 2);
			// Digits before the last two are the integer part. For example, 0.25 gives 25, no
			// integer digits, and the label ".25".
			fracLabel = fracLabel.substring(numChars - 2);
		}

		label += '.';
		label += fracLabel;

		return label;
	}

	/**
	 * With min 0, max 10 and interval 2.5, this renders the labels "0", "2.50", "5", "7.50" and
	 * "10" at offsets 0 to 10. The whole values pass through MakeFloatLabel's integer shortcut. A
	 * null script renders nothing.
	 */
	public void RenderLabels(FlashEnvironment env, GenVector vector, Script script) {
		// One copy of the label script is rendered per major interval,
		// from the chart minimum up to the chart maximum.

		if (script == null) {
 			return;
		}
		float domain = getMajorInterval();
		float low = getChartMin();
		float high = getChartMax();
		float i;
		// Whole-number check: an interval of 10 gives 10 - 10 = 0, so labels are plain integers;
		// an interval of 2.5 gives 0.5, so labels come from MakeFloatLabel.
		boolean wholeNumberDomain = (domain - ((new Float(domain)).longValue())) < EPSILON;
		for (i = low; i <= high + EPSILON; i += domain) {
 			// Each label gets its own context. It is registered with the vector, parented to the
 			// chart context so the script can still resolve the chart's variables, and given a
 			// "label" value.
 			Context labelContext = (Context) vector.add(new Context());
 			labelContext.setParent(context);
			if (wholeNumberDomain) {
 				labelContext.setValue("label", (new Integer((int) i)).toString());
			} else {
 				labelContext.setValue("label", MakeFloatLabel(i));
			}
			// A fresh copy of the script is processed against that context before being attached
			// at offset i, so the template script passed in is never processed itself.
			Script labelScript = (Script) vector.add(script.copyScript());
			env.processScript(labelScript, labelContext);
			setLabel(i, labelScript);
			// Both per-label objects are released from the vector after the native chart has been
			// given the script.
			vector.release(labelContext);
			vector.release(labelScript);
		}
	}

	/**
	 * Resolves a symbol file to a Script. It falls back to the environment's default symbol script
	 * when the name is null or empty, when the file is missing or not a regular file, or when
	 * setFile throws.
	 */
	public Script getSymbolScript(String file) {
		java.io.File f;
		Script retVal = null;	// Return value
		if ((file != null) && !file.equals("")) // Non-empty file specified
		{
			// When Mac.getMac returns an object, the name is converted with makeJavaPretty. If
			// that path is not an existing file, the first character is dropped and the shorter
			// path is used instead.
			Mac mac = Mac.getMac();
			if (mac != null)
			{
				String macPath = mac.makeJavaPretty(file);
				f = new File(macPath);
				if (!f.exists() || !f.isFile())
					f = new File(macPath.substring(1));
			}
			else
				f = new File(file);

			// Relative paths are resolved against the environment's directory.
			if (!f.isAbsolute())
				f = new File(environment.getDirectory(), f.getPath());

			if (!f.exists() || !f.isFile()) f = null;
			if (f != null)
				retVal = new Script();
			else
				retVal = null;
			boolean inPreview = environment.getPreviewMode();
			try {
				if (retVal != null)
				{
					// The second argument is false in preview mode and true otherwise.
					retVal.setFile(f.getPath(), !inPreview);
				}
			} catch(GeneratorApiException ge) {
				retVal = null;
			}
			// Errors while loading fonts are swallowed, so a script whose file was set is still
			// returned even if its external fonts fail to load.
			if (retVal != null) {
				try {
 					// Load the external fonts used by the symbol file.
					CacheManager cache = environment.getCacheManager();
					if (cache != null)
					{
						cache.loadExternalFonts(environment, retVal);
					}
				} catch(GeneratorApiException ge) {
				}
			}
		}
		else
			retVal = null;
		// Default symbols are loaded before the default script is fetched.
		if (retVal == null) {
			environment.loadDefaultSymbols();
			retVal = environment.getDefaultSymbolScript();
		}
		return retVal;
	}

	/**
	 * Chooses chartValue1, 2 or 3 by comparing the valueformat parameter, ignoring case, with the
	 * localized strings under the keys Arial, Times and Courier. A missing or unmatched format
	 * keeps chartValue1. Null arguments return null.
	 */
	public Script getValueScript(Script superScript, PropertyParser attr) {
		if ((superScript == null) || (attr == null)) {
			return null;
		}
		String	name = "chartValue1";

		String format = attr.GetStringParam("valueformat");
		if (format != null) {
			if (format.equalsIgnoreCase(GetResourceString("Arial")) == true) {
				name = "chartValue1";
			} else if (format.equalsIgnoreCase(GetResourceString("Times")) == true) {
				name = "chartValue2";
			} else if (format.equalsIgnoreCase(GetResourceString("Courier")) == true) {
				name = "chartValue3";
			}
		}

		// If the chosen name is not found, this tries chartValue1, then chartValue2, then
		// chartValue3. A null result therefore means none of the three exists in superScript.
		Script found = superScript.findScript(name);
		if (found == null) {
			found = superScript.findScript("chartValue1");
			if (found == null) {
				found = superScript.findScript("chartValue2");
				if (found == null) {
					found = superScript.findScript("chartValue3");
				}
			}
		}
		return found;
	}

	/**
	 * Same selection and fallback as getValueScript, using the labelformat parameter and the
	 * chartLabel names.
	 */
	public Script getLabelScript(Script superScript, PropertyParser attr) {
		if ((superScript == null) || (attr == null)) {
			return null;
		}
		String	name = "chartLabel1";

		String format = attr.GetStringParam("labelformat");
		if (format != null) {
			if (format.equalsIgnoreCase(GetResourceString("Arial")) == true) {
				name = "chartLabel1";
			} else if (format.equalsIgnoreCase(GetResourceString("Times")) == true) {
				name = "chartLabel2";
			} else if (format.equalsIgnoreCase(GetResourceString("Courier")) == true) {
				name = "chartLabel3";
			}
		}

		Script found = superScript.findScript(name);
		if (found == null) {
			found = superScript.findScript("chartLabel1");
			if (found == null) {
				found = superScript.findScript("chartLabel2");
				if (found == null) {
					found = superScript.findScript("chartLabel3");
				}
			}
		}
		return found;
	}

	/**
	 * Same selection as getValueScript with the scatterValue names, but without a fallback: if the
	 * chosen name is not found, the result is null.
	 */
	public Script getScatterValueScript(Script superScript, PropertyParser attr) {
		if ((superScript == null) || (attr == null)) {
			return null;
		}
		String	name = "scatterValue1";

		String format = attr.GetStringParam("valueformat");
		if (format != null) {
			if (format.equalsIgnoreCase(GetResourceString("Arial")) == true) {
				name = "scatterValue1";
			} else if (format.equalsIgnoreCase(GetResourceString("Times")) == true) {
				name = "scatterValue2";
			} else if (format.equalsIgnoreCase(GetResourceString("Courier")) == true) {
				name = "scatterValue3";
			}
		}

		return superScript.findScript(name);
	}

	// Localization support
	public String GetResourceString(String resName) {
		// Loads the bundle for the default locale on every call. ResourceBundle.getBundle and
		// getString throw MissingResourceException when the bundle or the key is missing.
		Locale locale = Locale.getDefault();
		ResourceBundle rs = ResourceBundle.getBundle(this.bundleName, locale);
		return rs.getString(resName);
	}
}
