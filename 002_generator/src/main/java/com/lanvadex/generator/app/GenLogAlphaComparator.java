/*
 * Sorts log files highest index first through GenLogAlphaCompare for Comparer's Sort.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.utils.Comparer;

class GenLogAlphaComparator extends Comparer
{
	public int compare(Object o1, Object o2)
	{
        return(GenLogAlphaCompare.compare(o1, o2));
	}
}
