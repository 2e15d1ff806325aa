package com.lanvadex.generator.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//==============================================
// Class FontCache
//--------------
// URL cache used for font data.
//==============================================
public class FontCache extends URLCache
{
    //------------------------------
    // Constructors
    //------------------------------

    //------------------------------
    // FontCache() constructor
    //------------------------------
    public FontCache(long maxCacheSize, 
                     boolean enableCache, 
                     boolean enableForce, 
                     long timeout,
                     boolean droolMode,
                     int  droolHits,
                     int  droolSecs,
                     CacheLog cLog)
    {      
        super(maxCacheSize, enableCache,
                            enableForce,
                            timeout, droolMode,                              
                            droolHits, droolSecs, cLog);
    }

    
    //------------------------------
    // logCacheMessage() protected member function
    //  override URLCache to prepend identifier to messages
    //------------------------------
    protected void logCacheMessage(String msg, int logLevel)
    {
        // Skips the prefix concatenation entirely when there is no cache log.
        if (mLog != null)
            super.logCacheMessage("FontCache: " + msg, logLevel);
    }
    
    //------------------------------
    // readURLInputStream() protected member function
    //  This is an overridable function used to read the data from
    //  an InputStream.  This is overriden so that the data can
    //  be handled differently.
    //------------------------------
    protected byte[] readURLInputStream(URL url, 
                                        InputStream inStream, 
                                        long maxFileSize,
                                        int  timeout,
                                        boolean cache,
                                        long lastModified)
        throws IOException              
    {
        byte[] b = null;
        // The URL and timeout are not passed on; reading is done by the base class's stream
        // reader.
        b =  super.readInputStream(inStream, maxFileSize, timeout);

        // Data is stored only when the cache is enabled and either forcing is on or the caller
        // asked to cache; a null read is never cached.
        if ((b != null) && (isCacheEnabled() == true) && (
                (this.getForce()==true) || (cache==true)))
        {
            // The stored size is the full array length, e.g. a 2048-byte font counts 2048 bytes
            // toward maxCacheSize.
            setCacheURL(url, b, b.length, lastModified);
        }
        return b;

    }
}
