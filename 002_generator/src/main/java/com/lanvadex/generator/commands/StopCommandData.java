/*
 * Holds the one message StopCommand logs when inserting its STOP action throws.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class StopCommandData extends ListResourceBundle {
	static final Object[][] contents = 
	{
    {"UnableToInsertAction", "Stop: Unable to insert stop action."}
	};

	public Object[][] getContents() {
		return contents;
	}
}
