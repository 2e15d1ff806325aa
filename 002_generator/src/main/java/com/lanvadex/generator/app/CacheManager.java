package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.utils.GenUtils;
import com.lanvadex.generator.utils.QueryStringParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

//
// Generator - Java Version
// HTTP Entity Body Cache Manager
//

public class CacheManager
{
	// Generator request cache control parameters
	private boolean enabled = true;
	private final String grcParam = "grc";
	private final String greParam = "gre";
	private final String gmcParam = "gmc";
	private final String gmeParam = "gme";

	// newline string (platform independent)
	private final String newline = "\r\n";

	private RequestCache requestCache = null;
	private FontCache fontCache = null;
	private MediaCache mediaCache = null;
	private FileCache fileCache = null;
	private CacheLog cacheLog = null;
	
	// internal cache usage
	private boolean useInternalCaches = false;
	
	// internal cache max sizes
	private long internalFontCacheMaxSize = 0;
	private long internalMediaCacheMaxSize = 0;

	/**
	* Creates a new cache instance using default cache properties.
	*/
	public CacheManager()
	{
		CacheProperties properties = new CacheProperties();
		initCaches(properties);
	}

	/**
	* Creates a new cache instance using specified cache properties.
	* @param properties cache properties
	*/
	public CacheManager(CacheProperties properties)
	{
		initCaches(properties);
	}	
	
	/**
	 * The log level is dropped to 0 just before building any cache whose max size is 0, so that
	 * cache's constructor logs nothing. It is then restored to the configured level before the
	 * next cache is built. Keep this pairing if caches are added or reordered.
	 */
	private void initCaches(CacheProperties properties)
	{
		cacheLog = new CacheLog(properties.logLevel, properties.logCycle,
			properties.logsMax);
		if(cacheLog != null && properties.rcMaxSize == 0)
			cacheLog.setLevel(0);

		logSeparator();
		
		// create request cache
		requestCache = new RequestCache(properties.rcMaxSize,
			properties.rcForce, properties.rcRecycle,
			properties.rcDefaultExpire, cacheLog);
		if(cacheLog != null)
		{
			cacheLog.setLevel(properties.logLevel);
			if(properties.tcMaxSize == 0)
				cacheLog.setLevel(0);
		}			

		// create font cache
		fontCache = new FontCache(properties.tcMaxSize,
			properties.tcForce, properties.tcRecycle,
			properties.tcDefaultExpire,
			properties.tcCheckModifiedSince,
			properties.diskBufferSize, properties.netBufferSize,
			cacheLog);
		if(cacheLog != null)
		{
			cacheLog.setLevel(properties.logLevel);
			if(properties.mcMaxSize == 0)
				cacheLog.setLevel(0);
		}			

		// create media cache
		mediaCache = new MediaCache(properties.mcMaxSize,
			properties.mcForce, properties.mcRecycle,
			properties.mcDefaultExpire,
			properties.mcCheckModifiedSince,
			properties.diskBufferSize, properties.netBufferSize,
			cacheLog);
		if(cacheLog != null)
		{				
			cacheLog.setLevel(properties.logLevel);
			if(properties.fcMaxSize == 0)
				cacheLog.setLevel(0);
		}			

		// create file cache
		fileCache = new FileCache(properties.fcMaxSize,
			properties.fcForce, properties.fcRecycle,
			properties.fcDefaultExpire,
			properties.fcCheckModifiedSince, properties.fcLoad,
			properties.diskBufferSize, properties.netBufferSize,
			cacheLog);
		if(cacheLog != null)
			cacheLog.setLevel(properties.logLevel);
		
		// set internal cache usage and max size
		useInternalCaches = properties.useInternalCaches;
		internalFontCacheMaxSize = properties.itcMaxSize;
		// The internal cache settings are read only here. setProperties never changes them.
		internalMediaCacheMaxSize = properties.imcMaxSize;
	}

	/**
	 * dispose nulls each cache reference, so a second call only logs and does not dispose anything
	 * twice.
	 */
	protected void finalize() throws Throwable
	{
		dispose();
	}
	
