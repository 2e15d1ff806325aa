package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.utils.GenUtils;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * In-memory cache of keyed values with a byte budget, per-entry expiry and eviction of the
 * soonest-to-expire entries when space runs out.
 */
public class GenCache
{
	//----------------------------------------------------
	// Attributes
	//----------------------------------------------------

	protected Hashtable	mIndex = null;
	/**
	 * Sum of the sizes of the entries in mIndex; kept in step by setCacheEntry and
	 * removeCacheEntry.
	 */
	protected long		mCurrentSize = 0;
	protected CacheLog	mLog = null;
	protected final String kLineBreak = "\r\n";	

	//----------------------------------------------------
	// Options
	//----------------------------------------------------

	private boolean		mLocked = false;
	/**
	 * Held in bytes, with 1000 bytes per K; zero makes isCacheEnabled return false.
	 */
	protected long		mMaxSize = 0;
	protected boolean	mRecycle = true;
	/**
	 * Held in milliseconds; zero means entries stored without their own timeout never expire.
	 */
	protected long		mDefaultExpire = 0;
	protected boolean	mDynamicMaintanence = true;

	/**
	 * A log level that writes the message even when logging is off, by setting the log's force
	 * flag around the write.
	 */
	private final int	NO_FORCE_LEVEL = -1;

	//----------------------------------------------------
	// Construction/Destruction
	//----------------------------------------------------

	public GenCache(long maxSize, boolean recycle, long defaultExpire, CacheLog log)
	{	
		mLog = log;
		// mLog is assigned first so that this message and the setter messages can be written.
		logCacheMessage( getResString("CreatingCache"), 1 );

		setMaxSize(maxSize);
		setRecycle(recycle);
		setDefaultExpire(defaultExpire);

		// The index is created last, so the setMaxSize call above finds no index and frees
		// nothing.
		mIndex = new Hashtable();		
	}

	/**
	 * When a cache is collected, all entries are removed and the index is dropped.
	 */
	protected void finalize() throws Throwable
	{
		logCacheMessage( getResString("DeletingCache"), 1 );
		this.dispose();
		mIndex = null;
	}

	protected void dispose()
	{
		purge();
	}

	//----------------------------------------------------
	// Getters/Setters
	//----------------------------------------------------

	// Max memory use in K
	public long getMaxSize()
	{
		// Returns K, truncated: a max of 1500 bytes reads back as 1.
		return(mMaxSize / 1000);
	}

	/**
	 * Takes K, so 64 becomes 64000 bytes; negative sizes are clamped to 0.
	 */
	public void setMaxSize(long size)
	{
		if (size < 0)
			size = 0;

		// Convert size to bytes
		size = size * 1000;

		// New size needs to free up space
		if (mDynamicMaintanence && size < mMaxSize && size < mCurrentSize)
			freeCacheSpace(mCurrentSize - size);

		// Store new size
		mMaxSize = size;

		// Logs the size in K as it was set.
		logCacheMessage(getResString("SetMaxSize") + Long.toString(size/1000) + "K", 2);
	}

	public boolean getRecycle()
	{
		return(mRecycle);
	}

	public void setRecycle(boolean state)
	{
		mRecycle = state;

		logCacheMessage(getResString("SetRecycle") + new Boolean(mRecycle).toString(), 2);
	}

	// Default timeout expire (in seconds)
	public long getDefaultExpire()
	{
		return(mDefaultExpire / 1000);
	}

	/**
	 * Takes seconds; 30 becomes 30000 ms, and negative values are clamped to 0.
	 */
	public void setDefaultExpire(long timeout)
	{
		if (timeout < 0)
			timeout = 0;

		// Convert seconds to ms
		mDefaultExpire = timeout * 1000;

		logCacheMessage(getResString("SetDefaultExpire") + Long.toString(timeout) + getResString("Seconds"), 2);
	}

	// Lock over entire cache
	public synchronized boolean getLock()
	{
		return(mLocked);
	}

	public synchronized void setLock(boolean state)
	{
		mLocked = state;

		logCacheMessage(getResString("SetLock") + new Boolean(state).toString(), 2);
	}

