/*
 * Provides a per-process Unix marker object that exists only on the listed Unix systems.
 */
package com.lanvadex.generator.platform;

public class Unix 
{
	private static Unix unix = null;
	private static boolean initialized = false;

	/**
	 * Only the first call reads `os.name`, and the result is null unless it matches one of four
	 * names, ignoring case.
	 */
	synchronized public static Unix getUnix()
	{
		if (!initialized)
		{
			String os = System.getProperty("os.name");
			if (os == null) os ="";
			if ( 	os.equalsIgnoreCase("Solaris") || 
					os.equalsIgnoreCase("SunOS") || 
					os.equalsIgnoreCase("Linux") ||
					os.equalsIgnoreCase("AIX") )
			{
				unix = new Unix();
			}
			initialized = true;
		}
		return unix;
	}
	public void unixSpecficCall() {}
}
