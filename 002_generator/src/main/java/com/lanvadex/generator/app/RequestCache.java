package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.GeneratorApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Caches request Buffers by request URL.
 *
 * @see com.lanvadex.generator.app.GenCache
 */
public class RequestCache extends GenCache
{
	/**
	 * When true every request is cached regardless of the per-item doCache flag.
	 */
	protected boolean mForce = false;
	
    /** creates new request cache */
    public RequestCache( long maxSize, boolean force, boolean keepOnDisk, long maxAge, CacheLog logFileStream)
    {
		// The base constructor runs before setForce, which logs through mLog, so the log must
		// already be set.
		super( maxSize, keepOnDisk, maxAge, logFileStream);

		// now do request specific stuff
		setForce( force);
    }

	/**
	 * Adds request entry into cache.
	 * Only if request caching enabled and set to always cache or item says cache set cache is called.
	 *
	 * @param requestURL key to cache the request under
	 * @param requestBuf data to cache
	 * @param doCache will always cache data if true
	 * @param ttlMaxAge amount of time before this item no longer valid (milliseconds)
	 * @return true if added and cached, false otherwise.
	 */
	protected boolean addRequest( String requestURL, Buffer requestBuf, boolean doCache, long ttlMaxAge)
	{
		// If caching enabled and going to cache set cache
		if (!isCacheEnabled() || !(getForce() || doCache))
			return false;

		// create record entry
		RequestCacheValue requestValue = new RequestCacheValue();
		// Cannot be null after new; the check never fires.
		if (requestValue == null)
			return false;
			
		// verify buffer
		byte[] byteArray = bufferToBytes( requestBuf);
		// A buffer that fails to convert is not cached, and the error has already been logged by
		// bufferToBytes.
		if (byteArray == null)
			return false;
		
		// init record entry
		requestValue.key = requestURL;
		// The data is the flattened copy from bufferToBytes, so later writes to requestBuf do not
		// change the cached entry.
		requestValue.data = byteArray;
		
		// verify entry
		if (!verifyRequestCacheValue( requestValue))
			return false;
			
		// add new request
		return setCacheRequest( requestValue, ttlMaxAge);
	}

	/**
	 * Retrieves matching cache request Buffer requestURL.
	 * If item not found or cache is not active returns null.
	 *
	 * @param requestURL URL to look for matching request Buffer
	 * @returns Buffer if its in cache, null otherwise.
	 * @see RequestCacheValue
	 */
	protected Buffer getMatchingRequestBuffer( String requestURL)
	{
		// return other stuff if not active
		if (!isCacheEnabled())
			return null;

		// extract complete cache entry
		RequestCacheValue requestValue = getCacheRequest( requestURL);
		// A miss or an expired entry both come back as null here.
		if (requestValue == null)
			return null;

		// verify entry
		if (!verifyRequestCacheValue( requestValue))
			return null;

		// create new buffer object to rebuild
		try
		{
			// Each hit returns a fresh Buffer, so callers may modify it without affecting the
			// cached bytes.
			Buffer newBuffer = new Buffer();
			if (newBuffer == null)
				return null;

			// add cached data to buffer
			newBuffer.write( requestValue.data);
			return newBuffer;
		}
		catch (GeneratorApiException e) { logCacheMessage( e.toString(), 5); }
		
		// else cache error
		return null;
	}

	/**
	 * Converts passed Buffer into byte array.
	 * @returns byte array object for cache
	 */
	private byte[] bufferToBytes( Buffer reqBuffer)
	{
		try
		{
			// Sub-buffers are concatenated in index order; null sub-buffers are skipped rather
			// than failing the whole conversion.
			int bufferCount = reqBuffer.getBufferCount();
			ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
			
			// process all buffers
			for( int i = 0; i < bufferCount; i++)
			{
				byte[] bufBytes = reqBuffer.getBuffer(i);
				if (bufBytes != null)
					arrayStream.write( bufBytes);
			}
			
			// close stream
			arrayStream.close();
			
			// convert created bytestream to byte array
			return arrayStream.toByteArray();
		}
		catch (GeneratorApiException e) { logCacheMessage( e.toString(), 5); }
		catch (IOException e) { logCacheMessage( e.toString(), 5); }
		
		// else error
		return null;
	}

	/**
	 * Sets the associated request cache entry to new value and calls setCacheValue to
	 * add entry to cache based on parameters set.
	 *
	 * @param requestValue record to cache
	 * @param ttlMaxAge amount of time before this item no longer valid
	 * @return true if added.
	 * @see GenCache
	 */
	protected boolean setCacheRequest( RequestCacheValue requestValue, long ttlMaxAge)
	{
		// return if cache not enabled
		if (!isCacheEnabled())
			return false;
			
		// allow subclass to verify entry
		if (!verifyRequestCacheValue( requestValue))
			return false;
		
		// Length in bytes is the entry size
		long theDataBytesLen = requestValue.data.length;
		// The entry size charged against the cache limit is the byte length of the data only, not
		// the key.
		return setCacheValue( requestValue.key, requestValue, theDataBytesLen, ttlMaxAge);
	}

	/**
	 * Returns complete matching request cache entry.
	 * @return Complete cache entry or null.
	 */
	protected RequestCacheValue getCacheRequest( String matchURL)
	{
		// return if cache not enabled
		if (!isCacheEnabled())
			return null;

		// get request cache-record
		return (RequestCacheValue)getCacheValue( matchURL);
	}
	
	/**
	 * Verifies that RequestCacheValue entry can be cached.
	 * @return true it can be cached.
	 */
	protected boolean verifyRequestCacheValue( RequestCacheValue requestValue)
	{
		// verify entry is OK
		if (requestValue == null)
			return false;
			
		// An entry with an empty data array still passes; only null key or data is refused.
		if (requestValue.key == null || requestValue.data == null)
			return false;

		// if makes it here all ok
		return true;
	}
	
	/** 
	 * Getter for force cache parameter
	 * @return mForce If caching task will always create cache objects
	 */
    public boolean getForce()
    {
      // Read by addRequest on each call, so a change via setForce applies to later adds only.
      return mForce;
    }

	/** 
	 * Setter for force cache parameter
	 * @param mForce new state of forcing cache to cache all items
	 */
    public void setForce( boolean mForce)
    {
		this.mForce = mForce;
		// Every change of the force flag is logged at level 2.
		logCacheMessage( getResString( "SetForce") + (new Boolean( mForce)).toString(), 2);
    }

	/**
	 * Verifies valid cache-record set.
	 * @return true if ok, false could not cache
	 * @see GenCacheEntry
	 * @see RequestCacheValue
	 */
	protected boolean verifyCacheValue(GenCacheEntry cacheEntry)
	{
		// verify passed parameter
		if (cacheEntry == null)
			return false;
			
		// do requestCache specific checks
		return verifyRequestCacheValue( (RequestCacheValue)cacheEntry.value);
	}

	/**
	 * Prefixes cache messages with "RequestCache: " before logging them
	 * @param logMessage body to put into cache message
	 * @param logLevel level of cache entry (varies depending on logging level)
	 */
	protected void logCacheMessage( String logMessage, int logLevel)
	{
		// Same guard as MediaCache: nothing is formatted or logged when no log is attached.
		if (mLog!= null)
			super.logCacheMessage( "RequestCache: " + logMessage, logLevel);
	}
}