	//----------------------------------------------------
	// Cache-wide commands
	//----------------------------------------------------

	// Return if the cache can be used
	public boolean isCacheEnabled()
	{
		// Disabled on Mac, in a limited environment, or when maxSize == 0

		if (Mac.getMac() != null)
			return(false);

		if (FlashEnvironment.isLimited() == true)
			return(false);

		if (mMaxSize != 0)
			return(true);

		return(false);
	}

	public void purge()
	{
		if (mIndex == null)
			return;

		// Enumerate entries
		Enumeration enumf = mIndex.elements();

		if (enumf == null)
			return;
			
		// Delete all
		while (enumf.hasMoreElements())
		{
			removeCacheEntry((GenCacheEntry)enumf.nextElement());
		}

		logCacheMessage( getResString("Purged"), 2 );
	}

	public void logHitCounts()
	{
		if (mIndex == null)
			return;

		// Enumerate entries
		Enumeration enumf = mIndex.elements();

		if (enumf == null)
			return;
			
		// Hit counts are written even when the log level is 0.
		logCacheMessage( getResString("LogHitCounts"), NO_FORCE_LEVEL );

		int counts = 0;
		while (enumf.hasMoreElements())
		{
			GenCacheEntry entry = (GenCacheEntry)enumf.nextElement();
			logCacheMessage( (String)entry.key, NO_FORCE_LEVEL );
			logCacheMessage( getResString("HitCount") + entry.hits, NO_FORCE_LEVEL );
			
			// Only a flag for whether any entry was seen, not a count.
			counts = 1;
		}

		if (counts == 0)
			logCacheMessage( getResString("None"), NO_FORCE_LEVEL );	
	}

	//----------------------------------------------------
	// Cache entry commands
	//----------------------------------------------------

	protected synchronized boolean setCacheValue(Object key, Object value, long valueSize, long timeout)
	{
		// Generate new cache entry
		GenCacheEntry entry = new GenCacheEntry();
		entry.key = key;
		entry.value = value;
		entry.size = valueSize;
		entry.time = System.currentTimeMillis();

		entry.expires = timeout * 1000;	// Convert to ms

		entry.hits = 0;

		// Add entry to cache
		return(setCacheEntry(entry));
	}

	/**
	 * Returns false while locked, when the key already has a live entry, or when no room can be
	 * made.
	 */
	protected synchronized boolean setCacheEntry(GenCacheEntry entry)
	{
		if (mIndex == null)
			return(false);	// not enabled...

		// Can we store this entry now?
		if (mLocked == true)
		{
			logCacheMessage( getResString("CacheLockedSet") + entry.key, 3 );

			return(false);
		}

		// Existing entries are left untouched
		if (existsCacheEntry(entry) == true)
		{
			return(false);
		}

		if (canStoreEntry(entry) == true)
		{
			if (mLog != null && mLog.getLevel() >= 3)
			{
				logCacheMessage( getResString("AddingCacheEntry") + entry.key, 3);
				logCacheMessage( getResString("Size") + Long.toString(entry.size / 1000) + " K," + getResString("Time") +
					DateFormat.getDateTimeInstance().format(new Date(entry.time)) + "," + getResString("Expires") +
					Long.toString(entry.expires / 1000) + getResString("Seconds"), 5 );
			}

			// The size goes into mCurrentSize only after canStoreEntry has checked it against
			// mMaxSize.
			mIndex.put(entry.key, entry);
			mCurrentSize += entry.size;

			return(true);
		}
		
		return(false);
	}

	protected boolean existsCacheEntry(GenCacheEntry entry)
	{
		if (entry == null)
			return(false);

		// The lookup goes through getCacheValue, so it counts a hit and drops an expired or empty
		// entry with the same key, letting the new entry replace it.
		if (getCacheValue(entry.key) != null)
			return(true);
		else
			return(false);
	}

