/*
 * Lists the fixed words and error messages that the list command uses, as a key-based resource
 * bundle. The first eight entries map each word to itself. The rest give message prefixes for a
 * missing symbol, a badly formed data source, a failed list build and a missing clip column.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class ListCommandData extends ListResourceBundle
{

    public Object[][] getContents()
    {
    	return contents;
    }

    /**
     * The identity entries return the same text for each key; the error entries end in a prefix.
     */
    static final Object contents[][] = 
	    {
		{
		    "list", "list"
		},
		{
		    "horizontal", "horizontal"
		},
		{
		    "auto", "auto"
		},
		{
		    "left", "left"
		},
		{
		    "right", "right"
		},
		{
		    "top", "top"
		},
		{
		    "bottom", "bottom"
		},
		{
		    "contents", "contents"
		},
		{
		    "UnableToFindSymbol", "List: Missing symbol: "
		},
		{
		    "DataSourceFormatError", "List: Data source format error: "
		},
		{
		    "ErrorCreatingList", "List: Error creating list"
		},
		{
		    "ClipColumnNotFound", "List: CLIP column not found in data source: "
		}
	    };

}
