/*
 * Supplies the English text for the PNG settings command. It holds the log messages keyed by the
 * error names that PngSetCommand passes to logError, and the option words whose keys it passes to
 * getResourceString before comparing input.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

// -- Localized Resource Implementation --------------------------------------

public final class PngSetCommandData extends ListResourceBundle {

	/**
	 * Each row pairs a key with its text. "None" and "Adaptive" each appear twice with the same
	 * text, so either entry gives the same word. InvalPaletteName ends with a colon and a space,
	 * and the command passes the palette file name with it. Changing an option word's text changes
	 * which input matches that choice.
	 */
	final static Object contents[][] = {
		{"MultiPNGInit",                   "PNG Settings: PNG Settings template command ignored, using previous PNG Settings template command."},
		{"InvalWidth",                     "PNG Settings:  Invalid width setting."},
		{"InvalHeight",                    "PNG Settings: Invalid height setting."},
		{"InvalType",                      "PNG Settings: Invalid Type setting"},
		{"InvalOption",                    "PNG Settings: Invalid Options setting."},
		{"InvalInterlace",                 "PNG Settings: Invalid interlace setting."},
		{"InvalSmooth",                    "PNG Settings: Invalid smooth setting."},
		{"InvalDitherType",                "PNG Settings: Invalid Dither Type setting."},
		{"InvalOptFlagsGradient",          "PNG Settings: Invalid optimization flag set for Gradient, reverting back to default value."},
		{"InvalDither",                    "PNG Settings: Invalid dither setting."},
		{"InvalPaletteType",               "PNG Settings:  Invalid palette type setting."},
		{"None",                           "None"},
		{"Ordered",                        "Ordered"},
		{"Diffusion",                      "Diffusion"},
		{"Web 216",                        "Web 216"},
		{"Adaptive",                       "Adaptive"},
		{"Web Snap Adaptive",              "Web Snap Adaptive"},
		{"Custom",                         "Custom"},
		{"8-bit",                          "8-bit"},
		{"24-bit",                         "24-bit"},
		{"24-bit with Alpha",              "24-bit with Alpha"},
		{"None",                           "None"},
		{"Sub",                            "Sub"},
		{"Up",                             "Up"},
		{"Average",                        "Average"},
		{"Paeth",                          "Paeth"},
		{"Adaptive",                       "Adaptive"},
		{"InvalPaletteName",               "PNG Settings: Unable to find palette file: "}
	};
	
	public Object[][] getContents() { return contents; }
}
