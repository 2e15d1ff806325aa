package com.lanvadex.generator.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Caches media item data read from file or URL requests.
 * @see com.lanvadex.generator.app.URLCache
 * @see com.lanvadex.generator.app.GenCache
 */
public class MediaCache extends URLCache
{
	/**
	 * MediaCache Constructor with cache behavior parameters
	 * @param maxSize will purge cached items to reduce cache size below this if >0
	 * @param force will always cache everything
	 * @param keepOnDisk will place generated data on disk for future use
	 * @param maxAge amount of time before item no longer valid (milliseconds)
	 * @param readOnly if true will declare all items in cache to always be valid
	 * @param connectTimeout amount of time should spend trying to connect (milliseconds)
	 * @param readTimeout amount of time should spend trying to read from connection (milliseconds)
	 * @param logFileStream handle to log file output stream
	 */
	public MediaCache( long maxSize, boolean force, boolean keepOnDisk, long maxAge, boolean readOnly,
						int connectTimeout, int readTimeout, CacheLog logFileStream)
	{
		// All cache policy, including force and the timeouts, is held by URLCache; this class only
		// changes how read data is stored and logged.
		super( maxSize, force, keepOnDisk, maxAge, readOnly, connectTimeout, readTimeout, logFileStream);
	}
	
	/**
	 * Reads file or URL data from the stream via readInputStream and, if caching
	 * is enabled and forced or requested, stores it in the cache with setCacheURL.
	 *
	 * @param inURL The URL to associate with the data object.
	 * @param dataStream to get data from to write into cache
	 * @param dataSize size of data in bytes to be read
	 * @param bufSize size number of bytes to put into input stream buffer
	 * @param doCache will always cache data if true
	 * @param ttlMaxAge amount of time before this item no longer valid(milliseconds)
	 * @return data read from the stream, or null if nothing was read.
	 * @exception IOException if any I/O problems
	 */	
	protected byte[] readURLInputStream( URL inURL, InputStream dataStream, 
											long dataSize, int bufSize,
											boolean doCache,
											long ttlMaxAge) throws IOException
	{
		// read data from stream into memory
		byte dataBytes[] = readInputStream( dataStream, dataSize, bufSize);
		// A null read is passed on without touching the cache.
		if (dataBytes == null)
			return null;
		
		// If caching enabled and set to always cache or item says cache set cache
		if (isCacheEnabled() && (getForce() || doCache))
			setCacheURL( inURL, dataBytes, dataBytes.length, ttlMaxAge);

		// The bytes are returned whether or not they were cached, so callers never depend on the
		// cache state.
		return dataBytes;
	}

	/**
	 * Prefixes cache messages with "MediaCache: " before logging them
	 * @param logMessage body to put into cache message
	 * @param logLevel level of cache entry (varies depending on logging level)
	 */
	protected void logCacheMessage( String logMessage, int logLevel)
	{
		// The prefix is only built when a log is attached, avoiding string work with logging off.
		if (mLog!= null)
			super.logCacheMessage( "MediaCache: " + logMessage, logLevel);
	}
}
