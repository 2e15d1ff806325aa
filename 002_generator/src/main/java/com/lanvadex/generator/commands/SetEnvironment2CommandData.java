/*
 * Message texts keyed by name, each prefixed 'Set SQL Environment:', for a missing source, an
 * access error and a bad record count.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class SetEnvironment2CommandData extends ListResourceBundle {
    
    /**
     * The keys are the same as in SetEnvironmentCommandData; only the prefix differs.
     */
    static final Object[][] CONTENTS = {

	{ "DataSourceMissing", "Set SQL Environment: Data source missing" } ,
	{ "DataSourceError", "Set SQL Environment: Error accessing data source: " } ,
	{ "DataSourceFormatError", "Set SQL Environment: Data source format error, invalid number of data records in : " } ,
    };

    /**
     * Returns the static array itself.
     */
    public Object[][] getContents() {
	return CONTENTS;
    }

}
