/*
 * Supplies the message texts that InsertPngFileCommand looks up by key when it calls logError.
 * Each entry pairs the key passed to logError with a prefix describing the failure, such as a bad
 * quality value or an unopenable file.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class InsertPngFileCommandData extends ListResourceBundle
{

    public Object[][] getContents()
    {
	return contents;
    }

    /**
     * A table of key and text pairs that getContents returns unchanged; ListResourceBundle builds
     * its lookup from these rows.
     */
    static final Object contents[][] = 
	{
	    {
		"MissingFileName", "Insert PNG File: Missing name of PNG file to insert."
	    },
	    {
		"UnableToOpenFile", "Insert PNG File: Unable to open PNG file: "
	    },
	    {
		"UnableToSetInstanceName", "Insert GIF File: Unable to set instance name: "
	    },
	    {
		"UnableToInsertFile", "Insert PNG File: Error inserting PNG file: "
	    },
	    {
		"InvalidQualityRange", "Insert PNG File: Invalid quality range: "
	    },
	    {
		"InvalidQualityValue", "Insert PNG File: Invalid quality value: "
	    },
	    {
		"InvalidExportFormat", "Insert PNG File: Invalid export as value.  Exporting as JPEG"
	    }
	};

}
