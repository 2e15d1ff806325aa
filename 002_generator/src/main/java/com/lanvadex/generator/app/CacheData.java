/*
 * Holds the cache log message texts as a ListResourceBundle. CacheManager reads them by key
 * through ResourceBundle.getBundle, using this class name and the default locale, and writes the
 * results to the cache log or the environment log.
 */
package com.lanvadex.generator.app;

import java.util.ListResourceBundle;

/**
* CacheData.java
*
* This class contains the resources for the cache portion of the
* Flash Generator.
*/

public final class CacheData extends ListResourceBundle
{
    /**
     * Each row pairs a lookup key with its message text. Many texts end in a colon or a space
     * because callers append a URL, key or value after them. For example,
     * getCacheString("ErrorReadingMediaData") plus a URL plus ": " plus the exception gives "Error
     * reading media data: ", then the URL, then the error. Keys are case-sensitive and must match
     * the callers' strings exactly.
     */
    static final Object[][] contents =
    {
	// cache log messages
	{"SettingCacheProps", "Setting Cache Properties"},
	{"ErrorReadingMediaData", "Error reading media data: "},
	{"UnableToGetURLData", "Unable to get url data: "},
	{"DisposeCache", "Disposing Caches"},
	{"CreatingCache", "Creating Cache"},
	{"DeletingCache", "Deleting Cache"},
	{"SetMaxSize", "Set Max Size: "},
	{"SetRecycle", "Set Recycle: "},
	{"SetDefaultExpire", "Set Default Expire: "},
	{"SetLock", "Set Lock: "},
	{"Purged", "Purged"},
	{"AddingCacheEntry", "Adding Cache Entry:"},
	{"RemovingCacheEntry", "Removing Cache Entry:"},
	{"CacheLockedSet", "Cache Locked!: Attempt to set key: "},
	{"Size", " size = "},
	{"Time", " time = "},
	{"Expires", " expires = "},
	{"Seconds", " seconds"},
	{"FoundValue", "Found Value: "},
	{"CacheLockedGet", "Cache Locked!: Attempt to remove key: "},
	{"RequestFree", "Request to free Cache Space: "},
	{"Freed", "Freed Cache Space: "},
	{"None", "None"},
	{"FreedItems", "Freed Cache Items: "},
	{"Expired", "Cache entry expired: "},
	{"LogHitCounts", "Logging Hit Counts"},
	{"HitCount", "    HitCount: "},
	{"SetForce", "Set Force: "},
	{"SetCheckModifiedSince", "Set Check Modified Since: "},
	{"SetDiskBufferSize", "Set Disk Buffer Size: "},
	{"SetNetBufferSize", "Set Net Buffer Size: "},
	{"FetchedURL", "Fetched URL: "},
	{"IncompleteRead", "Incomplete read"},	
	{"URLModified", "URL has been modified: "},
	{"ErrorReadingInputStream", "Error reading input stream."},
	{"ReadLocalFile", "Read Local File: "},
	{"EmptyFile", "File is empty: "},
	{"InvalidURL", "URL is invalid."},		
	{"LoadingIndex", "Loading Index"},					
	{"Flushing", "Flushing cache to disk"},					
	{"DeletingCacheFile", "Deleting Cache File: "},
	{"CleaningCacheDirectory", "Cleaning Cache Directory"},			
	{"CouldntCreateIndexFile", "Couldn't create Index.txt file"},		
	{"DeleteCreateFailed", "Delete: CreateNewFile failed"},		
	{"CreateNewFileFailed", "CreateNewFile failed"},		
	{"CouldntGetIndexFile", "Couldn't get index file: File = null"},
	{"CreatedNewCacheFile", "Created new cache file: "},
	{"InvalidCacheDirectory", "Invalid cache directory"},
	{"InvalidCachePath", "Invalid cache path"},
	{"ErrorCreatingNewCacheFile", "Error creating new cache file."},
	
	};

    /**
     * ResourceBundle calls this to build its key table. A key missing from the table makes
     * getString throw MissingResourceException, so a new log message needs a row here before any
     * caller uses it.
     */
    public Object[][] getContents()
    {
		return contents;
	}
}
