package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * User-visible strings for insert gif file Command errors. These are internationalized.
 */
public final class InsertGifFileCommandData extends ListResourceBundle {
    /**
     * The command class looks up these keys; each message ends in ": " because the file name or
     * value is appended after it.
     */
    static final Object[][] CONTENTS = {
        { "MissingFileName", "Insert GIF File: Missing name of GIF file to insert." },
        { "UnableToOpenFile", "Insert GIF File: Unable to open GIF file: " },
        { "UnableToInsertFile", "Insert GIF File: Error inserting GIF file: " },
        { "InvalidFrameRange", "Insert GIF File: Invalid frame range: " },
        { "InvalidFrameValue", "Insert GIF File: Invalid frame value: " },
        { "UnableToSetInstanceName", "Insert GIF File: Unable to set instance name: " },
        { "InvalidQualityRange", "Insert GIF File: Invalid quality range: " },
        { "InvalidQualityValue", "Insert GIF File: Invalid quality value: " },
        { "InvalidExportFormat", "Insert GIF File: Invalid export as value: " },
        { "true", "true"},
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
