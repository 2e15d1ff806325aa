/*
 * Provides the user-facing texts for MP3 sound insertion, keyed by the names that MP3SoundCommand
 * passes to logError. They cover bad fps, delay and stream settings and files that cannot be
 * opened or inserted.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class MP3SoundCommandData extends ListResourceBundle
{

    public Object[][] getContents()
    {
	return contents;
    }

    /**
     * The fallback values named in these texts (12 fps, a delay of 0, streaming true) match the
     * defaults the command applies.
     */
    static final Object contents[][] = 
	{
	    {"InvalidFrames", "Insert MP3 Sound file: Invalid value for FPS, using default value of 12."},
	    {"InvalidDelay", "Insert MP3 Sound file: Invalid setting for delay using 0.  Please specify a range between 0 and 30."},
	    {"InvalidStream", "Insert MP3 Sound file: Invalid setting for streaming flag, using default value of true."},
	    {"MissingFileName", "Insert MP3 Sound file: Missing name of file to insert: "},
	    {"UnableToOpenFile", "Insert MP3 Sound file: Unable to open file: "},
	    {"UnableToInsertFile", "Insert MP3 Sound file: Error inserting file: "}
	};

}
