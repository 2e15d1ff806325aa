package com.lanvadex.generator.servlets;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.Serial;
import com.lanvadex.generator.app.CacheProperties;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.utils.GenReport;
import com.lanvadex.generator.utils.GenReportFrame;
import com.lanvadex.generator.utils.GenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * GenAdmin Servlet
 * This is the servlet code that accepts commands from the GenAdmin HTML programs
 * and executes them directly on the local FlashGenerator servlet, or forwards them
 * over HTTP to the main Generator server when no local servlet is available.
 */
public class GenAdmin extends HttpServlet
{
    // Debug
    private final boolean debugEnabled = false;
    private final boolean cacheEnabled = true;

    // Template names
    public static final String TEMPLATE_LOGON = "AdminLogon.swt";
    public static final String TEMPLATE_MESSAGE = "AdminMessage.swt";
    public static final String TEMPLATE_SERVICE = "AdminService.swt";
    public static final String TEMPLATE_LOGON_PROXY = "__Admin__Logon__.swt";
    public static final String TEMPLATE_MESSAGE_PROXY = "__Admin__Message__.swt";
    public static final String TEMPLATE_SERVICE_PROXY = "__Admin__Service__.swt";

    // Return info
    private final String cacheScope = "private";
    private final String cacheDirective = "no-cache";
    /**
     * An Expires value of 0 is the epoch, so the page is already out of date when sent.
     */
    private final long expireTime = 0;
    /**
     * Offset added to the current time for the Last-modified header. Zero means "now".
     */
    private final long lastModifiedTime = 0;
    private final String keyParam = "key";

    // Action strings (GET)
    private final String adminCallParam = "adminCall";
    private final String callGenerateAction = "callGenerate";
    private final String callReturnAction = "callReturn";
    private final String callLoginAction = "callLogin";
    private final String callLogoutAction = "callLogout";
    private final String callUpdatePropsAction = "callUpdateProps";
    private final String callUpdateCacheAction = "callUpdateCache";
    private final String callUpdateUserAction = "callUpdateUser";
    private final String callUpdateStatsAction = "callUpdateStats";
    private final String callLogHitsAction = "callLogHits";
    private final String callFlushAction = "callFlush";
    private final String callMessageAction = "callMessage";
    private final String callMessageOkAction = "callMessageOk";
    private final String callHelpAction = "callHelp";
    private final String callStatisticsAction = "callStatistics";
    private final String callDenyAccessAction = "callDenyAccess";

    // Param names
    // Admin login info
    private final String defaultAdminUser = "admin";
    private final String adminCheckParam = "adminCheck";

    // Logon info
    private final String logonUserParam = "logonusername";
    private final String logonPasswordParam = "logonpassword";

    // Template param names
    private final String serialParam = "serial";
    private final String datetimeParam = "datetime";
    private final String adminMessageParam = "adminmessage";

    // Reporting params
    private final String daysBackParam = "daysBack";

    // Messages
    private final String spacerShort = "     ";
    private final String spacerLong = "          ";

    // System Information Params
    private String startupTime = null;

    // SWF Information Params
    int swfCount = 0;
    long swfAvgSize = 0;
    long swfAvgTime = 0;
    long swfMaxSize = 0;
    long swfMaxTime = 0;

    // JPEG Information Params
    int jpegCount = 0;
    long jpegAvgSize = 0;
    long jpegAvgTime = 0;
    long jpegMaxSize = 0;
    long jpegMaxTime = 0;

    // PNG Information Params
    int pngCount = 0;
    long pngAvgSize = 0;
    long pngAvgTime = 0;
    long pngMaxSize = 0;
    long pngMaxTime = 0;

    // GIF Information Params
    int gifCount = 0;
    long gifAvgSize = 0;
    long gifAvgTime = 0;
    long gifMaxSize = 0;
    long gifMaxTime = 0;

    int xgifCount = 0;
    long xgifAvgSize = 0;
    long xgifAvgTime = 0;
    long xgifMaxSize = 0;
    long xgifMaxTime = 0;

    // QTM Information Params
    int qtmCount = 0;
    long qtmAvgSize = 0;
    long qtmAvgTime = 0;
    long qtmMaxSize = 0;
    long qtmMaxTime = 0;

    // Job Information Params
    private long threadCount = 0;

    // Property Table params
    private Properties properties = null;

    // Version Information Params
    private String genVersion = null;
    private String genBuild = null;
    private String genBuildDate = null;
    private String generatorCopyright = null;

    // Cache settings params
    private final int cacheKeyCount = 25;
    /**
     * Parallel to cacheShortNames: index i in both arrays names the same setting. The order also
     * sets the page ranges in storeCacheProps: 0-3 request, 4-8 font, 9-13 media, 14-19 file,
     * 20-24 general.
     */
    private final String[] cacheKeys = {
            "requestCacheMaxSize",
            "requestCacheForce",
            "requestCacheDefaultExpire",
            "requestCacheRecycle",
            "fontCacheMaxSize",
            "fontCacheForce",
            "fontCacheDefaultExpire",
            "fontCacheRecycle",
            "fontCacheCheckModifiedSince",
            "mediaCacheMaxSize",
            "mediaCacheForce",
            "mediaCacheDefaultExpire",
            "mediaCacheRecycle",
            "mediaCacheCheckModifiedSince",
            "fileCacheMaxSize",
            "fileCacheForce",
            "fileCacheDefaultExpire",
            "fileCacheRecycle",
            "fileCacheCheckModifiedSince",
            "fileCacheLoadIndex",
            "cacheDiskBufferSize",
            "cacheNetBufferSize",
            "cacheLoggingLevel",
            "cacheLogCycle",
            "cacheLogMaxFiles"
    };

    private final String[] cacheShortNames = {
            "rMaxSize",
            "rForce",
            "rExpire",
            "rRecycle",
            "tMaxSize",
            "tForce",
            "tExpire",
            "tRecycle",
            "tModified",
            "mMaxSize",
            "mForce",
            "mExpire",
            "mRecycle",
            "mModified",
            "fMaxSize",
            "fForce",
            "fExpire",
            "fRecycle",
            "fModified",
            "fLoad",
            "cDiskSize",
            "cNetSize",
            "cLogLevel",
            "cLogCycle",
            "cLogsMax"
    };

    // General settings params
    private final String loggingLevelProp = "loggingLevel";
    private final String fontPathProp = "fontpath";
    private final String maxThreadsProp = "maxThreads";
    private final String requestTimeoutProp = "requestTimeout";
    private final String defaultSymbolFileProp = "defaultSymbolFile";
    private final String userClassPathProp = "userclasspath";
    /**
     * Must equal the length of generalPropKeys.
     */
    private final int propKeyCount = 6;
    private final String[] generalPropKeys = {
            loggingLevelProp,
            fontPathProp,
            maxThreadsProp,
            requestTimeoutProp,
            defaultSymbolFileProp,
            userClassPathProp
    };

    // Names of the entries in the stats array
    private final String serverNameKey = "serverName";
    private final String serverPortKey = "serverPort";
    private final String startupTimeKey = "startuptime";
    private final String installPathKey = "installPath";
    private final String genVersionKey = "genVersion";
    private final String genBuildKey = "genBuild";
    private final String genBuildDateKey = "genBuildDate";
    private final String generatorCopyrightKey = "generatorCopyright";
    private final String osKey = "os";
    private final String javaVersionKey = "javaVersion";
    private final String serverInfoKey = "serverInfo";
    private final String swfCntKey = "swfCnt";
    private final String swfAvgSizeKey = "swfAvgSize";
    private final String swfAvgTimeKey = "swfAvgTime";
    private final String swfMaxSizeKey = "swfMaxSize";
    private final String swfMaxTimeKey = "swfMaxTime";
    private final String jpegCntKey = "jpegCnt";
    private final String jpegAvgSizeKey = "jpegAvgSize";
    private final String jpegAvgTimeKey = "jpegAvgTime";
    private final String jpegMaxSizeKey = "jpegMaxSize";
    private final String jpegMaxTimeKey = "jpegMaxTime";
    private final String pngCntKey = "pngCnt";
    private final String pngAvgSizeKey = "pngAvgSize";
    private final String pngAvgTimeKey = "pngAvgTime";
    private final String pngMaxSizeKey = "pngMaxSize";
    private final String pngMaxTimeKey = "pngMaxTime";
    private final String gifCntKey = "gifCnt";
    private final String gifAvgSizeKey = "gifAvgSize";
    private final String gifAvgTimeKey = "gifAvgTime";
    private final String gifMaxSizeKey = "gifMaxSize";
    private final String gifMaxTimeKey = "gifMaxTime";
    private final String xgifCntKey = "xgifCnt";
    private final String xgifAvgSizeKey = "xgifAvgSize";
    private final String xgifAvgTimeKey = "xgifAvgTime";
    private final String xgifMaxSizeKey = "xgifMaxSize";
    private final String xgifMaxTimeKey = "xgifMaxTime";
    private final String qtmCntKey = "qtmCnt";
    private final String qtmAvgSizeKey = "qtmAvgSize";
    private final String qtmAvgTimeKey = "qtmAvgTime";
    private final String qtmMaxSizeKey = "qtmMaxSize";
    private final String qtmMaxTimeKey = "qtmMaxTime";
    private final String threadCountKey = "threadCount";

    // Status array holds current generator information
    private final int statKeyCount = 42;
    private final String[] statKeys = {
            serverNameKey,
            serverPortKey,
            startupTimeKey,
            installPathKey,
            genVersionKey,
            genBuildKey,
            genBuildDateKey,
            generatorCopyrightKey,
            osKey,
            serverInfoKey,
            javaVersionKey,
            swfCntKey,
            swfAvgSizeKey,
            swfAvgTimeKey,
            swfMaxSizeKey,
            swfMaxTimeKey,
            jpegCntKey,
            jpegAvgSizeKey,
            jpegAvgTimeKey,
            jpegMaxSizeKey,
            jpegMaxTimeKey,
            pngCntKey,
            pngAvgSizeKey,
            pngAvgTimeKey,
            pngMaxSizeKey,
            pngMaxTimeKey,
            gifCntKey,
            gifAvgSizeKey,
            gifAvgTimeKey,
            gifMaxSizeKey,
            gifMaxTimeKey,
            xgifCntKey,
            xgifAvgSizeKey,
            xgifAvgTimeKey,
            xgifMaxSizeKey,
            xgifMaxTimeKey,
            qtmCntKey,
            qtmAvgSizeKey,
            qtmAvgTimeKey,
            qtmMaxSizeKey,
            qtmMaxTimeKey,
            threadCountKey
    };

    // Limit for the number of init parameters stored
    private final int maxParams = 32;

    // Parameter storage arrays
    private int paramCount = 0;
    private String[] paramValues = new String[maxParams];
    private String[] paramNames = new String[maxParams];

    // Control params
    private boolean loggedIn = false;
    private boolean loginFailed = false;

    // Generator object for local invocation
    private FlashGenerator generator = null;

    // Generator URL to execute and get generator info that cannot be directly retrieved
    private String generatorUrl = null;
    private String servletUrl = null;

    // Generator path for title and page information, etc.
    private String installPath = null;

    // Current user identity
    private String currentUser = null;

    // Text localizations
    private String locale = null;

    // HttpType
    private String htmlType = null;
    private boolean secureHtml = false;

    // Session Timeout parameters
    private long lastActivity = 0;

    // System Information Params
    private String serverName = null;
    private int serverPort = 0;
    private String os = null;
    private String javaVersion = null;
    private String serverInfo = null;

    // Session control key and remote access address
    private String sessionKey = null;
    private String remoteAddr = null;

    // Message for user display on messages page
    private String message = null;

    // props for local access
    public static final String PROP_LOG_HIT_COUNTS = "logHitCounts";
    public static final String PROP_FLUSH_CACHES = "flushCaches";

    public static final String PROP_LOGGING_LEVEL = "loggingLevel";
    public static final String PROP_EXTERNAL_FONT_PATH = "extFontPath";
    public static final String PROP_PROPERTIES_PATH = "propPath";
    public static final String PROP_SERIAL = "serial";
    public static final String PROP_SERVER_NUMBER = "serverNumber";
    public static final String PROP_STARTUP_TIME = "startupTime";
    public static final String PROP_LOG_STATS = "logstats";

    public static final String PROP_SWF_CNT = "swfCnt";
    public static final String PROP_SWF_AVG_SIZE = "swfAvgSz";
    public static final String PROP_SWF_AVG_TIME = "swfAvgTime";
    public static final String PROP_SWF_MAX_SIZE = "swfMaxSz";
    public static final String PROP_SWF_MAX_TIME = "swfMaxTime";

