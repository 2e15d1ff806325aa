/*
 * Supplies the base, locale-independent table of data source message texts as a
 * ListResourceBundle. The bundle reads the key/value pairs returned by getContents and serves each
 * value by its key.
 */
package com.lanvadex.generator.resources;

import java.util.ListResourceBundle;

/**
 * Non-localized data source messages.
 */

public final class DataSourceData extends ListResourceBundle {
    /**
     * Several values end in a space or a colon and space, so text appended after them stays
     * separated; SQLWarning instead wraps its label in newlines.
     */
    static final Object[][] contents = {
		{ "DumpRow", 			"Row "				},
		{ "DumpData",			"Dump of data source: " },
		{ "InvalidFile",		"Invalid file path: " },
		{ "InvalidPath",	 	"Invalid URL or file path: " },
		{ "EmptyPath",	 		"Data source error:  Empty data source specification. " },
		{ "IOException",		"Error reading data source: " },
		{ "UnsupportedURL",		"Java and JDBC data sources are not supported on the Macintosh platform." },
		{ "UnsupportedEncoding", "Unsupported data source character encoding: " },
		{ "SQLWarning",			"\n --- SQL Warning ---\n" },
        {"SQLState", 			"SQLState: " },
        {"SQLMessage",			"Message:  " },
        {"SQLVender",			"Vendor:   " }
    };

    /**
     * Returns the same static array on every call, not a copy, and each row must stay a pair of
     * String key and value.
     */
    public Object[][] getContents() { return contents; }
} // DataSourceData class
