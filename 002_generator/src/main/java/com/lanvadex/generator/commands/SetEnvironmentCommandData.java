/*
 * Message texts keyed by name and prefixed 'Set Environment:', covering the data source and the
 * required NAME and VALUE columns.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class SetEnvironmentCommandData extends ListResourceBundle {
    
    /**
     * Adds the two column-not-found keys to the three shared with SetEnvironment2CommandData.
     */
    static final Object[][] CONTENTS = {

	{ "DataSourceMissing", "Set Environment: Data source missing" } ,
	{ "DataSourceError", "Set Environment: Error accessing data source: " } ,
	{ "DataSourceFormatError", "Set Environment: Data source format error, invalid number of data records in : " } ,
	{ "NameColumnNotFound", "Set Environment: NAME column not found in data source: " } ,
        { "ValueColumnNotFound", "Set Environment: VALUE column not found in data source: " } ,
    };

    /**
     * Returns the static array itself; ListResourceBundle builds its lookup from it.
     */
    public Object[][] getContents() {
	return CONTENTS;
    }

}