    public static final String PROP_GIF_CNT = "gifCnt";
    public static final String PROP_GIF_AVG_SIZE = "gifAvgSz";
    public static final String PROP_GIF_AVG_TIME = "gifAvgTime";
    public static final String PROP_GIF_MAX_SIZE = "gifMaxSz";
    public static final String PROP_GIF_MAX_TIME = "gifMaxTime";

    public static final String PROP_JPG_CNT = "jpgCnt";
    public static final String PROP_JPG_AVG_SIZE = "jpgAvgSz";
    public static final String PROP_JPG_AVG_TIME = "jpgAvgTime";
    public static final String PROP_JPG_MAX_SIZE = "jpgMaxSz";
    public static final String PROP_JPG_MAX_TIME = "jpgMaxTime";

    public static final String PROP_PNG_CNT = "pngCnt";
    public static final String PROP_PNG_AVG_SIZE = "pngAvgSz";
    public static final String PROP_PNG_AVG_TIME = "pngAvgTime";
    public static final String PROP_PNG_MAX_SIZE = "pngMaxSz";
    public static final String PROP_PNG_MAX_TIME = "pngMaxTime";

    public static final String PROP_QTM_CNT = "qtmCnt";
    public static final String PROP_QTM_AVG_SIZE = "qtmAvgSz";
    public static final String PROP_QTM_AVG_TIME = "qtmAvgTime";
    public static final String PROP_QTM_MAX_SIZE = "qtmMaxSz";
    public static final String PROP_QTM_MAX_TIME = "qtmMaxTime";

    public static final String PROP_THREAD_COUNT = "threadCount";
    public static final String PROP_MAX_THREADS = "maxThreads";
    public static final String PROP_TIMEOUT = "timeout";
    public static final String PROP_DISABLE_REQUESTS = "disableReqs";
    public static final String PROP_CUR_JOB_COUNT = "curJobCount";

    // Keys for report servlet communication
    public static final String kReportKey = "com.lanvadex.generator.reportkey";
    public static final String kReportDebug = "com.lanvadex.generator.reportdebug";

    // Report parameters
    private int daysBack = 0;

    // randomizer
    Random random = null;

    /**
     * GenAdmin Servlet Constructor
     */
    public GenAdmin()
    {
	}

    /**
     * Init method for the Admin Servlet.
     * Retrieves init params, and sets up keys, etc.
     */
    public void init (ServletConfig config) throws ServletException
	{
		try
		{
			super.init (config);

			// Retrieve our init parameters
			paramCount = 0;
			Enumeration names = this.getInitParameterNames();
			// At most maxParams (32) init parameters are kept, and any beyond that are ignored.
			// paramCount ends as the number stored.
			for ( ; names.hasMoreElements() && paramCount < maxParams; paramCount++)
			{
				paramNames[paramCount] = names.nextElement().toString();
				paramValues[paramCount] = getInitParameter(paramNames[paramCount]);
			}

	//  Connect to Generator Servlet if present

			try
			{
				// A failed lookup leaves generator null. Every operation then goes over HTTP to
				// the main server.
				generator = (FlashGenerator)this.getServletContext().getServlet("FlashGenerator");
			}
			catch (Exception e)
			{
				// Handle the service exception
				logResource ("noGenerator");

				PrintStream output =  System.out;
				output.println ("GenAdmin Init ServletException: " + e);
			}

				// forceHTTP set to "true", in any case, drops a local generator that was found and
				// forces HTTP mode.
				String forceRemote = config.getInitParameter("forceHTTP");
				if (forceRemote != null)
				{
					if (forceRemote.equalsIgnoreCase("true"))
					{
						generator = null;
					}
				}



			// Text location (localization)
			locale = System.getProperty ("com.lanvadex.generator.locale");

			// Generator install path
			installPath = System.getProperty ("com.lanvadex.generator.installpath");

			// The system property wins over the InstallPath init parameter. If both are missing,
			// the log goes to a relative GenAdmin.log and the admin files are looked up under the
			// text "null".
			if (installPath == null)
			{
				installPath = config.getInitParameter ("InstallPath");
				if (installPath == null)
				{
					PrintStream output = System.err;
					output.println ("Genadmin: Unable to locate InstallPath for GenAdmin Servlet.");
				}
			}

			// logged once the install path (and so the log's folder) is known
			if (generator == null)
				writeLog ("FlashGenerator Admin Servlet: Http arguments");

			// If the admin HTML type property has been set, then use it
			htmlType = System.getProperty ("com.lanvadex.generator.AdminHTMLtype");

			// Without the property the scheme is "http". Any value that is set is used as given as
			// the URL scheme and selects the HTTPS start page.
			if (htmlType == null)
			{
				htmlType = "http";
				secureHtml = false;
			}

			else
			{
				secureHtml = true;
			}


			// session keys
			loggedIn = false;


			os = System.getProperty ("os.name") + " " + System.getProperty ("os.arch");

			javaVersion = System.getProperty ("java.version");

			serverInfo = this.getServletContext().getServerInfo();

			// The random source is made only in HTTP mode. sendRemoteRequest and fetchRemote use
			// it, so they are reached only when generator is null.
			if (generator == null && random == null)
			{
				random = new SecureRandom();
			}

			writeLog ("Admin servlet initialized");
		}
		catch (Exception e)
		{
			PrintStream output =  System.out;
			output.println ("GenAdmin Init Exception: " + e);
		}
	}


    /**
     * Controlled shutdown of the Generator Servlet.
     */
    public void destroy()
    {

    }


    /**
     * Main handler for Admin Servlet.
     */
    synchronized public void doGet (HttpServletRequest request, HttpServletResponse response)
                                                         throws ServletException
    {
		// doGet is synchronized because the session, pending message, report days and statistics
		// live in instance fields shared by every request.
		try
		{
			String adminCall = null;
			boolean responseWritten = false;
			boolean success = true;

			// Check for Access
			success = isAccessAllowed (request);

			if (!success)
			{
				// If remote access was not allowed, follow multilogin actions
				adminCall = callDenyAccessAction;
			}

			else
			{
				// Otherwise, continue

				// See if the session has expired (checked before handling every request)
				if (isSessionExpired())
				{
					// Setup to render an appropriate message
					setMessage ("timedouterror", true);
					// The message is set before endSession so the timeout page still has its text.
					// The message call picks the message template whether or not anyone is logged
					// in.
					adminCall = callMessageAction;

					// End the session to prohibit continued use until re-login
					endSession();

					writeAdminPage (request, response, adminCall);
					return;
				}

				else if (generator == null && generatorUrl == null)
					initUrls (request);


				// Main GenAdmin dispatch function - Looks at parameters to decide exactly what function is to be
				// performed on this call, and does some processing specific to the action
				// Returns either a TextWrite ack string, an appropriate resource name, or a null (Generator Open)
				adminCall = handleAdminCall (request, response);


				// * Determine what to do next ***
				if  (adminCall == null)
				{
					// If null, downloading admin page file from server
					writeHtmlPage (request, response);
					responseWritten = true;
				}

				else if  (adminCall.equals (callReturnAction))
				{
					// No page change, just return an ack
					writeResponseText (response, "varsLoaded=yes");

					responseWritten = true;
				}

				// Check for a specific pending message - this overrides everything else
				else  if (getMessage() != null)
				{
					// If a message has been set, ensure we render with the message setting currently active
					adminCall = callMessageAction;
				}

				// Handle special requests for java pages
				else if  (adminCall.equals (callHelpAction))
				{
					writeHelp (request, response, adminCall);
					responseWritten = true;
				}

				else if  (adminCall.equals (callStatisticsAction))
				{
					writeStatistics (request, response, adminCall);
					responseWritten = true;
				}


				// Load the comprehensive variable set that the Swt templates will need for display
				else
				{
					// Only the pages rendered from templates need the live generator values, so
					// they are loaded just for these.
					loadGeneratorValues();
				}
			}

			// Now use call value to fetch an appropriate UI page
			if (!responseWritten)
			{
				writeAdminPage (request, response, adminCall);
			}
		}

		catch (ServletException se)
		{
			writeLog ("Admin Exception: " + se);

			throw se;
		}

		catch (Exception e)
		{
			// Other exceptions are logged and swallowed, so the client may get an empty or partly
			// written response.
			writeLog ("Admin Exception: " + e);
		}
    }

    /**
     * Get the last-modified time of the requested resource.
     */
    public long getLastModified (HttpServletRequest request)
    {
		// Returning the current time means the container always treats the page as newly changed.
		// Conditional requests therefore get the full page.
		return System.currentTimeMillis();
    }




    /**
     * Main Access Control for all forms of Page access in the Admin Interface.
     */
    private boolean isAccessAllowed (HttpServletRequest request)
    {
		// Check for permitted access from the calling host
		if (!isRemoteAllowed (request))
		{
			return false;
		}

		// If all else is good, return true
		return true;
    }


    /**
     * Ouput the basic web page used to start GenAdmin.
     */
    private void writeHtmlPage (HttpServletRequest request, HttpServletResponse response)
		                                                                 throws IOException
    {
		if (response == null)
			return;

		if (locale != null && locale.equalsIgnoreCase ("japanese"))
			response.setContentType ("text/html; charset=Shift_JIS");
		else
			response.setContentType ("text/html");
		PrintWriter output = response.getWriter();

		if (output == null)
			return;

		long currentTime = System.currentTimeMillis();

		char[] buffer = null;

		String servName = request.getServerName();
		String portNum = Integer.toString ( request.getServerPort() );

		// Generator/GenAdmin install location
		String fixedInstallPath = installPath;
		String fileSeparator = System.getProperty ( "file.separator" );

		String pathString = null;

		// Http (default)
		if (secureHtml == false)
		{
			pathString = fixedInstallPath + fileSeparator + "admin" + fileSeparator + "GenAdmin.html";
		}

		// HTTPS
		else
		{
			pathString = fixedInstallPath + fileSeparator + "admin" + fileSeparator + "GenAdminHTTPS.html";
		}

		String filePath = pathString;


		File inFile = new File (filePath);

		// A missing start page falls back to a generated page that embeds the admin movie
		// directly.
		if (inFile != null && inFile.exists())
		{
			FileReader inputStream = new FileReader (inFile);

			if (inputStream == null)
				return;

			// The buffer is sized from the file's length in bytes.
			buffer = new char [ (int)inFile.length() ];		// Create local buffer for HTML

			inputStream.read (buffer);                      // Copy file into local byte array

			if (buffer.length == 0)
				return;

			inputStream.close();                             // Cleanup open files
			inputStream = null;

			char[] contents = replaceHost (servName, portNum, buffer);

			output.write (contents);
		}
		else
		{
			// Fall back to an embed page
			writeEmbedPage (servName, portNum, output);
		}

		output.close();
    }



    /**
     * Replace Token method for HTML code.
     */
    private char[] replaceHost (String host, String port, char[] html)
    {
		// Copy the buffer (converting it to a String buffer)
		String newHtml = new String (html);

		String token = "_HOST_";

		// Scan for the host token, replace with the new host name
		int index = newHtml.indexOf (token);

		while (index != -1)
		{
			newHtml = newHtml.substring (0, index) + host + ":" + port + newHtml.substring ( (index + token.length()), newHtml.length());
			index = newHtml.indexOf (token, index + 1);
		}

		char[] newBytes = new char [newHtml.length()];
		newHtml.getChars (0, newHtml.length(), newBytes, 0);
		return newBytes;
	}


    /**
     * Replaces every occurrence of a token in the HTML with the given text.
     */
    private char[] replaceToken (String token, String replace, char[] html)
    {
		// Copy the buffer (converting it to a String buffer)
		String newHtml = new String (html);

		// Scan for the token, replace it with the new text
		int index = newHtml.indexOf (token);

		while (index != -1)
		{
			newHtml = newHtml.substring (0, index) + replace + newHtml.substring ( (index + token.length()), newHtml.length());
			index = newHtml.indexOf (token, index + 1);
		}

		char[] newBytes = new char [newHtml.length()];
		newHtml.getChars (0, newHtml.length(), newBytes, 0);
		return newBytes;
	}


