/*
 * Applies movie-level settings from a template command to the environment's template: frame rate,
 * width, height, background color, load order and data encoding. Each property is read from the
 * command properties and passed through context.apply. A property equal to "default" leaves that
 * setting alone. A "MoviePropInitialized" flag in the environment lets only the first run that
 * gets past the template check take effect; later runs log MultiInit and change nothing.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Locale;
import java.util.Properties;

/**
 * Purpose :   Sets various Movie Properties
 */

public class MovieSetCommand extends GenericCommand {
	/**
	 * Holds the Color built for the background so it can be released after insertion; it is
	 * recreated on each run.
	 */
	GenVector objects; 
	Script	template;
	
	public void doCommand( FlashEnvironment env,
							   Script script,
							   Context context,
							   int commandFrame,
							   Properties cmdProperties) throws FlashCommandException {
		// The flag is stored as a Boolean under this key; null means no movie settings command has
		// completed yet.
		Boolean	initProperties  = (Boolean)env.get("MoviePropInitialized");
		
		if ((initProperties != null) && initProperties.booleanValue()) {
			
			// Movie self properties already initialized
			
			logError(env, "MultiInit", null);
			return;
		} else {
			// only use this command once per template
			
			
			objects = new GenVector(2);
			
			// With no template there is nothing to configure, and returning here skips setting the
			// flag, so a later command can still apply its settings.
			template = env.getTemplate();
			if (template == null) {
				logError(env, "InvalTimeline", null);
				return;
			}
			
			// Get the various properties.
			String rate = context.apply(cmdProperties.getProperty("rate", "default"));
			String width = context.apply(cmdProperties.getProperty("width", "default"));
			String height = context.apply(cmdProperties.getProperty("height", "default"));
			
			String color = context.apply(cmdProperties.getProperty("color", "default"));
			// Load order defaults to "Bottom up" rather than "default", so it always goes through
			// the matching below.
			String load = context.apply(cmdProperties.getProperty("loadorder", "Bottom up"));
			
			
			// Convert and set them 
			
			if (!rate.equalsIgnoreCase("default")) {	
				// A parsed value of exactly -1 leaves the rate untouched; anything else outside
				// the open range 0 to 120 warns and sets 12. For example "30" sets 30, while "150"
				// or "abc" sets 12.
				float val = -1;
				try {
					val = Float.valueOf(rate).floatValue();
					if (val != -1) {
						if (val <= 0 || val >= 120 ) {
							logWarning(env, "InvalRateValue", null);
							template.setFrameRate(12);
						} else {
							template.setFrameRate(val);
						}
					}
					
				} catch (NumberFormatException e) {
					logWarning(env, "InvalRateValue", null);
					template.setFrameRate(12);
				}
			}
			if (!width.equalsIgnoreCase("default")) {
				int val = -1;
				try {
					// Only whole numbers parse: "550" sets the width, "0" or "-5" is silently
					// ignored, and "550.5" throws and logs InvalWidth.
					val = Integer.valueOf(width).intValue();
					if (val > 0)
					{
						
						template.setWidth(val);
					}
				} catch (NumberFormatException e) {
					logError(env, "InvalWidth", null);
				}
			}
			if (!height.equalsIgnoreCase("default")) {
				int val = -1;
				try {
					// Same rules as width: non-positive heights are ignored, and non-integers log
					// InvalHeight.
					val = Integer.valueOf(height).intValue();
					if (val > 0)
					{
						
						template.setHeight(val);
					}
				} catch (NumberFormatException e) {
					logError(env, "InvalHeight", null);
				}
			}
			
			if (!color.equalsIgnoreCase("default")) {	
					try {
						// The Color is tracked in objects while in use and released after
						// insertion; an unparseable value logs InvalColor and nothing is inserted.
						Color c = (Color)objects.add(new Color());
						c.setRGBValue(color);
						template.insertBackgroundColor(c);
						objects.release(c);
					} catch (GeneratorApiException e) {		
                          logError(env, "InvalColor", null);
                    }
			}
						
			// The resource words are tried first, and the literal phrases after them are matched
			// whatever resources are active. A value matching none logs InvalLoad and leaves the
			// load order as it was.
			if (load.equalsIgnoreCase(getResourceString(env,"orderTop")) ) {
				template.setLoadTopDown(true);
			} else if (load.equalsIgnoreCase( getResourceString(env,"orderBottom")) ) {
				template.setLoadTopDown(false);
			} else if (load.equalsIgnoreCase("Nach oben") || 
		         load.equalsIgnoreCase("Du bas vers le haut")||
				 load.equalsIgnoreCase("Nedifr\u00e5n och upp") || 
				 load.equalsIgnoreCase("De baixo para cima") ||
				 load.equalsIgnoreCase("Abajo hacia arriba")||
				 load.equalsIgnoreCase("Dal basso verso l'alto") ||
				 load.equalsIgnoreCase("\u4e0b\u304b\u3089\u4e0a\u3078") )  //Japanese for "Bottom up"
			{
				template.setLoadTopDown(false);
			} else if (load.equalsIgnoreCase("Nach unten") ||
	                   load.equalsIgnoreCase("Du haut vers le bas")||
	                   load.equalsIgnoreCase("Uppifr\u00e5n och ned")||
	                   load.equalsIgnoreCase("De cima para baixo")||
	                   load.equalsIgnoreCase("Arriba hacia abajo")||
	                   load.equalsIgnoreCase("Dall'alto verso il basso")||
	                   load.equalsIgnoreCase("\u4e0a\u304b\u3089\u4e0b\u3078")) { //Japanese for "Top down"
					template.setLoadTopDown(true);
			} else {
                logError(env, "InvalLoad", null);
			}
			
			
			// Any value other than "default" or the listed alternative words becomes the data
			// encoding. For those default words the encoding changes only when the JVM's default
			// locale language is Japanese, and then to "SJIS".
			String encoding = context.apply(cmdProperties.getProperty("encoding", "default"));
			if(!encoding.equalsIgnoreCase("default") && !encoding.equalsIgnoreCase("\u30c7\u30d5\u30a9\u30eb\u30c8") 
				&& !encoding.equalsIgnoreCase("Standard") && !encoding.equalsIgnoreCase("D\u00e9faut")
                  	&& !encoding.equalsIgnoreCase("Padr\u00e3o")&& !encoding.equalsIgnoreCase("Predeterminado") 
				&& !encoding.equalsIgnoreCase("Predefinita")) {
				
				env.setDataEncoding(encoding);
			
			}
			else if(Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
		    		env.setDataEncoding("SJIS");
		    }

			
			// Set flag so we don't reset the movie properties more than once
  
		    env.put("MoviePropInitialized", new Boolean(true));
		}
	}

}
