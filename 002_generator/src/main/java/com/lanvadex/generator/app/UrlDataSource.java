/*
 * Resolves a source string to a stream and parses it with the inherited delimited-text reader. A
 * string starting with '#' or '=' is inline data in which the four characters "/n/r" stand for a
 * line break; any other string is tried as a URL and, failing that, as a file path resolved
 * against the environment's directory and turned into a file: URL. Before reading, fgjdbc
 * connections receive the environment's log level and writer, and fgjava connections its
 * generation info. joinProtocols installs a factory that maps a protocol name to a Handler class
 * in the protocol package, and main parses one argument and prints the resulting table.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.protocol.fgjava.FgjavaURLConnection;
import com.lanvadex.generator.protocol.fgjdbc.FgjdbcURLConnection;
import com.lanvadex.generator.utils.GenUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class 
UrlDataSource extends StreamDataSource
{
    public
    UrlDataSource()
    {
        super();
    }

    // Joins the protocol package's handlers (fgftp:, fgjava:, fgjdbc:), once per JVM; they are
    // loaded through this class's loader, so they are found inside a web application as well
    static void
    joinProtocols()
    {
        try
        {
            // Example: the protocol "fgftp" loads com.lanvadex.generator.protocol.fgftp.Handler;
            // when no such class loads, the factory returns null and URL falls back to its
            // built-in handlers.
            URL.setURLStreamHandlerFactory(protocol -> {
                try
                {
                    return (URLStreamHandler)Class.forName("com.lanvadex.generator.protocol." + protocol + ".Handler").getDeclaredConstructor().newInstance();
                }
                catch (Exception e)
                {
                    return null;
                }
            });
        }
        catch (Error e)
        {
            // a factory is set already
        }
    }

    public String[][]
    getData(String szStringPath)
    {
        URL             url = null;
        String[][]      ppszData = null;
        boolean         dumpSrcFile = true;

        // A null or empty string is logged when an environment is set and gives null.
        if (szStringPath == null || szStringPath.length() == 0)
        {
            if (env != null)
            {
                env.logMessage("com.lanvadex.generator.resources.DataSourceData", "EmptyPath", null);
            }
            return null;
        }

        Mac                 mac = Mac.getMac();

        if (szStringPath.charAt(0) == '#' ||
            szStringPath.charAt(0) == '=')
        {
             // inline data: the rest of the string is the data itself, with "/n/r" as line breaks
             FilterInputStream          stream = null;
             String                     szValue = new String();
             int                        nLength;

             nLength = szStringPath.length();
             // Starts at 1 to skip the marker; on a match nStrPos moves 3 and the loop step one
             // more, past all four characters. Example: "#a,b/n/rc,d" becomes "a,b\n\rc,d", which
             // parses as rows a, b and c, d.
             for (int nStrPos = 1; nStrPos < nLength; ++nStrPos)
             {
                 if (szStringPath.startsWith("/n/r", nStrPos) == true)
                 {
                     nStrPos += 3;
                     szValue = szValue + '\n' + '\r';
                 }
                 else
                 {
                    szValue = szValue + szStringPath.charAt(nStrPos);
                 }
             }

             try
             {
                 // Wrapping the text in a stream lets the same parser read inline data and URL
                 // content.
                 stream = new DataInputStream(new StringBufferInputStream(szValue));

                 ppszData = super.getData(stream, szStringPath);
                 // Inline data skips the DumpData header line, though its rows are still dumped
                 // below.
                 dumpSrcFile = false;
                 stream.close();
                 stream = null;
             }
             catch (IOException e)
             {
                 String     szError = e.getLocalizedMessage();

                 if (szError != null)
                 {
                     szError = szError + ": " + szValue;
                 }
                 else
                 {
                     szError = szStringPath;
                 }

                 if (env != null)
                 {
                     env.logMessage("com.lanvadex.generator.resources.DataSourceData", "IOException", szError);
                 }
                 ppszData = null;
             }
        }
        else
        {
            boolean     isValidSrcUrl = true;
            try
            {
                // This succeeds for any string with a protocol URL knows, including the fg
                // protocols once joinProtocols has run.
                url = new URL(szStringPath);
            }
            catch (MalformedURLException e)
            {
                // not a URL, so treat it as a path to a local file
                File    file;

                if (mac != null)
                {
                    String szFixPath = mac.makeJavaPretty(szStringPath);

                    file = new File(szFixPath);
                    // When the converted path is not an existing file, its first character is
                    // dropped and that path is used instead.
                    if (file.exists() == false ||
                        file.isFile() == false)
                    {
                        // path could be bad, so strip preceeding prefix
                        file = new File(szFixPath.substring(1));
                    }
                }
                else
                {
                    file = new File(szStringPath);
                }

                try
                {
                    if (file.isAbsolute() == false)
                    {
                        // relative paths are resolved against the environment's directory
                        file = new File(env.getDirectory(), file.getPath());
                    }

                    if (file.exists() == true &&
                        file.isFile() == true)
                    {
                        // change to URL format
                        String  szFullPath = file.getAbsolutePath();

                        // now make it into a URL
                        if (szFullPath.startsWith("\\") == true)
                        {
                            // this is for UNC pathnames
                            if (GenUtils.isJava2() == false)
                            {
                                url = GenUtils.toURL(file);
                            }
                            else
                            {
                                url = file.toURL();
                            }
                        }
                        else
                        {
                            String  szURL = "file://";

                            if (System.getProperty("file.separator").length() == 1)
                            {
                                char    sep = System.getProperty("file.separator").charAt(0);
                                if (sep != '/')
                                {
                                    szFullPath = szFullPath.replace(sep, '/');
                                }
                                if (szFullPath.charAt(0) != '/')
                                {
                                    szFullPath = '/' + szFullPath;
                                }
                            }
                            szURL += szFullPath;

                            url = new URL(szURL);
                        }
                    }
                    else
                    {
                        // A path that does not name an existing file is routed into the catch
                        // below, which logs it as an invalid path.
                        throw new MalformedURLException();
                    }
                }
                catch (MalformedURLException ee)
                {
                    isValidSrcUrl = false;
                    if (env != null)
                    {
                        env.logMessage("com.lanvadex.generator.resources.DataSourceData", "InvalidPath", szStringPath);
                    }
                }
            }
            
            if (isValidSrcUrl)
            {
                if (mac != null)
                {
                    url.toString().trim();
                }

                try
                {
                    FilterInputStream       stream = null;
                    URLConnection           urlConn;

                    urlConn = url.openConnection();

                    // These connection types are prepared from the environment before their stream
                    // is opened.
                    if (urlConn instanceof FgjdbcURLConnection)
                    {
                        ((FgjdbcURLConnection)urlConn).setLogWriter(env.logLevel(), env.getLogWriter());
                    }
                    else if (urlConn instanceof FgjavaURLConnection)
                    {
                        if (env != null)
                        {
                            ((FgjavaURLConnection)urlConn).setGenInfo(env.getGenInfo());
                        }
                    }

                    stream = new DataInputStream(urlConn.getInputStream());

                    // Parse errors are logged inside super.getData and return null; the catch
                    // below sees only failures opening the connection or its stream.
                    ppszData = super.getData(stream, szStringPath);
                    stream.close();
                    stream = null;
                }
                catch (IOException e)
                {
                    String    szError = e.getLocalizedMessage();

                    if (szError != null)
                    {
                        szError = szError + ": " + szStringPath;
                    }
                    else
                    {
                        szError = szStringPath;
                    }

                    if (env != null)
                    {
                        env.logMessage("com.lanvadex.generator.resources.DataSourceData", "IOException", szError);
                    }

                    ppszData = null;
                }
            }
        }

        // Dumps each row as a numbered, comma-separated line when the log level is above 2, with
        // the row numbering used in SqlDataSource.
        if (ppszData != null && env != null && env.logLevel() > 2)
        {
            if (dumpSrcFile)
            {
                env.logMessage("com.lanvadex.generator.resources.DataSourceData", "DumpData", szStringPath);
            }
            int nRows = ppszData.length;
            StringBuffer bufRow = new StringBuffer(128);
            for (int nRow = 0; nRow < nRows; ++nRow)
            {
                bufRow.setLength(0);
                bufRow.append(nRow + 1);
                bufRow.append(": ");
                int nColumns = ppszData[nRow].length;
                for (int nColumn = 0; nColumn < nColumns; ++nColumn)
                {
                    if (nColumn > 0)
                    {
                        bufRow.append(", ");
                    }
                    bufRow.append(ppszData[nRow][nColumn]);
                }
                env.logMessage("com.lanvadex.generator.resources.DataSourceData", "DumpRow", bufRow.toString());
            }
        }

        return ppszData;
    }

    public static void
    main(String[] args)
    {
        UrlDataSource    urlDataSrc = new UrlDataSource();
        String[][]      ppszData = null;
        urlDataSrc.setEnvironment(new FlashEnvironment(1, false, null, null, null));

        // The first command-line argument is the source string, in any of the forms getData
        // accepts.
        ppszData = urlDataSrc.getData(args[0]);

        int     nRows = ppszData.length;
        int     nColumns = ppszData[0].length;

        for (int nRow=0; nRow<nRows; ++nRow)
        {
            // Every row is printed with the first row's width, each cell followed by a comma.
            for (int nColumn=0; nColumn<nColumns; ++nColumn)
            {
                System.out.print(ppszData[nRow][nColumn]+",");
            }
            System.out.println("");
        }
    }
}
