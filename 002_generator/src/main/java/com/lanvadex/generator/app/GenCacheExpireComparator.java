/*
 * Orders cache entries by expiry for Comparer's Sort via GenCacheExpireCompare.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.utils.Comparer;

class GenCacheExpireComparator extends Comparer
{
	public int compare(Object o1, Object o2)
	{
        return(GenCacheExpireCompare.compare(o1, o2));
	}
}
