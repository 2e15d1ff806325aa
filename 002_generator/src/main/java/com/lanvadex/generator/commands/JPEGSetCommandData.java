/*
 * Holds the message texts for JPEG settings problems, keyed for lookup: a repeated settings
 * template command, and invalid width, height or quality values.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class JPEGSetCommandData extends ListResourceBundle
{

	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * The quality message gives the accepted range as 1 to 100.
	 */
	static final Object contents[][] = 
	    {
		{
		    "MultiJPEGInit", "JPEG Settings: JPEG Settings template command ignored, using previous JPEG Settings template command."
		},
		{
		    "InvalWidth", "JPEG Settings:  Invalid width setting."
		},
		{
		    "InvalHeight", "JPEG Settings: Invalid height setting."
		},
		{
		    "InvalQuality", "JPEG Settings: Invalid Quality setting (1 - 100)."
		}
	    };

}