	/**
	* Clean up any resources and threads used by the cache.
	*/
	public void dispose()
	{
		logMessage(getCacheString("DisposeCache"), 2);
		
		// shut down caches
		if(requestCache != null)
		{
			requestCache.dispose();
			requestCache = null;
		}

		if(fontCache != null)
		{
			fontCache.dispose();
			fontCache = null;
		}

		if(mediaCache != null)
		{
			mediaCache.dispose();
			mediaCache = null;
		}

		if(fileCache != null)
		{
			fileCache.dispose();
			fileCache = null;
		}
	}

	/**
	* Set the cache parameters.
	* @param properties new cache properties
	*/
	public void setProperties(CacheProperties properties)
	{
		// The internal cache flags and sizes are not applied here and keep their constructor
		// values.
		if(cacheLog != null)
		{
			logSeparator();	
			logMessage(getCacheString("SettingCacheProps"),
				2);
			cacheLog.setLevel(properties.logLevel);
			cacheLog.setCycle(properties.logCycle, properties.logsMax);
		}	

		if(requestCache != null)
		{
			requestCache.setMaxSize(properties.rcMaxSize);
			requestCache.setForce(properties.rcForce);
			requestCache.setDefaultExpire(properties.rcDefaultExpire);
			requestCache.setRecycle(properties.rcRecycle);
		}

		if(fontCache != null)
		{
			fontCache.setMaxSize(properties.tcMaxSize);
			fontCache.setForce(properties.tcForce);
			fontCache.setDefaultExpire(properties.tcDefaultExpire);
			fontCache.setRecycle(properties.tcRecycle);
			fontCache.setCheckModifiedSince(
				properties.tcCheckModifiedSince);
			fontCache.setBufferSize(properties.diskBufferSize,
				properties.netBufferSize);
		}

		if(mediaCache != null)
		{
			mediaCache.setMaxSize(properties.mcMaxSize);
			mediaCache.setForce(properties.mcForce);
			mediaCache.setDefaultExpire(properties.mcDefaultExpire);
			mediaCache.setRecycle(properties.mcRecycle);
			mediaCache.setCheckModifiedSince(
				properties.mcCheckModifiedSince);
			mediaCache.setBufferSize(properties.diskBufferSize,
				properties.netBufferSize);
		}

		if(fileCache != null)
		{
			fileCache.setMaxSize(properties.fcMaxSize);
			fileCache.setForce(properties.fcForce);
			fileCache.setDefaultExpire(properties.fcDefaultExpire);
			fileCache.setRecycle(properties.fcRecycle);
			fileCache.setCheckModifiedSince(
				properties.fcCheckModifiedSince);
			// The same disk and net buffer sizes go to the font, media and file caches.
			fileCache.setBufferSize(properties.diskBufferSize,
				properties.netBufferSize);
			fileCache.setLoad(properties.fcLoad);
		}

		if(cacheLog != null)
			logSeparator();
	}

