package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/**
 * Sets force mode on the media cache and the file cache from two parameters.
 */
public class CacheCommand extends GenericCommand {
	
	GenVector vector; /* release pool */

	/*
	 * Handles the setting of parameters for the cache
	 * Parameters can be "forcemediacache" and "forcefilecache", by default these are set to false.  If set true,
	 * the appropriate cache is set to force mode; otherwise force mode is turned off.
	 */
	public void doCommand (FlashEnvironment flash, Script script,
							Context context, int contextType, Properties paramlist)
 						throws FlashCommandException {
 		
		/* Allocate the vector for the release pool */
		vector = new GenVector(8);
		
		// Only a case-insensitive "true" turns force mode on. Any other value, including a missing
		// parameter, turns it off, so every run sets both caches explicitly.
		String paramValue = context.apply(
							paramlist.getProperty("forcemediacache", "false"));
		
		if (paramValue.equalsIgnoreCase("true")) {
			flash.getCacheManager().getMediaCache().setForce(true);
		}
		else {
			flash.getCacheManager().getMediaCache().setForce(false);
		}
		
		paramValue = context.apply(
							paramlist.getProperty("forcefilecache", "false"));
		
		if (paramValue.equalsIgnoreCase("true")) {
			flash.getCacheManager().getFileCache().setForce(true);
		}
		else {
			flash.getCacheManager().getFileCache().setForce(false);
		}
		
		
		vector.release();		
		return;
		
	}
}