	/**
	 * Fills in the default expiry when the entry has none, which also changes the entry that is
	 * stored.
	 */
	private boolean canStoreEntry(GenCacheEntry entry)
	{
		boolean canStore = false;

		if (entry == null || entry.value == null)
			return canStore;

		// If entry.expires == 0, set to default value
		if (entry.expires == 0)
			entry.expires = mDefaultExpire;

		if ((mCurrentSize + entry.size) <= mMaxSize)
			canStore = true; // If they can store item...
		else
		{
			// If they can not store item...
			
			// Make sure they can recycle and are maintaining the cache
			if (mRecycle && mDynamicMaintanence)
			{
				// Evicts other entries to make room; freeCacheSpace returns 0 when it cannot free
				// more than the size asked for.
				if (freeCacheSpace(entry.size) >= entry.size)
					canStore = true;
			}
		}

		return canStore;
	}

	// return the cache data
	protected synchronized Object getCacheValue(Object key)
	{
		if (mIndex == null)
			return(null);	// not enabled...

		GenCacheEntry entry = (GenCacheEntry)mIndex.get(key);

		// If entry exists...
		if (entry != null)
		{
			// And value correct...
			if (verifyCacheValue(entry))
			{
				// And not expired...
				if (isCacheEntryExpired(entry) == false)
				{
					logCacheMessage( getResString("FoundValue") + entry.key, 4 );

					// Update stats.
					entry.hits += 1;
					logCacheMessage( getResString("HitCount") + entry.hits, 5 );

					// Return value
					return(entry.value);
				}
				
				removeCacheEntry(entry);
			}
			else
			{
				removeCacheEntry(entry);
			}
		}

		return(null);
	}

	protected boolean verifyCacheValue(GenCacheEntry entry)
	{
		if (entry.value != null)
			return(true);
		else
			return(false);
	}		

	protected synchronized void removeCacheValue(Object key)
	{
		if (mIndex == null)
			return;

		GenCacheEntry entry = (GenCacheEntry)mIndex.get(key);
		if (entry != null)
			removeCacheEntry(entry);
	}

	/**
	 * Does nothing while the cache is locked, so mCurrentSize and the index stay in step.
	 */
	protected synchronized void removeCacheEntry(GenCacheEntry entry)
	{
		if (mIndex == null)
			return;

		// Can we remove this entry now?
		if (mLocked == true)
		{
			logCacheMessage( getResString("CacheLockedGet") + entry.key, 3 );
			return;
		}

		if (entry != null)
		{
			if (mLog != null && mLog.getLevel() >= 3)
			{
				logCacheMessage( getResString("RemovingCacheEntry") + entry.key, 3);
				logCacheMessage( getResString("Size") + Long.toString(entry.size / 1000) + " K," + getResString("Time") +
					DateFormat.getDateTimeInstance().format(new Date(entry.time)) + "," + getResString("Expires") +
					Long.toString(entry.expires / 1000) + getResString("Seconds"), 5);
			}

			mCurrentSize -= entry.size;
			mIndex.remove(entry.key);
		}
	}

	//----------------------------------------------------
	// Cache Maintenance Routines
	//----------------------------------------------------

	// Free cache space; returns the bytes freed, or 0 if the request could not be met
	protected synchronized long freeCacheSpace(long requestFree)
	{
		//
		// Make room for requested cache space
		//
		if (mIndex == null)
			return 0;

		logCacheMessage( getResString("RequestFree") + Long.toString(requestFree/1000) + "K", 3 );

		// Expire items in the cache
		long size = mCurrentSize;
		expireCacheEntries();
		long freed = size - mCurrentSize;

		// Strictly greater, so a request of 0 still needs at least one byte freed.
		if (freed > requestFree)
			return(freed);

		Vector elements = null;

		// Place index into vector (sort)
		if (GenUtils.isJava2())
		{
			// Sorting a copy lets entries be removed from mIndex during the loop.
			elements = new Vector(mIndex.values());
			Collections.sort(elements, new GenCacheExpireComparator2());
		}
		else
		{
			elements = GenUtils.hashtableToVector(mIndex);
			(new GenCacheExpireComparator()).Sort(elements);
		}

		// Delete items in the cache starting from the earliest to expire
		long oldSize = mCurrentSize;
		// Bytes are counted from the state after expiry, so space freed by expiring entries is not
		// counted in the result.
		Enumeration enumf = elements.elements();
		while (enumf.hasMoreElements())
		{
			// Remove
			removeCacheEntry((GenCacheEntry)enumf.nextElement());

			// Calculate free bytes
			freed = oldSize - mCurrentSize;

			// Check to free space requested
			if (freed > requestFree)
			{
				logCacheMessage( getResString("Freed") + Long.toString(freed/1000) + "K", 1 );

				return(freed);	// Space made for requested bytes
			}
		}

		// If all items removed and not enough space
		if (freed > 0)
			logCacheMessage( getResString("Freed") + Long.toString(freed/1000) + "K", 1 );
		else
			logCacheMessage( getResString("Freed") + getResString("None"), 1 );

		// Returns 0 even when some bytes were freed, since the request was not met.
		return(0);	
	}