	/**
	* Get the cache properties.
	* @return 	cache properties
	*/
	public CacheProperties getProperties()
	{
		// useInternalCaches and the internal max sizes are not copied back, so they keep the
		// values a new CacheProperties holds.
		CacheProperties properties = new CacheProperties();
		
		if(cacheLog != null)
		{
			properties.logLevel = cacheLog.getLevel();
			properties.logCycle = cacheLog.getCycle();
			properties.logsMax = cacheLog.getMaxLogFiles();
		}	

		if(requestCache != null)
		{
			properties.rcMaxSize = requestCache.getMaxSize();
			properties.rcForce = requestCache.getForce();
			properties.rcDefaultExpire = requestCache.getDefaultExpire();
			properties.rcRecycle = requestCache.getRecycle();
		}

		if(fontCache != null)
		{
			properties.tcMaxSize = fontCache.getMaxSize();
			properties.tcForce = fontCache.getForce();
			properties.tcDefaultExpire = fontCache.getDefaultExpire();
			properties.tcRecycle = fontCache.getRecycle();
			properties.tcCheckModifiedSince =
				fontCache.getCheckModifiedSince();
		}

		if(mediaCache != null)
		{
			properties.mcMaxSize = mediaCache.getMaxSize();
			properties.mcForce = mediaCache.getForce();
			properties.mcDefaultExpire = mediaCache.getDefaultExpire();
			properties.mcRecycle = mediaCache.getRecycle();
			properties.mcCheckModifiedSince =
				mediaCache.getCheckModifiedSince();
		}

		if(fileCache != null)
		{
			properties.fcMaxSize = fileCache.getMaxSize();
			properties.fcForce = fileCache.getForce();
			properties.fcDefaultExpire = fileCache.getDefaultExpire();
			properties.fcRecycle = fileCache.getRecycle();
			properties.fcCheckModifiedSince =
				fileCache.getCheckModifiedSince();
			properties.fcLoad = fileCache.getLoad();
			
			// Buffer sizes are read from the file cache alone, because setProperties gives every
			// cache the same values.
			properties.diskBufferSize = fileCache.getDiskBufferSize();
			properties.netBufferSize = fileCache.getNetBufferSize();
		}
		
		return properties;
	}

	/** 
	* Get the Generator request cache object.
	* @return 	request cache
	*/
	public RequestCache getRequestCache()
	{
		return requestCache;
	}

	/** 
	* Get the font cache object.
	* @return 	font cache
	*/
	public FontCache getFontCache()
	{
		return fontCache;
	}

	/** 
	* Get the media cache object.
	* @return 	media cache
	*/
	public MediaCache getMediaCache()
	{
		return mediaCache;
	}

	/** 
	* Get the file cache object.
	* @return 	file cache
	*/
	public FileCache getFileCache()
	{
		return fileCache;
	}
	
	/**
	 * Get the cache log object.
	 */
	public CacheLog getCacheLog()
	{
		return cacheLog;
	}
	
	/**
	 * Does Generator use internal caching?
	 */
	public boolean useInternalCache()
	{
		return useInternalCaches;
	}

	/**
	* Get internal font cache's max size.
	*/
	public long getInternalFontCacheMaxSize()
	{
		return internalFontCacheMaxSize;
	}

	/**
	* Get internal media cache's max size.
	*/
	public long getInternalMediaCacheMaxSize()
	{
		return internalMediaCacheMaxSize;
	}

	/**
	* Purge any expired items in the caches.
	*/
	public void purgeCaches()
	{
		if(requestCache != null)
			requestCache.purge();
			
		if(fontCache != null)
			fontCache.purge();

		if(mediaCache != null)
			mediaCache.purge();

		if(fileCache != null)
			fileCache.purge();
	}

	/**
	* Log the current hit counts for each cache.
	*/
	public void logHitCounts()
	{
		logSeparator(true);

		// output request cache hit count
		if(requestCache != null)
			requestCache.logHitCounts();

		// output font cache hit count
		if(fontCache != null)
			fontCache.logHitCounts();

		// output media cache hit count
		if(mediaCache != null)
			mediaCache.logHitCounts();

		// output file cache hit count
		if(fileCache != null)
			fileCache.logHitCounts();

		logSeparator(true);

	}

	/**
	* Make the Generator request url by combining a base url and
	* the request query string. The query is appended
	* to the base url if it exists.
	* @param baseURL 	base request URL (without query)
	* @param query 		request query string
	* @return 	Generator request string (url with query string)
	*/
	public String makeRequestString(String baseURL, String query)
	{
		if(baseURL == null)
			return null;

		return baseURL + ((query!=null)?("?"+query):(""));
	}

