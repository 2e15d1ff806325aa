/*
 * Reads the PNG output settings from a template command, checks them, and stores them as Integer
 * and Boolean values in the FlashEnvironment under PNG* keys. Each text parameter is expanded
 * through the Context. Choice parameters are then matched case-insensitively against a
 * resource-bundle word and fixed localized spellings, and each match picks a numeric code. Bad
 * values are logged and replaced by fallbacks rather than ending the command. A PNGInitialized
 * flag in the environment lets only the first such command take effect. A custom palette also
 * needs an existing file, which findPaletteFile looks for relative to the environment's directory.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenericCommand;

import java.io.File;
import java.util.Properties;

/** 
This class sets the options for raster image (PNG) output.
*/

public class PngSetCommand extends GenericCommand {
	
	/**
	 * Resolves a relative path against env.getDirectory() and leaves an absolute one as it is. It
	 * returns the resulting path only when that path names an existing regular file. A missing
	 * file or a directory yields null, which doCommand treats as palette not found.
	 */
	private String findPaletteFile( FlashEnvironment env, String path ) {
		String fullpath = null;
		
		File f = new File( path );
		if( f.isAbsolute() == false ) {
			f = new File( env.getDirectory(), f.getPath() );
		}
		if( f.exists() && f.isFile() ) {
		    fullpath = f.getPath();
		}
		return fullpath;
	}
	
