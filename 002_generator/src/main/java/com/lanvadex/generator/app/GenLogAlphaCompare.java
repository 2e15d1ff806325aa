package com.lanvadex.generator.app;

import java.io.File;

/**
 * Orders log files by their numeric index, highest first. A file whose name cannot be parsed
 * compares as equal to any other.
 */
class GenLogAlphaCompare
{
	public static int compare(Object o1, Object o2)
	{
		// Compare the log index #'s, highest first
		File log1 = (File)o1;
		File log2 = (File)o2;

		GenLogFile logFile1 = new GenLogFile(log1);
		if (logFile1 == null || logFile1.verify() == false)
			return(0);

		// Get index
		int index1 = logFile1.getIndex();
	
		GenLogFile logFile2 = new GenLogFile(log2);
		if (logFile2 == null || logFile2.verify() == false)
			return(0);

		// Get index
		int index2 = logFile2.getIndex();

		if (index1 < index2)
			return(1);
		else if (index1 > index2)
			return(-1);
        else
        {
			return(0); // must be equal
		}
	}
}
