/*
 * Message texts for SetAlphaCommand's three log keys; the stated 0 - 100 range matches the check
 * that resets the percent to 100.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/*
 *  SetAlphaCommandData.java
 * 
 *  Resource strings for com.lanvadex.generator.commands.SetAlphaCommand
 * 
 */

public final class SetAlphaCommandData extends ListResourceBundle {
    /**
     * Each entry pairs a log key with its text.
     */
    static final Object[][] CONTENTS = {
	
    { "InvalidAlphaValue", "Set Alpha: Invalid value for the alpha transparency" },
    { "InvalidAlphaRange", "Set Alpha: Out of range value for alpha transparency (0 - 100)" },
    { "ErrorSettingAlpha", "Set Alpha: Error setting alpha transparency" },
    };

    /**
     * Returns the static array itself rather than a copy.
     */
    public Object[][] getContents() {
	return CONTENTS;
    }
}
