/*
 * Provides a per-process Windows marker object that exists only on the two listed Windows
 * versions.
 */
package com.lanvadex.generator.platform;

public class Win32 
{
	private static Win32 win32 = null;
	private static boolean initialized = false;
	
	/**
	 * Only the first call checks `os.name`, and later calls reuse that answer, null included.
	 */
	synchronized public static Win32 getWin32()
	{
		if (!initialized)
		{
			String os = System.getProperty("os.name");
			if (os == null) os ="";
			if ( 	os.equalsIgnoreCase("Windows 95") || 
					os.equalsIgnoreCase("Windows NT")  )
			{
					win32 = new Win32();
			}
			initialized = true;
		}
		return win32;
	}
	
	public void winSpecficCall() {}
}