	/**
	 * Add a request and its cached response.
	 *
	 * @param urlString cache key url string
	 * @param response	cached response
	 *
	 * @return  true - new request added
	 *			false - new request not added (duplicate?)
	 */
	public boolean addRequest(String urlString, Buffer response)
	{
		if(requestCache == null)
			return false;

		// A grc value other than "true" or "false" leaves force false. Without gre, expires stays
		// 0.
		boolean force = false;
		long expires = 0;
	
		// parse generator parameters
		QueryStringParser qsp = new QueryStringParser();
		Hashtable table;
		table = qsp.parse(urlString);
		if(table != null && table.size() > 0)
		{
			String value = null;
			value = (String)table.get(grcParam);
			if(value != null)
			{
				if(value.equalsIgnoreCase("true"))
					force = true;
				else if(value.equalsIgnoreCase("false"))
					force = false;
			}

			value = (String)table.get(greParam);
			if(value != null)
			{
				// A non-numeric gre value throws NumberFormatException out of this method.
				expires = Long.parseLong(value);
			}
			
			// The key is stripped only when the query parsed to a non-empty table. This matches
			// getRequestBuffer, which strips before lookup.
			urlString = stripGeneratorParams(urlString);
		}

		// add request to cache
		return requestCache.addRequest(urlString, response, force,
			expires);
	}

	/**
	 * Strip off the Generator cache parameters from the URL
	 * query string. The result url can be used as the cache key.
	 *
	 * @param stringToStrip	query string or complete request url
	 *
	 * @return query string with generator params removed
	 */
	public String stripGeneratorParams(String stringToStrip)
	{
		// Only grc and gre are removed, while gmc and gme stay in the key. For example
		// "a?x=1&grc=true&gre=60" gives "a?x=1", and "a?grc=true" gives "a" because the trailing
		// "?" is dropped. A string without "?" is returned unchanged.
		if(stringToStrip == null)
			return null;

		String strippedString = stringToStrip;

		int index = stringToStrip.indexOf('?');
	
		if(index > -1) {
			
			// get query portion
			strippedString = stringToStrip.substring(0, index+1);
	
			String query = stringToStrip.substring(index+1,
				stringToStrip.length());

			// construct the new query string
			// exclude any generator parameters
			String newQuery = "";
			StringTokenizer stp = new StringTokenizer(query, "&");
			boolean first = true;
			while(stp.hasMoreTokens())
			{
				String token = stp.nextToken();
				
				// A parameter is matched either bare or as "name=", so "grcx=1" is kept.
				if(index > 0 &&	(!token.equals(grcParam)) && (!token.startsWith(grcParam + "=")) && (!token.equals(greParam)) && (!token.startsWith(greParam + "="))) {
					if(!first)
						newQuery += "&";
					newQuery += token;
					first = false;
				}
			}
		
			strippedString += newQuery;
			
			if(strippedString.endsWith("?"))
				strippedString = 
					strippedString.substring(0,
					strippedString.length()-1);

		}
		
		return strippedString;
	}

	
	/**
	 * Get the cached buffer if the request url matches a cached
	 * request.
	 *
	 * @param requestString		query string or complete request url
	 *
	 * @return cached request response buffer or null
	 */
	public Buffer getRequestBuffer(String requestString)
	{
		if(requestCache == null || requestString == null)
			return null;
	
		// strip off parameters
		// only remove generator parameters when reading from the cache	
		String strippedString = stripGeneratorParams(requestString);

		return requestCache.getMatchingRequestBuffer(strippedString);
	}
	
	/**
	 * Load external fonts required by a script.
	 * 
	 * @param environment script environment
	 * @param movie	Generator Script object
	 * 
	 * @exception GeneratorApiException Thrown if font resource load fails. 
 	 */
	public void loadExternalFonts(FlashEnvironment environment, Script movie)
		throws GeneratorApiException
	{
		// Only GeneratorApiException is logged and rethrown. A font whose data cannot be found or
		// read is skipped, with its error logged in loadExternalFontData.
		try {
			// get external font files required by this movie
			int count = movie.getExternalFontCount();
	
			// get the external font file data
			if(count > 0)
				logWarning(environment, getResourceString("ExtFontWarn"));
			for(int i=0; i<count; i++)
			{
				// get external font file data
				String fontFileName = movie.getExternalFontFile(i);
				Object fontData =
					loadExternalFontData(environment, fontFileName);

				// hydrate Generator font file data
				if(fontData != null)
				{
					// The data is assumed to be a byte array. Each buffer is released right after
					// the movie loads it.
					Buffer buffer = new Buffer();
					byte[] bytes = (byte[])fontData;
					buffer.write(bytes);
					movie.loadExternalFontBuffer(i, buffer);
					buffer.release();
				}
			}
		}	catch (GeneratorApiException ex)	{
			logError(environment, getResourceString("ExtFontErrProcess"));
			throw ex;
		}
	}

