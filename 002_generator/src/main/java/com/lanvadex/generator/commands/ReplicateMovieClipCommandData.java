/*
 * English messages for the replicate command. DataSourceFormatError is logged with the data source
 * text after its colon, and ErrorReplicatingClips is logged for a GeneratorApiException raised
 * while building the copies.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

// -- Localized Resource Implementation --------------------------------------

public final class ReplicateMovieClipCommandData extends ListResourceBundle {

	final static Object contents[][] = {
		{"DataSourceMissing",                  "Replicate: Data source missing"},
		{"DataSourceError",                    "Replicate: Error accessing data source: "},
		{"DataSourceFormatError",              "Replicate: Data source format error: "},
		{"ErrorReplicatingClips",              "Replicate: Error plotting movie clips"},
	};

	public Object[][] getContents() { return contents; }
}
