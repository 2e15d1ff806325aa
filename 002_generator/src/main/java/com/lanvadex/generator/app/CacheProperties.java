/*
 * Holds the generator's cache settings as public fields and converts between them and string
 * key/value pairs. The constructors fill every field with defaults or caller values, set(key,
 * value) parses text into the matching field, and toString(key) renders a field back to text. Keys
 * are the constants below with kClassPath in front, compared case-insensitively. The two methods
 * treat the prefix differently: toString adds it when it is missing, while set needs the caller to
 * supply it.
 */
package com.lanvadex.generator.app;

/**
 * Fields are public and not synchronized, so callers may read or write them directly as well as
 * through set and toString.
 */
public class CacheProperties {
	// Property list
	public static final String kClassPath = "com.lanvadex.generator.";

	/**
	 * Each key is matched only after kClassPath is put in front of it, so the text a caller passes
	 * to set looks like kClassPath followed by one of these values.
	 */
	public static final String kRequestCacheMaxSize = "requestCacheMaxSize";
	public static final String kRequestCacheForce = "requestCacheForce";
	public static final String kRequestCacheDefaultExpire = "requestCacheDefaultExpire";
	public static final String kRequestCacheRecycle = "requestCacheRecycle";
	
	/**
	 * The font keys read and write the tc* fields, so the font key names and the text-cache field
	 * names refer to the same group.
	 */
	public static final String kFontCacheMaxSize = "fontCacheMaxSize";
	public static final String kFontCacheForce = "fontCacheForce";
	public static final String kFontCacheDefaultExpire = "fontCacheDefaultExpire";
	public static final String kFontCacheRecycle = "fontCacheRecycle";
	public static final String kFontCacheCheckModifiedSince = "fontCacheCheckModifiedSince";
	
	public static final String kMediaCacheMaxSize = "mediaCacheMaxSize";
	public static final String kMediaCacheForce = "mediaCacheForce";
	public static final String kMediaCacheDefaultExpire = "mediaCacheDefaultExpire";
	public static final String kMediaCacheRecycle = "mediaCacheRecycle";
	public static final String kMediaCacheCheckModifiedSince = "mediaCacheCheckModifiedSince";
	
	public static final String kFileCacheMaxSize = "fileCacheMaxSize";
	public static final String kFileCacheForce = "fileCacheForce";
	public static final String kFileCacheDefaultExpire = "fileCacheDefaultExpire";
	public static final String kFileCacheRecycle = "fileCacheRecycle";
	public static final String kFileCacheCheckModifiedSince = "fileCacheCheckModifiedSince";
	public static final String kFileCacheLoadIndex = "fileCacheLoadIndex";
	
	/**
	 * These general keys feed the int and long fields further down; disk, net and log-level values
	 * are parsed as int, and the log cycle as long.
	 */
	public static final String kCacheDiskBufferSize = "cacheDiskBufferSize";
	public static final String kCacheNetBufferSize = "cacheNetBufferSize";
	public static final String kCacheLoggingLevel = "cacheLoggingLevel";
	public static final String kCacheLogCycle = "cacheLogCycle";
	/**
	 * The matched key text is cacheLogMaxFiles, not the constant's name, so configuration must use
	 * that exact string.
	 */
	public static final String kCacheLogsMax = "cacheLogMaxFiles";

	/**
	 * The two internal size keys write imcMaxSize and itcMaxSize; an unparsable value falls back
	 * to 1024, the same as the constructors.
	 */
	public static final String kUseInternalCaches = "useInternalCaches";
	public static final String kInternalFontCacheMaxSize = "internalFontCacheMaxSize";
	public static final String kInternalMediaCacheMaxSize = "internalMediaCacheMaxSize";
	
	/**
	 * set accepts these two keys and returns true but keeps no value, and toString has no branch
	 * for them, so it returns null for them.
	 */
	public static final String kLogonUserName = "adminUserName";
	public static final String kLogonPassword = "adminPassword";

	// Request cache settings/properties
	public long rcMaxSize;
	public boolean rcForce;
	/**
	 * The unit of the expire values is not set here; this class only stores what was parsed, with
	 * 0 as both the default and the fallback for bad input.
	 */
	public long rcDefaultExpire;
	/**
	 * Recycle starts true, and set turns it off only for the text "false".
	 */
	public boolean rcRecycle;
	// Text/Font cache settings/properties
	public long tcMaxSize;
	public boolean tcForce;
	public long tcDefaultExpire;
	public boolean tcRecycle;
	public boolean tcCheckModifiedSince;
	// Media cache settings/properties
	public long mcMaxSize;
	public boolean mcForce;
	public long mcDefaultExpire;
	public boolean mcRecycle;
	public boolean mcCheckModifiedSince;
	// File cache settings/properties
	public long fcMaxSize;
	public boolean fcForce;
	public long fcDefaultExpire;
	public boolean fcRecycle;
	public boolean fcCheckModifiedSince;
	public boolean fcLoad;
	// General cache settings/properties
	public int diskBufferSize;
	public int netBufferSize;	
	public int logLevel;
	/**
	 * logCycle is a long and is parsed with Long.parseLong, unlike the int log fields beside it.
	 */
	public long logCycle;
	public int logsMax;
	
