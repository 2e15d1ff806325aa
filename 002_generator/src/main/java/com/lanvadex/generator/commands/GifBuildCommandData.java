/*
 * Supplies the message texts and option labels for the GIF settings as a ListResourceBundle,
 * looked up by exact key string. getContents hands the static CONTENTS table to the base class,
 * which builds its key lookup from those rows.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * User-visible strings for GIF build Command errors. These are internationalized.
 */
public final class GifBuildCommandData extends ListResourceBundle {
    /**
     * Each row is a key and its text. Keys match exactly, including spaces and case, so "Web 216"
     * must be looked up with the space. A null key or value makes the base class throw
     * NullPointerException when it loads the table. Texts ending in ": ", such as
     * InvalPaletteName, expect the caller to append a detail like the file name.
     */
    static final Object[][] CONTENTS = {
        { "DefaultGifType", "Animated" },
        { "TRUE", "true" },
        { "FALSE", "false" },
        { "MultiInit", "GIF Settings: GIF template command ignored, using previous GIF template command." },
        { "InvalInit","GIF Settings: Unable to intialize the GIF template." },
        { "InvalDim", "GIF Settings: Invalid dimensions set in GIF template command." },
        { "InvalTransparentValue", "GIF Settings: Invalid transparency value." },
        { "InvalLoopCount","GIF Settings: Invalid loop count in GIF template command." },
        //bit flag validation
        { "InvalOptFlags", "GIF Settings: Invalid optimization flag set, reverting back to default values." },
        { "InvalFlagsAnimated", "GIF Settings: Invalid GIF type flag, reverting default GIF type static." },
        { "InvalOptFlagsDither", "GIF Settings: Invalid optimization flag set for Dither, reverting back to default value." },
        { "InvalOptFlagsSmooth", "GIF Settings: Invalid optimization flag set for Smooth, reverting back to default value." },
        { "InvalOptFlagsInterlace", "GIF Settings: Invalid optimization flag set for Interlace, reverting back to default value." },
        { "InvalOptFlagsTransparent", "GIF Settings: Invalid optimization flag set for Transparent, reverting back to default value." },
        { "InvalOptFlagsGradient", "GIF Settings: Invalid optimization flag set for Gradient, reverting back to default value." },
        { "WarnInterlaceAnimatedGif", "GIF Settings: Interlace setting may result in an invalid animated GIF." },
        { "InvalDitherType", "GIF Settings: Invalid Dither Type setting." },
        { "None", "None" },
        { "Ordered", "Ordered" },
        { "Diffusion", "Diffusion" },
        { "FormatError", "GIF Settings: GIF template command ignored, number format error." },
        { "InvalPaletteType", "GIF Settings: Invalid palette type setting." },
        { "InvalPaletteName", "GIF Settings: Unable to find palette file: " },
        { "InvalWidth", "GIF Settings:  Invalid width setting." },
        { "InvalHeight", "GIF Settings: Invalid height setting." },
        { "Web 216", "Web 216" },
        { "Adaptive", "Adaptive" },
        { "Web Snap Adaptive", "Web Snap Adaptive" },
        { "Custom","Custom" },
        { "fast", "fast"},
        { "invalidmacColor", "GIF Settings: Invalid setting for max colors."}
    };
    
    
    /**
     * Returns the key/value pairs of this bundle.
     * @return The key/value pairs of this bundle.
     */
    public Object[][] getContents() {
        // Returns the shared static array itself rather than a copy, so every instance of this
        // bundle reads the same rows.
        return CONTENTS;
    }
    
}
