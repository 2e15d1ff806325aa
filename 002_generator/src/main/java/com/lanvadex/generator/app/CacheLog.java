/*
 * Sets up a GenLog that writes to Cache.log in the logs folder under the install path, using the
 * given level and rotation cycle. The path is converted to Mac form when Mac.getMac() returns
 * non-null.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;

public class CacheLog extends GenLog {

	private final String logFileName = "Cache.log";
	
	public CacheLog(int logLevel, long logCycle, int logsMax)
	{
		super(logLevel);
		setLogFilePath(buildLogFilePath());
		setCycle(logCycle, logsMax);
	}
	
	private String buildLogFilePath()
	{
		// If this property is unset, the concatenation below yields a path that begins with
		// "null".
		String installPath = System.getProperty("com.lanvadex.generator.installpath");
		String sepstr = System.getProperty("file.separator");
		String logPath = installPath + sepstr +
			"logs" + sepstr + logFileName;

		// macintosh format
		Mac mac = Mac.getMac();
		if(mac != null)
			logPath = mac.makeSystemPretty(logPath);
		
		return logPath;
	}

}
