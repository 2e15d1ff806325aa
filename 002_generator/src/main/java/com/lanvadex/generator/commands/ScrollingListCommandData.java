/*
 * Supplies, as a ListResourceBundle, the keywords that ScrollingListCommand compares its
 * parameters against, the name of the inserted instance, and the message texts for its log keys.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * Resource string data
 */
public final class ScrollingListCommandData extends ListResourceBundle {
    
    /** The resource data */
    static final Object[][] CONTENTS = {

	{ "ticker", "ticker" },
	{ "list", "list" },

	{ "horizontal", "horizontal" },
	{ "auto", "auto" },
	{ "left", "left" },
	{ "right", "right" },
	{ "top", "top" },
	{ "bottom", "bottom" },

	{ "contents",	"contents" },

	{ "UnableToFindSymbol", "Scrolling List: Missing symbol: " },
	{ "DataSourceFormatError", "Scrolling List: Data source format error: " },
	{ "StepError", "Scrolling List: Invalid step size using default " },
	{ "ErrorCreatingScrollingList", "Scrolling List: Error creating scrolling list" },
	{ "ClipColumnNotFound", "Scrolling List: CLIP column not found in data source: " },
	};

    /**
     * Returns the shared static array itself; ListResourceBundle reads it when building its key
     * lookup.
     */
    public Object[][] getContents() {
	
	return CONTENTS;
	
    }
}
