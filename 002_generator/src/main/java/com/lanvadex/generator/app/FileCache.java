package com.lanvadex.generator.app;

import com.lanvadex.generator.utils.GenUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Enumeration;

public class FileCache extends URLCache
{
	private final String INDEX_FILE_NAME = "index.dat";	
	private final String INDEX_HEADER = "Generator Disk Cache Index - DO NOT EDIT!";	
	private final String PATH_SEPARATOR = "/";

	// instance variables
    private String cachePath = null;
	private boolean flushed = false;
	private boolean load = false;
	
	// constructors
	public FileCache( long maxSize, boolean enabled, boolean forceCache, 
						long maxFileSize, boolean forceGC, boolean bLoadIndex, 
							int garbageThreshold, int gcFactor, CacheLog cacheLog )
	{
		super( maxSize, enabled, forceCache, 
				maxFileSize, forceGC, garbageThreshold, gcFactor, cacheLog );
		load = bLoadIndex;
		if( load )
		{
			loadIndex();			// try to load index file
		}
		else if( maxSize > 0 )
		{
			cleanCacheDirectory( true );
		}
	}
	
	public boolean getLoad( )
	{
		return load;
	}
	
	public void setLoad( boolean value )
	{
		load = value;
	}
	
	public void loadIndex( )
	{
        String s = getResString( "LoadingIndex" );
        logCacheMessage( s, 2 );			
		if( isCacheEnabled() )
		{
			loadIndexFile( );
		}
	}

	protected void dispose()
	{
		if( flushed )
			return;
		flush();
	}
	
	public void flush()
	{
		if( !isCacheEnabled() ) 	return;
					
        String s = getResString( "Flushing" );
        logCacheMessage( s, 2 );			
			
		flushIndex( );		
		flushed = true;
	}

//////// START: methods from cache
	protected byte[] readURLInputStream( URL url, InputStream is, 
						long lContentLength, int nMaxFileSize, boolean bForce, long lExpires )
						throws IOException
	{
        byte[] bytes = null;
        try
        {
			if( isCacheEnabled() && ( getForce() || bForce ) )
			{
				//
				//	cache enabled
				//  first, create new cache file with url's last extension
				//
				String urlString = url.getFile();
				//
				// get extension of this file, and create cache file with this extension
				//
				String ext = urlString;
				int nPos = ext.lastIndexOf( '.' );
				if( nPos != -1 )
				{
					ext = urlString.substring( nPos );
				}
				//
				//	remove any ? and anything after
				//
				nPos = ext.indexOf( '?' );
				if( nPos != -1 )
				{
					ext = ext.substring( 0, nPos );
				}
				
				File file = createCacheFile( ext );
				if( file == null )
					throw new IOException( getResString( "ErrorCreatingNewCacheFile" ) );

				FileOutputStream fos = null;								
					
				// read data from input stream to bytes
				bytes = readInputStream( is, lContentLength, nMaxFileSize );
				if( bytes == null )
					throw new IOException( getResString( "ErrorReadingInputStream" ) );

				// write data from bytes to file
				fos = new FileOutputStream( file );
				fos.write( bytes, 0, bytes.length );
				fos.close();
				
				// set cache	
				String path = file.getPath();
				if( path == null )
					throw new IOException( getResString( "ErrorReadingInputStream" ) );
				
				setCacheURL( url, path, bytes.length, lExpires );
			}
			return bytes;
        }
        catch( IOException ie ) 
        {
            throw ie;
        }
    }
    
	protected byte[] readURLLocalFile( URL url, boolean bForce, long lExpires ) throws IOException
	{
		return null;
	}
	
	// getCacheURL
	// - gets file pointed to by URL from cache
	protected Object getCacheURL( URL url )
	{
		//
		//	get whatever is stored for this key
		//
		String path = (String)super.getCacheURL( url );
		if( path == null )
			return null;

		try
		{
            byte[] tb = readFile( path );
            return tb;
        }
        catch( IOException ie )
        {
            return null;
        }
	}

	// verifyCacheValue - verify path exists
	protected boolean verifyCacheValue( GenCacheEntry entry )
	{				
		if( entry == null ) 	return false;

		File file = getExistingFile( (String)entry.value );
		if( file == null )
		{
			return false;
		}
		return true;
	}
		
	// removeCacheEntry( entry )
	// Input:		entry - cache entry to remove
	protected synchronized void removeCacheEntry( GenCacheEntry entry )
	{
		if( entry == null ) 	return;
			
		File file = getExistingFile( (String)entry.value );
		if( file != null )
		{
			file.delete();
		}
		super.removeCacheEntry( entry );
	}

//////// END: methods from cache

//////// START: private methods

