/*
 * Orders cache entries soonest-to-expire first, breaking ties by fewer hits, so eviction removes
 * those first.
 */
package com.lanvadex.generator.app;

class GenCacheExpireCompare
{
	public static int compare(Object o1, Object o2)
	{
        GenCacheEntry entry1 = (GenCacheEntry)o1;
        GenCacheEntry entry2 = (GenCacheEntry)o2;
		// Absolute expiry time in ms: an entry with time 1000 and expires 500 ends at 1500.
		long expires1 = entry1.time + entry1.expires;
		long expires2 = entry2.time + entry2.expires;

		if (expires1 > expires2)
        {
            return(1);
        }
		else if (expires1 < expires2)
        {
            return(-1);
        }
        else
        {
			// If expires are the same, verify by hitcount

			if (entry1.hits > entry2.hits)
			{
				return(1);
			}
			else if (entry1.hits < entry2.hits)
			{
				return(-1);
			}
			else
			{
				return(0); // must be equal
			}
		}
	}
}
