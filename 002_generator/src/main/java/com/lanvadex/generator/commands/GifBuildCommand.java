package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenericCommand;

import java.io.File;
import java.util.Properties;

/**
 * Reads GIF export options from the parameters, checks them, and stores the results in the
 * environment under "Gif..." keys, once per environment.
 */
public class GifBuildCommand extends GenericCommand {


	/*
	 * Finds a palette file on the disk
	 *
	 * Return value -- the string path that was found, or null
	 * Param flash the flash parameters
	 * Param initial the initial file path
	 */
	private String findPaletteFile (FlashEnvironment flash, String initial) {

		/* Make a file and fill in the string pathname to a null */

		String ret = null;
		Object obj = null;
		File des = null;

		/* Make up the file name and check for its existence */

		des = new File(initial);
		// A relative path is resolved against the environment directory; an absolute path is used
		// as given.
		if (des.isAbsolute() == false) {
			des = new File(flash.getDirectory(), des.getPath());
		}

		// A directory does not count as found. The caller gets null and falls back to the adaptive
		// palette.
		if (des.exists() == true && des.isFile() == true) {
			ret = des.getPath();
		}

		return ret;
	}

	/*
	 * This function just builds the gif settings objects and stores them
	 * in the environment
	 */

	public void doCommand (FlashEnvironment flash, Script script,
							Context context, int contextType, Properties paramlist)
 						throws FlashCommandException {
 		/* Test if this command has already been called for this page by checking Hash table */
 		Boolean gifInit = (Boolean) flash.get ("GifInitialized");
 		// The first call's settings win: a second call logs MultiInit and stores nothing. The flag
 		// is set only after every value has been stored.
 		if (gifInit != null && gifInit.booleanValue()) {
 			/* Multiple initializations, return without any operation */
			logError(flash,"MultiInit",null);
 			return;
 		}

 		/* Best way to do this, read in typical and or optimal gif flags */
 		String type = context.apply(paramlist.getProperty("type",""));		// Static vs Animated
 		String loopcount = context.apply(paramlist.getProperty("loopcount",""));	// Number of loop counts for animated gifs
 		String width = context.apply(paramlist.getProperty("width",""));		// Width of image
 		String height = context.apply(paramlist.getProperty("height",""));		// Height of image
 		String dither = context.apply(paramlist.getProperty("dither",""));		// true or false for dithering
 		String smooth = context.apply(paramlist.getProperty("smooth",""));		// true or false for smoothing
 		String interlace = context.apply(paramlist.getProperty("interlace",""));	// true or false for interlacing
 		String transparent = context.apply(paramlist.getProperty("transparent",""));	// transparency mode or threshold

 		String nogradients = context.apply(paramlist.getProperty("nogradients",""));	// true or false for no gradient colors
 		String ditherType = context.apply(paramlist.getProperty("dithertype",""));	// Type of dithering
 		String optcolors = context.apply(paramlist.getProperty("optcolors",""));	// true or false for color optimization
 		String paletteopt = context.apply(paramlist.getProperty("paletteoptions",""));
 		// The parameter is named "maxcolors". "Default" keeps 64, and any integer is taken without
 		// a range check.
 		String macColor = context.apply(paramlist.getProperty("maxcolors","64"));
 		String customFile = context.apply(paramlist.getProperty("custompalette",""));
 		String xquality = context.apply(paramlist.getProperty("xquality",""));


 		/* Create a bunch of objects and set them in HashTable */

		/* Quality flag, set when xquality is "false" */

		Boolean gifQuality = new Boolean (xquality.equalsIgnoreCase("false"));

 		/* Decide if animated or not */
 		Boolean gifAnimated = new Boolean(type.equalsIgnoreCase("Animated"));

 		/* Check for dithering options */
 		Boolean gifDither = new Boolean(dither.equalsIgnoreCase("true"));

 		/* Smooth option */
 		Boolean gifSmooth = new Boolean(smooth.equalsIgnoreCase("true"));

 		/* Interlace option */
 		Boolean gifInterlace = new Boolean(interlace.equalsIgnoreCase("true"));

 		/* NoGradients Option */
 		Boolean gifNoGradients = new Boolean(nogradients.equalsIgnoreCase("true"));

 		/* Optimize colors */
 		Boolean gifColorOpt = new Boolean (optcolors.equalsIgnoreCase("true"));

 		/* Transparent option */
 		Boolean gifTransparent = Boolean.FALSE;
 		Boolean gifTransparentSmart = Boolean.FALSE;
 		// A threshold is always stored, even when transparency ends up off.
 		Integer gifTransparentThreshold = new Integer(128);
 		// Checks run in order: "false", then "true" or "Transparent" (smart), then the localized
 		// "fast" word (not smart), and only then a number. For example, "200" gives transparent,
 		// smart, threshold 200.
 		if (transparent.equalsIgnoreCase("false")) {
 			gifTransparent = Boolean.FALSE;
 		} else if (transparent.equalsIgnoreCase("true") ||
 				   transparent.equalsIgnoreCase("Transparent") ) {
 			gifTransparent = Boolean.TRUE;
 			gifTransparentSmart = Boolean.TRUE;
 		} else if (transparent.equalsIgnoreCase(getResourceString(flash, "fast"))) {
 			gifTransparent = Boolean.TRUE;
 			gifTransparentSmart = Boolean.FALSE;
 		} else {
 			try {
 				gifTransparentThreshold = new Integer(transparent);
 				gifTransparent = Boolean.TRUE;
 				gifTransparentSmart = Boolean.TRUE;
 				// The flags are already TRUE when the range check runs. So "300" logs
 				// InvalTransparentValue and resets the threshold to 128, but transparency stays
 				// on.
 				if(gifTransparentThreshold.intValue() < 0 )
 					throw new NumberFormatException();
 				if(gifTransparentThreshold.intValue() > 255 )
 					throw new NumberFormatException();
			}
			catch (NumberFormatException e) {
				logError(flash, "InvalTransparentValue", null);
				gifTransparentThreshold = new Integer(128);
			}
 		}

 		/* Set loopcount to 0 */
 		Integer gifLoopCount = new Integer(0);

 		/* Set width to -1 */
 		Integer gifWidth = new Integer(-1);

 		/* Set Height to -1 */
 		Integer gifHeight = new Integer(-1);
 		Integer dithertype = new Integer(1);
 		Integer optimizePaletteType = new Integer(0);
 		Integer maxColors = new Integer(64);

 		try {
 			// A value that does not parse as an integer logs InvalLoopCount and keeps 0. Negative
 			// numbers are accepted as parsed.
 			gifLoopCount = new Integer (loopcount);
 		}
 		catch (NumberFormatException e) {
 			logError(flash,"InvalLoopCount",null);
 		}
 		try {
 			if (!macColor.equalsIgnoreCase("Default")) {// Default is 64
 				maxColors = new Integer (macColor);
 			}
 		}
 		catch (NumberFormatException e) {
 			logError(flash,"invalidmacColor",null);
 			maxColors = new Integer(64);
 		}

 		/* If width set to something other than "default" */
 		if (width.equalsIgnoreCase("default") == false) {
 			/* Test if width is a number or more than 0 */
 			try {
 				// Only a positive integer replaces -1. Zero, a negative number, or a missing value
 				// (which is not "default") logs InvalWidth and keeps -1.
 				if(Integer.valueOf(width).intValue() > 0) {
 					gifWidth = new Integer (width);
 				}
 				else {
 					logError(flash,"InvalWidth",null);
 				}
 			}
 			catch (NumberFormatException e) {
 				logError(flash,"InvalWidth",null);
 			}
 		}

 		/* If height set to something other than "default" */
 		if (height.equalsIgnoreCase("default") == false) {
 			/* Test if height is a number of more than 0 */
 			try {
 				// Same rules as width: anything but a positive integer logs InvalHeight, and -1 is
 				// stored.
 				if(Integer.valueOf(height).intValue() > 0) {
 					gifHeight = new Integer (height);
 				}
 				else {
 					logError(flash,"InvalHeight",null);
 				}
 			}
 			catch (NumberFormatException e) {
 				logError(flash,"InvalHeight",null);
 			}
 		}


 		try {
 			// Dither type codes are 0 none, 1 ordered and 2 diffusion. Each matches the bundle
 			// word from getResourceString or one of the listed localized spellings, ignoring case
 			// only.
 			if (ditherType.equalsIgnoreCase(getResourceString(flash, "None")) ||
 				ditherType.equals("") ||
 				ditherType.equalsIgnoreCase("なし") ||
 				ditherType.equalsIgnoreCase("Kein") ||
 				ditherType.equalsIgnoreCase("Aucun") ||
 				ditherType.equalsIgnoreCase("Ninguna") ||
 				ditherType.equalsIgnoreCase("Nessuno") ||
 				ditherType.equalsIgnoreCase("Ingen") ||
 				ditherType.equalsIgnoreCase("Nenhum")) {

 				dithertype = new Integer(0);
 			}
 			else
 				if (ditherType.equalsIgnoreCase(getResourceString(flash, "Ordered")) ||
 					ditherType.equalsIgnoreCase("デフォルト") ||
 					ditherType.equalsIgnoreCase("Geordnet") ||
 					ditherType.equalsIgnoreCase("Ordonné") ||
 					ditherType.equalsIgnoreCase("Ordenada") ||
 					ditherType.equalsIgnoreCase("Ordinato") ||
 					ditherType.equalsIgnoreCase("Ordnad") ||
 					ditherType.equalsIgnoreCase("Ordenado")) {

 					dithertype = new Integer(1);
 				}
 				else
 					if (ditherType.equalsIgnoreCase(getResourceString(flash, "Diffusion")) ||
 						ditherType.equalsIgnoreCase("拡散") ||
 						ditherType.equalsIgnoreCase("Diffus") ||
 						ditherType.equalsIgnoreCase("Difusión") ||
 						ditherType.equalsIgnoreCase("Diffusione") ||
 						ditherType.equalsIgnoreCase("Difuso")) {

 						dithertype = new Integer(2);
 					}
 					else {
 						logError(flash,"InvalDitherType",null);
 						// An unrecognized dither type is logged and falls back to diffusion.
 						dithertype = new Integer(2);
 					}
 		}
 		catch (NumberFormatException e) {
 			logError(flash,"InvalDitherType",null);
 		}


 		try {
 			// Palette codes are 0 Web 216, 1 Adaptive, 2 Web Snap Adaptive and 3 Custom. Each
 			// matches its bundle word or a listed localized spelling.
 			if (paletteopt.equalsIgnoreCase(getResourceString(flash, "Web 216")) ||
 				paletteopt.equalsIgnoreCase("Webbsäkra 216") ||
 				paletteopt.equalsIgnoreCase("Web 216 色") ||
 				paletteopt.equals("") ) {
				optimizePaletteType = new Integer(0);
 			} else if (paletteopt.equalsIgnoreCase(getResourceString(flash, "Adaptive")) ||
 				paletteopt.equalsIgnoreCase("アダプティブ") ||
 				paletteopt.equalsIgnoreCase("Adaptiv") ||
 				paletteopt.equalsIgnoreCase("Adaptable") ||
 				paletteopt.equalsIgnoreCase("Adattata") ||
 				paletteopt.equalsIgnoreCase("Adaptiva") ||
 				paletteopt.equalsIgnoreCase("Adaptativo")) {
 				optimizePaletteType = new Integer(1);
 			} else if (paletteopt.equalsIgnoreCase(getResourceString(flash, "Web Snap Adaptive")) ||
 					   paletteopt.equalsIgnoreCase("Web Snap アダプティブ") ||
 					   paletteopt.equalsIgnoreCase("Adaptive Web Snap") ||
 					   paletteopt.equalsIgnoreCase("Web Snap adaptiv") ||
 					   paletteopt.equalsIgnoreCase("Web Snap Adaptable") ||
 					   paletteopt.equalsIgnoreCase("Adattata Web Snap ") ||
 					   paletteopt.equalsIgnoreCase("Webbsäkra adaptiva") ||
 					   paletteopt.equalsIgnoreCase("Adaptativo Ajustar à Web")) {
 				optimizePaletteType = new Integer(2);
 			}
 			else if (paletteopt.equalsIgnoreCase(getResourceString(flash, "Custom")) ||
 					 paletteopt.equalsIgnoreCase("カスタム") ||
 					 paletteopt.equalsIgnoreCase("Benutzerdefiniert") ||
 					 paletteopt.equalsIgnoreCase("Personnalisée") ||
 					 paletteopt.equalsIgnoreCase("Personalizada") ||
 					 paletteopt.equalsIgnoreCase("Personalizzata") ||
 					 paletteopt.equalsIgnoreCase("Anpassade") ||
 					 paletteopt.equalsIgnoreCase("Personalizado")) {
 				optimizePaletteType = new Integer(3);
 			}
 			else {
 				logError(flash,"InvalPaletteType",null);
 				// An unrecognized palette type is logged and falls back to adaptive.
 				optimizePaletteType = new Integer(1);
 			}
 		}
 		catch (NumberFormatException e) {
 			logError(flash,"InvalPaletteType",null);
 		}

 		/* A custom palette needs an existing palette file, otherwise fall back to adaptive */
 		if (optimizePaletteType.intValue() == 3 ) {
 			// The palette file is resolved only for code 3. For other codes, GifPaletteFile
 			// receives the parameter text unchanged. A failed lookup stores "" and code 1.
 			String ret = findPaletteFile(flash,customFile);
 			if (ret == null ) {
 				logError(flash,"InvalPaletteName", customFile);
 				optimizePaletteType = new Integer (1);
 				ret = "";
 			}
 			customFile = ret;
 		}

 		/* Set all the objects in the FlashEnvironment Hashtable */
 		flash.put ("GifAnimated", gifAnimated);
 		flash.put ("GifWidth",    gifWidth);
 		flash.put ("GifHeight",   gifHeight);
 		flash.put ("GifLoopCount",gifLoopCount);
 		flash.put ("GifDither",   gifDither);
 		flash.put ("GifDitherType", dithertype);
 		flash.put ("GifSmooth",   gifSmooth);
 		flash.put ("GifInterlace",gifInterlace);
 		flash.put ("GifTransparent",  gifTransparent);
 		flash.put ("GifTransparentSmart",  gifTransparentSmart);
 		flash.put ("GifTransparentThreshold",  gifTransparentThreshold);

 		flash.put ("GifNoGradients", gifNoGradients);
 		flash.put ("GifColorOpt", gifColorOpt);
 		flash.put ("GifPaletteType", optimizePaletteType);
 		flash.put ("GifPaletteFile", customFile);
 		flash.put ("GifMaxColors", maxColors);
 		flash.put ("GifQuality", gifQuality);

 		/* Document warnings if bad commands found */

 		if (!type.equalsIgnoreCase("Static") && !type.equalsIgnoreCase("Animated")) {
 		}

 		// These warnings come after the values are stored and do not change them. A missing flag
 		// also warns, since "" is neither true nor false.
 		if (!dither.equalsIgnoreCase("true") && !dither.equalsIgnoreCase("false")) {
 			logError(flash,"InvalOptFlagsDither",null);
 		}
 		if (!smooth.equalsIgnoreCase("true") && !smooth.equalsIgnoreCase("false")) {
 			logError(flash,"InvalOptFlagsSmooth",null);
 		}
 		if (!interlace.equalsIgnoreCase("true") && !interlace.equalsIgnoreCase("false")) {
 			logError(flash,"InvalOptFlagsInterlace",null);
 		}
 		if (!nogradients.equalsIgnoreCase("true") && !nogradients.equalsIgnoreCase("false")) {
 			logError(flash,"InvalOptFlagsGradient",null);
 		}

 		// Animated plus interlaced only logs a warning; both values stay as stored.
 		if ( gifAnimated.booleanValue() && gifInterlace.booleanValue() ) {
 			logError(flash,"WarnInterlaceAnimatedGif",null);
 		}

 		/* Set gif as initialized.
 		 * Calling the gif command again will log an error.
 		 */

 		flash.put ("GifInitialized", new Boolean(true));

 		return;
 	}
}
