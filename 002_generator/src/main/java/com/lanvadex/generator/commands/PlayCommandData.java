/*
 * Message bundle for the play command; its single key is logged when inserting the play action
 * fails.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class PlayCommandData extends ListResourceBundle {

    static final Object contents[][] = new Object[][] {
   		{"UnableToInsertAction", "Play: Unable to insert play action."},
 	};
    public Object[][] getContents() {
        return PlayCommandData.contents;
    }
}
