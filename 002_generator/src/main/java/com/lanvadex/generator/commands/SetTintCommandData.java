/*
 * Holds the English messages for the keys SetTintCommand logs when the percent or a colour channel
 * is unparsable or out of range, or setting the tint fails.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class SetTintCommandData extends ListResourceBundle {
	/**
	 * The keys ending in Range cover numbers outside 0 to 255, while the plain channel keys cover
	 * text that does not parse as a number.
	 */
	static final Object[][] contents = 
	{
		{"InvalPercent","Set Tint: Error setting tint percentage (0.0 - 100.0)"},
		{"InvalRedRange","Set Tint: Invalid value for RED value (0 - 255)"},
		{"InvalRed","Set Tint: Error setting RED value (0 - 255)"},
		{"InvalGreenRange","Set Tint: Invalid value for GREEN value (0 - 255)"},
		{"InvalGreen","Set Tint: Error setting GREEN value (0 - 255)"},
		{"InvalBlueRange","Set Tint: Invalid value for BLUE value (0 - 255)"},
		{"InvalBlue","Set Tint: Error setting BLUE value (0 - 255)"},
		{"ErrorSettingTint","Set Tint: Error setting tint"},
	};

	public Object[][] getContents() {
		return contents;
	}
}
