package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * User-visible strings for Insert Symbol errors. These are internationalized.
 */
public final class InsertMovieClipCommandData extends ListResourceBundle {
    /**
     * Insert Symbol messages; the last two end in ": " because the symbol name is appended after
     * them.
     */
    static final Object[][] CONTENTS = {
        { "MissingSymbolName", "Insert Symbol: Missing name of symbol to insert." },
        { "UnableToFindSymbol", "Insert Symbol: Missing symbol: " },
        { "UnableToInsertSymbol", "Insert Symbol: Error inserting symbol: " },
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