	// Use internal/memory caches
	public boolean useInternalCaches;
	/**
	 * Both internal sizes start at 1024 in each constructor, and set uses 1024 again when a value
	 * will not parse.
	 */
	public long imcMaxSize;
	public long itcMaxSize;

	/**
	 * Defaults: all max sizes, expiries, buffer sizes, log level and log cycle are 0; force flags
	 * and the file-index load flag are false; recycle and check-modified-since flags are true;
	 * logsMax is 10; internal caches are on.
	 */
	public CacheProperties() {
		// Request cache default settings/properties
		rcMaxSize = 0L;
		rcForce = false;
		rcDefaultExpire = 0L;
		rcRecycle = true;
		// Text/Font cache default settings/properties
		tcMaxSize = 0L;
		tcForce = false;
		tcDefaultExpire = 0L;
		tcRecycle = true;
		tcCheckModifiedSince = true;
		// Media cache default settings/properties
		mcMaxSize = 0L;
		mcForce = false;
		mcDefaultExpire = 0L;
		mcRecycle = true;
		mcCheckModifiedSince = true;
		// File cache default settings/properties
		fcMaxSize = 0l;
		fcForce = false;
		fcDefaultExpire = 0L;
		fcRecycle = true;
		fcCheckModifiedSince = true;
		fcLoad = false;
		// Cache default settings/properties
		diskBufferSize = 0;
		netBufferSize = 0;
		logLevel = 0;
		logCycle = 0L;
		// 10 here matches the fallback set uses when cacheLogMaxFiles cannot be parsed, so a bad
		// value behaves like no value.
		logsMax = 10;

		// Internal cache settings
		useInternalCaches = true;
		imcMaxSize = 1024L;
		itcMaxSize = 1024L;
	}
	
	/**
	 * Arguments are positional in the order request, font, media, file, then general settings;
	 * useInternalCaches and the two internal sizes take no argument and always get their defaults.
	 */
	public CacheProperties(long rMax, boolean rForce, long rDefExp, boolean rRecy, long tMax, boolean tForce,
		long tDefExp, boolean tRecy, boolean tChkModSince, long mMax, boolean mForce, long mDefExp, boolean mRecy,
		boolean mChkModSince, long fMax, boolean fForce, long fDefExp, boolean fRecy, boolean fChkModSince, boolean fLoad,
		int dSize, int nSize, int lLvl, long lCycl, int lMax) {
		// Request cache settings/properties
		rcMaxSize = rMax;
		rcForce = rForce;
		rcDefaultExpire = rDefExp;
		rcRecycle = rRecy;
		// Text/Font cache settings/properties
		tcMaxSize = tMax;
		tcForce = tForce;
		tcDefaultExpire = tDefExp;
		tcRecycle = tRecy;
		tcCheckModifiedSince = tChkModSince;
		// Media cache settings/properties
		mcMaxSize = mMax;
		mcForce = mForce;
		mcDefaultExpire = mDefExp;
		mcRecycle = mRecy;
		mcCheckModifiedSince = mChkModSince;
		// File cache settings/properties
		fcMaxSize = fMax;
		fcForce = fForce;
		fcDefaultExpire = fDefExp;
		fcRecycle = fRecy;
		fcCheckModifiedSince = fChkModSince;
		fcLoad = fLoad;
		// Cache settings/properties
		diskBufferSize = dSize;
		netBufferSize = nSize;	
		logLevel = lLvl;
		logCycle = lCycl;
		logsMax = lMax;

		// Internal cache setting
		useInternalCaches = true;	// defaults to true
		imcMaxSize = 1024L;
		itcMaxSize = 1024L;
	}
	
