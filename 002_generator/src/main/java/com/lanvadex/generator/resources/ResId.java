/*
 * Collects String constants whose values name message entries, so callers refer to a field instead
 * of repeating the key text. Every field is public static final and set from a literal, which
 * makes each one a compile-time constant that Java copies into the classes using it. A changed
 * value takes effect there only after those classes are recompiled. The value, not the field name,
 * is what must match the entry it names, and the two sometimes differ.
 */
package com.lanvadex.generator.resources;

/**
 * Resource identifiers for Generator messages.
 */

public class ResId {

	/** Generator properties. */
    public static final String idVersion 				= "Version";
    /**
     * Each value here is the field name without its id prefix, the pattern most constants in this
     * class follow.
     */
    public static final String idBuild 					= "Build";
    public static final String idDevBuild    			= "DevBuild";
    public static final String idBuildDate 				= "BuildDate";
    public static final String idCopyright 				= "Copyright";

	/** Command line usage identifiers */
    public static final String idTitle 					= "Title";
    public static final String idUsage 					= "Usage";
    public static final String idVerboseUsage 			= "VerboseUsage";
    public static final String idPreviewVerboseUsage 	= "PreviewVerboseUsage";
    /**
     * Each RequiresArg key names the text for one command line flag given without the argument it
     * needs; the flag appears in the key after Dash, as F, G or Swf.
     */
    public static final String idDashFRequiresArg 		= "DashFRequiresArg";
    public static final String idDashGRequiresArg 		= "DashGRequiresArg";
    public static final String idDashSRequiresArg 		= "DashSRequiresArg";
    public static final String idDashCRequiresArg 		= "DashCRequiresArg";
    public static final String idDashNRequiresArg 		= "DashNRequiresArg";
    public static final String idDashLRequiresArg 		= "DashLRequiresArg";
    public static final String idDashPRequiresArg 		= "DashPRequiresArg";
    public static final String idDashDRequiresArg 		= "DashDRequiresArg";
    /**
     * A separate key from idDashDRequiresArg, so a D flag whose argument is present but not
     * accepted can carry text different from a missing one.
     */
    public static final String idInvalidDashDArg		= "InvalidDashDArg";
    public static final String idDashSwfRequiresArg 	= "DashSwfRequiresArg";
    public static final String idDashGifRequiresArg 	= "DashGifRequiresArg";
    public static final String idDashTxtRequiresArg 	= "DashTxtRequiresArg";
    public static final String idDashJpgRequiresArg 	= "DashJpgRequiresArg";
    public static final String idDashPngRequiresArg 	= "DashPngRequiresArg";
    public static final String idDashQTMRequiresArg 	= "DashQTMRequiresArg";
    public static final String idDashWin32RequiresArg	= "DashWin32RequiresArg";
    public static final String idDashWin16RequiresArg	= "DashWin16RequiresArg";
    public static final String idDashMacFatRequiresArg	= "DashMacFatRequiresArg";
    public static final String idDashMac68KRequiresArg	= "DashMac68KRequiresArg";
    public static final String idDashMacPpcRequiresArg	= "DashWinPpcRequiresArg";

    /**
     * These three keys differ only in their middle part, and lookups compare the whole string,
     * case included, so Smap, Cmap and Cmapname must be spelled exactly.
     */
    public static final String idDashSmapRequiresArg	= "DashSmapRequiresArg";
    public static final String idDashCmapRequiresArg	= "DashCmapRequiresArg";
    public static final String idDashCmapnameRequiresArg    = "DashCmapnameRequiresArg";

    public static final String idDashLogRequiresArg 	= "DashLogRequiresArg";

    //Debug
    public static final String idDashDebugRequiresArg 	= "DashDebugRequiresArg";
    /**
     * Same pairing as the D flag above: one key for a missing Debug argument and one for an
     * argument that is not accepted.
     */
    public static final String idInvalidDashDebugArg	= "InvalidDashDebugArg";
	//param
	public static final String idDashParamRequiresArg	= "DashParamRequiresArg";
	//embedfonts
	public static final String idDashEmbedRequiresArg	= "DashEmbedRequiresArg";
	/**
	 * DefaultSize, BitDepth and BGColor each have a RequiresArg key and at least one Invalid key;
	 * BGColor has two, InvalidHex and InvalidColor, so each kind of bad color can get its own
	 * text.
	 */
	public static final String idDashDefaultSizeRequiresArg = "DashDefaultSizeRequiresArg";
	public static final String idDashDefaultSizeInvalidArg = "DashDefaultSizeInvalidArg";
	public static final String idDashBitDepthRequiresArg = "DashBitDepthRequiresArg";
	public static final String idDashBitDepthInvalidArg = "DashBitDepthInvalidArg";
	public static final String idDashBGColorRequiresArg = "DashBGColorRequiresArg";
	public static final String idDashBGColorInvalidHex = "DashBGColorInvalidHex";
	public static final String idDashBGColorInvalidColor = "DashBGColorInvalidColor";

