/*
 * Message texts for SetBrightnessCommand; the stated range matches its check, after which the
 * value falls back to 0.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/*
 *  SetBrightnessCommandData.java
 * 
 *  Resource strings for com.lanvadex.generator.commands.SetBrightnessCommand
 * 
 */

public final class SetBrightnessCommandData extends ListResourceBundle {
    /**
     * The second key covers both unparsable input and API failures.
     */
    static final Object[][] CONTENTS = {
    { "ErrorSettingBrightnessRange", "Set Brightness: Out of range  value for Set Brightness: (-100.0 - 100.0)" },
    { "ErrorSettingBrightness", "Set Brightness: Error setting brightness" },
    };

    /**
     * Returns the static array itself.
     */
    public Object[][] getContents() {
	return CONTENTS;
    }
}
