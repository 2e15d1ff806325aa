/*
 * Adapts the highest-index-first log file ordering to java.util.Comparator for Arrays.sort.
 */
package com.lanvadex.generator.app;

import java.util.Comparator;

class GenLogAlphaComparator2 implements Comparator
{
	public int compare(Object o1, Object o2)
	{
        return(GenLogAlphaCompare.compare(o1, o2));
	}
}