    public static final String idMultipleInputFiles		= "MultipleInputFiles";
    public static final String idNothingToDo 			= "NothingToDo";
    public static final String idInvalidFlag 			= "InvalidFlag";
    public static final String idInvalidArgs 			= "InvalidArgs";
    public static final String idInputFileError			= "InputFileError";
    public static final String idOutputFileError		= "OutputFileError";
	public static final String idOutputFileInvalid		= "OutputFileInvalid";
    public static final String idLogFileInvalid			= "LogFileInvalid";
    /**
     * Nine Obsolete keys, one per single-letter flag H, D, F, S, C, N, G, L and P; all but H also
     * have a RequiresArg key above, so one letter maps to two entries.
     */
    public static final String idDashHObsolete 			= "DashHObsolete";
    public static final String idDashDObsolete 			= "DashDObsolete";
    public static final String idDashFObsolete 			= "DashFObsolete";
    public static final String idDashSObsolete 			= "DashSObsolete";
    public static final String idDashCObsolete 			= "DashCObsolete";
    public static final String idDashNObsolete 			= "DashNObsolete";
    public static final String idDashGObsolete 			= "DashGObsolete";
    public static final String idDashLObsolete 			= "DashLObsolete";
    public static final String idDashPObsolete 			= "DashPObsolete";

	/** Servlet specific identifiers. */
    public static final String idServletInit 			= "ServletInit";
    /**
     * MaxThreads, QueueSize and Timeout each pair a setting key with an Invalid key further down;
     * LogLevel has no Invalid key in this class.
     */
    public static final String idServletDestroy			= "ServletDestroy";
    public static final String idServletLogLevel 		= "ServletLogLevel";
    public static final String idServletMaxThreads 		= "ServletMaxThreads";
    public static final String idServletQueueSize 		= "ServletQueueSize";
    public static final String idServletTimeout 		= "ServletTimeout";
    public static final String idServletInvalidMaxThreads 	= "ServletInvalidMaxThreads";
    public static final String idServletInvalidQueueSize 	= "ServletInvalidQueueSize";
    public static final String idServletInvalidTimeout 		= "ServletInvalidTimeout";
    public static final String idServletPropertyLoadError 	= "ServletPropertyLoadError";
    public static final String idServletSerializeLoadError 	= "ServletSerializeLoadError";
	/**
	 * One key per generator, GIF, Flash, JPEG, PNG and QTM, followed by a separate
	 * ServletInvalidType key.
	 */
	public static final String idServletGifGenerator  		= "ServletGifGenerator";
	public static final String idServletFlashGenerator		= "ServletFlashGenerator";
	public static final String idServletJpegGenerator		= "ServletJpegGenerator";
	public static final String idServletPngGenerator		= "ServletPngGenerator";
	public static final String idServletQTMGenerator		= "ServletQTMGenerator";
	public static final String idServletInvalidType			= "ServletInvalidType";
	public static final String idServletInvalidFinalizersProperty	= "ServletInvalidFinalizersProperty";
	public static final String idServletInvalidGarbageCollectionProperty	= "ServletInvalidGarbageCollectionProperty";

	/** Generator Errors */
	public static final String idEnvFlashCommand	 		= "FlashCommand";
	/**
	 * Values here drop the Env prefix and sometimes more: idEnvTemplateCastErr maps to
	 * TemplateCast while idEnvLoadTempError keeps its Error suffix, so a new bundle entry must use
	 * the value, not a name derived from the field.
	 */
	public static final String idEnvTemplateNotFound 		= "TemplateNotFound";
	public static final String idEnvTemplateCastErr			= "TemplateCast";
	public static final String idEnvCommandProcess			= "CommandProcess";
	public static final String idEnvInfiniteLoop			= "InfiniteLoop";
	public static final String idEnvInvalidURL				= "InvalidURL";
	public static final String idEnvInvalidCall				= "InvalidCall";
	public static final String idEnvLoadTempError			= "LoadTempError";
	public static final String idEnvTempPathErr				= "TempPathErr";
	public static final String idEnvTempCreateErr			= "TempCreateErr";
	public static final String idEnvExtFontWarn				= "ExtFontWarn";
	public static final String idEnvExtFontErr				= "ExtFontErr";
	public static final String idEnvExtFontErrProcess		= "ExtFontErrProcess";
	public static final String idEnvInsertMarkErr			= "InsertMarkErr";
	public static final String idEnvMemWriteErr				= "MemWriteErr";
	public static final String idEnvSerialExpired			= "SerialExpired";
	public static final String idEnvSerialInvalid			= "SerialInvalid";
	public static final String idEnvEmbedStringErr			= "EmbedStringErr";
	public static final String idEnvBGColorErr				= "BGColorErr";


	/** Miscellaneous. */
	public static final String idGenInstallPathErr 		= "GenInstallPathErr";
	/**
	 * These values are longer than the field names: idTrue is GenTrueValue and idDefault is
	 * GenDefaultValue.
	 */
	public static final String idTrue 					= "GenTrueValue";
	public static final String idDefault 				= "GenDefaultValue";
	public static final String idInvalidNumPArgs 		= "InvalidNumPArgs";
	public static final String idTooManyPArgs			= "TooManyPArgs";