	/**
	 * Get external font data. This goes through the environment's font
	 * cache if it has one, otherwise through this manager's font cache.
	 * The fontFileName is the path of the file being requested.
	 */
	private Object loadExternalFontData(FlashEnvironment environment,
		String fontFileName)
	{
		// is there anything to do here?
		if(fontFileName == null || fontCache == null)
			return null;
			
		// get external font directory location
		Object result = null;
		String fileLocation =
			resolveExternalFontPath(environment, fontFileName);

		// was the external font file found?
		if(fileLocation == null)
			return null;
		
		URL u = null;
					
		// convert the location to a URL
		u = toURL(environment, fileLocation);
		if(u == null)
			return null;
		
		try {
				
			// fetch URL data if it is not cached yet
			if(environment.getFontCache() != null) {
				result = environment.getFontCache().getURLData(u);
				if(result == null)
					result =
						environment.getFontCache().fetchURLData(u, true, 0);
			} else {
				result = fontCache.getURLData(u);
				if(result == null)
					result =
						fontCache.fetchURLData(u, true, 0);
			}
			
			if(result == null)
				logError(environment, getResourceString("ExtFontErr") + u.toString());

		} catch(IOException ex)	{
			logError(environment, getResourceString("ExtFontErr") + u.toString() + ": " + ex);
			return null;
		}
		
		return result;
	}
	
	/**
	 * Lookup order: first the name as given, resolved against the movie directory when it is
	 * relative. Next the external font location joined with the name. Then that joined path under
	 * the movie directory. Last, a joined path starting with a backslash is turned into an http
	 * URL. Returns null when none of these applies.
	 */
	private String resolveExternalFontPath(FlashEnvironment environment,
		String fontFileName)
	{
		String fileLocation = null;
		
		// resolve the external font file location
		// is it a fully qualified path?
		File mfile = new File(fontFileName);
		if(!mfile.isAbsolute())
		{
			// not fully qualified so start at the movie
			File movieDirectory = null;
			if(environment != null)
				movieDirectory =
					environment.getDirectory();
			if(movieDirectory != null)
				mfile = new File(movieDirectory,
					mfile.getPath());
			else
			{
				logError(environment, getResourceString("ExtFontErr") + mfile.getPath());				
			}
		}

		// does the filename exist with the movie directory?
		if(mfile.exists() && mfile.isFile())
			fileLocation = mfile.getPath();
		else
		{
			// get the external font location property
			String extDirLocation = null;
			if(environment != null)
				extDirLocation = 
					environment.getExternalFontLocation();
			if(extDirLocation != null)
			{
				// strip off quotes if they exist
				extDirLocation = stripQuotes(extDirLocation);
				
				// combine the font location and the file name
				String sepstr = System.getProperty(
					"file.separator");
				String fontPathAndName = extDirLocation + sepstr + fontFileName;
					
				// is it a local file?	
				mfile = new File(fontPathAndName);
				if(mfile != null && mfile.exists() && mfile.isFile())
					fileLocation = mfile.getPath();
				else
				{
					// does this exist in the movie directory
					if(environment != null)
					{
						File movieDirectory =
							environment
							.getDirectory();
						// A null movie directory makes File use the joined path on its own.
						File cFile = new File(movieDirectory, fontPathAndName);
						if(cFile != null &&
							cFile.exists() &&
							cFile.isFile())
						{
							mfile = cFile;
							fileLocation = mfile.getPath();
						}
						else
						{
							// treat a path starting with a backslash as an "http:" URL
							if(fontPathAndName.startsWith("\\"))
							{
								fileLocation = "http:"+fontPathAndName;
								fileLocation = fileLocation.replace('\\', '/');
							}
							else
								logError(environment, getResourceString("ExtFontErr") + cFile.getPath());
						}
					}
				}
			}
			else
				logError(environment, getResourceString("ExtFontErr") + mfile.getPath());				
		}
		
		return fileLocation;
	}

	
	/**
	 * Removes at most one leading and one trailing double quote, each independently.
	 */
	private String stripQuotes(String filename)
	{
		String rfile = filename;
			
		if(rfile.startsWith("\""))
			rfile = rfile.substring(1);
		if(rfile.endsWith("\""))
			rfile = rfile.substring(0, rfile.length()-1);
		
		return rfile;
	}	


