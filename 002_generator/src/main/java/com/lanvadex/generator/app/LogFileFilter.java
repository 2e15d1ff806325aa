package com.lanvadex.generator.app;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter class to scan current directory for matching files
 */
class LogFileFilter implements FilenameFilter
{
	/**
	 * Must be set before accept is called; accept dereferences it without a null check.
	 */
	public GenLogFile mTokens = null;

	/**
	 * Constructor to make new LogFileFilter object
	 * @param tokens Log file structure with applicable tokens
	 */
    public LogFileFilter( GenLogFile tokens)
	{
		mTokens = tokens;
	}

	/**
	 * Determine whether file matches specified log-file pattern
	 * 1. Match prefix to base file name
	 * 2. Match ending to exact file extension
	 *
	 * @param fileDir - directory where file was found
	 * @param fileName - name to see if matches log-file pattern
	 * @returns true - if matches log-file pattern
	 */
	public boolean accept( File fileDir, String fileName)
	{
		// null filename not allowed
		if (fileName == null)
			return false;
		
		// look to see if compare name and compare extension are specified
		if (mTokens.verify())
		{
			// fail if name or extension not specified or not matched
			if (mTokens.getName() == null || !fileName.startsWith(mTokens.getName())
				|| mTokens.getExtension() == null || !fileName.endsWith(mTokens.getExtension()))
			{
				// A file passes only if it begins with the token name and ends with the token
				// extension, e.g. name "gen" and extension ".log" accept "gen2.log".
				return false;
			}
		}
		else
		{
			// Tokens that fail verify reject every file.
			return false;
		}
		
		// otherwise we matched
		return true;
    }
}
