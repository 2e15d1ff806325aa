package com.lanvadex.generator.app;

/**
 * @exclude
 *
 * GenCacheEntry is a data container for the GenCache memory storage system
 * 
 */
class GenCacheEntry{

	/**
	 * what the file is stored under
	 */
	public Object key;

	/**
	 * the cached value held in memory
	 */
	public Object value;

	/**
	 * file size in bytes
	 */
	public long size;

	/**
	 * time at which the file was stored
	 */
	public long time;

	/**
	 * time in milliseconds after which the file is considered obsolete and must be
	 * evacuated from memory
	 */
	public long expires;

	/**
	 * number of times a file is grabbed from memory cache
	 */
	public long hits;
};
