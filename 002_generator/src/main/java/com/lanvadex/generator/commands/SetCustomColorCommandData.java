/*
 * Message texts for SetCustomColorCommand's log keys, one per parameter. The stated ranges match
 * its checks: -100 to 100 for percents and -255 to 255 for offsets, with invalid values reset to
 * 100 and 0.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/*
 *  SetCustomColorCommandData.java
 * 
 *  Resource strings for com.lanvadex.generator.commands.SetCustomColorCommand
 * 
 */

public final class SetCustomColorCommandData extends ListResourceBundle {
    /**
     * Each key names the channel and whether it is the percent or the offset, plus one key for the
     * failed API call.
     */
    static final Object[][] CONTENTS = {
    { "InvalPercentRed", "Set Custom Color: Invalid value set for Percent Red (-100 - 100)." },
    { "InvalPercentGreen", "Set Custom Color: Invalid value set for Percent Green (-100 - 100)." },
    { "InvalPercentBlue", "Set Custom Color: Invalid value set for Percent Blue (-100 - 100)." },
    { "InvalPercentAlpha", "Set Custom Color: Invalid value set for Percent Alpha (-100 - 100)." },
    { "InvalRedOffset", "Set Custom Color: Invalid value set for Offset Red (-255 - 255)." },
    { "InvalGreenOffset", "Set Custom Color: Invalid value set for Offset Green (-255 - 255)." },
    { "InvalBlueOffset", "Set Custom Color: Invalid value set for Offset Blue (-255 - 255)." },
    { "InvalAlphaOffset", "Set Custom Color: Invalid value set for Offset Alpha (-255 - 255)." },
    { "ErrorSettingColor", "Set Custom Color: Error setting custom color" },
    };

    /**
     * Returns the static array itself; lookups go through ListResourceBundle.
     */
    public Object[][] getContents() {
	return CONTENTS;
    }
}
