/*
 * Resource bundle with a single entry, whose key is a descriptive phrase and whose text is the
 * short label "RNWK Settings".
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

// -- Localized Resource Implementation --------------------------------------

public final class RNWKSetCommandData extends ListResourceBundle {

	final static Object contents[][] = {
		{"Real Networks output support",          "RNWK Settings"},
	};

	public Object[][] getContents() { return contents; }
}
