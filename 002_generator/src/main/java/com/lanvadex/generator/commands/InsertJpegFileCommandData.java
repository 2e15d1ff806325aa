package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * User-visible strings for insert jpeg file Command errors. These are internationalized.
 */
public final class InsertJpegFileCommandData extends ListResourceBundle {
    static final Object[][] CONTENTS = {
        { "MissingFileName", "Insert JPEG File: Missing name of JPEG file to insert." },
        { "UnableToOpenFile", "Insert JPEG File: Unable to open JPEG file: " },
        { "UnableToInsertFile", "Insert JPEG File: Error inserting JPEG file: " },
        { "InvalidQualityRange", "Insert JPEG File: Invalid quality range: " },
        { "InvalidQualityValue", "Insert JPEG File: Invalid quality value: " },
        { "UnableToSetInstanceName", "Insert JPEG File: Unable to set instance name: " },
        { "InvalidExportFormat", "Insert JPEG File: Invalid export as value: " },
    };
    
    
    /**
     * Returns the key/value pairs of this bundle.
     * @return The key/value pairs of this bundle.
     */
    public Object[][] getContents() {
        return CONTENTS;
    }
    
}