	public void doCommand(FlashEnvironment env, Script scr, Context ctx, int paramIdx, Properties params)
		throws FlashCommandException {
			
		// The flag is set only at the very end of a run. A second PNG settings command in the same
		// environment therefore logs MultiPNGInit and returns before writing any PNG* key, so the
		// first command's values stay in force.
		Boolean pngInitFlag = (Boolean)env.get("PNGInitialized");
		
		if( pngInitFlag != null && pngInitFlag.booleanValue() ) {
			logError(env, "MultiPNGInit", null);
			return;
		}
			 
		// Every parameter goes through ctx.apply before it is tested, so the checks below see the
		// expanded text; an omitted parameter is tested as its default string ("-1", "true", "64"
		// or empty) expanded the same way.
		String ps_width  = ctx.apply(params.getProperty("width", "-1"));
		String ps_height = ctx.apply(params.getProperty("height", "-1"));
		String ps_type   = ctx.apply(params.getProperty("type", ""));
		String ps_option = ctx.apply(params.getProperty("options", ""));
		String ps_interlace = ctx.apply(params.getProperty("interlace", "true"));
		String ps_smooth = ctx.apply(params.getProperty("smooth", "true"));
		String ps_dither = ctx.apply(params.getProperty("dither", "true"));
		String ps_gradient = ctx.apply(params.getProperty("nogradients", ""));
		String ps_dither_type = ctx.apply(params.getProperty("dithertype", ""));
		String ps_color_optimized = ctx.apply(params.getProperty("optcolors", ""));
		String ps_palette_type = ctx.apply(params.getProperty("paletteoptions", ""));
		String ps_max_colors = ctx.apply(params.getProperty("maxcolors", "64"));
		String ps_palette_file = ctx.apply(params.getProperty("custompalette", ""));
		
		
		// Set up Default Values 
		Integer i_width = new Integer(-1);
		Integer i_height = new Integer(-1);
		Integer i_pngtype = new Integer(0);
		Integer i_pngopt = new Integer(0);
		Integer i_Ditherflag = new Integer(1);
		Integer i_paletteType = new Integer(0);
		Integer i_MaxColors = new Integer(64);
		Boolean b_Inter = new Boolean(true);
		Boolean b_smooth = new Boolean(true);
		Boolean b_Dither = new Boolean(true);
		// These two flags work the opposite way from interlace, smooth and dither, which stay true
		// unless the text differs from "true". Here anything other than "true" in any case gives
		// false.
		Boolean b_Gradient = new Boolean((ps_gradient.equalsIgnoreCase("true")));
		Boolean b_ColorOpt = new Boolean((ps_color_optimized.equalsIgnoreCase("true")));
		
		// Validate User Input and setup internally
		if(!ps_width.equalsIgnoreCase("default")) {
			// Width changes only when the text parses to a positive integer. "320" gives 320,
			// while "0" or "-1" parse but keep -1 with no error. "abc" logs InvalWidth and keeps
			// -1, and "default" in any case skips parsing.
			try  {
				if( Integer.valueOf(ps_width).intValue() > 0 )
					i_width = Integer.valueOf(ps_width);
			}  
			catch (NumberFormatException error_val) {
				logError(env, "InvalWidth", null);
			}
		}
	
		if(!ps_height.equalsIgnoreCase("default")) {
			// Follows the same rules as width: only a positive integer replaces -1, and only
			// unparsable text logs InvalHeight.
			try {
				if( Integer.valueOf(ps_height).intValue() > 0 )
					i_height = Integer.valueOf(ps_height);
			}  
			catch (NumberFormatException error_val) {
				logError(env, "InvalHeight", null);
			}
		}
			
		try {
			// Accepts the resource-bundle word, an empty value or any listed localized spelling.
			if ( ps_dither_type.equalsIgnoreCase(getResourceString(env,"None")) ||
				 ps_dither_type.equals("") ||
				 ps_dither_type.equalsIgnoreCase("なし") ||
				 ps_dither_type.equalsIgnoreCase("Kein") ||
				 ps_dither_type.equalsIgnoreCase("Aucun") ||
				 ps_dither_type.equalsIgnoreCase("Ninguna") ||
				 ps_dither_type.equalsIgnoreCase("Nessuno") ||
				 ps_dither_type.equalsIgnoreCase("Ingen") ||
				 ps_dither_type.equalsIgnoreCase("Nenhum")) {
				// Codes are 0 for none, 1 for ordered and 2 for diffusion. Empty text selects 0,
				// not the initial value of 1.
				i_Ditherflag = new Integer(0);
			}
			else if ( ps_dither_type.equalsIgnoreCase(getResourceString(env,"Ordered")) ||
					  ps_dither_type.equalsIgnoreCase("デフォルト") ||
					  ps_dither_type.equalsIgnoreCase("Angeordnet") ||
					  ps_dither_type.equalsIgnoreCase("Ordonné") ||
					  ps_dither_type.equalsIgnoreCase("Ordenada") ||
					  ps_dither_type.equalsIgnoreCase("Ordinato") ||
					  ps_dither_type.equalsIgnoreCase("Ordnad") ||
					  ps_dither_type.equalsIgnoreCase("Ordenado")) {
				i_Ditherflag = new Integer(1);
			}
			else if ( ps_dither_type.equalsIgnoreCase(getResourceString(env,"Diffusion")) ||
					  ps_dither_type.equalsIgnoreCase("拡散") ||
					  ps_dither_type.equalsIgnoreCase("Diffus") ||
					  ps_dither_type.equalsIgnoreCase("Difusión") ||
					  ps_dither_type.equalsIgnoreCase("Diffusione") ||
					  ps_dither_type.equalsIgnoreCase("Difuso")) {
				i_Ditherflag = new Integer(2);
			}
			else {
				// Unrecognized text is logged but does not stop the command, and the value falls
				// back to diffusion, code 2.
				logError(env, "InvalDitherType", null);
				i_Ditherflag = new Integer(2);
			}	
		}	
		catch (NumberFormatException error_val3) { logError(env, "InvalDitherType", null); }
		
		try {
			// Palette codes are 0 for Web 216, 1 for adaptive, 2 for web snap adaptive and 3 for
			// custom. Empty text picks 0, while unrecognized text logs InvalPaletteType and falls
			// back to 1. Tests run in order and the first whole-string match wins.
			if ( ps_palette_type.equalsIgnoreCase(getResourceString(env,"Web 216")) || 
				 ps_palette_type.equals("") || 
				 ps_palette_type.equalsIgnoreCase("Web 216 色") ||
				 ps_palette_type.equalsIgnoreCase("Webbsäkra 216")) {
				i_paletteType = new Integer(0);
			}
			else if ( ps_palette_type.equalsIgnoreCase(getResourceString(env,"Adaptive")) ||
					  ps_palette_type.equalsIgnoreCase("アダプティブ") || 
					  ps_palette_type.equalsIgnoreCase("Adaptiv") ||
					  ps_palette_type.equalsIgnoreCase("Adaptable") || 
					  ps_palette_type.equalsIgnoreCase("Adattata") ||
					  ps_palette_type.equalsIgnoreCase("Adaptiva") ||
					  ps_palette_type.equalsIgnoreCase("Adaptativo")) {
				i_paletteType = new Integer(1);
			}
			else if ( ps_palette_type.equalsIgnoreCase(getResourceString(env,"Web Snap Adaptive")) ||
					  ps_palette_type.equalsIgnoreCase("Web Snap アダプティブ") ||
					  ps_palette_type.equalsIgnoreCase("Web Snap adaptiv") ||
					  ps_palette_type.equalsIgnoreCase("Web Snap Adaptable") ||
					  ps_palette_type.equalsIgnoreCase("Adattata Web Snap") ||
					  ps_palette_type.equalsIgnoreCase("Webbsäkra adaptiva") ||
					  ps_palette_type.equalsIgnoreCase("Adaptive Web Snap") ||
					  ps_palette_type.equalsIgnoreCase("Adaptativo Ajuste à Web")) {
				i_paletteType = new Integer(2);
			}
			else if ( ps_palette_type.equalsIgnoreCase(getResourceString(env,"Custom")) ||
					  ps_palette_type.equalsIgnoreCase("カスタム") ||
					  ps_palette_type.equalsIgnoreCase("Benutzerdefiniert") ||
					  ps_palette_type.equalsIgnoreCase("Personnalisée") ||
					  ps_palette_type.equalsIgnoreCase("Personalizada") ||
					  ps_palette_type.equalsIgnoreCase("Personalizzata") ||
					  ps_palette_type.equalsIgnoreCase("Anpassade") ||
					  ps_palette_type.equalsIgnoreCase("Personalizado")) {
				i_paletteType = new Integer(3);
			}
				
			else {
				logError(env, "InvalPaletteType", null);	
				i_paletteType = new Integer(1);
			}	
		}
		catch (NumberFormatException error_val) { logError(env, "InvalPaletteType", null); }
		
		try {
			// Type codes are 0 for 8-bit, 1 for 24-bit and 2 for 24-bit with alpha. Empty text
			// gives 2, but unrecognized text logs InvalType and gives 0, so the two cases end
			// differently.
			if ( ps_type.equalsIgnoreCase(getResourceString(env,"8-bit")) ||
				 ps_type.equalsIgnoreCase("8 ビット") ||
				 ps_type.equalsIgnoreCase("8 bit") ||
				 ps_type.equalsIgnoreCase("8 bits") ||
				 ps_type.equalsIgnoreCase("8-bitar")) {
				i_pngtype = new Integer(0);
			}
			else if ( ps_type.equalsIgnoreCase(getResourceString(env,"24-bit")) ||
					  ps_type.equalsIgnoreCase("24 ビット") ||
					  ps_type.equalsIgnoreCase("24 bits") ||
					  ps_type.equalsIgnoreCase("24 bit") ||
					  ps_type.equalsIgnoreCase("24-bitar")) {
				i_pngtype = new Integer(1);
			}
			else if ( ps_type.equalsIgnoreCase(getResourceString(env,"24-bit with Alpha")) ||
					  ps_type.equals("") ||
					  ps_type.equalsIgnoreCase("24 ビット(アルファチャンネル)") ||
					  ps_type.equalsIgnoreCase("24-Bit (Alpha)") ||
					  ps_type.equalsIgnoreCase("24 bits avec Alpha") ||
					  ps_type.equalsIgnoreCase("24 bits con alfa") ||
					  ps_type.equalsIgnoreCase("24 bit con alfa") ||
					  ps_type.equalsIgnoreCase("24-bitar med Alfa") ||
					  ps_type.equalsIgnoreCase("24 bits com Alpha")) {
				i_pngtype = new Integer(2);
			}
			else {
				logError(env, "InvalType", null);	
				i_pngtype = new Integer(0);
			}	
		}
		catch (NumberFormatException error_val2) { logError(env, "InvalType", null); }
		
		try {
			// Filter option codes run from 0 (none) to 5 (adaptive). Empty text gives 0, and so
			// does unrecognized text after InvalOption is logged. Paeth is recognized only through
			// the resource-bundle word.
			if ( ps_option.equalsIgnoreCase(getResourceString(env,"None")) || 
				 ps_option.equals("") ||
				 ps_option.equalsIgnoreCase("なし") ||
				 ps_option.equalsIgnoreCase("Keine") ||
				 ps_option.equalsIgnoreCase("Aucune") ||
				 ps_option.equalsIgnoreCase("Ninguno") ||
				 ps_option.equalsIgnoreCase("Nessuno") ||
				 ps_option.equalsIgnoreCase("Inget") ||
				 ps_option.equalsIgnoreCase("Nenhum")) {
				i_pngopt = new Integer(0);
			}
			else if ( ps_option.equalsIgnoreCase(getResourceString(env,"Sub")) ||
					  ps_option.equalsIgnoreCase("Davor") ||
					  ps_option.equalsIgnoreCase("Inférieure") ||
					  ps_option.equalsIgnoreCase("Under")) {
				i_pngopt = new Integer(1);
			}
			else if ( ps_option.equalsIgnoreCase(getResourceString(env,"Up")) ||
					  ps_option.equalsIgnoreCase("Darüber") ||
					  ps_option.equalsIgnoreCase("Supérieure") ||
					  ps_option.equalsIgnoreCase("Arriba") ||
					  ps_option.equalsIgnoreCase("Su") ||
					  ps_option.equalsIgnoreCase("Upp")) {
				i_pngopt = new Integer(2);
			}
			else if ( ps_option.equalsIgnoreCase(getResourceString(env,"Average")) ||
					  ps_option.equalsIgnoreCase("Durchschnitt") ||
					  ps_option.equalsIgnoreCase("Moyenne") ||
					  ps_option.equalsIgnoreCase("Medio") ||
					  ps_option.equalsIgnoreCase("Media") ||
					  ps_option.equalsIgnoreCase("Medel") ||
					  ps_option.equalsIgnoreCase("Médio")) {
				i_pngopt = new Integer(3);
			}
			else if ( ps_option.equalsIgnoreCase(getResourceString(env,"Paeth")) ) {
				i_pngopt = new Integer(4);
			}
			
			else if ( ps_option.equalsIgnoreCase(getResourceString(env,"Adaptive")) ||
					  ps_option.equalsIgnoreCase("Adaptable") ||
					  ps_option.equalsIgnoreCase("Adattato") ||
					  ps_option.equalsIgnoreCase("Adaptivt") ||
					  ps_option.equalsIgnoreCase("Adaptativo")) {
				i_pngopt = new Integer(5);
			}
			else {
				logError(env, "InvalOption", null);      
				i_pngopt = new Integer(0);
			}	
		}
		catch (NumberFormatException error_val3) { logError(env, "InvalOption", null); }
		
		// Any parsable integer is stored as given, including zero or a negative number. Text such
		// as "many" fails to parse and quietly keeps 64 with nothing logged.
		try {
			// "Default" keeps 64
			if (!ps_max_colors.equalsIgnoreCase("default"))
				i_MaxColors = Integer.valueOf(ps_max_colors);
		}
		catch (NumberFormatException error_val) {}
		
		// Only "true" in any case keeps these three flags on; "yes", "1" or an empty string all
		// turn them off.
		if (!ps_interlace.equalsIgnoreCase("true")) {
			b_Inter = new Boolean(false);
		}
	
		if (!ps_smooth.equalsIgnoreCase("true")) {
			b_smooth = new Boolean(false);
		}
	
		if (!ps_dither.equalsIgnoreCase("true")) {
			b_Dither = new Boolean(false);
		}
		
		// Only a custom palette (code 3) consults the file. In that case the stored name becomes
		// the resolved path: "colors.txt" becomes the environment directory joined with
		// "colors.txt". For every other palette type, ps_palette_file keeps the raw expanded text
		// and is stored as it is.
		if( i_paletteType.intValue() == 3 ) {
			// check for the palette file's existence & try fully qualified filename
			String pal_check;
			pal_check = findPaletteFile( env, ps_palette_file );
			if( pal_check == null ) { // no palette file was found.
				logError(env, "InvalPaletteName", ps_palette_file);
				// force a safe palette choice
				i_paletteType = new Integer(1);
				pal_check = "";
			}
			ps_palette_file = pal_check;
		}
		
		// Set up Variables in environment
		
		env.put("PNGWidth", i_width);
		// Values are stored as Integer and Boolean objects, with PNGPaletteFile as the only
		// String. Width and height stay -1 when they were omitted, given as "default" or rejected
		// above.
		env.put("PNGHeight", i_height);
		env.put("PNGType", i_pngtype);
		env.put("PNGOption", i_pngopt);
		env.put("PNGInterlace", b_Inter);
		env.put("PNGSmooth", b_smooth);
		env.put("PNGDither", b_Dither);
		env.put("PNGDitherType", i_Ditherflag);
		env.put("PNGNoGradients", b_Gradient);
		env.put("PNGColorOpt", b_ColorOpt);
		env.put("PNGPaletteType", i_paletteType);
		env.put("PNGPaletteFile", ps_palette_file);
		env.put("PNGMaxColors", i_MaxColors);
		
		// Template Initialized so flag to ensure that template is called once.
		
		env.put("PNGInitialized", new Boolean(true));
	}
}
