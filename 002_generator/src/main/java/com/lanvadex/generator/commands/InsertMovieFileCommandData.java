package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * User-visible strings for insert movie file Command errors. These are internationalized.
 */
public final class InsertMovieFileCommandData extends ListResourceBundle {
    /**
     * Insert Flash Movie messages; the last two end in ": " because the file name is appended
     * after them.
     */
    static final Object[][] CONTENTS = {
        { "MissingFileName", "Insert Flash Movie: Missing name of file to insert." },
        { "UnableToOpenFile", "Insert Flash Movie: Unable to open file: " },
        { "UnableToInsertFile", "Insert Flash Movie: Error inserting file: " },
    };
    
    
    /**
     * Returns the key/value pairs of this bundle.
     * @return The key/value pairs of this bundle.
     */
    public Object[][] getContents() {
        // The shared static table is returned as is, so a caller that changes it changes it for
        // every later lookup.
        return CONTENTS;
    }
}