	private File createCacheFile( String ext  )
	{
		File cFile = null;
		
		try
		{
			if( ext.length() != 4 )
				ext = ".gen";
			String cachePath = getCachePath();
            if( cachePath == null )
                throw new IOException( getResString( "InvalidCachePath" ) );
            
			// create temp file
			String prettyPath = makeJavaPretty( cachePath );
			File dir = new File( prettyPath );
            if( dir == null )
                throw new IOException( getResString( "InvalidCacheDirectory" ) );
            
            cFile = GenUtils.createTempFile( "gen", ext, dir );
			String s = getResString( "CreatedNewCacheFile" );
			s = s + cFile.getName();
            logCacheMessage( s, 5 );
		}
		catch( IOException ie )
		{
			System.out.println( ie );
			cFile = null;
		}
		return cFile;
	}

	private File getExistingFile( String path )
	{				
		File file = null;
		
		if( path == null ) 	return null; 

		String prettyPath = makeJavaPretty( path );
		file = new File( prettyPath );
		if( file != null && file.exists() )
			return file;

		return null;
	}
	
	private String getCachePath()
	{
        if( cachePath == null )
        {
            	// get path installpath
            String installPath = System.getProperty(
                "com.lanvadex.generator.installpath");
		    installPath = installPath.replace(
		        System.getProperty("file.separator").charAt(0), PATH_SEPARATOR.charAt(0));
            cachePath = installPath + PATH_SEPARATOR + "cache" + PATH_SEPARATOR;
		        
            File dir = new File( makeJavaPretty( cachePath ) );
            if( !dir.exists() )
            {
                // make directories
                boolean result = dir.mkdir();
                if( !result )
                {
                    return null;
                }
            }
            return cachePath;
        }    
		return cachePath;
	}

	// createIndexFile( )
	// Output:			file - return new index file if successful, else null
	private File createIndexFile()
	{
		File indexFile = null;
		
		try
		{
			indexFile = getIndexFile();
			if( indexFile == null )
				throw new IOException( getResString( "CouldntGetIndexFile" ) );
			
			if( !indexFile.exists() )
			{
				boolean bCreate = GenUtils.createNewFile( indexFile );
				if( !bCreate )
					throw new IOException( getResString( "CreateNewFileFailed" ) );
			}
			else
			{
				indexFile.delete();
				boolean bCreate = GenUtils.createNewFile( indexFile );
				if( !bCreate )
					throw new IOException( getResString( "CreateNewFileFailed" ) );
			}
		}
		catch( IOException ie )
		{
			System.out.println( ie );
			indexFile = null;
		} 
		catch( SecurityException se ) 
		{
			System.out.println( se );
			indexFile = null;
		}
		return indexFile;
	}

	// getIndexFile( )
	// get file for path, or null if no file
	private File getIndexFile( )
	{
		File file = null;

		String cachePath = getCachePath();
		if( cachePath == null )
			return null;
		String s = cachePath + PATH_SEPARATOR + INDEX_FILE_NAME;
		String prettyPath = makeJavaPretty( s );
		file = new File( prettyPath );
		
		return file;
	}
	
	// flushIndex( )
	// - flush current cache index to index file
	private synchronized void flushIndex( )
	{
		if( mIndex == null || mIndex.size() == 0 )
			return;
			
		//
		//	first clean the cache dir in case there are some files lying around
		//	that didn't get deleted
		//
		
		cleanCacheDirectory( false );
		
		try
		{
			// create new index file in cache path
			File indexFile = createIndexFile();
			if( indexFile == null )
				throw new IOException( getResString( "CouldntCreateIndexFile" ) );
				
			// open file for writing
			FileWriter writer = new FileWriter( indexFile );
			writer.write( INDEX_HEADER + "\r\n" );

			// iterate through mIndex
			Enumeration enumIt = mIndex.keys( );
			while( enumIt.hasMoreElements( ) )
			{
				String key = (String)enumIt.nextElement();
				GenCacheEntry entry = (GenCacheEntry)mIndex.get( key );
				if( !isCacheEntryExpired( entry ) && fileExists( (String)entry.value )  )
				{
					String strEntry = 
								entry.key + "," + entry.value + "," + entry.size + "," + 
								entry.time + "," + entry.expires + "\r\n";
					writer.write( strEntry );
				}
			}

			writer.flush();
			writer.close();
		}
		catch( IOException ie ) 
		{
			System.out.println( ie );
		}
	}
	
