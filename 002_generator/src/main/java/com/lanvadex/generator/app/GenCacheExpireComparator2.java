/*
 * Adapts the shared expiry ordering to java.util.Comparator for Collections.sort.
 */
package com.lanvadex.generator.app;

import java.util.Comparator;

class GenCacheExpireComparator2 implements Comparator
{
	public int compare(Object o1, Object o2)
	{
        return(GenCacheExpireCompare.compare(o1, o2));
	}
}
