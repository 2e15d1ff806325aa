/*
 * Supplies the generator's user-facing text as a resource bundle. getContents hands the standard
 * ListResourceBundle machinery one static table of key/value pairs, and callers fetch entries by
 * key through the usual ResourceBundle lookups such as getString. The table holds command-line
 * usage text, option and argument error messages, servlet log and configuration messages,
 * template, font and SQL URL processing errors, and labels for per-format server statistics. Many
 * values end in a colon and space, or a bare trailing space, so they read as prefixes to a detail
 * placed after them. Three public constants repeat statistics labels so they can be used without a
 * bundle lookup.
 */
package com.lanvadex.generator.resources;

import java.util.ListResourceBundle;

/**
 * This class provides string localizing data for all of the Generator packages.
 *
 */
public final class ResourceData extends ListResourceBundle {

    /**
     * begin Generator Server Stats
     */
    public static final String strGenStatsStartupTime = "startupTime ";
    /**
     * Like strGenStatsStartupTime above, this holds the same text as a table entry, here
     * "GenStatsCurTime", so code can use it without going through the bundle. As a static final
     * String with a constant value, it is a compile-time constant that the Java compiler copies
     * into each class that reads it. A change here therefore reaches those classes only when they
     * are rebuilt. It must also be matched by the same change to the table entry, or the two
     * spellings will differ.
     */
    public static final String strGenStatsCurTime     = "currentTime ";
    /**
     * Mirrors the "GenStatsStatTime" entry, trailing space included. In both places the space
     * keeps a value joined directly after the label apart from it, so appending 42 gives "statTime
     * 42" rather than "statTime42".
     */
    public static final String strGenStatsStatTime    = "statTime ";
    /**
     * end Generator Server Stats
     */