	/**
	 * Read data from a URL.
	 *
	 * @param environment flash environment
	 * @param urlString url to read
	 * @param checkModifiedSince do an If-Modified-Since: call
	 */
	public Object getMediaData(FlashEnvironment environment, String urlString,
		boolean checkModifiedSince)
	{
		URL url = null;
		Object data = null;

		url = toURL(environment, urlString);

		if(url == null) {
			return null;
		}

		long expires = 0;
	
		// parse generator parameters
		QueryStringParser qsp = new QueryStringParser();
		Hashtable table;
		table = qsp.parse(urlString);
		// gmc overrides the caller's checkModifiedSince only when it is exactly "true" or "false",
		// ignoring case. A non-numeric gme throws NumberFormatException. The URL itself is not
		// stripped of these parameters.
		if(table != null && table.size() > 0)
		{
			String value = null;
			value = (String)table.get(gmcParam);
			if(value != null)
			{
				if(value.equalsIgnoreCase("true"))
					checkModifiedSince = true;
				else if(value.equalsIgnoreCase("false"))
					checkModifiedSince = false;
			}

			value = (String)table.get(gmeParam);
			if(value != null)
			{
				expires = Long.parseLong(value);
			}
		}


		data = getMediaDataFromCache(environment,
			url, checkModifiedSince, expires);
		
		return data;
	}

	private Object getMediaDataFromCache(FlashEnvironment environment, URL url,
		boolean checkModifiedSince, long expires)
	{
		// Both the media and the file cache must exist, even when the environment supplies its own
		// media cache.
		if(url == null || mediaCache == null || fileCache == null)
			return null;
			
		Object data = null;
		
		try {
		
			// The environment's media cache, when present, is used alone, and the parsed
			// checkModifiedSince and expires values are ignored.
			if(environment.getMediaCache() != null) {
				data = environment.getMediaCache().getURLData(url);
				if(data == null)
					data =
						environment.getMediaCache().fetchURLData(url, true, 0);
			} else {
				// Order: the media cache is checked first, then the file cache. Next comes a fetch
				// through the file cache, and finally a fetch through the media cache. Data found
				// through the file cache is also stored in the media cache, sized as a byte array.
				data = mediaCache.getURLData(url);
				if(data == null)
				{
					data = fileCache.getURLData(url);

					if(data == null) {
						data = fileCache.fetchURLData(url,
							checkModifiedSince, expires);
		
						if(data == null) {
							data = mediaCache.fetchURLData(url,
								checkModifiedSince, expires);										
						}
						else
						{
							mediaCache.setCacheURL(url, data,
								((byte[])data).length, expires);
						}
					}
					else
						mediaCache.setCacheURL(url, data,
							((byte[])data).length, expires);
				}
			}
		} catch(IOException ex)	{
			logError(environment, getCacheString("ErrorReadingMediaData") + url.toString() + ": " + ex);
			return null;
		}
		
		if(data == null)
			logMessage(getCacheString("UnableToGetURLData") + url.toString(), 2);
		
		return data;
	}


