/*
 * English messages for the replace command; the two that end in a colon and a space are logged
 * together with the symbol name that could not be found or replaced.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

// -- Localized Resource Implementation --------------------------------------

public final class ReplaceSymbolCommandData extends ListResourceBundle {

	final static Object contents[][] = {
		{"MissingSymbolName",                  "Replace: Missing name of symbol for replacement."},
		{"UnableToFindSymbol",                 "Replace: Missing symbol: "},
		{"UnableToReplaceSymbol",              "Replace: Error replacing symbol: "},
	};

	public Object[][] getContents() { return contents; }

}
