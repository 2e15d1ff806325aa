/*
 * Wraps Mac-specific file handling: a lazily created instance, setting file type and creator
 * through MRJFileUtils, and converting between URL paths and colon-separated paths. The two
 * conversions mirror each other in separators, leading slash and percent escapes.
 */
package com.lanvadex.generator.platform;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;

public class Mac
{
	private static Mac mac = null;
	private static boolean initialized = false;

	/**
	 * Checks `os.name` once and creates the instance only for "Mac OS", ignoring case; otherwise
	 * every call returns null.
	 */
	synchronized public static Mac getMac()
	{
		if (!initialized)
		{
			String os = System.getProperty("os.name");
			if (os == null) os ="";
			if ( os.equalsIgnoreCase("Mac OS") )
			{
				mac = new Mac();
			}
			initialized = true;
		}
		return mac;
	}

	public void setTypeAndCreator(File file, String type, String creator)
	{
		MRJOSType typeObj = new MRJOSType(type);
		MRJOSType creatorObj = new MRJOSType(creator);
		try
		{
			// Any exception here is swallowed, so a failed set leaves the file as it was without
			// telling the caller.
			MRJFileUtils.setFileTypeAndCreator(file, typeObj, creatorObj);
		}
		catch (Exception e)
		{
		}
	}

	
	private boolean isHexDigit(char ch) 
	{
		if ( ((ch >= '0') && ('9' >= ch)) || ((ch >= 'A')&&('F' >= ch)) || ((ch >= 'a')&&('f' >= ch)) ) 
		{
			return true;
		}
		return false;
	}

	// Back a pathname off from a URL
	public String makeSystemPretty(String urlPath)
	{
		try
		{
			StringBuffer sb   = new StringBuffer(16);
			int          len  = urlPath.length();
			for (int i = 0 ; i < len ; i++ )
			{
				char c = urlPath.charAt(i);
				switch (c) 
				{
					case '%':
						// A `%` without two hex digits after it is copied literally.
						if ( (i+2 < len) && isHexDigit(urlPath.charAt(i+1)) && isHexDigit(urlPath.charAt(i+2)) ) 
						{
							try 
							{
								int hex = Integer.parseInt(urlPath.substring(i+1, i+3), 16);
								sb.append((char) hex);
								i += 2;
							} 
							catch (NumberFormatException e) 
							{
								throw new IllegalArgumentException();
							}
						} 
						else 
						{
							sb.append(c);
						}
						break;
					default:
						sb.append(c);
						break;	
				}
			}
			String result = new String(sb.toString());
			if (result.startsWith("/")) 
			{
				result = result.substring(1);
			}
			result = result.replace('/', ':');  // use colons as path separators
			return result;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Percent-escapes the listed characters with lowercase hex, turns colons into slashes and adds
	 * a leading slash, so "Disk:My File" becomes "/Disk/My%20File"; a null input returns null.
	 */
	public String makeJavaPretty(String urlPath)
	{
		try
		{
			String s = new String(urlPath);
			String result;
			int len = s.length();
			result = new String();
	
			for (int i = 0; i < len; i++) 
			{
				char ch = s.charAt(i);
				switch (ch) 
				{
					case ' ': 
					case '<': case '>': case '"':
					case '{': case '}':
					case '|': case '\\': case '^':
					case '[': case ']': case '`':
						result = result + "%" + Integer.toHexString(ch);
						break;
					case ':':
						result = result + "/";
						break;
					default: result = result + ch;
						break;
				}
			}
			if (!result.startsWith("/")) 
			{
				result = "/" + result;
			}
			return result;
		} catch (Exception e)
		{
			return null;
		}
	}
}