	private URL toURL(FlashEnvironment environment, String urlString)
	{
		// convert a url string into a URL object
		URL url = null;
		
		try {
			url = new URL(urlString);
		} catch(MalformedURLException mex) {
			
			// not a URL - check for local file
			File localFile = toExistingFile(environment, urlString);

			if(localFile == null) {
				return null;
			} else {			
				
				try {
					// convert a file to a URL
					String path = localFile.getAbsolutePath();
					
					// Windows UNC path
					if(path.startsWith("\\")) {
		
						if(GenUtils.isJava2())
							url = localFile.toURL();
						else
							url = GenUtils.toURL(localFile);
					} else {
						
						String oport = "file://";
					
						String sepstr = System.getProperty("file.separator");
						if(sepstr.length() == 1) {
							char separator = sepstr.charAt(0);
							if(separator != '/') {
								path = path.replace(separator, '/');
							}
							if(path.charAt(0) != '/') {
								path = '/' + path;
							}
						}
						oport += path;
						
						url = new URL(oport);
					}
				} catch(MalformedURLException mex2) {
					url = null;
				}
			}
		}

		return url;
	}

	/**
	 * Returns null unless the path, after resolving a relative one against the movie directory,
	 * names an existing regular file.
	 */
	private File toExistingFile(FlashEnvironment environment, String path)
	{
		if(path == null)
			return null;

		File file = null;
		Mac mac = Mac.getMac();
		
		if(mac != null)
		{
			String prettyPath = mac.makeJavaPretty(path);
			file = new File(prettyPath);
			// On Mac, a converted path that does not exist is retried without its first character.
			if(!(file.exists() && file.isFile()))
			{
				prettyPath = prettyPath.substring(1);
				file = new File(prettyPath);
			}
		}
		else
			file = new File(path);
		
		if(file != null)
		{
			if(!file.isAbsolute())
			{
				// not fully qualified so start at the movie
				File movieDirectory = null;
				if(environment != null)
					movieDirectory =
						environment.getDirectory();
				if(movieDirectory != null)
					file = new File(movieDirectory,
						file.getPath());
			}

			// does the filename exist with the movie directory?
			if(!(file.exists() && file.isFile()))
			{
				file = null;
			}
		}

		return file;
	}
	
	private void logWarning(FlashEnvironment environment, String warning)
	{
		if (environment != null)
			environment.logWarning(warning);
		else
			System.out.println(warning);
	}

	private void logError(FlashEnvironment environment, String error)
	{
		if (environment != null)
			environment.logError(error);
		else
			System.out.println(error);
	}

	/**
	 * Log an empty line.
	 */
	private void logSeparator()
	{
		logSeparator(false);
	}

	/**
	 * Log an empty line.
	 *
	 * @param force force output of message
	 */
	private void logSeparator(boolean force)
	{
		// A forced separator turns forcing on for one line and then sets it to false, not back to
		// any earlier setting.
		if(cacheLog != null)
		{
			if(force)
				cacheLog.setForce(true);
			cacheLog.logMessage("", false);
			if(force)
				cacheLog.setForce(false);
		}
	}

	/**
	 * Log message.
	 *
	 * @param message message to log
	 * @param level logging level
	 */
	private void logMessage(String message, int level)
	{
		// A message is written only when its level is at or below the current log level. Level 0
		// set during initCaches therefore hides level 2 messages.
		if(cacheLog != null && level <= cacheLog.getLevel())
			cacheLog.logMessage(message);
	}

	private String getCacheString(String key) {
		return getBundleString("com.lanvadex.generator.app.CacheData", key);
	}

	private String getResourceString(String key) {
		return getBundleString("com.lanvadex.generator.resources.ResourceData", key);
	}

	/**
   	 * Get a string from a resource bundle.
     */ 
	private String getBundleString(String bundleName, String key) {
		// A missing key throws MissingResourceException, and a missing bundle does the same.
		ResourceBundle b = ResourceBundle.getBundle(bundleName, Locale.getDefault());
		return b.getString(key);
	}

}