    /**
     * strings or constants to be localized statically
     */
    static final Object[][] contents = {
	{ "Version", "2.2.0g1" },
	{ "Build", "Enterprise Edition" },
	{ "DevBuild", "Developer Edition" },
	{ "BuildDate", "February 9, 2001" },
	{ "Copyright", "Copyright (C) Macromedia, Inc. 1995-2001. All rights reserved." },
	{ "Title", "Macromedia Generator Version" },
	{ "Usage", "usage information: generate -help" },
	{ "VerboseUsage",
	    "\nUsage: generate [options] <filename.swt>\n" +
	    "\nOptions:\n" +
	    "    -help                   displays usage text\n" +
	    "    -swf <filename.swf>     output a Flash movie\n" +
	    "    -gif <filename.gif>     output a GIF movie\n" +
	    "    -png <filename.png>     output a PNG image\n" +
	    "    -qtm <filename.mov>     output a Quicktime 4.0 movie\n" +
	    "    -jpg <filename.jpg>     output a JPEG image\n" +
	    "    -txt <filename.txt>     output text within the movie\n" +
    	    "    -smap <filename.map>    output a server-side image map\n" +
    	    "    -cmap <filename.map>    output a client-side image map\n" +
	    "    -cmapname <name>        set client-side image map tag name\n" +
    	    "    -xwin32 <filename.exe>  output a Win32 projector\n" +
	    "    -xmacppc <filename.hqx> output a Mac PPC projector\n" +
	    "    -debug <1|2|3>          specifies the debug log level\n" +
	    "    -log <filename.txt>     specifies the debug log file\n" +
	    "    -param <name> <value>   specifies a named parameter\n" +
	    "    -pngBitDepth <8|24|32>  specifies the bit depth with a PNG \n" +
            "                            image should be rendered\n" +
	    "    -defaultsize <w> <h>    specifies the default width and height\n" +
	    "                            of outputted images\n" +
	    "    -bgcolor <color>        specifies the background color of the output\n" +
	    "    -exactfit               on image output, scales contents to fit exactly\n" +
	    "                            within movie bounds\n" +
	    "    -font <path>            specifies the location to search for \n" +
	    "                            Generator external font files.\n" +

	    "Filename:\n" +
	    "    Flash template file (.swt) to process."
	},
        {"PreviewVerboseUsage", 
	    "\r\nUsage: [options]\r\n" +
             "\r\nOptions:\r\n" +
	      "    -help                   displays usage text\r\n" +
	      "    -png <filename.png>     output a PNG image\r\n" + 
	      "    -qtm <filename.mov>     output a Quicktime 4.0 movie\r\n" +
	      "    -jpg <filename.jpg>     output a JPEG image\r\n" +
	      "    -txt <filename.txt>     output text within the movie\r\n" +
    	      "    -smap <filename.map>    output a server-side image map\r\n" +
	      "    -cmap <filename.map>    output a client-side image map\r\n" +
	      "    -cmapname <name>        set client-side image map tag name\r\n" +
	      "    -param <name> <value>   specifies a named parameter\r\n" +
	      "    -pngBitDepth <8|24|32>  specifies the bit depth with a PNG image should be rendered\n" +
	      "    -defaultsize <w> <h>    specifies the default width and height of outputted images\n" +
	      "    -embed \"<message>\"      inserts the specified message into the flash movie\n"
	},
	{ "DashFRequiresArg", "-f requires a filename argument" },
	{ "DashGRequiresArg", "-g requires a filename argument" },
	{ "DashSRequiresArg", "-s requires a filename argument" },
	{ "DashCRequiresArg", "-c requires a filename argument" },
	{ "DashNRequiresArg", "-n requires a name argument" },
	{ "DashLRequiresArg", "-l requires a filename argument" },
	{ "DashPRequiresArg", "-p requires name and value arguments" },
	{ "DashDRequiresArg", "-d requires a numeric argument" },
	{ "InvalidDashDArg", "-d argument must be 1, 2, or 3" },
	{ "DashSwfRequiresArg", "-swf requires a filename argument" },
	{ "DashGifRequiresArg", "-gif requires a filename argument" },
	{ "DashTxtRequiresArg", "-txt requires a filename argument" },
	{ "DashJpgRequiresArg", "-jpg requires a filename argument" },
	{ "DashPngRequiresArg", "-png requires a filename argument" },
	{ "DashQTMRequiresArg", "-qtm requires a filename argument" },
	{ "DashWin32RequiresArg", "-xwin32 requires a filename argument" },
	{ "DashWin16RequiresArg", "-xwin16 requires a filename argument" },
	{ "DashMacFatRequiresArg", "-xmacfat requires a filename argument" },
	{ "DashMac68KRequiresArg", "-xmac68k requires a filename argument" },
	{ "DashWinPpcRequiresArg", "-xmacppc requires a filename argument" },
	{ "DashSmapRequiresArg", "-smap requires a filename argument" },
	{ "DashCmapRequiresArg", "-cmap requires a filename argument" },
	{ "DashCmapnameRequiresArg", "-cmapname requires a name argument" },
	{ "DashLogRequiresArg", "-log requires a filename argument" },
	{ "DashDebugRequiresArg", "-debug requires a numeric argument" },
	{ "InvalidDashDebugArg", "-debug argument must be 1, 2, or 3" },
	{ "DashParamRequiresArg", "-param requires name and value arguments" },
	{ "DashEmbedRequiresArg", "-embed requires a quoted string to insert" },
	{ "DashDefaultSizeRequiresArg", "-defaultsize requires a width and a height" },
	{ "DashDefaultSizeInvalidArg", "-defaultsize requires positive integer values" },
	{ "DashBitDepthRequiresArg", "-pngBitDepth requires a numeric argument" },
	{ "DashBitDepthInvalidArg", "-pngBitDepth has valid values of 8, 24, or 32" },
	{ "DashBGColorRequiresArg", "-bgColor requires a color argument" },
	{ "DashBGColorInvalidHex", "-bgColor: invalid hex color: " },
	{ "DashBGColorInvalidColor", "-bgColor: invalid color: " },
	{ "MultipleInputFiles", "multiple input files: " },
        { "NothingToDo", "no output file specified" },
        { "InvalidFlag", "invalid flag: " },
	{ "InvalidArgs", "invalid argument: " },
	{ "InputFileError", "input file error: " },
	{ "OutputFileError", "output file error: " },
	{ "OutputFileInvalid", "invalid output file: " },
	{ "LogFileInvalid", "invalid log file: " },
	{ "DashHObsolete", "Warning: -h switch obsolete, use -help switch instead" },
	{ "DashDObsolete", "Warning: -d switch obsolete, use -debug switch instead" },
	{ "DashFObsolete", "Warning: -f switch obsolete, use -swf switch instead" },
	{ "DashSObsolete", "Warning: -s switch obsolete, use -smap switch instead" },
	{ "DashCObsolete", "Warning: -c switch obsolete, use -cmap switch instead" },
	{ "DashNObsolete", "Warning: -n switch obsolete, use -cmapname switch instead" },
	{ "DashGObsolete", "Warning: -g switch obsolete, use -gif switch instead" },
	{ "DashLObsolete", "Warning: -l switch obsolete, use -log switch instead" },
	{ "DashPObsolete", "Warning: -p switch obsolete, use -param switch instead" },
	{ "ServletInit", "Servlet initialized" },
	{ "ServletDestroy", "Servlet destroyed" },
	{ "ServletLogLevel", "Servlet logging level set to: " },
	{ "ServletMaxThreads", "Servlet maximum threads set to: " },
	{ "ServletQueueSize", "Servlet thread queue size set to: " },
	{ "ServletTimeout", "Servlet request timeout set to: " },
	{ "ServletPropertyLoadError", "Unable to load properties from file: " },
	{ "ServletSerializeLoadError", "Unable to load serialization information from file: " },
	{ "ServletGifGenerator", "Macromedia GIF Generator Servlet" },
	{ "ServletFlashGenerator", "Macromedia Flash Generator Servlet" },
	{ "ServletJpegGenerator", "Macromedia JPEG Generator Servlet" },
	{ "ServletPngGenerator", "Macromedia PNG Generator Servlet" },
	{ "ServletQTMGenerator", "Macromedia Quicktime Generator Servlet" },
        { "ServletInvalidType", "Invalid file type requested: " },
	{ "ServletInvalidMaxThreads", "Invalid maximum threads value: " },
	{ "ServletInvalidQueueSize", "Invalid thread queue size value: " },
	{ "ServletInvalidTimeout", "Invalid request timeout value: " },
	{ "ServletInvalidFinalizersProperty", "Invalid force finalization property: " },
	{ "ServletInvalidGarbageCollectionProperty", "Invalid force garbage collection property: " },
	{ "FlashCommand", "Flash command " },
	{ "TemplateNotFound", ": template class not found exception." },
	{ "TemplateCast", ": template class cast exception." },
	{ "CommandProcess", "Error processing command string " },
	{ "InfiniteLoop", "Possible infinite recursion encountered. Template processing stopped!" },
	{ "InvalidURL", "Invalid URL reference to Flash Generator template: " },
	{ "InvalidCall", "Invalid call while processing a template." },
	{ "LoadTempError", "Unable to load the template file: " },
	{ "TempPathErr", "Unable to get path to template file." },
	{ "TempCreateErr", "Unable to create template object." },
	{ "ExtFontWarn", "Using external font files to generate this Flash movie." },
	{ "ExtFontErr", "Unable to load external font file: " },
	{ "ExtFontErrProcess", "Unable to process external fonts for template." },
	{ "InsertMarkErr", "Unable to insert watermark." },
	{ "MemWriteErr", "Unable to write the template to a memory buffer." },
	{ "SerialExpired", "Serial number has expired." },
	{ "SerialInvalid", "Serial number is invalid." },
	{ "EmbedStringErr", "Unable to embed the string into the Flash movie." },
	{ "BGColorErr", "Unable to set the background color." },
	{ "GenInstallPathErr", "Install path not found, using default: " },
	{ "GenTrueValue", "true" },
	{ "GenDefaultValue", "default" },
	{ "InvalidNumPArgs", "Invalid number of parameter for -p command line option." },
	{ "TooManyPArgs", "Too many parameter arguments for -p command line option." },
	{ "DefaultSymbolFileErr", "Could not open Default Symbol File." },
	{ "SQLInvalidArgument", "Invalid SQL argument/value in URL: " },
	{ "SQLMissingDrv", "Missing SQL driver in URL: " },
	{ "SQLMissingURL", "Missing SQL url in URL: " },
	{ "SQLMissingUserID", "Missing SQL userid in URL: " },
	{ "SQLMissingPassword", "Missing SQL password in URL: " },
	{ "SQLMissingQuery", "Missing SQL query in URL: " },
	{ "SQLProcessError", "Error processing SQL query in URL: " },
	{ "GIFNoTemplate", "GifGenerator: no template path" },
	{ "GIFWriteBuf", "GifGenerator: unable to write buffer to stream" },
	{ "JPEGNoTemplate", "JPEG Generator: no template path" },
	{ "JPEGWriteBuf", "JPEG Generator: unable to write buffer to stream" },
	{ "PNGNoTemplate", "PNG Generator: no template path" },
	{ "PNGWriteBuf", "PNG Generator: unable to write buffer to stream" },
	{ "QTMNoTemplate", "Quicktime Generator: no template path" },
	{ "QTMWriteBuf", "Quicktime Generator: unable to write buffer to stream" },
	{ "GenStats", ":GenStats:"},
	{ "EndGenStats", ":EndGenStats:"},
	{ "GenStatsStartup", "startupTime "},
	{ "GenStatsCurTime", "currentTime "},
	{ "GenStatsStatTime", "statTime "},
	{ "GenStatsMaxReq", "MaxConcurrentReq "},
	{ "GenStatsSwfCnt", "swfCount "},
	{ "GenStatsSwfAvgSz", "swfAvgSize "},
	{ "GenStatsSwfAvgTime", "swfAvgTime "},
	{ "GenStatsSwfMaxSz", "swfMaxSize "},
	{ "GenStatsSwfMaxTime", "swfMaxTime "},
	{ "GenStatsGifCnt", "gifCount "},
	{ "GenStatsGifAvgSz", "gifAvgSize "},
	{ "GenStatsGifAvgTime", "gifAvgTime "},
	{ "GenStatsGifMaxSz", "giMaxSize "},
	{ "GenStatsGifMaxTime", "gifMaxTime "},
	{ "GenStatsJpgCnt", "jpgCount "},
	{ "GenStatsJpgAvgSz", "jpgAvgSize "},
	{ "GenStatsJpgAvgTime", "jpgAvgTime "},
	{ "GenStatsJpgMaxSz", "jpgMaxSize "},
	{ "GenStatsJpgMaxTime", "jpgMaxTime "},
	{ "GenStatsPngCnt", "pngCount "},
	{ "GenStatsPngAvgSz", "pngAvgSize "},
	{ "GenStatsPngAvgTime", "pngAvgTime "},
	{ "GenStatsPngMaxSz", "pngMaxSize "},
	{ "GenStatsPngMaxTime", "pngMaxTime "},
	{ "GenStatsQTMCnt", "QTMCount "},
	{ "GenStatsQTMAvgSz", "QTMAvSize "},
	{ "GenStatsQTMAvgTime", "QTMAvgTime "},
	{ "GenStatsQTMMaxSz", "QTMMaxSize "},
	{ "GenStatsQTMMaxTime", "QTMMaxTime "},
	{ "adminKeyError", "Invalid security key" }
	};

    /**
     * Return contents, a list of strings or constants to be localized
     * at runtime.  Overrides ListResourceBundle method.
     */
    public Object[][] getContents() {
	// Returns the shared static array itself, not a copy. ListResourceBundle reads it the first
	// time it needs its keys and builds its lookup map from it. For that reason each row must be a
	// two-element array whose first element is a String key. A null key or value makes that build
	// throw NullPointerException, and if a key appears twice the later row replaces the earlier
	// one. A key absent from the table makes getString throw MissingResourceException unless a
	// parent bundle has it. Each multi-line usage text is one value built by concatenation, with
	// \n line ends in one and mostly \r\n in the preview one.
	return contents;
    }

} // end of class
