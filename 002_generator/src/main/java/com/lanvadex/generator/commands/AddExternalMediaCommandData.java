/*
 * Maps the two message keys that AddExternalMediaCommand passes to logError, MediaFileError and
 * UnableToAddMedia, to their English error texts.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class AddExternalMediaCommandData extends ListResourceBundle {
		
	static final Object[][] contents = {
		{ "MediaFileError", "Import Flash Symbols: Error accessing media file: " },
		{ "UnableToAddMedia", "Import Flash Symbols: Unable to add media file: " },
	};

	public Object[][] getContents() {
		return contents;
	}
}