	// loadIndexFile( )
	// - read from current index file
	private synchronized void loadIndexFile() 
	{
		if( mIndex == null ) 	return;
		
		// check if index file exists
		File indexFile = getIndexFile( );
		if( indexFile == null || !indexFile.exists() )
		{
			return;
		}
		
		// check if cache directory exists
		String cachePath = getCachePath();
		if( cachePath == null )
			return;
		File dir = new File( makeJavaPretty( cachePath ) );
		if( dir == null )
			return;

		try
		{
			FileInputStream fis = new FileInputStream( indexFile );
			BufferedReader reader = new BufferedReader( new InputStreamReader( fis ) );

			try 
			{
				String key, value;
				long size, time, expires;
				String line = reader.readLine();
				if( line == null || !line.equals( INDEX_HEADER ) )
				{
					return;
				}				
				
				line = reader.readLine();
				while( line != null )
				{
					int nExpiresPos = line.lastIndexOf( ',' );
					int nTimePos = line.lastIndexOf( ',', nExpiresPos - 1 );
					int nSizePos = line.lastIndexOf( ',', nTimePos - 1 );
					int nValuePos = line.lastIndexOf( ',', nSizePos - 1 );
					GenCacheEntry entry = new GenCacheEntry();
					key = line.substring( 0, nValuePos );
					entry.key = key;
					value = line.substring( nValuePos + 1, nSizePos );
					entry.value = value;
					size = Long.parseLong( line.substring( nSizePos + 1, nTimePos ) );
					entry.size = size;
					time = Long.parseLong( line.substring( nTimePos + 1, nExpiresPos ) );
					entry.time = time;
					expires = Long.parseLong( line.substring( nExpiresPos + 1 ) );
					entry.expires = expires;
					entry.hits = 0;
					if( !isCacheEntryExpired( entry ) && fileExists( (String)entry.value ) )
					{
						boolean bCache = setCacheEntry( entry );
						if( !bCache )
						{
							// entry not accepted by the cache, don't read more
							break;
						}
					}
					line = reader.readLine();
				}
				
				reader.close();				

				//
				//	after we've loaded index, try to clean cache dir in case any extra files are there
				//	
				cleanCacheDirectory( false );
			} 
			catch( IOException ie ) 
			{
				System.out.println( ie );
			}
		}
		catch( FileNotFoundException fe ) 
		{
			System.out.println( fe );
		}
	}
	
	// fileExists( path )
	// - Input:	path				 - URL path
	// - Output:	bExists			 - true if file exists, false otherwise
	private boolean fileExists( String path )
	{	
		String prettyPath = makeJavaPretty( path );
		
		File file = new File( prettyPath );
		if( file == null ) 	return false;
		
		if( file.exists() )
			return true;
		
		return false;
	}
	
	// cleanCacheDirectory( bForce )
	// Input:			bForce			 - true if the index file itself may be deleted as well
	//									 - false if clean is for keeping files in directory tied with
	//										index file and cache file entries from getting out of sync
	private synchronized void cleanCacheDirectory( boolean bForce )
	{
		if( mIndex == null )
			return;

		String s = getResString( "CleaningCacheDirectory" );
        logCacheMessage( s, 2 );			

		// get index file
		String indexFileName = null;
		File indexFile = getIndexFile();
		if( indexFile != null && indexFile.exists() )
		{
			indexFileName = indexFile.getPath();
		}

		// get cache path
		String cachePath = getCachePath();
		if( cachePath == null ) 	return;
		File cacheDir = new File( makeJavaPretty( cachePath ) );
		if( cacheDir == null )
			return;
		File fileList[] = null;
		
		// list files in cache directory
		if( GenUtils.isJava2() )
		{
			fileList = cacheDir.listFiles();
			if( fileList == null )
			{
				return;
			}
		}
		else
		{
			String[] nameList = cacheDir.list();
			if( nameList == null )
			{
				return;
			}
			fileList = GenUtils.makeFileArray( cacheDir, nameList );
			if( fileList == null )
			{
				return;
			}
		}

		// delete all files in fileList that aren't in mIndex, or that are expired
		for( int i = 0; i < Array.getLength(fileList); i++ )
		{
			if( fileList[i] == null )
			{
				continue;
			}
			String fileName = fileList[i].getPath();
			if( !bForce && ( indexFileName != null && fileName.equals( indexFileName ) ) )
			{
				continue;
			}		
			
			boolean removeFile = true;
			
			// iterate over mIndex looking for this file name
			// if file appears: if cache entry is not expired, don't remove file
			//					if cache entry is expired, remove cache entry and file
			// if file doesn't appear: remove file from directory
			GenCacheEntry fileEntry = null;
			Enumeration fileEnum = mIndex.elements();
			if( fileEnum == null )
			{
				return;
			}
			while( fileEnum.hasMoreElements() )
			{
				GenCacheEntry candidate = (GenCacheEntry)fileEnum.nextElement();
				if( candidate.value.equals( fileName ) )
				{
					fileEntry = candidate;
					// if this file is not expired, don't delete
					if( !isCacheEntryExpired( fileEntry ) )
					{
						removeFile = false;
					}
					break;
				}
			}
			if( removeFile )
			{
				if( fileEntry != null )
				{
					removeCacheEntry( fileEntry );
				}
				else
				{
					String s2 = getResString( "DeletingCacheFile" );
					s2 += fileList[i].toString();
                    logCacheMessage( s2, 2 );			
					fileList[i].delete();
				}
			}
		}
	}
	
	protected void logCacheMessage( String message, int nLogLevel )
	{
		if( mLog != null )
		{
			super.logCacheMessage( "FileCache: " + message, nLogLevel );
		}
	}
}