    /**
     * Embed web page used to start GenAdmin when the HTML file is missing.
     */
    private void writeEmbedPage (String servName, String portNum, PrintWriter output)
		                                                                    throws IOException
    {
		if (servName == null || portNum == null)
			return;

		output.print ("<HTML>");
		output.print ("<HEAD><TITLE>Generator Admin</TITLE></HEAD>");
		output.print ("<BODY>");

		// The embed URL uses the configured scheme and asks GenAdmin for the callGenerate action.
		output.print ("<embed src=\"" + htmlType + "://");
		output.print (servName);
		output.print (":");
		output.print (portNum);
		output.print ("/servlet/GenAdmin?");
		output.print (adminCallParam);
		output.print ("=");
		output.print (callGenerateAction);
		output.print ("\" type=\"application/x-shockwave-flash\" width=100% height=100%></embed>");
		output.print ("</BODY>");
		output.print ("</HTML>");
    }


    /**
     * Simply return short text response (contrast with writing a template).
     */
    private void writeResponseText (HttpServletResponse response, String output)
		                                                       throws IOException
    {
		if (response == null || output == null)
			return;

		// The length set is the char count, which matches the byte count for ASCII text such as
		// the "varsLoaded=yes" ack.
		response.setContentType ("application/x-www-urlformencoded");
		response.setContentLength (output.length());

		PrintWriter out = response.getWriter();

		if (out != null)
		out.print (output);
    }


    /**
     * Parse the query string into a Hashtable.
     */
    private Hashtable parseQueryString (HttpServletRequest request)
    {
		Hashtable hashtable = null;

		String paramString = request.getQueryString();

		if (paramString != null)
		{
			 // Only the query string is read, so a form sent in a request body is not seen. Each
			 // name maps to a String[] holding every value sent for it.
			 hashtable = HttpUtils.parseQueryString (paramString);

			if (hashtable != null)
				return hashtable;
		}

		return null;
    }


    /**
     * Primary function for filtering and interpreting the various session calls.
     * Provides core functionality for the GenAdmin Servlet.
     */
    private String handleAdminCall (HttpServletRequest request, HttpServletResponse response)
    {
		if (request == null || response == null)
			return null;

		Hashtable params = parseQueryString (request);

		if (params == null)
			return null;

		// Look for the System Action param
		String[] results = (String[])params.get (adminCallParam);

		if (results == null)
			return null;


		// Dispatch call based on adminCallParam

		String action = results[0];

		if (action != null)
		{
			// Logon action - check credentials and start the session
			if (action.equals (callLoginAction))
			{
				// Logon and logout answer with the plain ack. The client then asks again for the
				// page it needs.
				handleLogin (params, request);

				return callReturnAction;
			}

			// Logout action - reset key and end the session
			else if (action.equals (callLogoutAction))
			{
				endSession();

				return callReturnAction;
			}

			// Update Properties Page url
			else if (action.equals (callUpdatePropsAction))
			{
				// Check for authorization using key and logon status
				boolean authorized = isAuthorized (params, request);

				if (authorized)
				{
					boolean success = updateProperties (params);

					// If everything went ok, set a success message and return admin page html
					if (success)
						setMessage ("changessuccessful", false);

					// If something went bad, setup an error message and return admin page html
					else
						setMessage ("changesunsuccessful", true);

					return callMessageAction;
				}

				else
				{
					setMessage ("verifyloginerror", true);
					return null;
				}
			}

			// Update Cache settings Page url
			else if (action.equals (callUpdateCacheAction))
			{
				// Check for authorization using key and logon status
				boolean authorized = isAuthorized (params, request);

				if (authorized)
				{
					boolean success = updateCacheSettings (params);

					// If everything went ok, set a success message and return admin page html
					if (success)
						setMessage ("changessuccessful", false);

					// If something went bad, setup an error message and return admin page html
					else
						setMessage ("changesunsuccessful", true);

					return callMessageAction;
				}

				else
				{
					setMessage ("verifyloginerror", true);
					return null;
				}
			}

			// Update Admin user info url - same as above
			else if (action.equals (callUpdateUserAction))
			{
				// Check for authorization using key and logon status
				boolean authorized = isAuthorized (params, request);

				if (authorized)
				{
					boolean success = updateUser (params);

					// If everything went ok, set a success message and return admin page html
					if (success)
						setMessage ("changessuccessful", false);

					// If something went bad, setup an error message and return admin page html
					else
						setMessage ("changesunsuccessful", true);

					return callMessageAction;
				}

				else
				{
					setMessage ("verifyloginerror", true);
					return null;
				}
			}

			// Update Statistics information for a web page
			else if (action.equals (callUpdateStatsAction))
			{
				// Check for authorization using key and logon status
				boolean authorized = isAuthorized (params, request);

				if (authorized)
				{
					updateStatistics (params);

					// Returning the action itself falls through doGet to a full page render with
					// fresh statistics.
					return action;
				}

				else
				{
					setMessage ("verifyloginerror", true);
					return null;
				}
			}

			// Call method to log hit counts with generator
			else if (action.equals (callLogHitsAction))
			{
				// Check for authorization using key and logon status
				boolean authorized = isAuthorized (params, request);

				if (authorized)
				{
					if (generator != null)
					{
						generator.logHitCounts();
					}

					else
						setRemoteProp (PROP_LOG_HIT_COUNTS);

					setMessage ("logsuccessful", false);

					return callMessageAction;
				}

				else
				{
					setMessage ("verifyloginerror", true);
					return null;
				}
			}

			// Flush Caches
			else if (action.equals (callFlushAction))
			{
				// Check for authorization using key and logon status
				boolean authorized = isAuthorized (params, request);

				if (authorized)
				{
					// Flush caches
					if (generator != null)
						generator.flushCaches();

					else
						setRemoteProp (PROP_FLUSH_CACHES);

					// Setup user message about results
					setMessage ("flushsuccessful", false);

					return callMessageAction;
				}

				else
				{
					setMessage ("verifyloginerror", true);
					return null;
				}
			}

			// Generator launch/display default page
			else if (action.equals (callGenerateAction))
			{
				return action;
			}

			else if (action.equals (callHelpAction))
			{
				return callHelpAction;
			}

			else if (action.equals (callMessageOkAction))
			{
				// Clear local message
				clearMessage();

				return callReturnAction;
			}

			else if (action.equals (callStatisticsAction))
			{
				// Check for authorization using key and logon status
				if (isAuthorized (params, request) == false)
				{
					setMessage ("verifyloginerror", true);
					return null;
				}

				// Check to see whether we should flush

				boolean flush = true;

				String[] reportNoFlushVal = (String[])params.get ("reportnoflush");

				if (reportNoFlushVal != null)
				{
					// Only "true" exactly, in lower case, skips the log flush.
					if (reportNoFlushVal[0].equals ("true"))
						flush = false;

					writeLog ("Report flush: " + flush);
				}


				if (flush)
				{
					if (generator != null)
						generator.logStats();

					else
						setRemoteProp (PROP_LOG_STATS);
				}

				// Search for report days back
				String[] daysBackVal = (String[])params.get (daysBackParam);

				if (daysBackVal != null)
				{
					try
					{
						// A non-numeric daysBack leaves the previous value in place.
						daysBack = Integer.parseInt (daysBackVal[0]);
					}

					catch (NumberFormatException nfe)
					{
						;
					}
				}

				// Render stats in HTML
				return callStatisticsAction;
			}
		}

		return null;
    }


    /**
     * Load the properties and try to log the user on.
     */
    private void handleLogin (Hashtable params, HttpServletRequest request)
    {
		ensureProperties();

		// Try to log on
		tryLogon (params, request);
	}


    /**
     * Method for accessing internationalized text, and configuring error messages.
     */
    private void setMessage (String id, boolean isError)
    {
		// Never override an existing message
		if (getMessage() != null)
			return;

		Locale currentLocale = Locale.getDefault();
		ResourceBundle bundle = ResourceBundle.getBundle ("com.lanvadex.generator.resources.GenAdminData", currentLocale);

		message = "";

		if (isError)
		{
			// Errors get the localized "adminerror" text in front of the message text.
			if (bundle != null)
				message = bundle.getString ("adminerror");

			else
				message = "Error: ";
		}

		if (bundle != null)
			message = message + bundle.getString (id);

		else
			message = message + id;
	}


    /**
     * Retrieve the message set by setMessage method.  Keeps messages to the user
     * consistent with the system locale.
     */
    private String getMessage()
    {
		return message;
	}


    /**
     * Allow messages to be removed from the text stack.
     */
    private void clearMessage()
    {
		message = null;
	}


    /**
     * Set a new sessionKey to guarantee user identity.
     */
    private void updateSessionKey (boolean setNull)
    {
		// Each logon gets a new 64-bit random key, written in decimal, for example
		// "-4417352093129841772". A null key after logout makes every later key check fail.
		if (setNull == false)
			sessionKey = Long.toString (new SecureRandom().nextLong());

		else
			sessionKey = null;
	}


    /**
     * Test whether the current sessionKey matches the param passed in (prevents servlet attacks).
     */
    private boolean isValidKey (String key)
    {
		if (key == null || sessionKey == null)
			return false;

		if (sessionKey.equals (key) == true)
			return true;

		return false;
	}


    /**
     * Check for valid sessionKey and logged in status, make sure both pass.  ONLY used for non-access URLs that require authorizatoon.
     */
    private boolean isAuthorized (Hashtable params, HttpServletRequest request)
    {
		// Ensure that the user is on the authorized host
		if (isRemoteAllowed (request) == false)
			return false;

		// Get and test key param for valid session key
		String[] results = (String[])params.get (keyParam);

		// Three conditions must all hold: the caller passes the host check, the "key" parameter
		// equals the current session key, and a session is active.
		if (results == null || isValidKey (results[0]) == false)
			return false;

		// It matches -- so if loggedIn, we're on the same session
		else if (loggedIn == true)
			return true;

		// Not logged in
		return false;
	}


    /**
     * Check that the caller is on the host the user logged in from.
     */
    private boolean isRemoteAllowed (HttpServletRequest request)
    {
		// If logged in, verify that the calling IP address matches the one the user logged in from.
		if (loggedIn)
		{
			// When logged in, the caller must come from the address recorded at logon. A remote
			// host named exactly "localhost" is let through whatever its address. Before logon
			// every caller passes.
			String servName = request.getServerName();               // Host computer
			String clientHost = request.getRemoteHost();             // Client host (IPaddr or FQDN?)
			String clientAddr = request.getRemoteAddr();             // Client IP addr (always IP?)

			// Ensure that the addresses match exactly
			if (clientAddr == null || remoteAddr == null)
				return false;

			else if (remoteAddr.equals (clientAddr) == false && clientHost.equals ("localhost") == false)
				return false;

			return true;
		}

		// Allow any local or remote users if not logged in
		else
			return true;

		}


    /**
     * Start the session (and set loggedIn flag to true).
     */
    private void startSession (String loggedInUser, HttpServletRequest request)
    {
		// One session is held in instance fields for the whole servlet. A second successful logon
		// replaces the first user's key and address.
		loggedIn = true;

		currentUser = loggedInUser;

		remoteAddr = request.getRemoteAddr();

		updateSessionKey (false);
	}



    /**
     * Flag that we're no longer logged in.
     */
    private void endSession()
    {
		// Clearing the key along with the flags makes any page still open in a browser fail
		// isAuthorized.
		loggedIn = false;
		currentUser = null;
		remoteAddr = null;

		updateSessionKey (true);
	}


    /**
     * Set properties using GET param, then both apply and save them.
     */
    private boolean updateProperties (Hashtable params)
    {
		// Make sure that we have the latest properties
		if (ensureProperties() == false)
			return false;

		// Copy the submitted values into the properties
		if (storeGeneralProps (params) == false)
			return false;

		// Activate settings and save
		return applyAndSave();
	}


    /**
     * Set the cache settings using a GET param, then both apply and save them.
     */
    private boolean updateCacheSettings (Hashtable params)
    {
		// Make sure that we have the latest properties
		if (ensureProperties() == false)
			return false;

		// Copy the submitted values into the properties
		if (storeCacheProps (params) == false)
			return false;

		// Activate settings and save
		return applyAndSave();
	}


    /**
     * Method to update user account information.
     */
    private boolean updateUser (Hashtable params)
    {
		// Make sure that we have the latest properties
		boolean ok = ensureProperties();

		if (ok == false)
			return false;

		// Test results
		if (storeAdminAccount (params) == true)
			ok = applyAndSave();

		return ok;
	}


    /**
     * update the generator stats info
     */
    private void updateStatistics (Hashtable params)
    {
		// These values will be stored on return to the controlling GET position
		loadGeneratorValues();
	}


