/*
 * Holds the English message texts for the plot command as a Java resource bundle, keyed by message
 * IDs such as those the command passes to logError.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle subclass it only has to supply the key and text pairs. ResourceBundle
 * loading finds it by base name and locale, and a locale variant is a class with a locale suffix
 * added to this name.
 */
public final class PlotMovieClipCommandData extends ListResourceBundle 
{
/**
 * Each row is one key and its text. Keys are matched exactly, case included, so "xposInvalid" must
 * be written just as the caller writes it.
 */
static final Object[][] CONTENTS = {
										   {"DataSourceMissing", "Plot: Data source missing"},
										   {"XMinMissing", "Plot: Min X-Pos value missing"},
										   {"XMaxMissing", "Plot: Max X-Pos value missing"},
										   {"YMinMissing", "Plot: Min Y-Pos value missing"},
										   {"XMaxMissing", "Plot: Max X-Pos value missing"},
										   {"MinMaxMustBeNumbers", "Plot: All position values must be numbers"},
										   {"XMinGreaterThanXMax", "Plot: Min X-Pos must be less than Max X-Pos"},
										   {"YMinGreaterThanYMax", "Plot: Min Y-Pos must be less than Max Y-Pos"},
										   {"DataSourceError", "Plot: Error accessing data source: "},
										   {"DataSourceFormatError", "Plot: Data source format error: "},
										   {"ClipColumnNotFound", "Plot: CLIP column not found in data source: "},
										   {"XColumnNotFound", "Plot: X column not found in data source: "},
										   {"YColumnNotFound", "Plot: Y column not found in data source: "},
										   {"UnableToInsertSymbol", "Plot: Unable to insert symbol: "},
										   {"UnableToSetInstanceName", "Plot: Unable to set instance name: "},
										   {"MinMaxInvalid", "Plot: Inproper values set for Min/Max values"},
										   {"xposInvalid", "Plot: Invalid value set for xPos value."},
										   {"yposInvalid", "Plot: Invalid value set for yPos value."},
										   {"xscaleInvalid", "Plot: Invalid value set for xScale value."},
										   {"yscaleInvalid", "Plot: Invalid value set for yScale value."},
										   {"rotateInvalid", "Plot: Invalid value set for rotate value."},
										   {"ErrorPlottingClips", "Plot: Error plotting movie clips"},
										   {"badBorderParam", "Plot: Invalid Border parameter: "},
										   {"borderColorErr", "Plot: Invalid border color: "},
										   {"plotEror", "Plot:  Could not complete plot" },
										   {"on", "on"},
										   {"off", "off"}
									   };

/**
    Returns the mapping between messages and their IDs.  
    @return the resource bundle for the message localization
*/
public Object[][] getContents() 
{
	// ListResourceBundle calls this to build its key table when the first lookup is made.
	return CONTENTS;
}

}