	/**
	 * Returns the text form of the field named by propertyString, or null for a null key, an
	 * unknown key, or either logon key. Example: "fontCacheMaxSize" becomes kClassPath +
	 * "fontCacheMaxSize", matches the font max-size branch, and with defaults returns "0".
	 */
	public String toString(String propertyString)
	{
		String returnString = null;
		// A null key returns at once, so the prefix logic below never sees null.
		if (propertyString == null)
			return null;

		// startsWith is case-sensitive while the comparisons below are not. A key already prefixed
		// but written in upper case, such as "COM.LANVADEX.GENERATOR.FONTCACHEMAXSIZE", gets
		// kClassPath added again, matches no branch, and returns null.
		if (!propertyString.startsWith(kClassPath))
			propertyString = kClassPath + propertyString;
		
		try
		{
			// Only the first matching branch runs; booleans come out as the lowercase words "true"
			// or "false", and numbers in plain decimal.
			if (propertyString.equalsIgnoreCase(kClassPath + kRequestCacheMaxSize))
				returnString = Long.toString(rcMaxSize);
			else if (propertyString.equalsIgnoreCase(kClassPath + kRequestCacheForce))
				returnString = (rcForce? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kRequestCacheRecycle))
				returnString = (rcRecycle? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kRequestCacheDefaultExpire))
				returnString = Long.toString(rcDefaultExpire);
			else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheMaxSize))
				returnString = Long.toString(tcMaxSize);
			else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheForce))
				returnString = (tcForce? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheDefaultExpire))
				returnString = Long.toString(tcDefaultExpire);
			else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheRecycle))
				returnString = (tcRecycle? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheCheckModifiedSince))
				returnString = (tcCheckModifiedSince? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheMaxSize))
				returnString = Long.toString(mcMaxSize);
			else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheForce))
				returnString = (mcForce? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheDefaultExpire))
				returnString = Long.toString(mcDefaultExpire);
			else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheRecycle))
				returnString = (mcRecycle? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheCheckModifiedSince))
				returnString = (mcCheckModifiedSince? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheMaxSize))
				returnString = Long.toString(fcMaxSize);
			else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheForce))
				returnString = (fcForce? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheDefaultExpire))
				returnString = Long.toString(fcDefaultExpire);
			else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheRecycle))
				returnString = (fcRecycle? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheCheckModifiedSince))
				returnString = (fcCheckModifiedSince? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheLoadIndex))
				returnString = (fcLoad? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kCacheDiskBufferSize))
				returnString = Integer.toString(diskBufferSize);
			else if (propertyString.equalsIgnoreCase(kClassPath + kCacheNetBufferSize))
				returnString = Integer.toString(netBufferSize);
			else if (propertyString.equalsIgnoreCase(kClassPath + kCacheLoggingLevel))
				returnString = Integer.toString(logLevel);
			else if (propertyString.equalsIgnoreCase(kClassPath + kCacheLogCycle))
				returnString = Long.toString(logCycle);
			else if (propertyString.equalsIgnoreCase(kClassPath + kCacheLogsMax))
				returnString = Integer.toString(logsMax);
			else if (propertyString.equalsIgnoreCase(kClassPath + kUseInternalCaches))
				returnString = (useInternalCaches? "true" : "false");
			else if (propertyString.equalsIgnoreCase(kClassPath + kInternalMediaCacheMaxSize))
				returnString = Long.toString(imcMaxSize);
			else if (propertyString.equalsIgnoreCase(kClassPath + kInternalFontCacheMaxSize))
				returnString = Long.toString(itcMaxSize);
		}
		catch (Exception ex)
		{
			// Any exception gives the same null result as an unknown key, so a null return cannot
			// tell a missing key from a failure.
			returnString = null;
		}
		return returnString;
	}
	
	/**
	 * Stores value in the field whose full key, including kClassPath, equals propertyString
	 * ignoring case; no prefix is added here. A null propertyString throws NullPointerException,
	 * and so does a null value on any boolean key. A null value on a numeric key makes the parse
	 * throw NumberFormatException, which stores that key's fallback.
	 */
	public boolean set(String propertyString, String value)
	{
		if (propertyString.equalsIgnoreCase(kClassPath + kRequestCacheMaxSize))
		{
			try {
				// Bad numbers store 0 rather than keeping the old value. Example: "abc" or " 5"
				// (parseLong does not trim spaces) both leave rcMaxSize at 0.
				rcMaxSize = Long.parseLong(value);
			} catch (NumberFormatException e) {
				rcMaxSize = 0L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kRequestCacheForce))
		{
			// Force flags become true only for "true" in any case; every other text, such as "yes"
			// or "1", stores false.
			if (value.equalsIgnoreCase("true"))
				rcForce = true;
			else
				rcForce = false;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kRequestCacheDefaultExpire))
		{
			try {
				rcDefaultExpire = Long.parseLong(value);
			} catch (NumberFormatException e) {
				rcDefaultExpire = 0L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kRequestCacheRecycle))
		{
			// Recycle uses the opposite test: only "false" disables it, so "no" or "0" leave it
			// true, matching the constructor default.
			if (value.equalsIgnoreCase("false"))
				rcRecycle = false;
			else
				rcRecycle = true;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheMaxSize))
		{
			try {
				tcMaxSize = Long.parseLong(value);
			} catch (NumberFormatException e) {
				tcMaxSize = 0L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheForce))
		{
			if (value.equalsIgnoreCase("true"))
				tcForce = true;
			else
				tcForce = false;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheDefaultExpire))
		{
			try {
				tcDefaultExpire = Long.parseLong(value);
			} catch (NumberFormatException e) {
				tcDefaultExpire = 0L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheRecycle))
		{
			if (value.equalsIgnoreCase("false"))
				tcRecycle = false;
			else
				tcRecycle = true;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFontCacheCheckModifiedSince))
		{
			// Check-modified-since defaults to true but is set by comparing with "true", so any
			// other text, such as "yes", turns it off.
			if (value.equalsIgnoreCase("true"))
				tcCheckModifiedSince = true;
			else
				tcCheckModifiedSince = false;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheMaxSize))
		{
			try {
				mcMaxSize = Long.parseLong(value);
			} catch (NumberFormatException e) {
				mcMaxSize = 0L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheForce))
		{
			if (value.equalsIgnoreCase("true"))
				mcForce = true;
			else
				mcForce = false;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheDefaultExpire))
		{
			try {
				mcDefaultExpire = Long.parseLong(value);
			} catch (NumberFormatException e) {
				mcDefaultExpire = 0L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheRecycle))
		{
			if (value.equalsIgnoreCase("false"))
				mcRecycle = false;
			else
				mcRecycle = true;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kMediaCacheCheckModifiedSince))
		{
			if (value.equalsIgnoreCase("true"))
				mcCheckModifiedSince = true;
			else
				mcCheckModifiedSince = false;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheMaxSize))
		{
			try {
				fcMaxSize = Long.parseLong(value);
			} catch (NumberFormatException e) {
				fcMaxSize = 0L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheForce))
		{
			if (value.equalsIgnoreCase("true"))
				fcForce = true;
			else
				fcForce = false;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheDefaultExpire))
		{
			try {
				fcDefaultExpire = Long.parseLong(value);
			} catch (NumberFormatException e) {
				fcDefaultExpire = 0L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheRecycle))
		{
			if (value.equalsIgnoreCase("false"))
				fcRecycle = false;
			else
				fcRecycle = true;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheCheckModifiedSince))
		{
			if (value.equalsIgnoreCase("true"))
				fcCheckModifiedSince = true;
			else
				fcCheckModifiedSince = false;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kFileCacheLoadIndex))
		{
			if (value.equalsIgnoreCase("true"))
				fcLoad = true;
			else
				fcLoad = false;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kCacheDiskBufferSize))
		{
			try {
				// Values outside int range fail like text does. Example: "3000000000" throws
				// NumberFormatException, so diskBufferSize becomes 0.
				diskBufferSize = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				diskBufferSize = 0;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kCacheNetBufferSize))
		{
			try {
				netBufferSize = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				netBufferSize = 0;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kCacheLoggingLevel))
		{
			try {
				logLevel = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				logLevel = 0;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kCacheLogCycle))
		{
			try {
				logCycle = Long.parseLong(value);
			} catch (NumberFormatException e) {
				logCycle = 0L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kCacheLogsMax))
		{
			try {
				logsMax = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// The fallback here is 10, not 0, so an unreadable log-file count restores the
				// constructor default.
				logsMax = 10;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kUseInternalCaches))
		{
			if (value.equalsIgnoreCase("true"))
				useInternalCaches = true;
			else
				useInternalCaches = false;
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kInternalFontCacheMaxSize))
		{
			try {
				itcMaxSize = Long.parseLong(value);
			} catch (NumberFormatException e) {
				// A bad internal font size restores 1024.
				itcMaxSize = 1024L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kInternalMediaCacheMaxSize))
		{
			try {
				imcMaxSize = Long.parseLong(value);
			} catch (NumberFormatException e) {
				imcMaxSize = 1024L;
			}
		}
		else if (propertyString.equalsIgnoreCase(kClassPath + kLogonUserName))
			;// Accepted; nothing is stored here
		else if (propertyString.equalsIgnoreCase(kClassPath + kLogonPassword))
			;// Accepted; nothing is stored here
		else
			return false;
			
		// Reached for every recognized key, including the logon keys and values that failed to
		// parse, so true means only that the key was known; false comes only from the final else.
		return true;
	}
}