    /**
     * Utiltity to load if necessary, or return what we already have.
     */
    private boolean ensureProperties()
    {
		// Make sure we have the properties
		if (loadPropertiesFile() == false)
			return false;

		// Copy the current generator settings into the properties
		return applyGeneralSettings();
	}


    /**
     * Applies the settings to the generator, then saves the properties file.
     */
    private boolean applyAndSave()
    {
		applyGeneratorSettings();

		return savePropertiesFile();
	}


    /**
     * Method to write a help html page.
     */
    private void writeHelp (HttpServletRequest request, HttpServletResponse response, String call)
		                                                                   throws ServletException, IOException
    {
		String panel = "0";

		Enumeration e = request.getParameterNames();

		while (e.hasMoreElements())
		{
			// Parameter names are matched without regard to case, and only the first value of the
			// first matching name counts. With no panel parameter the page is GenAdminHelp0.html.
			String name = (String)e.nextElement();

			if (name.equalsIgnoreCase ("panel"))
			{
				String[] vals = request.getParameterValues (name);
				panel = vals [0];
				break;
			}
		}

		// Only accept a plain panel name, not a path
		if (panel != null && (panel.indexOf ("..") != -1 || panel.indexOf ('/') != -1 || panel.indexOf ('\\') != -1))
			panel = "0";

		if (response == null)
			return;

		if (locale != null && locale.equalsIgnoreCase ("japanese"))
			response.setContentType ("text/html; charset=Shift_JIS");
		else
			response.setContentType ("text/html");
		PrintWriter output = response.getWriter();

		if (output == null)
			return;

		long currentTime = System.currentTimeMillis();

		char[] buffer = null;

		String servName = request.getServerName();
		String portNum = Integer.toString ( request.getServerPort() );

		// Generator/GenAdmin install location

		String fileSeparator = System.getProperty ( "file.separator" );

		String pathString = installPath + fileSeparator + "admin" + fileSeparator + "GenAdminHelp" + panel + ".html";

		File inFile = new File (pathString);

		if (inFile != null && inFile.exists())
		{
			FileReader inputStream = new FileReader (inFile);

			if (inputStream == null)
				return;

			buffer = new char [(int)inFile.length()];   // Create local buffer for HTML

			inputStream.read (buffer);                  // Copy file into local byte array

			if (buffer.length == 0)
				return;

			inputStream.close();                        // Cleanup open files
			inputStream = null;

			char[] contents = replaceHost (servName, portNum, buffer);
			output.write (contents);
			output.close();
		}

		else
		{
			response.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}


    /**
     * Method to write a html page with statistics info.
     */
    synchronized private void writeStatistics (HttpServletRequest request, HttpServletResponse response, String call)
		                                                                                    throws ServletException, IOException
    {
		// daysBack is used for one report only. It is copied and reset here, so the next
		// statistics page starts at zero again unless a new daysBack arrives.
		int daysBackVal = daysBack;
		daysBack = 0;

		if (response == null)
			return;

		if (locale != null && locale.equalsIgnoreCase ("japanese"))
		{
			response.setContentType ("text/html; charset=Shift_JIS");
		}

		else
		{
			response.setContentType ("text/html");
		}

		PrintWriter output = response.getWriter();

		if (output == null)
			return;

		long currentTime = System.currentTimeMillis();

		char[] buffer = null;

		String servName = request.getServerName();
		String portNum = Integer.toString ( request.getServerPort() );

		// Generator/GenAdmin install location

		String fileSeparator = System.getProperty ( "file.separator" );

		String pathString = installPath + fileSeparator + "admin" + fileSeparator + "GenAdminReport.html";

		File inFile = new File (pathString);

		if (inFile == null || inFile.exists() == false)
		{
			response.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

			return;
		}

		FileReader inputStream = new FileReader (inFile);

		if (inputStream == null)
			return;

		buffer = new char [(int)inFile.length()];   // Create local buffer for HTML

		inputStream.read (buffer);                  // Copy file into local byte array

		if (buffer.length == 0)
			return;

		inputStream.close();                        // Cleanup open files
		inputStream = null;

		char[] newBuffer = replaceHost (servName, portNum, buffer);


		// Path of the local stats log
	   // Generator directory
		String fixedInstallPath = installPath;
		String fileSeparator1 = System.getProperty ("file.separator");

		String currentPath = fixedInstallPath + fileSeparator1 + "admin" + fileSeparator1 + "GenStats.log";

		String logPath = currentPath;

		// Load Report Params
		// Create the report object
		GenReport report = new GenReport();

		report.setDaysBack (daysBackVal);

		// Length of one time frame in milliseconds (a day by default)
		long timeFrame = 86400000L;

		String reportTimeFrame = System.getProperty ("com.lanvadex.generator.reportday");

		if (reportTimeFrame != null)
		{
			writeLog ("reportDay: " + reportTimeFrame);

			report.setTimeFrame (reportTimeFrame);

			if (reportTimeFrame.equalsIgnoreCase ("sec"))
				timeFrame = 1000L;
			else if (reportTimeFrame.equalsIgnoreCase ("min"))
				timeFrame = 60000L;
			else if (reportTimeFrame.equalsIgnoreCase ("hour"))
				timeFrame = 3600000L;
		}

		// Debug logging switch (for full report logging)
		String reportDebug = System.getProperty (kReportDebug);

		boolean debug = false;

		if (reportDebug != null)
		{
			debug = (reportDebug.equalsIgnoreCase ("true")) ? true : false;
		}

		report.setReportLog (debug);

		// open the log file local
		boolean loadSuccessful =  report.loadStats (logPath);

	   // A stats log that cannot be loaded ends the page with a 500 error. Nothing has been
	   // written to the output at that point.
	   if (loadSuccessful == false)
		{
			response.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		Calendar cal = Calendar.getInstance (Locale.getDefault());
		Date currentDate = cal.getTime();
		String dayOfWeek = currentDate.toString();

		char[] newBuffer0 = replaceToken ("__date__", dayOfWeek, newBuffer);

		// With no current results the generator start date is shown as an empty string.
		char[] newBuffer0a = replaceToken ("__gendate__", report.resultsCurrent == null ? "" : report.resultsCurrent.startupTime, newBuffer0);

		String modString = dayOfWeek;

		// Shown as, for example, "<date> minus 7 days" when a daysBack value was sent. It is left
		// out for zero.
		if (daysBackVal != 0)
			modString += " minus " + daysBackVal + " days";

		newBuffer0a = replaceToken ("__modate__", modString, newBuffer0a);

		char[] endBuffer;
		char[] cTempBuffer;

		long days;

		// Fill in values for current stats
		if (report.resultsCurrent != null)
		{
			// Counts
			cTempBuffer = replaceToken ("__swfCnt__", Long.toString (report.resultsCurrent.swfCnt), newBuffer0a);
			cTempBuffer = replaceToken ("__gifCnt__", Long.toString (report.resultsCurrent.gifCnt), cTempBuffer);
			cTempBuffer = replaceToken ("__jpgCnt__", Long.toString (report.resultsCurrent.jpgCnt), cTempBuffer);
			cTempBuffer = replaceToken ("__pngCnt__", Long.toString (report.resultsCurrent.pngCnt), cTempBuffer);
			cTempBuffer = replaceToken ("__qtmCnt__", Long.toString (report.resultsCurrent.qtmCnt), cTempBuffer);
			// Average sizes
			cTempBuffer = replaceToken ("__swfASz__", Long.toString (report.resultsCurrent.getSwfAvgSize()), cTempBuffer);
			cTempBuffer = replaceToken ("__gifASz__", Long.toString (report.resultsCurrent.getGifAvgSize()), cTempBuffer);
			cTempBuffer = replaceToken ("__jpgASz__", Long.toString (report.resultsCurrent.getJpgAvgSize()), cTempBuffer);
			cTempBuffer = replaceToken ("__pngASz__", Long.toString (report.resultsCurrent.getPngAvgSize()), cTempBuffer);
			cTempBuffer = replaceToken ("__qtmASz__", Long.toString (report.resultsCurrent.getQtmAvgSize()), cTempBuffer);
			// Max sizes
			cTempBuffer = replaceToken ("__swfMSz__", Long.toString (report.resultsCurrent.swfMaxSize), cTempBuffer);
			cTempBuffer = replaceToken ("__gifMSz__", Long.toString (report.resultsCurrent.gifMaxSize), cTempBuffer);
			cTempBuffer = replaceToken ("__jpgMSz__", Long.toString (report.resultsCurrent.jpgMaxSize), cTempBuffer);
			cTempBuffer = replaceToken ("__pngMSz__", Long.toString (report.resultsCurrent.pngMaxSize), cTempBuffer);
			cTempBuffer = replaceToken ("__qtmMSz__", Long.toString (report.resultsCurrent.qtmMaxSize), cTempBuffer);
			// average times
			cTempBuffer = replaceToken ("__swfATm__", Long.toString (report.resultsCurrent.getSwfAvgTime()), cTempBuffer);
			cTempBuffer = replaceToken ("__gifATm__", Long.toString (report.resultsCurrent.getGifAvgTime()), cTempBuffer);
			cTempBuffer = replaceToken ("__jpgATm__", Long.toString (report.resultsCurrent.getJpgAvgTime()), cTempBuffer);
			cTempBuffer = replaceToken ("__pngATm__", Long.toString (report.resultsCurrent.getPngAvgTime()), cTempBuffer);
			cTempBuffer = replaceToken ("__qtmATm__", Long.toString (report.resultsCurrent.getQtmAvgTime()), cTempBuffer);
			// max times
			cTempBuffer = replaceToken ("__swfMTm__", Long.toString (report.resultsCurrent.swfMaxTime), cTempBuffer);
			cTempBuffer = replaceToken ("__gifMTm__", Long.toString (report.resultsCurrent.gifMaxTime), cTempBuffer);
			cTempBuffer = replaceToken ("__jpgMTm__", Long.toString (report.resultsCurrent.jpgMaxTime), cTempBuffer);
			cTempBuffer = replaceToken ("__pngMTm__", Long.toString (report.resultsCurrent.pngMaxTime), cTempBuffer);
			endBuffer = cTempBuffer = replaceToken ("__qtmMTm__", Long.toString (report.resultsCurrent.qtmMaxTime), cTempBuffer);
		}
		else
			endBuffer = newBuffer0a;

		long total;

		GenReportFrame frame = null;

	   // Fills the three report frames. The placeholders for each frame are the frame suffix plus
	   // a field name, for example "_30AReq_" or "_90Up_". A frame that is null leaves its
	   // placeholders in the page as they are.
	   for (int index = 0; index < 3; index++)
		{
			days = -1;
			total = -1;
			long frameTime = -1;
			String frameLoc = null;
			switch (index)
			{
				case 0:
					frame = report.results30;
					frameLoc = "_30";
					frameTime = timeFrame;
					// All three frames divide by 30 units.
					days = 30;
					break;
				case 1:
					frame = report.results60;
					frameLoc = "_60";
					frameTime = timeFrame;
					days = 30;
					break;
				case 2:
					frame = report.results90;
					frameLoc = "_90";
					frameTime = timeFrame;
					days = 30;
					break;
			}

			if (frame != null)
			{
				String aReq, pReq, aRep;

				// average requests per time period (day or other)
				total = frame.swfCnt + frame.gifCnt + frame.jpgCnt + frame.pngCnt + frame.qtmCnt;
				// The average is rounded to the nearest whole number by adding half the divisor.
				// With 30 units, 44 requests give (44 + 15) / 30 = 1 and 45 give (45 + 15) / 30 =
				// 2.
				aReq = Long.toString ( (total + (days >> 1)) / days);
				cTempBuffer = replaceToken (frameLoc + "AReq_", aReq, endBuffer);
				// peak requests
				pReq = Long.toString (frame.maxConcurReq);
				cTempBuffer = replaceToken (frameLoc + "PReq_", pReq, cTempBuffer);
				// uptime in time frames (rounded), capped at the period length
				long upHours = (frame.statTime + (frameTime >> 1)) / frameTime;
				if (upHours > days)
					upHours = days;

				String upString = Long.toString (upHours);
				cTempBuffer = replaceToken (frameLoc + "Up_", upString, cTempBuffer);
				// response times
				total = frame.swfTotTime + frame.gifTotTime + frame.jpgTotTime + frame.pngTotTime + frame.qtmTotTime;
				long count = frame.swfCnt + frame.gifCnt + frame.jpgCnt + frame.pngCnt + frame.qtmCnt;

				// Mean response time over every request type, rounded. A total of 1,000 over 3
				// requests gives (1,000 + 1) / 3 = 333. A zero count gives 0 rather than dividing
				// by zero.
				aRep = Long.toString (count > 0 ? (total + (count >> 1)) / count : 0);
				endBuffer = replaceToken (frameLoc + "ARes_", aRep, cTempBuffer);
			}
	   }

		output.write (endBuffer);
		output.close();
	}

   	// End writeStatistics


    /**
     * Method to write an admin html page.
     */
    private void writeAdminPage (HttpServletRequest request, HttpServletResponse response, String call)
		                                                                       throws ServletException, IOException
    {
		// With no local generator, the page is fetched from the main server instead of rendered
		// here.
		if (generator == null)
		{
			proxyAdminPage (request, response, call);
			return;
		}

		serverName = request.getServerName();
		serverPort = request.getServerPort();

		File template = getTemplateFile (call);
		if (template != null)
		{
			Buffer buffer = null;
			FlashEnvironment environment = null;
			Vector userParams = buildParameters (call);
			if (buffer == null)
			{
				// The serial is released after processing whether processing succeeded or failed.
				Serial serial = getSerial();
				if (generator != null) {
					environment = new FlashEnvironment (generator.getLoggingLevel(),
														false,
														FlashGenerator.serial,
														generator.getExternalFontPath(),
														FlashGenerator.cacheMgr);
				}
				else {
					environment = new FlashEnvironment (getRemoteIntProp(PROP_LOGGING_LEVEL),
														false,
														serial,
														getRemoteProp (PROP_EXTERNAL_FONT_PATH),
														null);  // no remote cache
				}

				try
				{
					buffer = environment.processTemplate (template, userParams);
				}
				catch (Exception ex)
				{
					if (buffer != null)
					{
						buffer.release();
						buffer = null;
					}
					// A template error sends a 500, and nothing more is written.
					response.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					writeLog ("Something bad happened: " + ex);
				}
				releaseSerial (serial);
			}

			if (buffer != null)
			{
				long currentTime = 0L;
				try
				{
					currentTime = System.currentTimeMillis();
					response.setContentType ("application/x-shockwave-flash");
					response.setContentLength (buffer.getSize());
					response.setDateHeader ("Expires", expireTime);
					// Last-modified is sent as the current time plus lastModifiedTime.
					response.setDateHeader ("Last-modified", currentTime + lastModifiedTime);

					int bufferCount = buffer.getBufferCount();
					OutputStream output = response.getOutputStream();
					// Chunks are written in index order; a null chunk is skipped. The buffer is
					// released only after the output is closed.
					for (int i = 0; i < bufferCount; i++)
					{
						byte[] temp = buffer.getBuffer(i);
						if (temp != null)
						{
							output.write (temp);
						}
					}
					output.close();

					buffer.release();
				}
				catch (Exception ex)
				{
					if (buffer != null)
					{
						buffer.release();
					}
					response.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
		}
		else
		{
			// Reached when getTemplateFile found no file for this call, which may also be the
			// logon or message template.
			writeLog ("AdminService.swt is missing!");
			response.sendError (HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		}
	}

/**
 * Fetches the URL and copies its content to the response as Flash data.
 */
private void streamUrl (String path, HttpServletResponse response)
{
	try
	{
		URL url = new URL (path);

		URLConnection connection = url.openConnection();

		InputStream input = connection.getInputStream();

		long currentTime = System.currentTimeMillis();
		response.setContentType ("application/x-shockwave-flash");
		response.setContentLength (connection.getContentLength());
		OutputStream output = response.getOutputStream();

		int value = 0;
		int size = 0;

		// Copies the body one byte at a time. The content length is whatever the main server
		// reported.
		value = input.read();

		while (value != -1)
		{
			++size;

			output.write ( (byte)value);

			value = input.read();
		}

		input.close();
		output.close();
	}

	catch (Exception ex)
	{
		try
		{
			response.sendError (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		catch (IOException ioe)
		{
		}
	}
}

/**
 * Proxy for admin servlet pages, used when no local FlashGenerator servlet is
 * available.
 *
 * Builds a URL for the proxy admin SWT with the template parameters, then
 * fetches it over HTTP and streams the result back.
 */
private void proxyAdminPage (HttpServletRequest request, HttpServletResponse response,
							 String call)
	throws ServletException, IOException
{
	serverName = request.getServerName();
	serverPort = request.getServerPort();

	String templateName = proxyTemplateName (call);

	// build this into an image url
	String imageUrl = servletUrl + templateName;

	Vector adminParams = buildParameters (call);
	Hashtable hash = new Hashtable();
	Enumeration e;

	int count = 0;
	boolean first = true;
	e = adminParams.elements();
	while (e.hasMoreElements())
	{
		// get name/value pair to check
		String temp[] = (String [])e.nextElement();
		if (temp == null || temp.length != 2)
		{
			continue;
		}
		String name = temp[0];
		String value = temp[1];

		// only keep name-value pair if not empty and not previously encountered
		if (name == null || name.length() <= 0 || value == null || value.length() <= 0 || hash.get (name) != null)
		{
			continue;
		}

		// encode for the URL (the messages hold spaces and line breaks)
		value = URLEncoder.encode (value, "UTF-8");

		String prefix = "";

		if (first)
		{
			prefix = imageUrl + '?';
			first = false;
		}
		else
		{
			prefix = imageUrl + '&';
		}

		++count;

		// re-build the image url
		imageUrl = prefix + name + "=" + value;

		// put to hash to check multiples
		hash.put (name, value);
	}

	// open up a connection and stream the results back to the request transaction
	streamUrl (imageUrl, response);
}


/**
 * Proxy for SWT filenames, to be used when the local admin pages are not
 * installed.
 */
private String proxyTemplateName (String call)
{
	String result = null;

	// Uses the same choice as getTemplateFile: message or access-denied, then service when logged
	// in, otherwise logon.
	if (call != null && (call.equals (callMessageAction) || call.equals (callDenyAccessAction)))
	{
		result = TEMPLATE_MESSAGE_PROXY;
	}
	else if (loggedIn)
	{
		result = TEMPLATE_SERVICE_PROXY;
	}
	else
	{
		result = TEMPLATE_LOGON_PROXY;
	}

	return result ;
}


/**
 * Get the template file to be used for invoking the main service.
 */
private File getTemplateFile (String call)
{
	String fileSeparator = System.getProperty ("file.separator");

	String path = null;

	if (call != null && (call.equals (callMessageAction) || call.equals (callDenyAccessAction)))
		path = installPath + fileSeparator + "admin" + fileSeparator + TEMPLATE_MESSAGE;
	else if (loggedIn)
		path = installPath + fileSeparator + "admin" + fileSeparator + TEMPLATE_SERVICE;
	else
		path = installPath + fileSeparator + "admin" + fileSeparator + TEMPLATE_LOGON;

	File temp = new File (path);

	// A missing template is logged with its full path and reported to the caller as null.
	if ( !temp.exists())
	{
		String message = path + " not found!";
		writeLog (message);

		return null;
	}

	return temp;
}


/**
 * Attempts to log a valid user in to the system.
 */
private boolean tryLogon (Hashtable params, HttpServletRequest request)
{
	// This local shadows the loggedIn field. The field itself changes only through startSession.
	boolean loggedIn = false;

	try
	{
		// Check vars to see if we have filled out the logon form
		String[] userResults = (String[])params.get (logonUserParam);

		// Look for user and password fields on logon page
		if (userResults != null)
		{
			// Set as soon as a user name field arrives, and cleared only by a successful logon. It
			// outlives the request, so every page built later carries the "Invalid logon!" flag
			// until a logon succeeds.
			loginFailed = true;

			String[] passwordResults = (String[])params.get (logonPasswordParam);

			if (passwordResults != null)
			{
				loggedIn = checkLogon (userResults[0], passwordResults[0]);

				if (loggedIn)
				{
					startSession (userResults[0], request);
					loginFailed = false;
				}
			}
		}

		if (loginFailed)
		{
			String loginPiece = "";

			if (userResults == null)
				loginPiece = "";
			else
				loginPiece = userResults[0];

			writeLog ("Invalid login attempt: " + loginPiece);
		}
	}

	catch (Exception e)
	{
		writeLog ("parseLogonFields: " + e);
	}

	return loggedIn;
}


private boolean storeGeneralProps (Hashtable params)
{
	boolean keysSet = true;

	// Copy general prop items
	for (int ix = 0; ix < propKeyCount; ++ix)
	{
		String[] results = (String[])params.get (generalPropKeys[ix]);

		// All six general settings are written on every submit. An omitted field is cleared, not
		// left alone.
		if (results == null || hasValue (results[0]) == false)
			setProperty (generalPropKeys[ix], "");
		else
			setProperty (generalPropKeys[ix], results[0]);
	}

	return keysSet;
}


private boolean storeCacheProps (Hashtable params)
{
	boolean keysSet = true;

	// Hook up to parameter keys based on button pushed
	int keyStart = 0;
	int keyEnd = cacheKeyCount - 1;

	if (params != null)
	{
		String[] cacheRes = (String[])params.get ("cachePage");

		if (cacheRes != null)
		{
			String number = cacheRes[0];

			try
			{
				int page = Integer.parseInt (number);

				// Each page updates only its own slice of the 25 cache keys. Page 1 covers 0-3,
				// page 2 covers 4-8, page 3 covers 9-13, page 4 covers 14-19 and page 5 covers
				// 20-24. A missing or invalid page number updates all 25.
				switch (page)
				{
					// default settings
					case 1:
						keyStart = 0;
						keyEnd = keyStart + 4 - 1;
						break;

					case 2:
						keyStart = 4;
						keyEnd = keyStart + 5 - 1;
						break;

					case 3:
						keyStart = 9;
						keyEnd = keyStart + 5 - 1;
						break;

					case 4:
						keyStart = 14;
						keyEnd = keyStart + 6 - 1;
						break;

					case 5:
						keyStart = 20;
						keyEnd = keyStart + 5 - 1;
						break;

					// NON action
					default:
						writeLog ("Invalid cache page: " + number);
				}
			}

			catch (NumberFormatException e)
			{
				writeLog ("Invalid cache page: " + number);
			}
		}
	}


	// Extract property references
	for (int ix = keyStart; ix <= keyEnd; ++ix)
	{
		String[] results = (String[])params.get (cacheShortNames[ix]);

		// A field that is missing or empty clears that setting, which puts its built-in default
		// back in force.
		if (results == null || hasValue (results[0]) == false)
			setProperty (cacheKeys[ix], "");
		else
			setProperty (cacheKeys[ix], results[0]);
	}

	return keysSet;
}


private boolean storeAdminAccount (Hashtable params)
{
	boolean userSet = true;

	// Write new admin values into properties
	// Verify that password matches double entry
	String[] userNameRes = (String[])params.get ("adminUserName");

	if (userNameRes != null && hasValue (userNameRes[0]) == true)
	{
		String[] passwordRes = (String[])params.get ("adminPassword");
		String[] checkRes = (String[])params.get (adminCheckParam);

		// A name, a password and its repeat are all required, and the two passwords must match
		// exactly.
		if (passwordRes == null || hasValue (passwordRes[0]) == false ||
		    checkRes == null || hasValue (checkRes[0]) == false ||
		    passwordRes[0].equals (checkRes[0]) == false)
		{
			setMessage ("badpassworderror", true);

			return false;
		}

		setProperty ("adminUserName", userNameRes[0]);
		setProperty ("adminPassword", passwordRes[0]);
	}

	// Error setting user name
	else
	{
		setMessage ("badusernameerror", true);

		return false;
	}

	return userSet;
}


/**
 * Build parameters for embedding into the main SWT template.
 */
private Vector buildParameters (String call)
{
	// Initial capacity and growth step are both 32.
	Vector adminParams = new Vector (maxParams, maxParams);

	// Server name and port always come first. Then come the message, the access-denied text, or,
	// for a logged-in user, the key, settings, statistics and cache values.
	vectorAddLogonParams (adminParams);

	// Message page
	if (call != null && call.equals (callMessageAction))
		vectorAddMessageParam (adminParams);

	// Access denied page
	else if (call != null && call.equals (callDenyAccessAction))
		vectorAddMultiLoginParam (adminParams);

	else if (loggedIn)
	{
		vectorAddKeyParam (adminParams);
		vectorAddAllParams (adminParams);
		vectorAddCacheParams (adminParams);
	}

	return adminParams;
}


/**
 * SessionKey is a server state parameter guaranteeing object (user) identity.
 */
private void vectorAddKeyParam (Vector adminParams)
{
	String[] paramPair = new String[2];

	// Session Id Key name
	paramPair[0] = "key";

	// Session Id string
	paramPair[1] = sessionKey;

	// Push it
	adminParams.addElement (paramPair);
}


/**
 * This is the end user message parameter.
 */
private void vectorAddMessageParam (Vector adminParams)
{
	String[] paramPair = new String[2];

	// Message key name
	paramPair[0] = adminMessageParam;

	// Message text
	paramPair[1] = message;

	// Push it
	adminParams.addElement (paramPair);
}


/**
 * Specific multiple login warning parameter.
 */
private void vectorAddMultiLoginParam (Vector adminParams)
{
	Locale currentLocale = Locale.getDefault();
	ResourceBundle bundle = ResourceBundle.getBundle ("com.lanvadex.generator.resources.GenAdminData", currentLocale);

	String loginText = bundle.getString ("multiloginerror");

	String[] paramPair = new String[2];

	// Message key name
	paramPair[0] = adminMessageParam;

	// Message text
	paramPair[1] = loginText;

	// Push it
	adminParams.addElement (paramPair);
}


/**
 * Adds the server name and port, and an invalid logon flag if the last logon failed.
 */
private void vectorAddLogonParams (Vector adminParams)
{
	// Server name and port
	for (int ix = 0; ix < 2; ++ix)
	{
		String[] paramPair = new String[2];

		// Copy param key name
		paramPair[0] = statKeys[ix];

		// serverName and serverPort are set from the request just before this runs, in
		// writeAdminPage or proxyAdminPage.
		paramPair[1] = getValueFor (paramPair[0]);

		// Push it
		adminParams.addElement (paramPair);
	}

	if (loginFailed)
	{
		String[] paramPair = new String[2];

		// Check for valid logon
		paramPair[0] = logonUserParam;

		paramPair[1] = "Invalid logon!";

		// Push it
		adminParams.addElement (paramPair);
	}
}


private Vector vectorAddAllParams (Vector adminParams)
{

	// Set up all the params for logged in users
	for (int ix = 0; ix < propKeyCount; ++ix)
	{
		String[] paramPair = new String[2];

		paramPair[0] = generalPropKeys[ix];

		paramPair[1] = getValueFor (paramPair[0]);

		adminParams.addElement (paramPair);
	}

	for (int iy = 0; iy < statKeyCount; ++iy)
	{
		String[] paramPair = new String[2];

		paramPair[0] = statKeys[iy];

		paramPair[1] = getValueFor (paramPair[0]);

		adminParams.addElement (paramPair);
	}

	String[] paramPair = new String[2];

	paramPair[0] = logonUserParam;

	paramPair[1] = currentUser;

	adminParams.addElement (paramPair);

	paramPair = new String[2];

	paramPair[0] = serialParam;

	if (generator != null)
		paramPair[1] = generator.getServerNumber();

	else
	{
		paramPair[1] = getRemoteProp (PROP_SERVER_NUMBER);
	}

	adminParams.addElement (paramPair);

	paramPair = new String[2];

	paramPair[0] = datetimeParam;

	paramPair[1] = (new Date()).toString();

	adminParams.addElement (paramPair);

	return adminParams;
}


private Vector vectorAddCacheParams (Vector adminParams)
{
	// Just copy values into the vector
	for (int iy = 0; iy < cacheKeyCount; ++iy)
	{
		String[] paramPair = new String[2];

		paramPair [0] = cacheShortNames[iy];

		paramPair [1] = getValueFor (cacheKeys[iy]);

		// Empty cache values are left out of the template parameters entirely.
		if (hasValue (paramPair[1]) == true)
			adminParams.addElement (paramPair);
	}

	return adminParams;
}


private String getValueFor (String key)
{
	// Strings
	if (key.equalsIgnoreCase (startupTimeKey))
		return startupTime;

	// SWF Stats
	else if (key.equalsIgnoreCase (swfCntKey))
		return Integer.toString (swfCount);

	else if (key.equalsIgnoreCase (swfAvgSizeKey))
		return Long.toString (swfAvgSize);

	else if (key.equalsIgnoreCase (swfAvgTimeKey))
		return Long.toString (swfAvgTime);

	else if (key.equalsIgnoreCase (swfMaxSizeKey))
		return Long.toString (swfMaxSize);

	else if (key.equalsIgnoreCase (swfMaxTimeKey))
		return Long.toString (swfMaxTime);


	// JPEG Stats
	else if (key.equalsIgnoreCase (jpegCntKey))
		return Integer.toString (jpegCount);

	else if (key.equalsIgnoreCase (jpegAvgSizeKey))
		return Long.toString (jpegAvgSize);

	else if (key.equalsIgnoreCase (jpegAvgTimeKey))
		return Long.toString (jpegAvgTime);

	else if (key.equalsIgnoreCase (jpegMaxSizeKey))
		return Long.toString (jpegMaxSize);

	else if (key.equalsIgnoreCase (jpegMaxTimeKey))
		return Long.toString (jpegMaxTime);


	// PNG Stats
	else if (key.equalsIgnoreCase (pngCntKey))
		return Integer.toString (pngCount);

	else if (key.equalsIgnoreCase (pngAvgSizeKey))
		return Long.toString (pngAvgSize);

	else if (key.equalsIgnoreCase (pngAvgTimeKey))
		return Long.toString (pngAvgTime);

	else if (key.equalsIgnoreCase (pngMaxSizeKey))
		return Long.toString (pngMaxSize);

	else if (key.equalsIgnoreCase (pngMaxTimeKey))
		return Long.toString (pngMaxTime);


	// GIF Stats
	else if (key.equalsIgnoreCase (gifCntKey))
		return Integer.toString (gifCount);

	else if (key.equalsIgnoreCase (gifAvgSizeKey))
		return Long.toString (gifAvgSize);

	else if (key.equalsIgnoreCase (gifAvgTimeKey))
		return Long.toString (gifAvgTime);

	else if (key.equalsIgnoreCase (gifMaxSizeKey))
		return Long.toString (gifMaxSize);

	else if (key.equalsIgnoreCase (gifMaxTimeKey))
		return Long.toString (gifMaxTime);


	// XGIF Stats
	else if (key.equalsIgnoreCase (xgifCntKey))
		return Integer.toString (xgifCount);

	else if (key.equalsIgnoreCase (xgifAvgSizeKey))
		return Long.toString (xgifAvgSize);

	else if (key.equalsIgnoreCase (xgifAvgTimeKey))
		return Long.toString (xgifAvgTime);

	else if (key.equalsIgnoreCase (xgifMaxSizeKey))
		return Long.toString (xgifMaxSize);

	else if (key.equalsIgnoreCase (xgifMaxTimeKey))
		return Long.toString (xgifMaxTime);


	// QTM Stats
	else if (key.equalsIgnoreCase (qtmCntKey))
		return Integer.toString (qtmCount);

	else if (key.equalsIgnoreCase (qtmAvgSizeKey))
		return Long.toString (qtmAvgSize);

	else if (key.equalsIgnoreCase (qtmAvgTimeKey))
		return Long.toString (qtmAvgTime);

	else if (key.equalsIgnoreCase (qtmMaxSizeKey))
		return Long.toString (qtmMaxSize);

	else if (key.equalsIgnoreCase (qtmMaxTimeKey))
		return Long.toString (qtmMaxTime);

	else if (key.equalsIgnoreCase (threadCountKey))
		return Long.toString (threadCount);


	// Other Info
	else if (key.equalsIgnoreCase (serverNameKey))
		return serverName;

	else if (key.equalsIgnoreCase (serverPortKey))
		return Integer.toString (serverPort);

	else if (key.equalsIgnoreCase (installPathKey))
		return installPath;


	// Resource info
	else if (key.equalsIgnoreCase (genVersionKey))
		return genVersion;

	else if (key.equalsIgnoreCase (genBuildKey))
		return genBuild;

	else if (key.equalsIgnoreCase (genBuildDateKey))
		return genBuildDate;

	else if (key.equalsIgnoreCase (generatorCopyrightKey))
		return generatorCopyright;


	else if (key.equalsIgnoreCase (osKey))
		return os;

	else if (key.equalsIgnoreCase (javaVersionKey))
		return javaVersion;

	else if (key.equalsIgnoreCase (serverInfoKey))
		return serverInfo;


	else if (key.equalsIgnoreCase ("currentUser"))
		return currentUser;

	// Otherwise look it up in the properties
	else
		return getProperty (key);
}


/**
 * Load information from Generator that the GenAdmin Object or Servlet needs to update.
 */
private void loadGeneratorValues()
{
	if (generator != null)
		startupTime = generator.getStartupTime();

	else
	{
		startupTime = getRemoteProp (PROP_STARTUP_TIME);
	}

	if (generator != null)
	{
		swfCount = generator.getSwfCnt();
		swfAvgSize = generator.getSwfAvgSize();
		swfAvgTime = generator.getSwfAvgTime();
		swfMaxSize = generator.getSwfMaxSize();
		swfMaxTime = generator.getSwfMaxTime();

		jpegCount = generator.getJpegCnt();
		jpegAvgSize = generator.getJpegAvgSize();
		jpegAvgTime = generator.getJpegAvgTime();
		jpegMaxSize = generator.getJpegMaxSize();
		jpegMaxTime = generator.getJpegMaxTime();

		pngCount = generator.getPngCnt();
		pngAvgSize = generator.getPngAvgSize();
		pngAvgTime = generator.getPngAvgTime();
		pngMaxSize = generator.getPngMaxSize();
		pngMaxTime = generator.getPngMaxTime();

		gifCount = generator.getGifCnt();
		gifAvgSize = generator.getGifAvgSize();
		gifAvgTime = generator.getGifAvgTime();
		gifMaxSize = generator.getGifMaxSize();
		gifMaxTime = generator.getGifMaxTime();

		xgifCount = generator.getXGifCnt();
		xgifAvgSize = generator.getXGifAvgSize();
		xgifAvgTime = generator.getXGifAvgTime();
		xgifMaxSize = generator.getXGifMaxSize();
		xgifMaxTime = generator.getXGifMaxTime();

		qtmCount = generator.getQtmCnt();
		qtmAvgSize = generator.getQtmAvgSize();
		qtmAvgTime = generator.getQtmAvgTime();
		qtmMaxSize = generator.getQtmMaxSize();
		qtmMaxTime = generator.getQtmMaxTime();

		threadCount = generator.getThreadCount();
	}

	else
	{
		swfCount = getRemoteIntProp (PROP_SWF_CNT);
		swfAvgSize = getRemoteLongProp (PROP_SWF_AVG_SIZE);
		swfAvgTime = getRemoteLongProp (PROP_SWF_AVG_TIME);
		swfMaxSize = getRemoteLongProp (PROP_SWF_MAX_SIZE);
		swfMaxTime = getRemoteLongProp (PROP_SWF_MAX_TIME);

		jpegCount = getRemoteIntProp (PROP_JPG_CNT);
		jpegAvgSize = getRemoteLongProp (PROP_JPG_AVG_SIZE);
		jpegAvgTime = getRemoteLongProp (PROP_JPG_AVG_TIME);
		jpegMaxSize = getRemoteLongProp (PROP_JPG_MAX_SIZE);
		jpegMaxTime = getRemoteLongProp (PROP_JPG_MAX_TIME);

		pngCount = getRemoteIntProp (PROP_PNG_CNT);
		pngAvgSize = getRemoteLongProp (PROP_PNG_AVG_SIZE);
		pngAvgTime = getRemoteLongProp (PROP_PNG_AVG_TIME);
		pngMaxSize = getRemoteLongProp (PROP_PNG_MAX_SIZE);
		pngMaxTime = getRemoteLongProp (PROP_PNG_MAX_TIME);

		gifCount = getRemoteIntProp (PROP_GIF_CNT);
		gifAvgSize = getRemoteLongProp (PROP_GIF_AVG_SIZE);
		gifAvgTime = getRemoteLongProp (PROP_GIF_AVG_TIME);
		gifMaxSize = getRemoteLongProp (PROP_GIF_MAX_SIZE);
		gifMaxTime = getRemoteLongProp (PROP_GIF_MAX_TIME);

		qtmCount = getRemoteIntProp (PROP_QTM_CNT);
		qtmAvgSize = getRemoteLongProp (PROP_QTM_AVG_SIZE);
		qtmAvgTime = getRemoteLongProp (PROP_QTM_AVG_TIME);
		qtmMaxSize = getRemoteLongProp (PROP_QTM_MAX_SIZE);
		qtmMaxTime = getRemoteLongProp (PROP_QTM_MAX_TIME);

		threadCount = getRemoteLongProp (PROP_THREAD_COUNT);
	}


	// Locale appropriate version info
	Locale currentLocale = Locale.getDefault();
	ResourceBundle bundle = ResourceBundle.getBundle ("com.lanvadex.generator.resources.ResourceData", currentLocale);

	genVersion = bundle.getString ("Version");
	genBuild = bundle.getString ("Build");
	genBuildDate = bundle.getString ("BuildDate");
	generatorCopyright = bundle.getString ("Copyright");
}


private boolean applyGeneralSettings()
{
	boolean success = true;

	// no props has been set
	if (properties == null)
		return false;

	// Copy the current generator values into the properties
	if (properties != null)
	{
		int maxThreads = -1;

		if (generator != null)
			maxThreads = generator.getMaxThreads();

		else
		{
			maxThreads = getRemoteIntProp (PROP_MAX_THREADS);
		}

		// Live values are copied into the table before the form is applied. A value that could not
		// be read over HTTP is stored as "-1".
		setProperty (maxThreadsProp, Integer.toString (maxThreads));

		int timeout = -1;
		if (generator != null)
			timeout = generator.getTimeout();

		else
		{
			timeout = getRemoteIntProp (PROP_TIMEOUT);
		}

		setProperty (requestTimeoutProp, Integer.toString (timeout));

		int logLevel = -1;
		if (generator != null)
			logLevel = generator.getLoggingLevel();

		else
		{
			logLevel = getRemoteIntProp (PROP_LOGGING_LEVEL);
		}

		setProperty (PROP_LOGGING_LEVEL, Integer.toString (logLevel));

		// Put the current value in the file, in case none has been set

		String fontPath = null;

		if (generator != null)
			fontPath = generator.getExternalFontPath();

		else
		{
			fontPath = getRemoteProp (PROP_EXTERNAL_FONT_PATH);
		}

		// setProperty ignores null, so a null from the generator keeps any value already in the
		// file.
		setProperty (fontPathProp, fontPath);


		String defSymFile = null;

		if (generator != null)
			defSymFile = generator.getSystemProperty ("com.lanvadex.generator.defaultSymbolFile");

		else
		{
			defSymFile = getRemoteSysProp ("com.lanvadex.generator.defaultSymbolFile");
		}

		setProperty (defaultSymbolFileProp, defSymFile);


		String userClassPath = null;

		if (generator != null)
			userClassPath = generator.getSystemProperty ("com.lanvadex.generator.userclasspath");

		else
		{
			userClassPath = getRemoteSysProp ("com.lanvadex.generator.userclasspath");

		}

		setProperty (userClassPathProp, userClassPath);
	}

	// now fill in the cache properties
	syncCacheProperties();

	return success;
}


private boolean applyGeneratorSettings()
{
	// Get threads to a stop...
	if (generator != null)
		generator.disableRequests (true);

	else
	{
		setRemoteProp (PROP_DISABLE_REQUESTS, "true");
	}

	// Check for pending jobs
	try
	{
		int activeJobCount = 0;

		if (generator != null)
			activeJobCount = generator.getCurrentJobCount();

		else
		{
			activeJobCount = getRemoteIntProp (PROP_CUR_JOB_COUNT);
		}

		int retryCount = 0;

		// Polls at most 100 times, 100 ms apart, so about 10 seconds in all, for running jobs to
		// finish. A remote count of -1 (no answer or a non-numeric answer) ends the loop at once,
		// because -1 is not above zero.
		while (activeJobCount > 0 && retryCount < 100)
		{
			try
			{
				// wait() needs this object's monitor. On this path it is held through the
				// synchronized doGet. wait() gives the monitor up during each pause, so other
				// doGet calls can run while jobs drain.
				wait (100);
			}

			catch (Exception e)
			{
				if (generator != null)
					generator.disableRequests (false);

				else
				{
					setRemoteProp (PROP_DISABLE_REQUESTS, "false");
				}

				writeLog ("Exception: " + e);

			}

			if (generator != null)
				activeJobCount = generator.getCurrentJobCount();

			else
			{
				activeJobCount = getRemoteIntProp (PROP_CUR_JOB_COUNT);
			}

			++retryCount;
		}

		// Jobs are still running after all retries
		if (retryCount >= 100)
		{
			logResource ("unableToShutDown");

			if (generator != null)
				generator.disableRequests (false);

			else
			{
				setRemoteProp (PROP_DISABLE_REQUESTS, "false");
			}

			return false;
		}

		// Plain settings go first, then the cache settings. Both walk the same property table.
		applyPropertyEntries();

		applyCacheSettings();
	}

	catch (Exception e)
	{
		if (generator != null)
			generator.disableRequests (false);

		else
		{
			setRemoteProp (PROP_DISABLE_REQUESTS, "false");
		}

		writeLog ("SetGeneratorValues: " + e);

		return false;
	}

	// re-enable requests
	if (generator != null)
		generator.disableRequests (false);

	else
	{
		setRemoteProp (PROP_DISABLE_REQUESTS, "false");
	}

	return true;
}


private boolean applyPropertyEntries()
{
	// no properties found
	if (properties == null)
		return false;

	Enumeration names = properties.keys();

	while (names.hasMoreElements())
	{
		String propName = (String)names.nextElement();
		// Properties values are Strings here, because setProperty and Properties.load only ever
		// store Strings.
		String propValue = ((String)properties.get (propName)).trim();

		applyProperty (propName, propValue);
	}

	return true;
}


private boolean applyProperty (String propName, String propValue)
{
	// Fill in prefix if not already
	if (propName.startsWith ("com.lanvadex.generator.") == false)
	{
		propName = "com.lanvadex.generator." + propName;
	}

	if (propName.equalsIgnoreCase ("com.lanvadex.generator.maxThreads"))
	{
		if (hasValue (propValue))
		{
			try
			{
				int maxThreads = (Integer.valueOf (propValue)).intValue();

				if (generator != null)
					generator.setMaxThreads (maxThreads);

				else
				{
					setRemoteProp (PROP_MAX_THREADS, Integer.toString (maxThreads));
				}
			}

			catch (NumberFormatException e)
			{
				return false;
			}
		}

		else
		{
			// An empty maxThreads value restores 20 threads.
			if (generator != null)
				generator.setMaxThreads (20);

			else
				setRemoteProp (PROP_MAX_THREADS, "20");

		}
	}

	else if (propName.equalsIgnoreCase ("com.lanvadex.generator.requestTimeout"))
	{
		if (hasValue (propValue))
		{
			try
			{
				int timeout = (Integer.valueOf (propValue)).intValue();

				// Negative timeouts are clamped to zero
				if (timeout < 0)
				{
					timeout = 0;
				}

				if (generator != null)
					generator.setTimeout (timeout);

				else
				{
					setRemoteProp (PROP_TIMEOUT, Integer.toString (timeout));
				}
			}

			catch (NumberFormatException e)
			{
				return false;
			}
		}

		else
		{
			if (generator != null)
				generator.setTimeout (1000);

			else
				setRemoteProp (PROP_TIMEOUT, "1000");

		}
	}

	else if (propName.equalsIgnoreCase ("com.lanvadex.generator.loggingLevel"))
	{
		if (hasValue (propValue))
		{
			try
			{
				int logLevel = (Integer.valueOf (propValue)).intValue();

				// On the local path the logging level is held to the range 0 to 3. For example, 7
				// becomes 3 and -2 becomes 0.
				if (logLevel < 0)
					logLevel = 0;

				if (logLevel > 3)
					logLevel = 3;

				if (generator != null)
					generator.setLoggingLevel (logLevel);

				else
				{
					setRemoteProp (PROP_LOGGING_LEVEL, propValue);
				}
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
	}

	else if (propName.equalsIgnoreCase ("com.lanvadex.generator.fontpath"))
	{
		if (hasValue (propValue))
		{
			if (generator != null)
				generator.setExternalFontPath (propValue);

			else
				setRemoteProp (PROP_EXTERNAL_FONT_PATH, propValue);

		}
		else
		{
			// An empty font path is passed on as null, so the generator is asked to drop its
			// external font path.
			if (generator != null)
				generator.setExternalFontPath (null);

			else
				setRemoteProp (PROP_EXTERNAL_FONT_PATH, null);

		}
	}

	else if (propName.equalsIgnoreCase ("com.lanvadex.generator.defaultSymbolFile"))
	{
		if (hasValue (propValue))
		{
			if (generator != null)
				generator.setSystemProperty ("com.lanvadex.generator.defaultSymbolFile", propValue);

			else
			{
				setRemoteSysProp ("com.lanvadex.generator.defaultSymbolFile", propValue);
			}
		}

		else
		{
			if (generator != null)
				generator.setSystemProperty ("com.lanvadex.generator.defaultSymbolFile", null);

			else
				setRemoteSysProp ("com.lanvadex.generator.defaultSymbolFile", null);

		}
	}

	else if (propName.equalsIgnoreCase ("com.lanvadex.generator.userclasspath"))
	{
		if (hasValue (propValue))
		{
			if (generator != null)
				generator.setSystemProperty ("com.lanvadex.generator.userclasspath", propValue);

			else
			{
				setRemoteSysProp ("com.lanvadex.generator.userclasspath", propValue);
			}
		}

		else
		{
			if (generator != null)
				generator.setSystemProperty ("com.lanvadex.generator.userclasspath", null);

			else
				setRemoteSysProp ("com.lanvadex.generator.userclasspath", null);

		}
	}

	return true;
}


private boolean applyCacheSettings()
{
	// no props loaded
	if (properties == null)
		return false;

	// Every property, cache-related or not, is handed to the cache side. The single update call
	// after the loop makes the changes take effect together. In HTTP mode that call is the "all"
	// cache property.
	Enumeration names = properties.keys();

	while (names.hasMoreElements())
	{
		String propName = (String)names.nextElement();
		String propValue = ((String)properties.get (propName)).trim();

		if (generator != null)
			generator.setCacheProperty (propName, propValue);

		else
			setRemoteCacheProp (propName, propValue);

	}

	if (generator != null)
		generator.updateCacheProperties();

	else
		setRemoteCacheProp ("all", null);

	return true;
}


private boolean syncCacheProperties()
{
	boolean success = true;

	CacheProperties cacheProps = null;

	// The local cache properties are fetched before the table check.
	if (generator != null)
		cacheProps = generator.getCacheProperties (true);

	// no properties available yet
	if (properties == null)
		return false;

	for (int ix = 0; ix < cacheKeyCount; ++ix)
	{
		// The local generator is asked with the prefixed key and HTTP mode with the bare key.
		// Empty answers do not replace what the file holds.
		String fgKey = "com.lanvadex.generator." + cacheKeys[ix];
		String fgValue = null;

		if (cacheProps != null)
			fgValue = cacheProps.toString (fgKey);

		else
			fgValue = getRemoteCacheProp (cacheKeys[ix]);

		if (hasValue (fgValue) == true)
			setProperty (fgKey, fgValue);
	}

	return  success;
}


private boolean isSessionExpired()
{
	long currentTime = System.currentTimeMillis();
	long timeDiff = currentTime - lastActivity;

	boolean expired = false;

	// If logged in, check the idle time (30 minutes)
	if (loggedIn == true && timeDiff > 1000 * 60 * 30)
	{
		writeLog ("Session timed out.");
		expired = true;
	}

	// Set new timer
	lastActivity = currentTime;

	return expired;
}


/**
 * The table is loaded once and kept for the life of the servlet. Later calls return the cached
 * table even if the file has changed on disk.
 */
private boolean loadPropertiesFile()
{
	// If we already have a table, return
	if (properties != null)
		return true;

    // get properties path
	String propFilePath = null;

	if (generator != null)
		propFilePath = generator.getPropertiesPath();

	else
		propFilePath = getRemoteProp (PROP_PROPERTIES_PATH);

	// create path if none present
    if (propFilePath == null || propFilePath.equals (""))
    {
		String fs = System.getProperty ("file.separator");
		propFilePath = installPath + fs + "properties" + fs + "generator.properties";
    }

	// create a property table
	properties = new Properties();

	// open up a stream to read from any previous existing properties file
	FileInputStream inputStream = null;

	try
	{
		inputStream = new FileInputStream (propFilePath);

		if (inputStream == null)
		{
			writeLog ("loadPropertyTables: inputStream = null");
			return false;
		}

		try
		{
			properties.load (inputStream);
		}

		catch (Exception readExcept)
		{
			inputStream.close();
			writeLog ("Exception loading generator.properties: " + readExcept);
			return false;
		}

		// Close the oldfile
		inputStream.close();
	}

	catch (Exception e)
	{
		if (inputStream != null)
		{
			try
			{
				// Close file
				inputStream.close();
			}

			catch (IOException exception)
			{
				return false;
			}
		}

		// A missing or unreadable file still returns true with an empty table. Settings are then
		// filled from the live generator values.
		logResource ("noProptable");
	}

	return true;
}


private boolean savePropertiesFile()
{
    // get properties path
	String propFilePath = null;
	if (generator != null)
		propFilePath = generator.getPropertiesPath();

	else
		propFilePath = getRemoteProp (PROP_PROPERTIES_PATH);

	// create path if none present

    if (propFilePath == null || propFilePath.equals (""))
    {
		String fs = System.getProperty ("file.separator");
		propFilePath = installPath + fs + "properties" + fs + "generator.properties";
    }

	FileOutputStream outputStream = null;

	// open up a stream to put the properies
	try
	{
		// Opening the stream truncates the file, and the whole table is written back in one go.
		outputStream = new FileOutputStream (propFilePath);

		if (outputStream != null)
		{
			try
			{
				// The older save method is used only where GenUtils says the runtime is not Java
				// 2.
				if (GenUtils.isJava2() == false)
					properties.save (outputStream, "Generator Properties");

				else
					properties.store (outputStream, "Generator Properties");

				outputStream.close();
			}

			catch (Exception e)
			{
				outputStream.close();
				writeLog ("Error writing properties file");

				return false;
			}
		}
	}

	catch (Exception e)
	{
		if (outputStream != null)
		{
			try
			{
				outputStream.close();
			}

			catch (IOException exception)
			{
				return false;
			}
		}

		logResource ("noWriteProps");

		return false;
	}

	return true;
}


/**
 * Null, the empty string and the text "null" in any case all count as "no value". The text form is
 * what a null looks like once it has passed through string concatenation or a URL.
 */
private boolean hasValue (String test)
{
	if (test == null || test.equals ("") == true || test.equalsIgnoreCase ("null"))
		return false;

	return true;
}


private String getProperty (String name)
{
	String value = null;

	if (properties == null)
		return null;

	// Fill in prefix if not already
	if (name.startsWith ("com.lanvadex.generator.") == false)
	{
		name = "com.lanvadex.generator." + name;
	}

	// The lookup scans every key without regard to case. The value is trimmed, and an empty value
	// reads as null.
	Enumeration keyList = properties.keys();

	while (keyList.hasMoreElements())
	{
		String propName = (String)keyList.nextElement();

		if (propName.equalsIgnoreCase (name))
		{
			value = ((String)properties.get (propName)).trim();

			if (value != null && hasValue (value) == true)
				return value;
		}
	}

	return null;
}


/**
 * Returns true only when an existing key, matched without regard to case, was replaced. Adding a
 * new key, clearing one, or rejecting a null returns false. No caller shown here uses the result.
 */
private boolean setProperty (String key, String value)
{
	String currentKey;

	if (properties == null)
		return false;

	// If null, don't set it
	if (value == null || value.equalsIgnoreCase ("null"))
		return false;

	// Fill in prefix if not already
	if (key.startsWith ("com.lanvadex.generator.") == false)
	{
		key = "com.lanvadex.generator." + key;
	}

	// an empty value may be used to clear a property, so this will erase an older prop
	if (value.equals ("") == true)
	{
		applyProperty (key, value);
		properties.remove (key);

		return false;
	}

	Enumeration enumeration = properties.keys();

	while (enumeration.hasMoreElements())
	{
		currentKey = (String)enumeration.nextElement();

		// check for any case mismatch (adjust case to match canonical use of hashtable)
		if (currentKey.equalsIgnoreCase (key) == true)
		{
			properties.put (currentKey, value);

			return true;
		}
	}

	// it wasn't found, so add this
	properties.put (key, value);

	return false;
}


/**
 * The user name is compared as given and without regard to case. Only the password is trimmed.
 */
private boolean checkLogon (String user, String password)
{
	if (user == null || password == null)
		return false;

	// Strip spaces off password to eliminate user errors
	password = password.trim();

	// Get the current properties
	loadPropertiesFile();

	String logonName = getProperty ("adminUserName");

	// With no adminUserName property, only the default user name "admin" (any case) is accepted.
	if (logonName == null)
	{
		if (user.equalsIgnoreCase (defaultAdminUser) == false)
			return false;
	}

	else
	{
		if (logonName.equalsIgnoreCase (user) == false)
			return false;
	}

	// Compare password to the admin password prop entry (ignore case)
	String logonPassword = getProperty ("adminPassword");

	// If adminPassword is not set, check against serverNumber (default behavior)
	if (logonPassword == null)
	{
		String serverNumber = null;

		if (generator != null)
			serverNumber = generator.getServerNumber();

		else
		{
			serverNumber = getRemoteProp (PROP_SERVER_NUMBER);
		}

		if (serverNumber != null)
		{
			if (serverNumber.startsWith ("x") || serverNumber.startsWith ("X"))
				return false;

			else if (password.equalsIgnoreCase (serverNumber) == true)
				return true;
		}

		return false;
	}

	else
	{
		// The stored password is compared without regard to case.
		if (logonPassword.equalsIgnoreCase (password) == true)
			return true;
	}

	// user failures end up here
	return false;
}


private void logResource (String resource)
{
	ResourceBundle rb;

	Locale currentLocale = Locale.getDefault();
	rb = ResourceBundle.getBundle ("com.lanvadex.generator.resources.GenAdminData", currentLocale);
	String error = rb.getString (resource);
	writeLog (error);
}


private String getLogPath()
{
	String logPath = null;

	// Check for install path (if none, use a relative default)
	if (installPath == null)
	{
		// Without an install path the log is written to GenAdmin.log in the working directory.
		logPath = "GenAdmin.log";
	}

	// Set the logPath relative to the install/generator directory
	else
	{
		String fixedInstallPath = installPath;
		String fileSeparator = System.getProperty ("file.separator");

		logPath = fixedInstallPath + fileSeparator + "logs" + fileSeparator + "GenAdmin.log";
	}

	return logPath;
}


synchronized private void writeLog (String logMsg)
{
	String logPath = getLogPath();

	if (logPath == null)
		return;

	try
	{
		// Initialize the Output Writer
		FileOutputStream outputStream = new FileOutputStream (logPath, true);
		PrintWriter output = new PrintWriter (outputStream);

		output.println (logMsg);
		output.flush();
		output.close();
	}

	catch (Exception e)
	{

	}
}


private void initUrls (HttpServletRequest request)
{
	// if already set, there is no need to reset
	if (generatorUrl != null)
		return;

	// Address the generator through the interface and port this request arrived on
	String servName = request.getLocalName();
	if (servName == null || servName.length() == 0)
		servName = request.getLocalAddr();
	if (servName != null && servName.indexOf (':') != -1 && servName.startsWith ("[") == false)
		servName = "[" + servName + "]";
	String portNum = Integer.toString ( request.getLocalPort() );

	// <type>://<server>:<port>/ttttttt.swt?setProp=propname&value=propvalue
	// <type>://<server>:<port>/ttttttt.swt?getProp=propname
	generatorUrl = htmlType + "://" + servName + ":" + portNum + "/" + "ttttttt.swt?";

	// Base URL for proxied admin templates
	servletUrl = htmlType + "://" + servName + ":" + portNum + "/";
}


private void setRemoteProp (String prop)
{
	String tempBuf = generatorUrl + "setProp=" + prop;

	sendRemoteRequest (tempBuf);
}


private void setRemoteProp (String prop, String value)
{
	// A null value is appended as the text "null", as encodeValue returns null and concatenation
	// turns it into that text.
	String tempBuf = generatorUrl + "setProp=" + prop + "&value=" + encodeValue (value);

	sendRemoteRequest (tempBuf);
}


private String encodeValue (String value)
{
	if (value == null)
		return null;

	try
	{
		return URLEncoder.encode (value, "UTF-8");
	}

	catch (UnsupportedEncodingException e)
	{
		return value;
	}
}


private void setRemoteSysProp (String prop, String value)
{
	String tempBuf = generatorUrl + "setSysProp=" + prop + "&value=" + encodeValue (value);

	sendRemoteRequest (tempBuf);
}


private void setRemoteCacheProp (String prop, String value)
{
	String tempBuf = generatorUrl + "setCacheProp=" + prop + "&value=" + encodeValue (value);

	sendRemoteRequest (tempBuf);
}


private String getRemoteProp (String prop)
{
	String tempBuf = generatorUrl +  "getProp=" + prop;

	return fetchRemote (tempBuf);
}


private String getRemoteSysProp (String prop)
{
	String tempBuf = generatorUrl + "getSysProp=" + prop;

	return fetchRemote (tempBuf);
}


private String getRemoteCacheProp (String prop)
{
	String tempBuf = generatorUrl + "getCacheProp=" + prop;

	return fetchRemote (tempBuf);
}


private int getRemoteIntProp (String prop)
{
	String propVal = null;
	int  object = -1;

	String tempBuf = generatorUrl + "getProp=" + prop;

	propVal = fetchRemote (tempBuf);

	// Check input for integer/numeric status
	if (propVal != null)
	{
		try
		{
			// Both a missing answer and a non-numeric answer give -1.
			object = Integer.parseInt (propVal);
		}

		catch (NumberFormatException e)
		{
			writeLog ("getIntFGProperty NumberFormatException: " + e);
			object = -1;
		}
	}

	return object;
}


private long getRemoteLongProp (String prop)
{
	String propVal = null;
	long  object = -1;

	String tempBuf = generatorUrl + "getProp=" + prop;

	propVal = fetchRemote (tempBuf);

	// Check input for integer/numeric status
	if (propVal != null)
	{
		try
		{
			object = Long.parseLong (propVal);
		}

		catch (NumberFormatException e)
		{
			object = -1;
		}
	}

	return object;
}


private void sendRemoteRequest (String url)
{
	try
	{
		// Each call gets a fresh random key. It is put in the JVM-wide system properties and added
		// to the URL under the same name.
		int reportKey = random.nextInt();
		String key = Integer.toString (reportKey);
		Properties properties = System.getProperties();
		properties.put (kReportKey, key);
		url = url + "&" + kReportKey + "=" + key;

		URL servletURL = new URL (url);

		URLConnection connection = servletURL.openConnection();

		InputStream input = connection.getInputStream();

		// Read and discard the response
		int currentChar = 0;

		// The response body is read to the end and thrown away. URL and I/O errors are ignored.
		while ( (currentChar = input.read()) != -1)
		{
			;
		}

		input.close();

		input = null;

	} catch (MalformedURLException e)
	{
		return;
	}

	catch (IOException e)
	{
		return;
	}
}


private String fetchRemote (String url)
{
	String object = "";

	try
	{
		int reportKey = random.nextInt();
		String key = Integer.toString (reportKey);
		Properties properties = System.getProperties();
		properties.put (kReportKey, key);
		url = url + "&" + kReportKey + "=" + key;

		URL servletURL = new URL (url);

		URLConnection connection = servletURL.openConnection();

		InputStream input = connection.getInputStream();

		// Read the response text
		int currentChar = 0;

		currentChar = input.read();

		while (currentChar != -1)
		{
			// Each byte becomes one char, so only single-byte text comes back unchanged. An empty
			// body, or any URL or I/O error, gives null.
			object = object + (char)currentChar;
			currentChar = input.read();
		}

		input.close();

		input = null;

		if (object.length() == 0)
			object = null;

	}

	catch (MalformedURLException e)
	{
		object = null;
	}

	catch (IOException e)
	{
		object = null;
	}

	return object;
}


private Serial getSerial()
{
	Serial object = null;

	if (generator != null)
	{
		// The local generator's shared static serial is used directly and is not reset afterwards.
		object = FlashGenerator.serial;
	}

	else
	{
		// In HTTP mode a new Serial takes the main server's serial number as its peer.
		// releaseSerial sets the peer back to 0 afterwards.
		object = new Serial();
		object.release();
		object.setPeer (getRemoteIntProp (PROP_SERIAL));
	}

	return object;
}

/**
 * Resets the peer of a serial object that was created for remote use.
 */
private void releaseSerial (Serial currSerial)
{
	if (generator == null)
		currSerial.setPeer (0);
}

}

/* End define GenAdmin */
