package com.lanvadex.generator.app;

/**
 * Record object to wrap cached Buffer data by its request key.
 *
 * @see GenCache
 */

class RequestCacheValue
{
	/**
	 * Used as the cache key; must be non-null for the entry to verify.
	 */
	String key;
	byte[] data;
}
