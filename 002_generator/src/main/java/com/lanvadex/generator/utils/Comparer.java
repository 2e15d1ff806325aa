/*
 * Sorts a Vector or an array in place using compare, which returns 0 here, so a subclass must
 * override it to give an order. Sort(Vector) copies the elements to an array, sorts the array and
 * refills the vector. The array sort swaps the first later element that compares smaller into
 * position i and rescans, moving on only when none is left. checkSorted prints a message if any
 * neighbours are still out of order.
 */
package com.lanvadex.generator.utils;

import java.util.Vector;

public class Comparer {
	public Comparer() { }
	public int compare(Object o1, Object o2) {
		return 0;
	}
	public boolean equals(Object o) {
		return false;
	}
	
	public void Sort(Vector vector) {
		
		int count = vector.size();
		if (count < 2) return;
		Object[] list = new Object[count];
		int		i;
		for (i = 0; i < count; i++) {
			list[i] = vector.elementAt(i);
		}
		Sort(list);
		vector.removeAllElements();
		for (i = 0; i < count; i++) {	
			vector.addElement(list[i]);
		}
	}

	public void Sort(Object[] list) {
		// Use selection sort
		int length = list.length;
		int j;
		// For example, [3,1,2] becomes [1,3,2], then i moves to 1, then [1,2,3], then i runs to
		// the end.
		for (int i = 0; i < length;) {
			int jj = i + 1;
			j = jj;
			Object compObj = list[i];
			boolean found = false;
			for (; j < length && !found;j++) {			
				if (compare(compObj, list[j]) > 0) {
					// Found a match, swap
					found = true;
					jj = j;
				}
			}
			
			// Swap the objects
			if (found) {
				compObj = list[i];
				list[i] = list[jj];
				list[jj] = compObj;
			} else {
				i++;
			}
		}
		checkSorted(list);
	}
	// checkSorted is used to make sure that the sort works
	private void checkSorted(Object[] list) {
		int length = list.length;
		boolean isSorted = true;
		for (int i = 1; i < length; i++) {
			if (compare(list[i - 1], list[i]) > 0) {
				isSorted = false;
				break;
			}
		}
		if (!isSorted) 
		{
			System.out.println("***** SORT ERROR *****");
		} 
	}
}