	/**
	 * Counts entries rather than bytes: returns how many were removed, including expired ones.
	 */
	protected synchronized long freeCacheItems(int requestFree)
	{
		//
		// Remove the requested number of cache entries
		//
		if (mIndex == null)
			return 0;

		// Expire items in the cache
		int size = mIndex.size();
		expireCacheEntries();
		long freed = size - mIndex.size();

		if (freed > requestFree)
			return(freed);

		Vector elements = null;

		// Place index into vector (sort)
		if (GenUtils.isJava2())
		{
			elements = new Vector(mIndex.values());
			Collections.sort(elements, new GenCacheExpireComparator2());
		}
		else
		{
			elements = GenUtils.hashtableToVector(mIndex);
			(new GenCacheExpireComparator()).Sort(elements);
		}
		
		// Delete items in the cache starting from the earliest to expire
		Enumeration enumf = elements.elements();
		for(int i=0; enumf.hasMoreElements() && i < requestFree; i++)
		{
			// Remove
			removeCacheEntry((GenCacheEntry)enumf.nextElement());

			// Count freed items
			freed++;
		}

		logCacheMessage( getResString("FreedItems") + Long.toString(freed), 1 );

		return(freed);	
	}

	protected void expireCacheEntries()
	{
		if (mIndex == null)
			return;

		// Expire entries
		Enumeration enumf = mIndex.elements();

		while (enumf.hasMoreElements())
		{
			GenCacheEntry entry = (GenCacheEntry)enumf.nextElement();
			if (isCacheEntryExpired(entry) == true)
				removeCacheEntry(entry);
		}
	}

	protected boolean isCacheEntryExpired(GenCacheEntry entry)
	{
		// Current time
		long currentTime = System.currentTimeMillis();

		if (entry.expires == 0)
			return(false);

		// The entry expires once its store time plus its timeout is in the past; for example,
		// stored at 1000 ms with a 5000 ms timeout, it expires after 6000 ms.
		if ((entry.time + entry.expires) < currentTime)
		{
			logCacheMessage( getResString("Expired") + entry.key, 5 );
			return(true);
		}
		else
			return(false);
	}

	//----------------------------------------------------
	// Logging routines
	//----------------------------------------------------

	protected void logCacheMessage(String log, int level)
	{
		logCacheMessage(log, true, level);
	}

	/**
	 * The force flag is set only around the write, so other messages still follow the log level.
	 */
	private void logCacheMessage(String log, boolean bStackTrace, int level)
	{
		if (mLog == null)
			return;

		// Force the message to be written even when logging is off
		if (level == NO_FORCE_LEVEL)
			mLog.setForce(true);

		// Write the log
		if (level <= mLog.getLevel())
			mLog.logMessage(log, bStackTrace);

		if (level == NO_FORCE_LEVEL)
			mLog.setForce(false);
	}

	protected String getResString(String key)
	{
		// The bundle is looked up on every call, in the default locale.
		ResourceBundle resBundle = ResourceBundle.getBundle("com.lanvadex.generator.app.CacheData", Locale.getDefault());
		return resBundle.getString(key);
	}

} // GenCache
