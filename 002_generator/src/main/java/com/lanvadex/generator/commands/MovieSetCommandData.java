/*
 * Supplies the messages and load-order words for the movie settings command, keyed as the command
 * passes them to logError, logWarning and getResourceString.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class MovieSetCommandData extends ListResourceBundle {
    /**
     * orderBottom and orderTop are the first words loadorder is matched against, so editing them
     * changes the accepted input.
     */
    static final Object contents[][] = new Object[][] {

		{"MultiInit", "Movie Settings: Movie Settings template command ignored, using previous Movie Settings template command."}, 
		{"InvalRateValue", "Movie Settings:  Invalid frame rate setting using default value."},
		{"InvalWidth", "Movie Settings:  Invalid width setting."},
		{"InvalHeight", "Movie Settings: Invalid height setting."},
		{"InvalLoad", "Movie Settings: Invalid load order setting, using default."},
		{"InvalColor", "Movie Settings: Invalid Background color."},
		{"orderBottom","Bottom up"},
		{"orderTop","Top down"},
		 {"InvalTimeline", "Movie Settings: Invalid timeline reference."}
 	};
    /**
     * Returns the static array itself for ListResourceBundle to build its lookup.
     */
    public Object[][] getContents() {
        return MovieSetCommandData.contents;
    }
}
