/*
 * Fetches the bytes behind a URL, reading file: URLs straight from disk and other URLs through
 * URLConnection, and keeps results in the cache inherited from GenCache under the URL's string
 * form. getURLData looks up a cached value, first discarding it when modification checking is on
 * and the source is newer than the entry's time. fetchURLData does the read: network reads go
 * through the abstract readURLInputStream that subclasses supply, while local reads go through
 * readFile and readInputStream and are cached only when forcing is on. Buffer sizes and the two
 * flags are set in the constructor and may be changed later through the setters.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.protocol.fgftp.FgftpURLConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class URLCache extends GenCache
{
    /**
     * Buffer size in bytes used when a read is asked for a size of 0 or less; one K is counted as
     * 1000 bytes here and in setBufferSize.
     */
    protected final int         kMinBufferSize = 5 * 1000;  // Currently 5K.

    protected boolean           mForce;
    protected boolean           mCheckModifiedSince;
    protected int               mDiskBufferSize;
    protected int               mNetBufferSize;

    /**
     * The fields are cleared and then set through the setters, so each starting value is logged
     * the same way a later change would be.
     */
    public URLCache(long maxCacheSize, boolean force, boolean enableCache, long maxAgeMillis, 
                    boolean checkModifiedSince, int diskBufferSize, int netBufferSize, CacheLog cacheLog)
    {
        super(maxCacheSize, enableCache, maxAgeMillis, cacheLog);
        mForce = false;
        mCheckModifiedSince = false;
        mDiskBufferSize = 0;
        mNetBufferSize = 0;
        setBufferSize(diskBufferSize, netBufferSize);
        setForce(force);
        setCheckModifiedSince(checkModifiedSince);
    }

    public boolean
    getForce()
    {
        return mForce;
    }

    public void
    setForce(boolean force)
    {
        mForce = force;
        // Each change is logged with the new value appended to the resource text.
        logCacheMessage(getResString("SetForce") + Boolean.toString(force), 2);
    }

    // When set, cached URLs are checked for a newer modification time before use.
    public void
    setCheckModifiedSince(boolean check)
    {
        mCheckModifiedSince = check;
        logCacheMessage(getResString("SetCheckModifiedSince") + Boolean.toString(check), 2);
    }

    public boolean
    getCheckModifiedSince()
    {
        return mCheckModifiedSince;
    }

    // Values are in kilobytes. A value of 0 or negative means the whole content length is used.
    public void
    setBufferSize(int disk, int net)
    {
        if (disk < 0)
        {
            disk = 0;
        }
        // Example: setBufferSize(8, -3) stores 8000 bytes for disk and 0 for the network, and 0
        // makes the reads use the full length.
        mDiskBufferSize = disk * 1000;
        logCacheMessage(getResString("SetDiskBufferSize") + Integer.toString(disk) + "K", 2);
        
        if (net < 0)
        {
            net = 0;
        }
        mNetBufferSize = net * 1000;
        logCacheMessage(getResString("SetNetBufferSize") + Integer.toString(net) + "K", 2);
    }

    public int getDiskBufferSize()
    {
        return mDiskBufferSize;
    }

    public int getNetBufferSize()
    {
        return mNetBufferSize;
    }
    
    // Returns the cache value if it exists, or null if not.
    public Object
    getURLData(URL url)
        throws IOException
    {
        Object  urlDat = null;

        // A null URL yields null without touching the cache.
        if (url == null)
        {
            return null;
        }

        if (isCacheEnabled())
        {
            // checkModifiedSince may throw IOException, which leaves this method; when the source
            // is newer the entry is removed and null returned, so the caller fetches again.
            if (mCheckModifiedSince == true && checkModifiedSince(url) == true)
            {
                // If any problems with determining date, checkModifiedSince will throw exception.
                removeCacheURL(url);
                urlDat = null;
            }
            else
            {
                urlDat = getCacheURL(url);
            }
        }
        
        return urlDat;
    }

    // Loads the data from the local file or over the network.
    public Object
    fetchURLData(URL url, boolean force, long millis)
        throws IOException
    {
        byte[]          dat = null;
        URLConnection   urlConnect = null;
        InputStream     in = null;
        long            contentLength;
        boolean         isFgftp;

        if (url == null)
        {
            return null;
        }

        // file: URLs bypass URLConnection and are read through readURLLocalFile.
        if (isLocal(url)) // file:
        {
            try
            {
                // Null here means the path could not be derived or the file does not exist.
                dat = readURLLocalFile(url, force, millis); // Might return null now and then.
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            try
            {
                urlConnect = url.openConnection();

                if (urlConnect == null)
                {
                    return null;
                }
 
                if (urlConnect instanceof HttpURLConnection)
                {
                    // For HTTP, any status other than 200 becomes an IOException carrying the
                    // server's status message.
                    int httpCode = ((HttpURLConnection)urlConnect).getResponseCode();

                    if (httpCode != HttpURLConnection.HTTP_OK)
                    {
                        throw new IOException(((HttpURLConnection)urlConnect).getResponseMessage());
                    }
                }

                contentLength = urlConnect.getContentLength();

                // A length of -1 means unknown; both unknown and empty content are rejected, since
                // the length sizes the buffer and is passed on for the read.
                if (contentLength == 0 || contentLength == -1)
                {
                    throw new IOException(getResString("InvalidURL"));
                }

                // Get an InputStream from the URL object.
                in = urlConnect.getInputStream();

                if (in != null)
                {
                    // The buffer is the network size if set, otherwise the content length; e.g. a
                    // net size of 0 and 12345 bytes of content give a 12345-byte buffer.
                    dat = readURLInputStream(url, in, contentLength, (int)(mNetBufferSize != 0 ? mNetBufferSize : contentLength), force, millis);

                    // The stream is left open only when the read returned null on an
                    // FgftpURLConnection; in every other case it is closed here.
                    isFgftp = (urlConnect instanceof FgftpURLConnection);

                    if (dat != null || isFgftp == false)
                    {
                        in.close();
                    }

                    if (dat != null)
                    {
                        logCacheMessage(getResString("FetchedURL") + url.toString(), 2);                    
                    }
                }
                // HTTP connections are disconnected after a read as well as on failure.
                if (urlConnect != null && urlConnect instanceof HttpURLConnection)
                {
                    ((HttpURLConnection) urlConnect).disconnect();
                }
            }
            catch (IOException e)
            {
                // eat resource if exception thrown before we could get to it.
                if (in != null)
                {
                    in.close();
                }

                if (urlConnect != null && urlConnect instanceof HttpURLConnection)
                {
                    ((HttpURLConnection) urlConnect).disconnect();
                }
                
                // The stream and HTTP connection are released first, then the original exception
                // goes to the caller.
                throw e;
            }
        }

        return dat;
    }

    // Checks whether URL content has changed without actually fetching the data.
    protected boolean
    checkModifiedSince(URL url)
        throws IOException
    {
        long lastModified = 0;
        // A time of 0 means nothing is cached for this URL or the cache is disabled.
        long cacheTime = getCacheURLTime(url);

        if (cacheTime == 0)
        {
            // Nothing cached for this URL.
            return false;
        }
        
        if (isLocal(url) == true)
        {
            File f;
            // The path is the URL text without its "file:" prefix; a missing file reports a time
            // of 0 and so never counts as modified.
            String localPath = getURLLocalPath(url);

            if (localPath == null)
            {
                return false;
            }

            f = new File(localPath);

            if (f == null)
            {
                return false;
            }
            
            lastModified = f.lastModified();
        }
        else
        {
            URLConnection connect = null;
            try
            {
                connect = url.openConnection();
                if (connect instanceof HttpURLConnection)
                {
                    // Uses the Last-Modified header, which is 0 when absent, so non-HTTP
                    // connections and responses without that header never count as modified.
                    lastModified = ((HttpURLConnection)connect).getLastModified();
                }
                if (connect != null && connect instanceof HttpURLConnection)
                {
                    ((HttpURLConnection) connect).disconnect();
                }
            }
            catch (IOException e)
            {
                if (connect != null && connect instanceof HttpURLConnection)
                {
                    ((HttpURLConnection) connect).disconnect();
                }
                throw e;
            }
        }

        // Only a source strictly newer than the cached entry counts as modified.
        if (lastModified > cacheTime)
        {
            logCacheMessage(getResString("URLModified") + url.toString(), 5);
            return true;
        }

        return false;
    }

    // Subclass me!
    protected abstract byte[]
    readURLInputStream(URL u, InputStream in, long contentLength, int bufferSize, boolean force, long millis)
        throws IOException;

    protected byte[]
    readURLLocalFile(URL url, boolean force, long millis)
        throws IOException
    {
        byte[]  dat = null;
        String  path;
    
        // The path is derived by stripping the URL's first five characters, the "file:" prefix.
        path = getURLLocalPath(url);

        if (path != null)
        {
            try
            {
                dat = readFile(path);
            }
            catch (IOException e)
            {
                throw e;
            }
            
            if (dat != null)
            {
                // The data is cached only when the cache is enabled and forcing is on, either for
                // this instance or for this call; the byte count is stored as its length and
                // millis is passed on.
                if (isCacheEnabled() && (getForce() || force == true))
                {
                    setCacheURL(url, dat, dat.length, millis);
                }
            }
        }
        
        return dat;
    }

    // Standard ol' buffered data read.
    protected byte[]
    readInputStream(InputStream stream, long fileSize, int bufferSize)
        throws IOException
    {
        byte[]                  buffer = null;

        try
        {
            int                     len = 0;
            long                    totalRead = 0;
            ByteArrayOutputStream   outputStream = new ByteArrayOutputStream();
            
            // A buffer size of 0 or less uses kMinBufferSize, 5000 bytes.
            if (bufferSize <= 0)
            {
                bufferSize = kMinBufferSize;
            }
            
            buffer = new byte[bufferSize];
            
            // The buffer size only sets how much each read takes; every chunk is appended, so the
            // whole stream is collected whatever the size.
            while (len != -1)
            {
                totalRead += len;
                len = stream.read(buffer);

                if (len != -1)
                {
                    outputStream.write(buffer, 0, len);
                }
            }
            
            outputStream.close();
            buffer = outputStream.toByteArray();

            // Less data than expected is an error, e.g. 80 bytes read for an expected 100; more
            // data is accepted.
            if (buffer.length < fileSize)
            {
                buffer = null;
                throw new IOException(getResString("IncompleteRead"));
            }
            
            outputStream = null;
        }
        catch (IOException e)
        {
            // The exception is printed to standard output before it is passed on.
            System.out.println(e);
            throw e;
        }

        return buffer;
    }

    // NB: Util-ize this if it is needed elsewhere. That's the only reason its separate from readInputStream
    protected byte[] 
    readFile(String path)
        throws IOException
    {
        File                f;
        byte[]              buf = null;
        FileInputStream     stream;
        long                fileSize;

        // The path is converted through makeJavaPretty before the file is opened.
        f = new File(makeJavaPretty(path));

        // A missing file gives null rather than an exception; an existing empty file is an error
        // below.
        if (f == null || f.exists() == false)
        {
            return null;
        }
        
        try 
        {
            stream = new FileInputStream(f);
            fileSize = f.length();
            
            if (fileSize == 0)
            {
                throw new IOException(getResString("EmptyFile") + path);
            }

            if (stream != null)
            {
                // Reads with the disk buffer size if set, otherwise with a buffer as large as the
                // whole file.
                buf = readInputStream(stream, fileSize, (int)(mDiskBufferSize != 0 ? mDiskBufferSize : fileSize));
                stream.close();
            }
        
            if (buf == null)
            {
                throw new IOException(getResString("ErrorReadingInputStream"));
            }
            else if (buf.length != fileSize)
            {
                throw new IOException(getResString("IncompleteRead") + path);
            }
        }
        catch (IOException e)
        {
            throw e;
        }

        logCacheMessage(getResString("ReadLocalFile") + path, 2);
        return buf;
    }

    // Only URLs with the file protocol are local.
    protected boolean
    isLocal(URL url)
    {
        if (url.getProtocol().equals("file"))
        {
            return true;
        }
        return false;
    }

    protected String
    getURLLocalPath(URL url)
    {
        String  urlName;

        urlName = url.toString();

        return stripLocalPrefix(urlName);
    }

    protected String
    stripLocalPrefix(String url)
    {
        // Example: "file:/tmp/a.txt" becomes "/tmp/a.txt"; the rest of the text is left as it is.
        return url.substring(5); // strips "file:"
    }

    protected boolean
    setCacheURL(URL u, Object o, long len, long millis)
    {
        // Returns false while the cache is disabled, otherwise whatever setCacheValue reports.
        if (isCacheEnabled() == false)
        {
            return false;
        }
        
        return setCacheValue(u.toString(), o, len, millis);
    }

    protected Object
    getCacheURL(URL u)
    {
        if (isCacheEnabled() == false)
        {
            return null;
        }

        return getCacheValue(u.toString());
    }

    protected long
    getCacheURLTime(URL url)
    {
        if (isCacheEnabled() == false)
        {
            return 0;
        }

        GenCacheEntry entry = getCacheURLEntry(url);

        if (entry != null)
        {
            return entry.time;
        }
        
        return 0;
    }

    /**
     * Looks the entry up in the inherited index map by the URL's text; null when the index is not
     * created, the cache is disabled or the URL has no entry.
     */
    protected synchronized GenCacheEntry
    getCacheURLEntry(URL url)
    {
        String  key;
        
        if (mIndex == null)
        {
            return null;
        }

        if (isCacheEnabled() == false)
        {
            return null;
        }

        key = url.toString();
        return (GenCacheEntry)mIndex.get(key);
    }

    protected void
    removeCacheURL(URL url)
    {
        if (isCacheEnabled() == false)
        {
            return;
        }

        removeCacheValue(url.toString());
    }

    protected String
    makeJavaPretty(String str)
    {
        // When Mac.getMac() returns an object, the conversion is delegated to it; otherwise the
        // string comes back unchanged.
        Mac     mac = Mac.getMac();

        if (mac != null)
        {
            return mac.makeJavaPretty(str);
        }
        else
        {
            return str;
        }
    }

    protected String
    makeSystemPretty(String str)
    {
        // Same delegation as makeJavaPretty, using the object's makeSystemPretty.
        Mac     mac = Mac.getMac();

        if (mac != null)
        {
            return mac.makeSystemPretty(str);
        }
        else
        {
            return str;
        }
    }
}