	/** Warnings. */
	public static final String idDefaultSymbolFile		= "DefaultSymbolFileErr";

	/** SQL Errors. */
	public static final String idSQLInvalidArgument		= "SQLInvalidArgument";
	/**
	 * One SQLMissing key for each of Drv, URL, UserID, Password and Query, besides
	 * SQLInvalidArgument and SQLProcessError.
	 */
	public static final String idSQLMissingDrv			= "SQLMissingDrv";
	public static final String idSQLMissingURL			= "SQLMissingURL";
	public static final String idSQLMissingUserID		= "SQLMissingUserID";
	public static final String idSQLMissingPassword		= "SQLMissingPassword";
	public static final String idSQLMissingQuery		= "SQLMissingQuery";
	public static final String idSQLProcessError		= "SQLProcessError";

	/**
	 * Each image format has a NoTemplate and a WriteBuf key; the values spell the format in
	 * capitals, GIF, JPEG, PNG and QTM, even where the field says Png.
	 */
	public static final String idGIFNoTemplate			= "GIFNoTemplate";
	public static final String idGIFWriteBuf			= "GIFWriteBuf";

	public static final String idJPEGNoTemplate			= "JPEGNoTemplate";
	public static final String idJPEGWriteBuf			= "JPEGWriteBuf";

	public static final String idPngNoTemplate			= "PNGNoTemplate";
	public static final String idPngWriteBuf			= "PNGWriteBuf";

	public static final String idQTMNoTemplate			= "QTMNoTemplate";
	public static final String idQTMWriteBuf			= "QTMWriteBuf";

	/**
	 * idGenStatsStartupTime maps to GenStatsStartup, without the Time its field name carries,
	 * while the current and stat time keys keep it as CurTime and StatTime.
	 */
	public static final String idGenStats				= "GenStats";
	public static final String idEndGenStats			= "EndGenStats";
	public static final String idGenStatsStartupTime	= "GenStatsStartup";
	public static final String idGenStatsCurTime		= "GenStatsCurTime";
	public static final String idGenStatsStatTime		= "GenStatsStatTime";
	public static final String idGenStatsMaxReq			= "GenStatsMaxReq";

	/**
	 * Five formats, Swf, Gif, Jpg, Png and QTM, each get the same five suffixes, Cnt, AvgSz,
	 * AvgTime, MaxSz and MaxTime, for twenty-five statistics keys.
	 */
	public static final String idGenStatsSwfCnt			= "GenStatsSwfCnt";
	public static final String idGenStatsSwfAvgSz		= "GenStatsSwfAvgSz";
	public static final String idGenStatsSwfAvgTime		= "GenStatsSwfAvgTime";
	public static final String idGenStatsSwfMaxSz		= "GenStatsSwfMaxSz";
	public static final String idGenStatsSwfMaxTime		= "GenStatsSwfMaxTime";

	public static final String idGenStatsGifCnt			= "GenStatsGifCnt";
	public static final String idGenStatsGifAvgSz		= "GenStatsGifAvgSz";
	public static final String idGenStatsGifAvgTime		= "GenStatsGifAvgTime";
	public static final String idGenStatsGifMaxSz		= "GenStatsGifMaxSz";
	public static final String idGenStatsGifMaxTime		= "GenStatsGifMaxTime";

	/**
	 * The statistics keys spell this format Jpg, while the error keys above use JPEG, so the two
	 * groups do not share a spelling.
	 */
	public static final String idGenStatsJpgCnt			= "GenStatsJpgCnt";
	public static final String idGenStatsJpgAvgSz		= "GenStatsJpgAvgSz";
	public static final String idGenStatsJpgAvgTime		= "GenStatsJpgAvgTime";
	public static final String idGenStatsJpgMaxSz		= "GenStatsJpgMaxSz";
	public static final String idGenStatsJpgMaxTime		= "GenStatsJpgMaxTime";

	/**
	 * Png here is mixed case in both field and value, unlike the PNG used by the error keys, and a
	 * lookup with the other spelling does not match.
	 */
	public static final String idGenStatsPngCnt			= "GenStatsPngCnt";
	public static final String idGenStatsPngAvgSz		= "GenStatsPngAvgSz";
	public static final String idGenStatsPngAvgTime		= "GenStatsPngAvgTime";
	public static final String idGenStatsPngMaxSz		= "GenStatsPngMaxSz";
	public static final String idGenStatsPngMaxTime		= "GenStatsPngMaxTime";

	public static final String idGenStatsQTMCnt			= "GenStatsQTMCnt";
	public static final String idGenStatsQTMAvgSz		= "GenStatsQTMAvgSz";
	public static final String idGenStatsQTMAvgTime		= "GenStatsQTMAvgTime";
	public static final String idGenStatsQTMMaxSz		= "GenStatsQTMMaxSz";
	public static final String idGenStatsQTMMaxTime		= "GenStatsQTMMaxTime";

	/**
	 * Unlike most values in this class, this one starts with a lower-case letter, the same style
	 * as the keys in GenAdminData.
	 */
	public static final String idAdminKeyError			= "adminKeyError";

} // ResId
