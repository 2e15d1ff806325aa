package com.lanvadex.generator.servlets;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.GifBuilder;
import com.lanvadex.generator.api.JPEGBuilder;
import com.lanvadex.generator.api.PngBuilder;
import com.lanvadex.generator.api.Serial;
import com.lanvadex.generator.app.CacheManager;
import com.lanvadex.generator.app.CacheProperties;
import com.lanvadex.generator.app.FlashCommandLog;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenLog;
import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.platform.Unix;
import com.lanvadex.generator.utils.GenReportFrame;
import com.lanvadex.generator.utils.GenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that builds SWF, GIF, JPEG, PNG and QuickTime output from Generator templates.
 */
public class FlashGenerator extends HttpServlet implements FlashCommandLog {

    /**
     * Stuff to enforce the maxThreads option.
     */
    protected static int waitCount = 0;
    /**
     * Free slots of the counting semaphore used by take and release: take decrements it and
     * release increments it. The first init resets it to maxThreads, or to 1 when FlashEnvironment
     * reports limited mode, so the default of 20 holds only until then.
     */
    protected static int semaCount = 20;
    /**
     * While true, doGet counts each request of type SWF in admin_nSWFRequests.
     */
    protected boolean m_adminLogging = true;

    protected int admin_maxThreads = 0;
    protected int admin_averageThreads = 0;
    protected int admin_currentRequests = 0;
    protected int admin_getRequests = 0;
    protected int admin_getReleases = 0;
    /**
     * Incremented by doGet for requests of type SWF only, not for unknown types that fall back to
     * SWF; resetStats does not clear it.
     */
    protected long admin_nSWFRequests = 0;
    
    protected long admin_nSWFAveSize = 0;
    protected long admin_nSWFMinSize = -1;
    protected long admin_nSWFMaxSize = 0;
    
    protected long admin_nSWFMinReqTime = 0;
    protected long admin_nSWFAveReqTime = 0;
    protected long admin_nSWFMaxReqTime = 0;

    /**
     * Bundle read by getResString. initResources must run before initProperties, because
     * initProperties already logs through getResString.
     */
    protected ResourceBundle resources;
    /**
     * Set through setInstallPath. init falls back to it only when neither the InstallPath init
     * parameter nor the install path system property is present.
     */
    protected String installPath = null;

    /**
     * Cache-Control value written on generated responses; the cacheDirective property in
     * generator.properties replaces it.
     */
    protected static String cacheDirective = "private";
    protected static String cachePragma = "no-cache";
    /**
     * Milliseconds added to the end-of-generation time to form the Expires header; for example
     * 60000 makes a response expire one minute after it was produced.
     */
    protected static long cacheExpires = 0;
    /**
     * Milliseconds added to the end-of-generation time for the Last-modified header; 0 stamps the
     * moment the response was produced.
     */
    protected static long cacheLastModified = 0;
    protected static int cacheMSoftSSLFix = 0;   // fix for Micorsoft IIS SSL problem with SWF

    /**
     * Selects the Calendar-based Expires and Last-modified strings in doGetForGif. They are used
     * only in the branch chosen by the user-agent and loop-count test.
     */
    protected static boolean gifAltHeader = false;
    /**
     * Default offset of 300000 ms, five minutes, used for the alternate GIF Expires header.
     */
    protected static long gifCacheExpires = (long) 5 * 60 * 1000;  // set 5 minute defaults for GIF
    protected static long gifCacheLastModified = 0;

    /**
     * Font path handed to every FlashEnvironment this instance creates; init refreshes it from the
     * fontpath system property.
     */
    String externalFontPath = null;

    /**
     * Magic numbers for flashGenerator to determine type of operation requested,
     * such as building swf, gif, jpg, etc.
     */
    public static final int TYPE_UNKNOWN = 0;
    /**
     * The numeric values appear as literal case labels in doGet's switch, so renumbering them
     * requires changing that switch too.
     */
    public static final int TYPE_SWF = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_JPG = 3;
    public static final int TYPE_PNG = 4;
    public static final int TYPE_XGIF = 5;
    public static final int TYPE_ADMIN = 6;
    public static final int TYPE_QTM = 7;

    /**
     * Shared by all instances. Only the first init creates it, and destroy on any instance
     * disposes of it and sets it to null.
     */
    protected static CacheManager cacheMgr = null;
    /**
     * Filled by initProperties, which runs its body only during the first init, so later instances
     * start with null here unless getCacheProperties supplies a value.
     */
    protected CacheProperties cacheProps = null;

    /**
     * Semaphore size outside limited mode. semaCount is taken from it only during the first init,
     * so setMaxThreads later changes this value but not the number of free slots.
     */
    protected static int maxThreads = 20;
    /**
     * Milliseconds passed to wait by take and takeFIFO. In take, 0 means wait until notified, and
     * such a call never gives up because of the timeout.
     */
    protected static int timeout = 1000; // 1000 millis = 1 sec
    /**
     * 0 is none, 1 errors, 2 warnings and 3 verbose. Request code logs invalid URLs and exceptions
     * only above 0, and the property dump needs 3.
     */
    protected static int loggingLevel = 1;
    /**
     * Upper bound on tickets issued but not yet served. A new caller is refused only when the gap
     * already exceeds it, so with 5 up to six tickets can be outstanding.
     */
    protected static int ticketQueueSize = 5;
    /**
     * Jobs seen by cleanUpMemory since its last forced collection. It is counted only while
     * garbageCollectAfterJobCount is positive.
     */
    protected static long jobCountSinceLastGC = 0;
    /**
     * 0 disables the periodic collection. With 100, cleanUpMemory forces finalization and GC on
     * the 101st job and then restarts its count.
     */
    protected static long garbageCollectAfterJobCount = 0;
    protected static boolean forceFinalizers = false;
    protected static boolean forceGarbageCollection = false;
    /**
     * Static, so it is shared across instances. It becomes true at the end of the first init, and
     * every later init skips the one-time blocks it guards.
     */
    protected static boolean initialized = false;
    /**
     * Passed to serial.setPublished. Only the qastud property with one exact value clears it.
     */
    protected static boolean publishSerialNum = true;

    /**
     * Created once by initSerialization. Its getLimited result sets FlashEnvironment's limited
     * flag, which selects the FIFO path in take and release.
     */
    protected static Serial serial = null;
    /**
     * Lower and upper clamps applied by setMaxThreads; the property loader does not apply them.
     */
    private final int minThreadsLimit = 5;
    private final int maxThreadsLimit = 1000;
    private final boolean unusedFlag = false;
    private final int unusedCount = 1;

    /**
     * When true, each FlashEnvironment receives the request, the response and the servlet context
     * so templates can read data from them.
     */
    private static boolean extDataSource = false;
    /**
     * Enables processAdminRequest in doGet and the remapping of admin template names in
     * getRequestFile.
     */
    private static boolean parseAdminArgs = false;

    /** Meta-Statistics. */
    protected static int swfCnt = 0;
    /**
     * Per-type totals since startup. *TotSize sums raw byte counts, *MaxSize holds the largest
     * size rounded to kilobytes, and *TotTime and *MaxTime are in milliseconds.
     */
    protected static long swfTotSize = 0;
    protected static long swfTotTime = 0;
    protected static long swfMaxSize = 0;
    protected static long swfMaxTime = 0;
    protected static int gifCnt = 0;
    protected static long gifTotSize = 0;
    protected static long gifTotTime = 0;
    protected static long gifMaxSize = 0;
    protected static long gifMaxTime = 0;
    protected static int xgifCnt = 0;
    protected static long xgifTotSize = 0;
    protected static long xgifTotTime = 0;
    protected static long xgifMaxSize = 0;
    protected static long xgifMaxTime = 0;
    protected static int jpegCnt = 0;
    protected static long jpegTotSize = 0;
    protected static long jpegTotTime = 0;
    protected static long jpegMaxSize = 0;
    protected static long jpegMaxTime = 0;
    protected static int pngCnt = 0;
    protected static long pngTotSize = 0;
    protected static long pngTotTime = 0;
    protected static long pngMaxSize = 0;
    protected static long pngMaxTime = 0;
    protected static int qtmCnt = 0;
    protected static long qtmTotSize = 0;
    protected static long qtmTotTime = 0;
    protected static long qtmMaxSize = 0;
    protected static long qtmMaxTime = 0;

    /**
     * Requests counted by doGet since the last resetStats; once it exceeds 10000, doGet calls
     * logStats.
     */
    protected static long totalJobCount = 0;
    /**
     * Highest value currentJobCount has reached since statistics were first initialized; later
     * resets do not clear it.
     */
    protected static int maxSimultaneousRequests = 0;
    /**
     * Text of the time at the first resetStats call; the admin startupTime property returns it.
     */
    protected static String startupTime = null;
    /**
     * Start of the current reporting interval. doGet compares it with reportIntervalMillis to
     * decide when to call logStats.
     */
    protected static long statStartTime = 0; //gets set inside resetStats()

    /**
     * Interval statistics written by logStats. Every update of it, and every write of it,
     * synchronizes on the frame object itself.
     */
    private static GenReportFrame reportFrame = null;
    /**
     * Requests currently inside doGet's dispatch. It is raised before dispatch and lowered on
     * normal completion and in each catch branch.
     */
    protected static int currentJobCount = 0;
    /**
     * Set through disableRequests; while true, doGet answers 503 to every non-admin request.
     */
    protected static boolean requestLock = false;
    /**
     * Makes resetStats clear the cumulative totals and create reportFrame only on its first call.
     */
    private static boolean statsInitialized = false;
    /**
     * Set by the nostats system property or properties entry; logStats then resets the interval
     * without writing anything.
     */
    private static boolean statsDisabled = false;
    private static int unusedInt = 0;

    /** Code to implement FIFO request serving. */
    private static long ticketNext = 0;
    /**
     * ticketNext is the next ticket number to hand out and ticketServed the lowest number not yet
     * granted. takeFIFO reads and changes both only while holding fifoLock.
     */
    private static long ticketServed = 0;
    /**
     * Monitor that waiting FIFO callers sleep on and that release notifies. The first init creates
     * it only in limited mode, and takeFIFO falls back to take when it is null.
     */
    private static Object waitLock;
    /**
     * Guards the ticket counters and semaCount in limited mode.
     */
    private static Object fifoLock;
    private static int unusedCounter1 = 0;
    private static int unusedCounter2 = 0;
    
    /** Log file fields. */
    private static GenLog primaryLog = null;
    private static GenLog secondaryLog = null;
    private static Runtime rt = null;
    /**
     * True when os.name contains one of three checked names; getRequestParameters needs it before
     * it does the JIS parameter conversion.
     */
    private static boolean unixLike = false;
    /**
     * File name under the install path's admin directory that logStats appends interval reports
     * to.
     */
    public static final String STATS_FILE_NAME = "GenStats.log";

    /**
     * Length of a reporting interval. The reportday system property can set it to a second, a
     * minute, an hour or a day.
     */
    private static long reportIntervalMillis = 24 * 60 * 60 * 1000; // 24 hours
    /**
     * Chooses ServletContext.getRealPath over the request's getRealPath when getRequestFile maps
     * the servlet path to a file.
     */
    private static boolean realPathFromContext = false;


    /**
     * Extract init parameters from the ServletConfig
     *
     * @param config The ServletConfig object
     *
     * @exception ServletException
     */
    public void init( ServletConfig config )
        throws ServletException {

        // Must come first so that getServletContext, used below and in later helpers, can reach
        // the stored config.
        super.init( config );

        // Install path and flag setup happen only in the first instance; later instances inherit
        // the static values.
        if ( !initialized ) {
            /* We are only gettting an install path if we are the first servlet
               to get an init call and initialized has not been alter set to true yet. */

            String tmpInstallPath = config.getInitParameter( "InstallPath" );

            // Lookup order: the init parameter, then the system property, then this instance's
            // installPath, and finally "/" with a note in the servlet log.
            if ( tmpInstallPath == null ) {
                tmpInstallPath = System.getProperty( "com.lanvadex.generator.installpath" );
            }

            if ( tmpInstallPath == null ) {
                if ( installPath == null ) {
                    tmpInstallPath = "/";
                } else {
                    tmpInstallPath = installPath;
                }

                config.getServletContext().log( "Flash Generator: Install path not found, using default: " + tmpInstallPath );
            }
            // Reset before reading; the properties file read later in initProperties can still
            // switch it on.
            extDataSource = false; // default FALSE

            String tmpExtDataSource = config.getInitParameter( "extDataSource" );

            if ( tmpExtDataSource == null ) {
                tmpExtDataSource = System.getProperty( "com.lanvadex.generator.extdatasource" );
            }

            if ( tmpExtDataSource != null && tmpExtDataSource.equalsIgnoreCase( "true" ) ) {
                extDataSource = true;
            }
            // Read only as a system property here; initProperties also accepts a nostats entry in
            // generator.properties.
            final String noStatsProp = System.getProperty("com.lanvadex.generator.nostats");
            if (null != noStatsProp  &&  noStatsProp.equalsIgnoreCase("true")) {
              statsDisabled = true;
            }

            // Same pattern as extDataSource: false unless the init parameter, or failing that the
            // system property, equals "true" in any case.
            parseAdminArgs = false; // default FALSE

            String tmpParseAdminArgs = config.getInitParameter( "parseAdminArgs" );

            if ( tmpParseAdminArgs == null ) {
                tmpParseAdminArgs = System.getProperty( "com.lanvadex.generator.parseAdminArgs" );
            }

            if ( tmpParseAdminArgs != null && tmpParseAdminArgs.equalsIgnoreCase( "true" ) ) {
                parseAdminArgs = true;
            }

            // Published as a system property because getPropertiesPath, getSerializePath and the
            // log and stats paths all read the install path from there.
            System.getProperties().put( "com.lanvadex.generator.installpath", tmpInstallPath );
        }

        // initResources must precede initProperties, which logs through getResString.
        // initProperties in turn must precede initCaches, which uses the cacheProps it builds.
        initResources();
        initProperties();

        // see if the OS is UNIX-like; used to decide on the Japanese parameter conversion

        Hashtable sysProps = System.getProperties();
        // os.name is read from the live system properties and drives the JIS conversion test in
        // getRequestParameters.
        String osName = (String) sysProps.get( "os.name" );

        unixLike = osName.indexOf( "SunOS" ) != -1 || osName.indexOf( "Linux" ) != -1 || osName.indexOf( "AIX" ) != -1;

        // Optional system property selecting the statistics reporting interval:
        // sec, min, hour or day (default).
        String moby1 = (String)sysProps.get("com.lanvadex.generator.reportday");

        // Accepted values, in any case, are sec, min, hour and day; any other value is logged but
        // leaves the interval unchanged.
        if (moby1 != null) {
          logMessage("reportDay = " + moby1);

          if (moby1.equalsIgnoreCase("sec")) {
            reportIntervalMillis = 1000;
          } else if (moby1.equalsIgnoreCase("min")) {
            reportIntervalMillis = 60 * 1000;
          } else if (moby1.equalsIgnoreCase("hour")) {
            reportIntervalMillis = 60 * 60 * 1000;
          } else if (moby1.equalsIgnoreCase("day")) {
            reportIntervalMillis = 24 * 60 * 60 * 1000;
          }
        }

        // Must run before the limited-mode check below, because it copies the serial's limited
        // flag into FlashEnvironment.
        initSerialization();

        // Creates the shared cache manager on the first init only, passing the cacheProps filled
        // by initProperties when there are any.
        initCaches();

        // In limited mode the semaphore has a single slot and take uses the ticket queue;
        // otherwise it gets maxThreads slots.
        if ( !initialized ) {

            /* It appears that this only get set if this is the FIRST servlet to be intialized. */

            if (FlashEnvironment.isLimited()) {
              // instantiate our fancy ticket-based fifo

              semaCount = 1;
              waitLock = new Object();
              fifoLock = new Object();
            }else {
              // getMaxThreads returns maxThreads as set by the properties file, unclamped, so a
              // file value of 0 would leave no slots.
              semaCount = getMaxThreads();
            }

            waitCount = 0;
        }

        // Read again for every instance, since the properties file or the admin interface may have
        // changed the fontpath property since the last init.
        externalFontPath = getExternalFontPath(); // externalFontPath needs to be updated for each new instance

        // Set only after all one-time blocks above have checked it, so the first instance performs
        // the full setup.
        initialized = true;

        logMessage( getResString( "ServletInit" ) );

        // initialize the overall and interval statistics for the Generator module

        resetStats();
    }
    
    /**
     * Disposes the cache manager and logs the remaining statistics.
     */
    public void destroy(){
      // cacheMgr is static, so disposing of it here affects every instance; the null check makes a
      // second destroy skip this step.
      if (cacheMgr != null) {
        cacheMgr.dispose();
        cacheMgr = null;
      }
      
      // Writes any interval statistics still in memory before the destroy message is logged.
      logStats(); // logs in-memory stats that might still be there for reporting
      logMessage( getResString( "ServletDestroy" ) );

      super.destroy();
    }

    /**
     * Setter for install path
     *
     * @param installPath
     */
    public void setInstallPath( String installPath ) {
      // A null argument clears the instance field but leaves the install path system property as
      // it was.
      this.installPath = installPath;

      if ( installPath != null ) {
          System.getProperties().put( "com.lanvadex.generator.installpath", installPath );
      }
    }

    /**
     * Getter for install path
     *
     * @return install path.
     */
    public String getInstallPath() {
        // Returns the instance field only; the system property may hold a different value set by
        // init.
        return installPath;
    }

    /**
     * Get external font path string.
     *
     * @return external font path.
     */
    public String getExternalFontPath() {
        // Uses the case-insensitive lookup, so any spelling of the fontpath key that the
        // properties file stored is found.
        return getSystemProperty( "com.lanvadex.generator.fontpath" );
    }

    /**
     * Setter for external font path.
     *
     * @param newPath Path to the new external font
     */
    public void setExternalFontPath( String newPath ) {
        // Updates both the field used for new environments and the system property, so a later
        // init keeps the new path.
        externalFontPath = newPath;
        setSystemProperty( "com.lanvadex.generator.fontpath", newPath );
    }

    /**
     * Get servlet info.
     *
     * @return servlet info
     */
    public String getServletInfo() {
        // Looks up the servlet description text in the resource bundle.
        return getResString( "ServletFlashGenerator" );
    }

    /**
     * Gets the path to the logging file.
     *
     * @return a String containing path
     */
    public String getLoggingPath() {
        // For example, an install path "/opt/gen" and separator "/" give
        // "/opt/gen/logs/Generator.log"; an unset install path yields a path that starts with
        // "null".
        String root = getSystemProperty( "com.lanvadex.generator.installpath" );
        String separator = System.getProperty( "file.separator" );

        return root + separator + "logs" + separator + "Generator.log";
    }

    /**
     * Gets the path to the stats file.
     *
     * @return a String containing path.
     */
    public String getStatsPath() {
        // Resolves to the admin directory under the install path, for example
        // "/opt/gen/admin/GenStats.log".
        String root = getSystemProperty( "com.lanvadex.generator.installpath" );
        String separator = System.getProperty( "file.separator" );

        return root + separator + "admin" + separator + STATS_FILE_NAME;
    }

    /**
     * Returns an initialization property
     *
     * @param prop Name of the initialization property
     */
    public String getSystemProperty( String prop ) {
        // Adds the generator prefix when it is missing and then scans all system property keys
        // case-insensitively. For example "fontpath" finds a key stored as
        // "com.lanvadex.generator.FontPath". The value returned is trimmed; null means no key
        // matched.
        if ( prop == null ) {
            return null;
        }

        Hashtable sp = System.getProperties();

        if ( sp == null ) {
            return null;
        }

        // The prefix test is case-sensitive, so a name that already carries the prefix in another
        // case gets a second prefix.
        if ( !prop.startsWith( "com.lanvadex.generator." ) ) {
            prop = "com.lanvadex.generator." + prop;
        }

        for ( Enumeration e = sp.keys(); e.hasMoreElements(); ) {
            String s = (String) e.nextElement(); // caution: keys are mixed case so use compare IgnoreCase

            if ( s.equalsIgnoreCase( prop ) ) {
                String ans = (String) ( sp.get( s ) );

                if ( ans != null ) {
                    ans = ans.trim();
                }

                return ans;
            }
        }

        return null;
    }

    /**
     * Sets a value for an initialization property.
     *
     * @param prop Name of the initialization property
     *
     * @param value new value for the property, a null value will result
     * in the removal of the property from the initialization property list
     */
    public void setSystemProperty( String prop, String value ) {
        // Uses the same prefixing and case-insensitive match as getSystemProperty. An existing key
        // keeps its spelling and gets the trimmed value, or is removed when value is null.
        if ( prop == null ) {
            return;
        }

        Hashtable sp = System.getProperties();

        if ( sp == null ) {
            return;
        }

        if ( !prop.startsWith( "com.lanvadex.generator." ) ) {
            prop = "com.lanvadex.generator." + prop;
        }

        String ans = null;

        for ( Enumeration e = sp.keys(); e.hasMoreElements(); ) {
            ans = (String) e.nextElement(); // caution: keys are mixed case so use compare IgnoreCase

            if ( ans.equalsIgnoreCase( prop ) ) {
                if ( value != null ) {
                    sp.put( ans, value.trim() );
                } else {
                    sp.remove( ans );
                }

                return;
            }
        }

        // A new key is stored under the prefixed name with the value untrimmed; a null value for
        // an absent key changes nothing.
        if ( value != null ) {
            sp.put( prop, value );
        }
    }

    /**
     * Gets the path to the properties file.
     *
     * @return a String containing path
     */
    public String getPropertiesPath() {
        // magic name ... expect this property to be set
        String root = System.getProperty( "com.lanvadex.generator.installpath" );

        // Unlike getSystemProperty, this lookup uses the exact lower-case key that init publishes.
        String separator = System.getProperty( "file.separator" );

        return root + separator + "properties" + separator + "generator.properties";
    }

    /**
     * Gets the path to the serialization file.
     *
     * @return a String containing path.
     */
    public String getSerializePath() {
        // The serialization data is read from a file named ".serialize" directly in the install
        // directory.
        String root = System.getProperty( "com.lanvadex.generator.installpath" );
        String separator = System.getProperty( "file.separator" );

        return root + separator + ".serialize";
    }

    /**
     * Gets the server number.
     *
     * @return a String containing the server number.
     */
    public String getServerNumber() {
        // Null until initSerialization has created the serial object.
        if ( serial != null ) {
            return serial.getServerNumber();
        }

        return null;
    }

    /**
     * Called by init() to initialize a ResourceBundle
     */
    protected void initResources() {
        // Uses the JVM's default locale, so log and admin texts follow the server's locale rather
        // than the client's.
        resources = ResourceBundle.getBundle( "com.lanvadex.generator.resources.ResourceData", Locale.getDefault() );
    }

    /**
     * Initialize servlet properties.
     */
    protected void initProperties() {
        // Runs only during the first init, so properties edited later take effect only after a
        // restart.
        if ( !initialized ) {
            Properties props = new Properties();

            if ( loggingLevel >= 3 )
            {
                log( getResString( "Title" ) + " " + getResString( "Version" ) + " " + " - " + getResString( "BuildDate" ) );
            }

            try {
                // A missing or unreadable file is only logged; props stays empty, every default
                // remains, and cacheProps is still created.
                FileInputStream in = new FileInputStream( getPropertiesPath() );

                props.load( in );
                in.close();
            } catch ( IOException e ) {
                logMessage( getResString( "ServletPropertyLoadError" ) + getPropertiesPath() );
            }

            // Created before the loop so setCacheProperty below has an object that can accept
            // cache keys.
            cacheProps = new CacheProperties();

            Hashtable sp = System.getProperties();

            // Each key is matched case-insensitively against the known names. Keys that neither a
            // branch nor CacheProperties accepts become system properties.
            for ( Enumeration e = props.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                String val = ( (String) props.get( key ) ).trim();

                // Appends the value to java.class.path after the platform path separator instead
                // of replacing it.
                if ( key.equalsIgnoreCase( "com.lanvadex.generator.userclasspath" ) ) {
                    // set classpath to: <old> <pathseparator> <new>
                    sp.put( "java.class.path", (String) ( sp.get( "java.class.path" ) ) + sp.get( "path.separator" ) + val );
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.garbageCollectAfterJobCount" ) ) {
                    try {
                        // A value that is not a number is logged and leaves the previous threshold
                        // in place; the other numeric keys follow the same rule.
                        garbageCollectAfterJobCount = ( new Long( val ) ).longValue();
                        logMessage( "Setting garbageCollectAfterJobCount = " + val );
                    } catch ( NumberFormatException ee ) {
                        logMessage( "Invalid setting for garbageCollectAfterJobCount " + val );
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.loggingLevel" ) ) {
                    logMessage( getResString( "ServletLogLevel" ) + val );

                    // 0 or "None" for no logging
                    loggingLevel = 1;
                    // Starts from 1, and each check overrides only on a match, so "Warnings" or
                    // "2" gives 2 while an unrecognized value such as "Debug" leaves 1.
                    loggingLevel = ( val.equalsIgnoreCase( "None" ) || val.equals( "0" ) ) ? 0 : loggingLevel;
                    loggingLevel = ( val.equalsIgnoreCase( "Errors" ) || val.equals( "1" ) ) ? 1 : loggingLevel;
                    loggingLevel = ( val.equalsIgnoreCase( "Warnings" ) || val.equals( "2" ) ) ? 2 : loggingLevel;
                    loggingLevel = ( val.equalsIgnoreCase( "Verbose" ) || val.equals( "3" ) ) ? 3 : loggingLevel;
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.cacheDirective" ) ) {
                    cacheDirective = val;
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.expires" ) ) {
                    try {
                            cacheExpires = ( new Long( val ) ).longValue();
                        logMessage( "Setting cache expires to " + val );
                    } catch ( NumberFormatException ee ) {
                        logMessage( "Invalid setting for cache Expires " + val );
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.gifAltHeader" ) ) {
                    // Any value other than "true" in some case turns the alternate GIF headers
                    // off.
                    gifAltHeader = (boolean)( val.equalsIgnoreCase( "true" ) );

                    logMessage( "Setting gif alternate header to " + gifAltHeader );
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.gifExpires" ) ) {
                    try {
                        gifCacheExpires = ( new Long( val ) ).longValue();
                        logMessage( "Setting gif cache expires to " + val );
                    } catch ( NumberFormatException ee ) {
                        logMessage( "Invalid setting for cache Expires " + val );
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.cachePragma" ) ) {
                    cachePragma = val;
                    logMessage( "Setting cache pragma to " + cachePragma );
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.cacheMSoftSSL" ) ) {
                    // Only "true" sets the flag; another value leaves the existing setting, which
                    // is 0 unless set earlier.
                    if ( val.equalsIgnoreCase( "true" ) ) {
                        cacheMSoftSSLFix = 1;

                        logMessage( "Enabling flag to disable HTTP cache settings.  This flag should be set when "
                                    + "using IIS with" );
                        logMessage( "the Secure Socket Layer in order to avoid the problem of IIS not putting the "
                                    + "resulting SWF" );
                        logMessage( "This was specifically to fix a bug in Micorsoft IIS." );
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.lastModified" ) ) {
                    try {
                            cacheLastModified = ( new Long( val ) ).longValue();
                        logMessage( "Setting last modified to " + val );
                    } catch ( NumberFormatException ee ) {
                        logMessage( "Invalid setting for last modified " + val );
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.gifLastModified" ) ) {
                    try {
                            gifCacheLastModified = ( new Long( val ) ).longValue();
                        logMessage( "Setting gif last modified to " + val );
                    } catch ( NumberFormatException ee ) {
                        logMessage( "Invalid setting for gif last modified " + val );
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.maxThreads" ) ) {
                    try {
                        // Stored without the 5 to 1000 clamp that setMaxThreads applies, and used
                        // for semaCount later in the first init.
                        maxThreads = ( new Integer( val ) ).intValue();
                        logMessage( getResString( "ServletMaxThreads" ) + val );
                    } catch ( NumberFormatException ee ) {
                        logMessage( getResString( "ServletInvalidMaxThreads" ) + val );
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.requestTimeout" ) ) {
                    try {
                        // Stored unchecked; take passes it directly to Object.wait.
                        timeout = ( new Integer( val ) ).intValue();
                        logMessage( getResString( "ServletTimeout" ) + val );
                    } catch ( NumberFormatException ee ) {
                        logMessage( getResString( "ServletInvalidTimeout" ) + val );
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.forceFinalizers" ) ) {
                    // Cleared first, so any value other than "true" switches forced finalization
                    // off; forceGarbageCollection below follows the same pattern.
                    forceFinalizers = false;

                    if ( val.equalsIgnoreCase( "true" ) ) {
                        forceFinalizers = true;
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.forceGarbageCollection" ) ) {
                    forceGarbageCollection = false;

                    if ( val.equalsIgnoreCase( "true" ) ) {
                        forceGarbageCollection = true;
                    }
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.fontpath" ) ) {
                    // Stored under the key's spelling from the file, which getExternalFontPath
                    // finds through its case-insensitive lookup.
                    sp.put( key, val );  // system var so force it
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.qastud" ) ) {
                    // Only this exact value, in any case, clears publishing. serial is normally
                    // still null here because initSerialization runs later, and publishSerialNum
                    // carries the setting to it.
                    if ( val.equalsIgnoreCase( "qa-placeholder" ) ) {
                        publishSerialNum = false;

                        if ( serial != null ) {
                            serial.setPublished( false );
                        }
                    }
                } else if (key.equalsIgnoreCase("com.lanvadex.generator.nostats")) {
                    // Unlike most flags here, these three can only be switched on by the file,
                    // never off.
                    if (val.equalsIgnoreCase("true")) {
                      statsDisabled = true;
                    }
                } else if (key.equalsIgnoreCase("com.lanvadex.generator.parseadminargs")) {
                    if ( val.equalsIgnoreCase( "true" ) ) {
                      parseAdminArgs = true;
                    }
                } else if (key.equalsIgnoreCase("com.lanvadex.generator.extdatasource")) {
                    if ( val.equalsIgnoreCase( "true" ) ) {
                      extDataSource = true;
                    }
                } else if (key.equalsIgnoreCase("com.lanvadex.generator.realPathFromServletContext")) {
                  // Any value other than "true" turns the flag off.
                  realPathFromContext = val.equalsIgnoreCase("true");
                  logMessage("Setting realPathFromServletContext flag to: " + realPathFromContext);
                } else if ( key.equalsIgnoreCase( "com.lanvadex.generator.queueSize" ) ) {
                  try {
                    // Only positive sizes are accepted; 0, negative numbers and text are logged
                    // and leave the queue size unchanged.
                    int qSize = (new Integer(val)).intValue();
                    if (qSize > 0) {
                      ticketQueueSize = qSize;
                      logMessage( getResString( "ServletQueueSize" ) + val );
                    } else {
                      logMessage( getResString( "ServletInvalidQueueSize" ) + val );
                    }
                  } catch (NumberFormatException ee) {
                    logMessage( getResString( "ServletInvalidQueueSize" ) + val );
                  }

                } else if ( setCacheProperty( key, val ) ) {
                    // CacheProperties accepted the key, so nothing else is stored.
                    ;
                } else {
                    // Overrides any system property with the same spelling; getSystemProperty will
                    // find it under any case.
                    sp.put( key, val );
                }
            }

            // log all system properties being used
            if ( loggingLevel > 2 ) {
                // At verbose level every system property is logged, with the report key's value
                // masked.
                for ( Enumeration e = sp.keys(); e.hasMoreElements(); ) {
                    String key = (String) e.nextElement();

                    // the admin report key is a secret and must not be written to the log
                    String shown = key.equalsIgnoreCase( "com.lanvadex.generator.reportkey" ) ? "***" : (String) ( sp.get( key ) );

                    logMessage( "System Property '" + key + "' = '" + shown + "'" );
                }
            }
        }
    }

    /**
     * Sets a cache property.
     *
     * @param key Key of the cache property to set.
     * @param val Value of the cache property to set.
     *
     * @return true If set was successfull, false otherwise.
     */
    protected boolean setCacheProperty( String key, String val ) {
        // Returns false before cacheProps exists, which makes initProperties treat the key as an
        // ordinary system property.
        if ( cacheProps != null ) {
            return cacheProps.set( key, val );
        }

        return false;
    }

    /**
     * Gets a cache property.
     *
     * @param key Key of the cache property to get.
     *
     * @return The value of the cache property, null if no property was found.
     */
    protected String getCacheProperty( String key ) {
        // Returns the textual form of the named cache setting, or null when no cacheProps exists.
        if ( cacheProps != null ) {
            return cacheProps.toString( key );
        }

        return null;
    }

    /**
     * Initialize serial number object by getting the serial number from the serial file.
     */
    protected void initSerialization() {

        /* Don't hit this code unless serial number is null. */

        if ( serial == null ) {
            // Only the first call creates the serial; later instances reuse it together with its
            // limited flag.
            serial = new Serial();

            // The serialization file is read only when Unix.getUnix returns an object. If the file
            // is missing, props stays empty and every setter receives null.
            if ( Unix.getUnix() != null ) {
                Properties props = new Properties();

                try {
                    FileInputStream in = new FileInputStream( getSerializePath() );

                    props.load( in );
                    in.close();
                } catch ( IOException e ) {
                    logMessage( getResString( "ServletSerializeLoadError" ) + getSerializePath() );
                }

                serial.setFirstName( (String) ( props.get( "FirstName" ) ) );
                serial.setMiddleName( (String) ( props.get( "MiddleName" ) ) );
                serial.setLastName( (String) ( props.get( "LastName" ) ) );
                serial.setOrganization( (String) ( props.get( "Organization" ) ) );
                serial.setServerNumber( (String) ( props.get( "ServerNumber" ) ) );
            }

            // Uses the flag that initProperties may already have cleared from the qastud entry.
            serial.setPublished( publishSerialNum );

            // Copies the serial's limit into FlashEnvironment, whose isLimited result selects the
            // FIFO code in take and release.
            FlashEnvironment.setLimited(serial.getLimited());
        }
    }

    /**
     * Initialize the caches.
     */
    protected void initCaches() {

        /* initCaches is called once per servlet instance; only the first one creates the manager. */

        if ( !initialized ) {
            // Runs only during the first init; later instances share the manager created here.
            if ( cacheProps != null ) {
                cacheMgr = new CacheManager( cacheProps );
            } else {
                cacheMgr = new CacheManager();
            }
        }
    }

    /**
     * Gets cache properties from the cache manager.
     *
     * @param create If true, will create cache props if no cache manager exists.
     *
     * @return cache properties, null if no cache manager and create == false.
     */
    public CacheProperties getCacheProperties( boolean create ) {
        // Replaces this instance's cacheProps with the manager's current object whenever a manager
        // exists. create only matters when both are absent.
        if ( cacheMgr != null ) {
            cacheProps = cacheMgr.getProperties();
        }

        if ( cacheProps == null && create ) {
            cacheProps = new CacheProperties();
        }

        return cacheProps;
    }

    /**
     * Sets cache properties into the cache manager.
     *
     * @param example Cache properties to set into cache manager.
     */
    public void setCacheProperties( CacheProperties example ) {
        // Ignores the call when no manager exists or example is null.
        if ( cacheMgr != null && example != null ) {
            cacheMgr.setProperties( example );
        }
    }

    /**
     * Updates the properties used by the CacheManager.
     */
    public void updateCacheProperties() {
        // Pushes this instance's cacheProps into the manager; the admin setCacheProp value "all"
        // triggers it.
        if ( cacheMgr != null && cacheProps != null ) {
            cacheMgr.setProperties( cacheProps );
        }
    }

    /**
     * Forces all the caches to be flushed.
     */
    public void flushCaches() {
        // Does nothing after destroy has set cacheMgr to null; logHitCounts below behaves the same
        // way.
        if ( cacheMgr != null ) {
            cacheMgr.purgeCaches();
        }
    }

    /**
     * Log the overall cache statistics.
     */
    public void logHitCounts() {
        if ( cacheMgr != null ) {
            cacheMgr.logHitCounts();
        }
    }

    /**
     * Log output.
     */
    protected synchronized void appendMessageToLogFile( String s ) {
        // Each call opens the log, seeks to its end, writes one line headed by Date.toString() and
        // closes the file. The method is synchronized on this instance, and an IOException sends
        // the message to the servlet log instead.
        try {
            String newLine = System.getProperty( "line.separator", "\n" );

            Date loggingDate = new Date();

            String line = loggingDate.toString() + ": " + s + newLine;

            File f = new File( getLoggingPath() );

            RandomAccessFile ralf = new RandomAccessFile( f, "rw" );

            // Seeking to the current length appends the new line instead of overwriting the start
            // of the file.
            ralf.seek( ralf.length() );
            // getBytes uses the platform default charset, so non-ASCII text is written in the
            // server's encoding.
            ralf.write( line.getBytes() );
            ralf.close();
        } catch ( IOException ioe ) {
            log( s );
        }
    }

    /**
     * Log output.
     */
    protected synchronized void appendMessagesToLogFile( String prefix, String s ) {
        // An empty message block is skipped. Otherwise the dated prefix ends with a line separator
        // and s is written verbatim, so s must supply its own line breaks.
        if ( s.length() > 0 ) {
            try {
                String newLine = System.getProperty( "line.separator", "\n" );

                Date loggingDate = new Date();

                prefix = loggingDate.toString() + ": " + prefix + newLine;

                File f = new File( getLoggingPath() );

                RandomAccessFile ralf = new RandomAccessFile( f, "rw" );

                ralf.seek( ralf.length() );
                ralf.write( prefix.getBytes() );
                ralf.write( s.getBytes() );
                ralf.close();
            } catch ( IOException ioe ) {
                log( s );
            }
        }
    }

    /**
     * Constructs a set of name-value pair arguments from the request parameters
     * for use with constructing a movie. Multiple values of one parameter are
     * joined with spaces.
     *
     * Converts all "\r" and "\n" strings into matching characters.
     *
     * @param request Servlet request object.
     *
     * @return Vector filled with two string name-value Pairs.
     */
    protected Vector getRequestParameters( HttpServletRequest request ) {
        // Conversion happens only when the server is UNIX-like, both headers exist, the agent
        // header contains "Win" and the language header contains "ja".
        boolean bDoJisConversion = false;

        // JAPANESE ENCODING
        if ( unixLike &&
            request.getHeader( "USER_AGENT" ) != null &&
            request.getHeader( "ACCEPT_LANGUAGE" ) != null &&
            request.getHeader( "USER_AGENT" ).indexOf( "Win" ) != -1 &&
            request.getHeader( "ACCEPT_LANGUAGE" ).indexOf( "ja" ) != -1 ) {
            bDoJisConversion = true;
        }

        // The Vector starts with room for 16 pairs and grows by 16 at a time.
        int maxArgs = 16;
        int snatchDelta = 16;

        //got get the request parameters from the request buffer
        Vector v = new Vector( maxArgs, snatchDelta );
        Enumeration e = request.getParameterNames();

        while ( e.hasMoreElements() ) {
            String[] name_value = new String[2];

            name_value[0] = (String) e.nextElement();
            name_value[1] = "";

            // Multiple values of one name are joined with single spaces; for example a=1&a=2 gives
            // the value "1 2".
            String[] valueStrings = request.getParameterValues( name_value[0] );

            for ( int i = 0; i < valueStrings.length; i++ ) {
                if ( i == 0 ) {
                    name_value[1] = valueStrings[i];

                    if ( bDoJisConversion ) {
                        try {
                            // Only the first value is re-decoded: its ISO-8859-1 bytes are read as
                            // JISAutoDetect. If that fails, the undecoded value is kept.
                            name_value[1] = new String( name_value[1].getBytes( "ISO-8859-1" ), "JISAutoDetect" );
                        } catch ( Exception ex ) {
                            // no-op
                        }
                    }
                } else {
                    name_value[1] = name_value[1] + " " + valueStrings[i];
                }
            }

            //check for embedded "\r" and "\n" characters and convert them as needed
            name_value[1] = GenUtils.replace( name_value[1], "\\r", (char) 13 );
            // Converts the two-character sequences backslash-r and backslash-n into real carriage
            // return and line feed characters, after the values have been joined.
            name_value[1] = GenUtils.replace( name_value[1], "\\n", (char) 10 );

            v.addElement( name_value );
        }

        return v;
    }

    /**
     * Processes the Flash Generator Admin interface.
     *
     * @param request Request object from the server.
     * @param response Response sent back to the client.
     *
     * @return True if the request was an admin request, false otherwise.
     */
    protected boolean processAdminRequest( HttpServletRequest request, HttpServletResponse response ) {
        // Scans the parameter names case-insensitively. Each operation parameter overwrites prop,
        // so when several are present the last one read supplies the name while its flag stays set
        // with the others.
        boolean ans = false;
        boolean fSetProp = false;
        boolean fGetProp = false;
        boolean fSetSysProp = false;
        boolean fGetSysProp = false;
        boolean fSetCacheProp = false;
        boolean fGetCacheProp = false;
        String prop = null;
        String propVal = null;
        String reportKey = null;

        Enumeration e = request.getParameterNames();

        // A request without a parameter enumeration is not treated as an admin request.
        if ( e == null ) {
            return ans;
        }

        while ( e.hasMoreElements() ) {
            String ee = (String) e.nextElement();

            if ( ee.equalsIgnoreCase( "setProp" ) ) {
                String[] vals = request.getParameterValues( ee );

                if ( vals != null && vals.length > 0 ) {
                    prop = vals[0];
                    fSetProp = true;
                }
            } else if ( ee.equalsIgnoreCase( "setSysProp" ) ) {
                String[] vals = request.getParameterValues( ee );

                if ( vals != null && vals.length > 0 ) {
                    prop = vals[0];
                    fSetSysProp = true;
                }
            } else if ( ee.equalsIgnoreCase( "setCacheProp" ) ) {
                String[] vals = request.getParameterValues( ee );

                if ( vals != null && vals.length > 0 ) {
                    prop = vals[0];
                    fSetCacheProp = true;
                }
            } else if ( ee.equalsIgnoreCase( "getProp" ) ) {
                String[] vals = request.getParameterValues( ee );

                if ( vals != null && vals.length > 0 ) {
                    prop = vals[0];
                    fGetProp = true;
                }
            } else if ( ee.equalsIgnoreCase( "getSysProp" ) ) {
                String[] vals = request.getParameterValues( ee );

                if ( vals != null && vals.length > 0 ) {
                    prop = vals[0];
                    fGetSysProp = true;
                }
            } else if ( ee.equalsIgnoreCase( "getCacheProp" ) ) {
                String[] vals = request.getParameterValues( ee );

                if ( vals != null && vals.length > 0 ) {
                    prop = vals[0];
                    fGetCacheProp = true;
                }
            } else if ( ee.equalsIgnoreCase( "value" ) ) {
                String[] vals = request.getParameterValues( ee );

                if ( vals != null && vals.length > 0 ) {
                    propVal = vals[0];
                }
            } else if ( ee.equalsIgnoreCase( "com.lanvadex.generator.reportkey" ) ) {
                String[] vals = request.getParameterValues( ee );

                if ( vals != null && vals.length > 0 ) {
                    reportKey = vals[0];
                }
            }
        }

        // ans is true whenever any of the six operation parameters appears, and doGet then stops
        // even if the key check below fails.
        ans = fSetProp || fGetProp || fSetSysProp || fGetSysProp || fSetCacheProp || fGetCacheProp;

        // The key must equal the system property exactly, case included. When that property is
        // unset, equals(null) is false, so no admin operation can run.
        boolean keyMatch = reportKey != null && reportKey.equals( System.getProperty( "com.lanvadex.generator.reportkey" ) );

        if ( ans && !keyMatch ) {
            logMessage( getResString( "adminKeyError" ) );
        }

        if ( ans && keyMatch ) {
            String retVal = null;

            // System property operations come first, then cache property operations, and only then
            // the named operations reached through getProp or setProp.
            if ( fGetSysProp ) {
                // takes care of all properties (both dynamics and static settings)

                retVal = getSystemProperty( prop );
            } else if ( fSetSysProp ) {
                // sets all dynamic property settings

                setSystemProperty( prop, propVal );
            } else if ( fGetCacheProp ) {
                // retrieves all static cache settings

                retVal = getCacheProperty( prop );
            } else if ( fSetCacheProp ) {
                // sets all static cachet settings


                if ( prop.equalsIgnoreCase( "all" ) ) {
                    // With "all" the instance's whole cacheProps is pushed to the manager; any
                    // other name sets only that key through setCacheProperty.
                    updateCacheProperties();  // method takes no arguments

                } else {
                    setCacheProperty( prop, propVal );
                }
            } else if ( prop.equalsIgnoreCase( "logHitCounts" ) ) {
                logHitCounts();
            } else if ( prop.equalsIgnoreCase( "flushCaches" ) ) {
                flushCaches();
            } else if ( prop.equalsIgnoreCase( "logstats" ) ) {
                logStats();
            } else if ( prop.equalsIgnoreCase( "loggingLevel" ) ) {
                if ( fGetProp ) {
                    retVal = Integer.toString( getLoggingLevel() );
                } else if ( propVal != null ) {
                    try {
                        // setLoggingLevel clamps the number to 0..3; text that is not a number is
                        // ignored.
                        setLoggingLevel( Integer.parseInt( propVal ) );
                    } catch ( NumberFormatException ex ) {
                        // no op
                    }
                }
            } else if ( prop.equalsIgnoreCase( "startupTime" ) ) {
                retVal = getStartupTime();
            } else if ( prop.equalsIgnoreCase( "extFontPath" ) ) {
                if ( fGetProp ) {
                    retVal = getExternalFontPath();
                } else if ( propVal != null ) {
                    setExternalFontPath( propVal );
                }
            } else if ( prop.equalsIgnoreCase( "serial" ) ) {
                // Returns the value of serial.getPeer as a decimal string.
                retVal = Integer.toString( serial.getPeer() );  // uses Serial.getPeer()
            } else if ( prop.equalsIgnoreCase( "serverNumber" ) ) {
                retVal = getServerNumber();
            } else if ( prop.equalsIgnoreCase( "propPath" ) ) {
                retVal = getPropertiesPath();
            } else if ( prop.equalsIgnoreCase( "swfAvgSz" ) ) {
                // Averages are in rounded kilobytes and maxima come from the stored fields; the
                // other statistics names below follow the same pattern.
                retVal = Long.toString( getSwfAvgSize() );
            } else if ( prop.equalsIgnoreCase( "swfMaxSz" ) ) {
                retVal = Long.toString( getSwfMaxSize() );
            } else if ( prop.equalsIgnoreCase( "swfAvgTime" ) ) {
                retVal = Long.toString( getSwfAvgTime() );
            } else if ( prop.equalsIgnoreCase( "swfMaxTime" ) ) {
                retVal = Long.toString( getSwfMaxTime() );
            } else if ( prop.equalsIgnoreCase( "swfCnt" ) ) {
                retVal = Integer.toString( getSwfCnt() );
            } else if ( prop.equalsIgnoreCase( "pngCnt" ) ) {
                retVal = Integer.toString( getPngCnt() );
            } else if ( prop.equalsIgnoreCase( "gifCnt" ) ) {
                retVal = Integer.toString( getGifCnt() );
            } else if ( prop.equalsIgnoreCase( "jpgCnt" ) ) {
                retVal = Integer.toString( getJpegCnt() );
            } else if ( prop.equalsIgnoreCase( "qtmCnt" ) ) {
                retVal = Integer.toString( getQtmCnt() );
            } else if ( prop.equalsIgnoreCase( "pngAvgSz" ) ) {
                retVal = Long.toString( getPngAvgSize() );
            } else if ( prop.equalsIgnoreCase( "pngMaxSz" ) ) {
                retVal = Long.toString( getPngMaxSize() );
            } else if ( prop.equalsIgnoreCase( "pngAvgTime" ) ) {
                retVal = Long.toString( getPngAvgTime() );
            } else if ( prop.equalsIgnoreCase( "pngMaxTime" ) ) {
                retVal = Long.toString( getPngMaxTime() );
            } else if ( prop.equalsIgnoreCase( "jpgAvgSz" ) ) {
                retVal = Long.toString( getJpegAvgSize() );
            } else if ( prop.equalsIgnoreCase( "jpgMaxSz" ) ) {
                retVal = Long.toString( getJpegMaxSize() );
            } else if ( prop.equalsIgnoreCase( "jpgAvgTime" ) ) {
                retVal = Long.toString( getJpegAvgTime() );
            } else if ( prop.equalsIgnoreCase( "jpgMaxTime" ) ) {
                retVal = Long.toString( getJpegMaxTime() );
            } else if ( prop.equalsIgnoreCase( "gifAvgSz" ) ) {
                retVal = Long.toString( getGifAvgSize() );
            } else if ( prop.equalsIgnoreCase( "gifMaxSz" ) ) {
                retVal = Long.toString( getGifMaxSize() );
            } else if ( prop.equalsIgnoreCase( "gifAvgTime" ) ) {
                retVal = Long.toString( getGifAvgTime() );
            } else if ( prop.equalsIgnoreCase( "gifMaxTime" ) ) {
                retVal = Long.toString( getGifMaxTime() );
            } else if ( prop.equalsIgnoreCase( "qtmAvgSz" ) ) {
                retVal = Long.toString( getQtmAvgSize() );
            } else if ( prop.equalsIgnoreCase( "qtmMaxSz" ) ) {
                retVal = Long.toString( getQtmMaxSize() );
            } else if ( prop.equalsIgnoreCase( "qtmAvgTime" ) ) {
                retVal = Long.toString( getQtmAvgTime() );
            } else if ( prop.equalsIgnoreCase( "qtmMaxTime" ) ) {
                retVal = Long.toString( getQtmMaxTime() );
            } else if ( prop.equalsIgnoreCase( "threadCount" ) ) {
                // Computed as maxThreads minus the free semaphore slots.
                retVal = Long.toString( getThreadCount() );
            } else if ( prop.equalsIgnoreCase( "maxThreads" ) ) {
                if ( fGetProp ) {
                    retVal = Integer.toString( getMaxThreads() );
                } else if ( propVal != null ) {
                    try {
                        // setMaxThreads clamps the value to 5..1000, but the semaphore slot count
                        // fixed at init does not change.
                        setMaxThreads( Integer.parseInt( propVal ) );
                    } catch ( NumberFormatException ex ) {
                    }
                }
            } else if ( prop.equalsIgnoreCase( "timeout" ) ) {
                if ( fGetProp ) {
                    retVal = Integer.toString( getTimeout() );
                } else if ( propVal != null ) {
                    try {
                        setTimeout( Integer.parseInt( propVal ) );
                    } catch ( NumberFormatException ex ) {
                    }
                }
            } else if ( prop.equalsIgnoreCase( "curJobCount" ) ) {
                retVal = Integer.toString( getCurrentJobCount() );
            } else if ( prop.equalsIgnoreCase( "disableReqs" ) ) {
                if ( propVal != null ) {
                	// "true" in any case blocks new generation requests; any other value lifts the
                	// block.
                	disableRequests( propVal.equalsIgnoreCase( "true" ) );
                }
            } else {
            	// Names that match nothing are logged and produce no response body.
            	logMessage( "Invalid Admin property: " + prop );
            }

            // Only get operations that found a value write a body; set operations return without
            // writing, and write errors are ignored.
            if ( retVal != null ) {
                try {
                    response.setContentType( "text/html" );

                    ServletOutputStream out = response.getOutputStream();

                    out.print( retVal );
                    out.close();
                } catch ( IOException ex ) {
                }
            }
        }

        return ans;
    }

    /**
     * Determines the requested output type from the "type" parameter (default swf).
     */
    protected int getRequestType( HttpServletRequest request ) {
        // Uses the first parameter named "type" in any case, and its first value. Without one the
        // type is SWF. For example "JPG" gives TYPE_JPG, while "bmp" gives TYPE_UNKNOWN, which
        // doGet logs and serves as SWF.
        int type = TYPE_UNKNOWN;
        String filenameType = "swf";

        Enumeration e = request.getParameterNames();

        while ( e.hasMoreElements() ) {
            String str = (String) e.nextElement();

            if ( str.equalsIgnoreCase( "type" ) ) {
                filenameType = request.getParameterValues( str )[0];
                break;
            }
        }

        if ( filenameType.equalsIgnoreCase( "swf" ) ) {
            type = TYPE_SWF;
        } else if ( filenameType.equalsIgnoreCase( "gif" ) ) {
            type = TYPE_GIF;
        } else if ( filenameType.equalsIgnoreCase( "xgif" ) ) {
            type = TYPE_XGIF;
        } else if ( filenameType.equalsIgnoreCase( "jpg" ) ) {
            type = TYPE_JPG;
        } else if ( filenameType.equalsIgnoreCase( "png" ) ) {
            type = TYPE_PNG;
        } else if ( filenameType.equalsIgnoreCase( "admin" ) ) {
            type = TYPE_ADMIN;
        } else if ( filenameType.equalsIgnoreCase( "mov" ) ) {
            type = TYPE_QTM;
        } else {
            type = TYPE_UNKNOWN;
        }

        return type;
    }

    /**
     * Returns the File object reference for the target SWT.
     *
     * A "templatePath" parameter overrides the request path; a relative template path
     * is resolved against the directory of the translated request path, and the template
     * must lie inside the web application root. Otherwise the
     * translated path info or the real path of the servlet path is used.
     *
     * If the parseAdminArgs flag is set, the admin template names are mapped to the
     * templates in the "admin" directory of the install path.
     *
     * @param request HTTP object
     *
     * @return file object reference for target swt, null if it does not exist
     */
    protected File getRequestFile( HttpServletRequest request ) {
        // A null return makes the calling doGetFor* method send 404.
        File fileObj = null;
        String path = null;

        String[] templateStrings = request.getParameterValues("templatePath");

        // A templatePath parameter replaces the template named by the URL.
        if ( templateStrings != null && templateStrings.length != 0 ) {
            // templatepath is overriding the template path given in the URL
            path = templateStrings[0];

            // A path not starting with "/" is resolved against the translated request directory.
            // For example "/web/app/page.swt" with "sub/t.swt" gives "/web/app/sub/t.swt".
            if ( path.indexOf( "/" ) != 0 ) {
                path = request.getPathTranslated().substring( 0, request.getPathTranslated().lastIndexOf( "/" ) + 1 ) + path;
            }

            // the template must lie inside the web application root
            String webRoot = getServletContext().getRealPath( "/" );

            try {
                // The canonical template path must start with the canonical web root followed by a
                // separator. A path leaving the root through ".." or links, the root itself, a
                // null root or an IOException all return null.
                if ( webRoot == null
                     || !new File( path ).getCanonicalPath().startsWith( new File( webRoot ).getCanonicalPath() + File.separator ) ) {
                    return null;
                }
            } catch ( IOException ex ) {
                return null;
            }
        } else if ( request.getPathInfo() != null ) {
            // With extra path info, the container's translated path names the template.
            path = request.getPathTranslated();
        } else {
            // Without path info, the servlet path itself is mapped to a file, through the context
            // or the request depending on realPathFromContext.
            if ( realPathFromContext ) {
                path = getServletContext().getRealPath( request.getServletPath() );
            } else {
                path = request.getRealPath( request.getServletPath() );
            }
        }

        // Only three fixed admin file names are remapped to templates in the install path's admin
        // directory; every other path is kept.
        if (parseAdminArgs) {
            String separator = System.getProperty( "file.separator" );
            String base = getSystemProperty( "com.lanvadex.generator.installpath" );

            // A separator is added when the install path lacks one, so "/opt/gen" becomes
            // "/opt/gen/" before "admin" is appended.
            if ( base != null && !base.endsWith( separator ) ) {
                base = base + separator;
            }

            String path2 = null;
            // A path without a separator is compared as a whole file name.
            int sepIdx = path.lastIndexOf( separator );

            String root = sepIdx >= 0 ? path.substring( sepIdx + 1 ) : path;
            // root is now the template file name

            if ( root.equalsIgnoreCase( "__Admin__Logon__.swt" ) ) {
                path2 = base + "admin" + separator + "AdminLogon.swt";
            } else if ( root.equalsIgnoreCase( "__Admin__Message__.swt" ) ) {
                path2 = base + "admin" + separator + "AdminMessage.swt";
            } else if ( root.equalsIgnoreCase( "__Admin__Service__.swt" ) ) {
                path2 = base + "admin" + separator + "AdminService.swt";
            }

            if (null != path2) {
              path = path2;
            }
        }

        // A path that does not exist, or that names a directory, is dropped, so the caller answers
        // 404.
        if ( path != null ) {
            if ( ( fileObj = new File( path ) ) != null ) {
                if ( !fileObj.exists() || !fileObj.isFile() ) {
                    fileObj = null;
                }
            }
        }

        return fileObj;
    }

    /**
    * Processes a request to create a SWF file.
    *
    * @param request Request object from the server.
    * @param response Response sent back to the client.
    *
    * @throws Exception
    * @throws Error
    */
    public void doGetForFlash( HttpServletRequest request, HttpServletResponse response )
        throws Exception, Error {
        // The timer covers lookup, any wait for a slot, generation and writing, so the recorded
        // time includes queueing.
        long timeBegin = System.currentTimeMillis();
        int sz = 0;

        File requestFile = getRequestFile( request );

        if ( requestFile != null ) {
            Buffer requestBuffer = null;
            FlashEnvironment env = null;

            Vector vector = getRequestParameters( request );

            // The cache key comes from the template path and the raw query string. A hit skips
            // generation, the semaphore and env creation.
            String requestName = cacheMgr.makeRequestString( requestFile.toString(), request.getQueryString() );

            requestBuffer = cacheMgr.getRequestBuffer( requestName );

            if ( requestBuffer == null ) {
                // env exists only on a cache miss, so cached responses add no environment messages
                // to the log.
                env = new FlashEnvironment( loggingLevel, false, serial, externalFontPath, cacheMgr );

                // Gives the template access to the live request, response and servlet context when
                // extDataSource is on.
                if (extDataSource) {
                  // Get request/response parameters so that app can pull data from servlet.
                  env.getGenInfo().setRequestBuffer(request);
                  env.getGenInfo().setResponseBuffer(response);
                  env.getGenInfo().setServletContext(this.getServletContext());
                }

                // take may wait up to the timeout. On refusal the client gets 503, requestBuffer
                // stays null, nothing is written and the statistics still count a zero-byte
                // request.
                if ( take() ) {
                    try {
                        requestBuffer = env.processTemplate( requestFile, vector );

                        if ( requestBuffer != null ) {
                            // The result is cached before it is sent, so a failure while writing
                            // still leaves it in the cache.
                            cacheMgr.addRequest( requestName, requestBuffer );
                        }
                    } catch ( Exception e ) {
                        // Generation failed while the slot was held, so the buffer and the slot
                        // are both released before the error goes up to doGet, which answers 500.
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    } catch ( Error e ) {
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    }

                    // Reached only after a successful take, so every slot taken is given back
                    // exactly once.
                    release();
                } else {
                    response.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
                }
            }

            if ( requestBuffer != null ) {
                try {
                    long timeEnd = System.currentTimeMillis();      // Set End of Generation Time...
                    response.setContentType( "application/x-shockwave-flash" );

                    // sz feeds both Content-Length and the statistics; it stays 0 on every path
                    // that sends nothing.
                    sz = requestBuffer.getSize();
                    response.setContentLength( sz );


                    if ( cacheMSoftSSLFix != 1 ) {
                        response.setDateHeader( "Expires", timeEnd + cacheExpires );
                        response.setHeader( "Cache-Control", cacheDirective );
                        response.setHeader( "Pragma", cachePragma );
                    } else {
                        // fix for Micorsoft IIS with SSL: no cache headers
                        response.setDateHeader( "Expires", 0 );
                    }

                    response.setDateHeader( "Last-modified", timeEnd + cacheLastModified );

                    // The buffer is written chunk by chunk in index order, skipping null chunks.
                    int size = requestBuffer.getBufferCount();
                    OutputStream stream = response.getOutputStream();

                    for ( int i = 0; i < size; i++ ) {
                        byte[] bytes = requestBuffer.getBuffer( i );

                        if ( bytes != null ) {
                            stream.write( bytes );
                        }
                    }

                    stream.close();
                    // Released only after the stream is closed.
                    requestBuffer.release();
                } catch ( Exception e ) {
                    // The slot is either already released or was never taken on a cache hit, so
                    // only the buffer is released here.
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                } catch ( Error e ) {
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                }
            }

            if ( env != null ) {
                // Messages from the template run are logged under the request URI as the heading
                // line.
                appendMessagesToLogFile( request.getRequestURI(), env.getMessages() );
            }
        } else {
            if ( loggingLevel > 0 ) {
                logMessage( getResString( "InvalidURL" ) + request.getRequestURI() );
            }

            // Reached when getRequestFile returned null: unknown, missing or out-of-root
            // templates.
            response.sendError( HttpServletResponse.SC_NOT_FOUND );
        }

        // Runs after every request, including 404 and 503 responses.
        cleanUpMemory();

        // generate meta-statistics of a SWF

        swfCnt += 1;

        // Rounds bytes to the nearest kilobyte: 1499 bytes give 1 and 1500 give 2.
        int xferSize = ( sz + 500 ) / 1000;  // size in kilobytes, rounded

        swfTotSize += sz;

        if ( xferSize > swfMaxSize ) {
            swfMaxSize = xferSize;
        }

        // Elapsed milliseconds for the whole request, including time spent waiting for a slot.
        long xferTime = System.currentTimeMillis() - timeBegin;

        swfTotTime += xferTime;

        if ( xferTime > swfMaxTime ) {
            swfMaxTime = xferTime;
        }

        if (reportFrame != null) {
          // Locks the frame so logStats cannot write or reset it halfway through these updates.
          synchronized (reportFrame) {
            reportFrame.swfCnt += 1;
            reportFrame.swfTotSize += sz;

            if ( xferSize > reportFrame.swfMaxSize ) {
                reportFrame.swfMaxSize = xferSize;
            }

            reportFrame.swfTotTime += xferTime;

            if ( xferTime > reportFrame.swfMaxTime ) {
                reportFrame.swfMaxTime = xferTime;
            }
          }
        }
    }

    /**
     * Processes a request to create a GIF file.
     *
     * @param request Request object from the server.
     * @param response Response sent back to the client.
     * @param xgif Quality flag passed to the GifBuilder; counted as an XGIF request.
     *
     * @throws Exception
     * @throws Error
     */
    public void doGetForGif( HttpServletRequest request, HttpServletResponse response, boolean xgif )
        throws Exception, Error {
        // Follows the same lookup, slot, cache and release sequence as doGetForFlash, adding a
        // GifBuilder step that turns the template output into a GIF.
        long timeBegin = System.currentTimeMillis();
        int sz = 0;

        File requestFile = getRequestFile( request );

        if ( requestFile != null ) {
            // Stays 0 on a cache hit because the template settings are read only on a miss.
            int loops = 0;
            boolean mozillaAgent = false;
            Buffer requestBuffer = null;
            FlashEnvironment env = null;



            Vector vector = getRequestParameters( request );

            String requestName = cacheMgr.makeRequestString( requestFile.toString(), request.getQueryString() );

            requestBuffer = cacheMgr.getRequestBuffer( requestName );

            if ( requestBuffer == null ) {
                env = new FlashEnvironment( loggingLevel, false, serial, externalFontPath, cacheMgr );

                if ( extDataSource ) {
                    // Get request/response parameters so that app can pull data from servlet.
                    env.getGenInfo().setRequestBuffer( request );
                    env.getGenInfo().setResponseBuffer( response );
                    env.getGenInfo().setServletContext(this.getServletContext());
                }

                if ( take() ) {
                    try {
                        // The template output is an intermediate buffer; the GIF is built into a
                        // new requestBuffer.
                        Buffer buffer = env.processTemplate( requestFile, vector );

                        if ( buffer != null ) {
                            // Defaults used unless the template set GifInitialized; then every Gif
                            // key below must be present with the expected type.
                            int gifWidth = -1;
                            int gifHeight = -1;
                            int gifDitherType = 2;
                            int gifPaletteType = 0;
                            int gifMaxColors = 64;
                            int gifTransparentThreshold = 128;

                            boolean gifAnimated = true;
                            boolean gifDither = false;
                            boolean gifSmooth = true;
                            boolean gifInterlace = false;
                            boolean gifTransparent = false;
                            boolean gifTransparentSmart = false;
                            boolean gifNoGradients = false;
                            boolean gifColorOptimization = true;

                            String gifFilePalette = "";

                            // use the template's GIF settings if the environment provides them

                            Boolean boo = (Boolean) env.get( "GifInitialized" );

                            // Comparing with true unboxes boo, which the null check before it
                            // allows.
                            if ( boo != null && boo == true ) {
                                gifWidth = ( (Integer) env.get( "GifWidth" ) ).intValue();
                                gifHeight = ( (Integer) env.get( "GifHeight" ) ).intValue();
                                loops = ( (Integer) env.get( "GifLoopCount" ) ).intValue();
                                gifAnimated = ( (Boolean) env.get( "GifAnimated" ) ).booleanValue();
                                gifDither = ( (Boolean) env.get( "GifDither" ) ).booleanValue();
                                gifDitherType = ( (Integer) env.get( "GifDitherType" ) ).intValue();
                                gifSmooth = ( (Boolean) env.get( "GifSmooth" ) ).booleanValue();
                                gifInterlace = ( (Boolean) env.get( "GifInterlace" ) ).booleanValue();
                                gifTransparent = ( (Boolean) env.get( "GifTransparent" ) ).booleanValue();
                                gifTransparentSmart = ( (Boolean) env.get( "GifTransparentSmart" ) )
                                    .booleanValue();
                                gifTransparentThreshold = ( (Integer) env.get( "GifTransparentThreshold" ) )
                                    .intValue();
                                gifNoGradients = ( (Boolean) env.get( "GifNoGradients" ) ).booleanValue();
                                gifColorOptimization = ( (Boolean) env.get( "GifColorOpt" ) ).booleanValue();
                                gifPaletteType = ( (Integer) env.get( "GifPaletteType" ) ).intValue();
                                gifMaxColors = ( (Integer) env.get( "GifMaxColors" ) ).intValue();
                                gifFilePalette = (String) env.get( "GifPaletteFile" );
                            }

                            GifBuilder gb = new GifBuilder();

                            gb.setSerial( serial );
                            gb.setDither( gifDither );
                            gb.setSmooth( gifSmooth );
                            gb.setInterlace( gifInterlace );
                            gb.setTransparent( gifTransparent );
                            gb.setTransparentSmart( gifTransparentSmart );
                            gb.setTransparentThreshold( gifTransparentThreshold );
                            gb.setGradient( gifNoGradients );
                            gb.setLoopCount( loops );
                            gb.setDitherType( gifDitherType );
                            gb.setColorOptimization( gifColorOptimization );
                            gb.setPaletteType( gifPaletteType );
                            gb.setMaxColors( gifMaxColors );

                            // The xgif flag selects the builder's quality setting and also routes
                            // the statistics to the XGIF totals.
                            gb.setQuality( xgif );
                            gb.setAnimated( gifAnimated );

                            // When Mac.getMac returns an object, the palette path is passed
                            // through its makeSystemPretty before it is used.
                            Mac mac = Mac.getMac();

                            if ( mac != null ) {
                                gifFilePalette = mac.makeSystemPretty( gifFilePalette );
                            }

                            gb.setFilePalette( gifFilePalette );

                            // Dimensions are set only when both are positive, so the -1 defaults
                            // leave the builder's own size.
                            if ( gifWidth > 0 && gifHeight > 0 ) {
                                gb.setDimensions( gifWidth, gifHeight );
                            }

                            // Run the builder ...

                            requestBuffer = new Buffer();

                            gb.build( buffer, requestBuffer );
                            // The intermediate buffer and the builder are released once the GIF
                            // has been built.
                            buffer.release();
                            gb.release();
                        }

                        // requestBuffer stays null when the template produced nothing, so nothing
                        // is cached or sent.
                        if ( requestBuffer != null ) {
                            cacheMgr.addRequest( requestName, requestBuffer );
                        }
                    } catch ( Exception e ) {
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    } catch ( Error e ) {
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    }

                    release();
                } else {
                    response.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
                }
            }

            if ( requestBuffer != null ) {
                try {
                    long timeEnd = System.currentTimeMillis();      // Set End of Generation Time...
                    String userAgent = request.getHeader( "User-Agent" );

                    // True when the agent header starts with the checked prefix and lacks
                    // "compatible"; the GIF header branch below depends on it.
                    mozillaAgent = userAgent != null &&
                        userAgent.startsWith( "Mozilla" ) &&
                        userAgent.indexOf( "compatible" ) < 0; // Mozilla (not MSIE) browsers

                    // The first branch is taken for such agents unless the loop count is exactly
                    // 1.
                    if ( mozillaAgent && loops != 1 ) {
                        response.setContentType( "image/gif" );

                        sz = requestBuffer.getSize();
                        response.setContentLength( sz );

                        response.setHeader( "Cache-Control", cacheDirective );

                        if ( !gifAltHeader ) {
                            response.setDateHeader( "Expires", timeEnd + 300000L + cacheExpires );
                            response.setDateHeader( "Last-modified", timeEnd + cacheLastModified );
                        } else {
                            // Builds both headers from the current time plus the GIF offsets, as
                            // Date.toString text. With the default offset, Expires lies five
                            // minutes ahead.
                            Calendar cal = Calendar.getInstance();
                            cal.add( Calendar.MILLISECOND, (int) gifCacheExpires );
                            response.setHeader( "Expires", cal.getTime().toString() );
                            cal = Calendar.getInstance();
                            cal.add( Calendar.MILLISECOND, (int) gifCacheLastModified );
                            response.setHeader( "Last-modified", cal.getTime().toString() );
                        }

                    } else {
                        // Other agents, or a loop count of 1, get the same header set as the JPEG
                        // and PNG responses.
                        response.setContentType( "image/gif" );
                        response.setContentLength( requestBuffer.getSize() );

                        response.setDateHeader( "Last-modified", timeEnd + cacheLastModified );
                        response.setDateHeader( "Expires", timeEnd + cacheExpires );
                        response.setHeader( "Pragma", cachePragma );
                        response.setHeader( "Cache-Control", cacheDirective );
                        sz = requestBuffer.getSize();
                    }

                    int size = requestBuffer.getBufferCount();
                    OutputStream stream = response.getOutputStream();

                    for ( int i = 0; i < size; i++ ) {
                        // Unlike the SWF path, chunks are written without a null check.
                        stream.write( requestBuffer.getBuffer( i ) );
                    }

                    stream.close();
                    requestBuffer.release();
                } catch ( Exception e ) {
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                } catch ( Error e ) {
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                }
            }

            if ( env != null ) {
                appendMessagesToLogFile( request.getRequestURI(), env.getMessages() );
            }
        } else {
            if ( loggingLevel > 0 ) {
                logMessage( getResString( "InvalidURL" ) + request.getRequestURI() );
            }

            response.sendError( HttpServletResponse.SC_NOT_FOUND );
        }

        cleanUpMemory();

        // generate meta-statistics of a GIF file

        int xferSize = ( sz + 500 ) / 1000;
        long xferTime = System.currentTimeMillis() - timeBegin;

        // XGIF requests feed their own cumulative totals; the interval frame has no XGIF fields,
        // so both kinds add to its gif counters.
        if ( xgif ) {
            xgifCnt += 1;
            xgifTotSize += sz;

            if ( xferSize > xgifMaxSize ) {
                xgifMaxSize = xferSize;
            }

            xgifTotTime += xferTime;

            if ( xferTime > xgifMaxTime ) {
                xgifMaxTime = xferTime;
            }
        } else {
            gifCnt += 1;
            gifTotSize += sz;

            if ( xferSize > gifMaxSize ) {
                gifMaxSize = xferSize;
            }

            gifTotTime += xferTime;

            if ( xferTime > gifMaxTime ) {
                gifMaxTime = xferTime;
            }
        }

        if (reportFrame != null) {
          synchronized (reportFrame) {
            reportFrame.gifCnt += 1;
            reportFrame.gifTotSize += sz;

            if ( xferSize > reportFrame.gifMaxSize ) {
                reportFrame.gifMaxSize = xferSize;
            }

            reportFrame.gifTotTime += xferTime;

            if ( xferTime > reportFrame.gifMaxTime ) {
                reportFrame.gifMaxTime = xferTime;
            }
          }
        }
    }

    /**
    * Processes a request to create a JPEG file.
    *
    * @param request Request object from the server.
    * @param response Response sent back to the client.
    *
    * @throws Exception
    * @throws Error
    */
    public void doGetForJpeg( HttpServletRequest request, HttpServletResponse response )
        throws Exception, Error {
        // Same sequence as doGetForFlash, with a JPEGBuilder converting the template output.
        long timeBegin = System.currentTimeMillis();
        int sz = 0;

        File requestFile = getRequestFile( request );

        if ( requestFile != null ) {
            Buffer requestBuffer = null;
            FlashEnvironment env = null;


            Vector vector = getRequestParameters( request );

            String requestName = cacheMgr.makeRequestString( requestFile.toString(), request.getQueryString() );

            requestBuffer = cacheMgr.getRequestBuffer( requestName );

            if ( requestBuffer == null ) {
                env = new FlashEnvironment( loggingLevel, false, serial, externalFontPath, cacheMgr );

                if (extDataSource) {
                  // Get request/response parameters so that app can pull data from servlet.
                  env.getGenInfo().setRequestBuffer(request);
                  env.getGenInfo().setResponseBuffer(response);
                  env.getGenInfo().setServletContext(this.getServletContext());
                }

                if ( take() ) {
                    try {
                        Buffer buffer = env.processTemplate( requestFile, vector );

                        if ( buffer != null ) {
                            int jpegWidth = -1;
                            int jpegHeight = -1;
                            // Defaults of quality 50 and progressive output, used unless the
                            // template set JPEGInitialized, in which case all four JPEG keys must
                            // be present.
                            int jpegQuality = 50;
                            boolean jpegProgressive = true;

                            Boolean boo = (Boolean) env.get( "JPEGInitialized" );

                            if ( boo != null && boo == true ) {
                                jpegWidth = ( (Integer) env.get( "JPEGWidth" ) ).intValue();
                                jpegHeight = ( (Integer) env.get( "JPEGHeight" ) ).intValue();
                                jpegQuality = ( (Integer) env.get( "JPEGQuality" ) ).intValue();
                                jpegProgressive = ( (Boolean) env.get( "JPEGProgressive" ) ).booleanValue();
                            }

                            JPEGBuilder jb = new JPEGBuilder();

                            jb.setSerial( serial );

                            // A size is set only when both dimensions are positive.
                            if ( jpegWidth > 0 && jpegHeight > 0 ) {
                                jb.setDimensions( jpegWidth, jpegHeight );
                            }

                            jb.setQuality( jpegQuality );
                            jb.setProgressive( jpegProgressive );

                            requestBuffer = new Buffer();
                            // Builds the JPEG into a new buffer, then releases the intermediate
                            // buffer and the builder.
                            jb.build( buffer, requestBuffer );
                            buffer.release();
                            jb.release();
                        }

                        if ( requestBuffer != null ) {
                            cacheMgr.addRequest( requestName, requestBuffer );
                        }
                    } catch ( Exception e ) {
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    } catch ( Error e ) {
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    }

                    release();
                } else {
                    response.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
                }
            }

            if ( requestBuffer != null ) {
                try {
                    long timeEnd = System.currentTimeMillis();      // Set End of Generation Time...
                    response.setContentType( "image/jpeg" );

                    sz = requestBuffer.getSize();
                    response.setContentLength( sz );
                    // Expires and Last-modified are the end-of-generation time plus the configured
                    // offsets.
                    response.setDateHeader( "Expires", timeEnd + cacheExpires );
                    response.setDateHeader( "Last-modified", timeEnd + cacheLastModified );
                    response.setHeader( "Pragma", cachePragma );
                    response.setHeader( "Cache-Control", cacheDirective );

                    int size = requestBuffer.getBufferCount();
                    OutputStream stream = response.getOutputStream();

                    for ( int i = 0; i < size; i++ ) {
                        stream.write( requestBuffer.getBuffer( i ) );
                    }

                    stream.close();
                    requestBuffer.release();
                } catch ( Exception e ) {
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                } catch ( Error e ) {
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                }
            }

            if ( env != null ) {
                appendMessagesToLogFile( request.getRequestURI(), env.getMessages() );
            }
        } else {
            if ( loggingLevel > 0 ) {
                logMessage( getResString( "InvalidURL" ) + request.getRequestURI() );
            }

            response.sendError( HttpServletResponse.SC_NOT_FOUND );
        }

        cleanUpMemory();

        // generate meta-statistics of a JPG file

        jpegCnt += 1;

        // Rounded kilobytes for the maximum; the total keeps raw bytes.
        int xferSize = ( sz + 500 ) / 1000;

        jpegTotSize += sz;

        if ( xferSize > jpegMaxSize ) {
            jpegMaxSize = xferSize;
        }

        long xferTime = System.currentTimeMillis() - timeBegin;

        jpegTotTime += xferTime;

        if ( xferTime > jpegMaxTime ) {
            jpegMaxTime = xferTime;
        }

        if (reportFrame != null) {
          synchronized (reportFrame) {
            reportFrame.jpgCnt += 1;
            reportFrame.jpgTotSize += sz;

            if ( xferSize > reportFrame.jpgMaxSize ) {
                reportFrame.jpgMaxSize = xferSize;
            }

            reportFrame.jpgTotTime += xferTime;

            if ( xferTime > reportFrame.jpgMaxTime ) {
                reportFrame.jpgMaxTime = xferTime;
            }
          }
        }
    }

    /**
     * Processes a request to create a PNG file.
     *
     * @param request Request object from the server.
     * @param response Response sent back to the client.
     *
     * @throws Exception
     * @throws Error
     */
    public void doGetForPng( HttpServletRequest request, HttpServletResponse response )
        throws Exception, Error {
        // Same sequence as doGetForFlash, with a PngBuilder converting the template output.
        long timeBegin = System.currentTimeMillis();
        int sz = 0;

        File requestFile = getRequestFile( request );

        if ( requestFile != null ) {
            Buffer requestBuffer = null;
            FlashEnvironment env = null;

            Vector vector = getRequestParameters( request );

            String requestName = cacheMgr.makeRequestString( requestFile.toString(), request.getQueryString() );

            requestBuffer = cacheMgr.getRequestBuffer( requestName );

            if ( requestBuffer == null ) {
                env = new FlashEnvironment( loggingLevel, false, serial, externalFontPath, cacheMgr );

                if (extDataSource) {
                  // Get request/response parameters so that app can pull data from servlet.
                  env.getGenInfo().setRequestBuffer(request);
                  env.getGenInfo().setResponseBuffer(response);
                  env.getGenInfo().setServletContext(this.getServletContext());
                }

                if ( take() ) {
                    try {
                        Buffer buffer = env.processTemplate( requestFile, vector );

                        if ( buffer != null ) {
                            // Defaults used unless the template set PNGInitialized; then every PNG
                            // key below must be present with the expected type.
                            int pngType = 0;
                            int pngWidth = -1;
                            int pngHeight = -1;
                            int pngOption = 0;
                            int pngDitherType = 0;
                            int pngPaletteType = 0;
                            int pngMaxColors = 64;

                            boolean pngInterlace = true;
                            boolean pngSmooth = true;
                            boolean pngDither = true;
                            boolean pngNoGradients = false;
                            boolean pngColorOptimization = true;

                            String pngFilePalette = "";

                            Boolean boo = (Boolean) env.get( "PNGInitialized" );

                            if ( boo != null && boo == true ) {
                                pngType = ( (Integer) env.get( "PNGType" ) ).intValue();
                                pngWidth = ( (Integer) env.get( "PNGWidth" ) ).intValue();
                                pngHeight = ( (Integer) env.get( "PNGHeight" ) ).intValue();
                                pngOption = ( (Integer) env.get( "PNGOption" ) ).intValue();
                                pngDitherType = ( (Integer) env.get( "PNGDitherType" ) ).intValue();
                                pngInterlace = ( (Boolean) env.get( "PNGInterlace" ) ).booleanValue();
                                pngSmooth = ( (Boolean) env.get( "PNGSmooth" ) ).booleanValue();
                                pngDither = ( (Boolean) env.get( "PNGDither" ) ).booleanValue();
                                pngNoGradients = ( (Boolean) env.get( "PNGNoGradients" ) ).booleanValue();
                                pngColorOptimization = ( (Boolean) env.get( "PNGColorOpt" ) ).booleanValue();
                                pngPaletteType = ( (Integer) env.get( "PNGPaletteType" ) ).intValue();
                                pngMaxColors = ( (Integer) env.get( "PNGMaxColors" ) ).intValue();
                                pngFilePalette = (String) env.get( "PNGPaletteFile" );
                            }

                            PngBuilder pb = new PngBuilder();

                            pb.setSerial( serial );
                            pb.setType( pngType );
                            pb.setOption( pngOption );
                            pb.setDitherType( pngDitherType );
                            pb.setInterlace( pngInterlace );
                            pb.setSmooth( pngSmooth );
                            pb.setDither( pngDither );
                            pb.setGradient( pngNoGradients );
                            pb.setColorOptimization( pngColorOptimization );
                            pb.setPaletteType( pngPaletteType );
                            pb.setMaxColors( pngMaxColors );

                            // The palette path gets the same optional platform adjustment as in
                            // the GIF path.
                            Mac mac = Mac.getMac();

                            if ( mac != null ) {
                                pngFilePalette = mac.makeSystemPretty( pngFilePalette );
                            }

                            pb.setFilePalette( pngFilePalette );

                            // Dimensions are applied only when both are positive.
                            if ( pngWidth > 0 && pngHeight > 0 ) {
                                pb.setDimensions( pngWidth, pngHeight );
                            }

                            requestBuffer = new Buffer();
                            // The PNG is built into a new buffer, after which the intermediate
                            // buffer and the builder are released.
                            pb.build( buffer, requestBuffer );
                            buffer.release();
                            pb.release();
                        }

                        if ( requestBuffer != null ) {
                            cacheMgr.addRequest( requestName, requestBuffer );
                        }
                    } catch ( Exception e ) {
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    } catch ( Error e ) {
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    }

                    release();
                } else {
                    response.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
                }
            }

            if ( requestBuffer != null ) {
                try {
                    long timeEnd = System.currentTimeMillis();      // Set End of Generation Time...
                    response.setContentType( "image/png" );

                    sz = requestBuffer.getSize();
                    response.setContentLength( sz );
                    // Same cache headers as JPEG responses.
                    response.setDateHeader( "Expires", timeEnd + cacheExpires );
                    response.setDateHeader( "Last-modified", timeEnd + cacheLastModified );
                    response.setHeader( "Pragma", cachePragma );
                    response.setHeader( "Cache-Control", cacheDirective );

                    int size = requestBuffer.getBufferCount();
                    OutputStream stream = response.getOutputStream();

                    for ( int i = 0; i < size; i++ ) {
                        stream.write( requestBuffer.getBuffer( i ) );
                    }

                    stream.close();
                    requestBuffer.release();
                } catch ( Exception e ) {
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                } catch ( Error e ) {
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                }
            }

            if ( env != null ) {
                appendMessagesToLogFile( request.getRequestURI(), env.getMessages() );
            }
        } else {
            if ( loggingLevel > 0 ) {
                logMessage( getResString( "InvalidURL" ) + request.getRequestURI() );
            }

            response.sendError( HttpServletResponse.SC_NOT_FOUND );
        }

        cleanUpMemory();

        // generate meta-statistics of a PNG file

        pngCnt += 1;

        // Rounded to kilobytes, as in the other formats: for example 2600 bytes give 3.
        int xferSize = ( sz + 500 ) / 1000;

        pngTotSize += sz;

        if ( xferSize > pngMaxSize ) {
            pngMaxSize = xferSize;
        }

        long xferTime = System.currentTimeMillis() - timeBegin;

        pngTotTime += xferTime;

        if ( xferTime > pngMaxTime ) {
            pngMaxTime = xferTime;
        }

        if (reportFrame != null) {
          synchronized (reportFrame) {
            reportFrame.pngCnt += 1;
            reportFrame.pngTotSize += sz;

            if ( xferSize > reportFrame.pngMaxSize ) {
                reportFrame.pngMaxSize = xferSize;
            }

            reportFrame.pngTotTime += xferTime;

            if ( xferTime > reportFrame.pngMaxTime ) {
                reportFrame.pngMaxTime = xferTime;
            }
          }
        }
    }

    /**
     * Processes a request to create a QuickTime Movie (QTM).
     *
     * @param request Request object from the server.
     * @param response Response sent back to the client.
     *
     * @throws Exception
     * @throws Error
     */
    public void doGetForQTM( HttpServletRequest request, HttpServletResponse response )
        throws Exception, Error {
        // Same sequence as doGetForFlash; the template output is sent without conversion, behind a
        // fixed header.
        long timeBegin = System.currentTimeMillis();
        int sz = 0;

        File requestFile = getRequestFile( request );

        if ( requestFile != null ) {
            Buffer requestBuffer = null;
            FlashEnvironment env = null;

            Vector vector = getRequestParameters( request );
            String requestName = cacheMgr.makeRequestString( requestFile.toString(), request.getQueryString() );

            requestBuffer = cacheMgr.getRequestBuffer( requestName );

            if ( requestBuffer == null ) {
                env = new FlashEnvironment( loggingLevel, false, serial, externalFontPath, cacheMgr );

                if (extDataSource) {
                  // Get request/response parameters so that app can pull data from servlet.
                  env.getGenInfo().setRequestBuffer(request);
                  env.getGenInfo().setResponseBuffer(response);
                  env.getGenInfo().setServletContext(this.getServletContext());
                }

                if ( take() ) {
                    try {
                        // The template result itself is cached and sent.
                        requestBuffer = env.processTemplate( requestFile, vector );

                        if ( requestBuffer != null ) {
                            cacheMgr.addRequest( requestName, requestBuffer );
                        }
                    } catch ( Exception e ) {
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    } catch ( Error e ) {
                        releaseAfterFailure( requestBuffer, response, true );

                        throw e;
                    }

                    release();
                } else {
                    response.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
                }
            }

            if ( requestBuffer != null ) {
                try {
                    long timeEnd = System.currentTimeMillis();
                    response.setContentType( "video/quicktime" );

                    sz = requestBuffer.getSize();
                    // Content-Length counts the fixed eight-byte header in addition to the buffer
                    // size.
                    response.setContentLength( sz + 8 ); // the movie follows the 8 byte header below
                    response.setDateHeader( "Expires", timeEnd + cacheExpires );
                    response.setDateHeader( "Last-modified", timeEnd + cacheLastModified );
                    response.setHeader( "Pragma", cachePragma );
                    response.setHeader( "Cache-Control", cacheDirective );

                    // Fixed eight-byte header written before the template output.
                    byte[] buf = {
                            (byte) 0x53, (byte) 0x57, (byte) 0x46, (byte) 0x4C , (byte) 0x74, (byte) 0x65, (byte) 0x78, (byte) 0x74 // SWFLtext
                        };

                    int size = requestBuffer.getBufferCount();
                    OutputStream stream = response.getOutputStream();

                    // The header goes out first and the buffer chunks follow in index order.
                    stream.write( buf );

                    for ( int i = 0; i < size; i++ ) {
                        stream.write( requestBuffer.getBuffer( i ) );
                    }

                    stream.close();
                    requestBuffer.release();
                } catch ( Exception e ) {
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                } catch ( Error e ) {
                    releaseAfterFailure( requestBuffer, response, false );

                    throw e;
                }
            }

            if ( env != null ) {
                appendMessagesToLogFile( request.getRequestURI(), env.getMessages() );
            }
        } else {
            if ( loggingLevel > 0 ) {
                logMessage( getResString( "InvalidURL" ) + request.getRequestURI() );
            }

            response.sendError( HttpServletResponse.SC_NOT_FOUND );
        }

        cleanUpMemory();

        // generate meta-statistics of a movie file

        qtmCnt += 1;

        int xferSize = ( sz + 500 ) / 1000;

        // sz excludes the header, so the statistics count only the generated movie bytes.
        qtmTotSize += sz;

        if ( xferSize > qtmMaxSize ) {
            qtmMaxSize = xferSize;
        }

        long xferTime = System.currentTimeMillis() - timeBegin;

        qtmTotTime += xferTime;

        if ( xferTime > qtmMaxTime ) {
            qtmMaxTime = xferTime;
        }

        if (reportFrame != null) {
          synchronized (reportFrame) {
            reportFrame.qtmCnt += 1;
            reportFrame.qtmTotSize += sz;

            if ( xferSize > reportFrame.qtmMaxSize ) {
                reportFrame.qtmMaxSize = xferSize;
            }

            reportFrame.qtmTotTime += xferTime;

            if ( xferTime > reportFrame.qtmMaxTime ) {
                reportFrame.qtmMaxTime = xferTime;
            }
          }
        }
    }

    /**
     * releaseSema is true only on the generation path, where a slot is held; the write path passes
     * false. The response argument is not used.
     */
    private void releaseAfterFailure( Buffer buf, HttpServletResponse rsp, boolean releaseSema )
        throws IOException {
        if ( buf != null ) {
            buf.release();
        }

        if ( releaseSema ) {
            release();
        }
    }

    /**
     * Handles a GET request by dispatching it on the requested output type.
     *
     * @param request Request object from the server.
     * @param response Response sent back to the client.
     *
     * @throws ServletException
     * @throws IOException
     */
    public void doGet( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException {
        // Check for admin interface request

        if ( parseAdminArgs && processAdminRequest( request, response ) ) {
            // Admin parameters are handled before the request lock is checked. Any admin operation
            // parameter ends the request here, whether or not the key matched.
            return;
        }

        // A lock set through disableRequests refuses new work; jobs already running continue.
        if ( requestLock ) {
            response.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE );

            return;
        }

        // Counts the request as in flight; each exit from the try below lowers it again.
        currentJobCount++;

        if ( currentJobCount > maxSimultaneousRequests ) {
            maxSimultaneousRequests = currentJobCount;
        }

        // Records the highest concurrency reached in the current interval.
        if ( currentJobCount > reportFrame.maxConcurReq ) {
            reportFrame.maxConcurReq = currentJobCount;
        }

        // logs if flash generator has been ruinning over a certain amount of time

        if ( System.currentTimeMillis() - statStartTime > reportIntervalMillis ) {
            // When the interval has passed, statistics are written and reset. If the frame is
            // empty, logStats returns without a reset, so this check fires again on the next
            // request.
            logStats();
        }

        totalJobCount++;

        // logs after a certain number of requests

        if ( totalJobCount > 10000 ) {
            // When the count passes 10000, logStats writes and resets it together with the
            // interval.
            logStats();
        }

        try {
            // Dispatches on the literal values of the TYPE_ constants.
            switch ( getRequestType( request ) ) {
                case 1: // TYPE_SWF
                    if ( m_adminLogging ) {
                        admin_nSWFRequests++;
                    }

                    doGetForFlash( request, response );

                    break;

                case 2: // TYPE_GIF
                    doGetForGif( request, response, false );

                    break;

                case 3: // TYPE_JPEG
                    doGetForJpeg( request, response );

                    break;

                case 4: // TYPE_PNG
                    doGetForPng( request, response );

                    break;

                case 5: // TYPE_XGIF
                    doGetForGif( request, response, true );

                    break;

                // Admin type produces no output; the response is left empty.
                case 6: // TYPE_ADMIN
                    break;

                case 7: // TYPE_QTM
                    doGetForQTM( request, response );

                    break;

                default:
                    if ( loggingLevel > 0 ) {
                        logMessage( getResString( "ServletInvalidType" ) + request.getRequestURI() );
                    }

                    // Unknown types are logged and then served as SWF.
                    doGetForFlash( request, response );

                    break;
            } // end switch

            currentJobCount--;
        } catch ( Exception e ) {
            currentJobCount--;

            if ( loggingLevel >= 1 ) {
                logMessage( "Exception (doGet): " + "" + ": " + e );
            }

            // After a failure, finalization and a full GC are forced before the 500 error is sent;
            // the Error branch below does the same.
            System.runFinalization();
            System.gc();
            response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        } catch ( Error e ) {
            currentJobCount--;
            if ( loggingLevel >= 1 ) {
                logMessage( "Exception (doGet): " + "" + ": " + e );
            }

            System.runFinalization();
            System.gc();
            response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
        }
    }

    /**
      * Disallows or permits new requests. Does not affect in-process generation jobs.
      *
      * @param value True if new requests should be rejected.
      */
    public void disableRequests( boolean value ) {
        // Only the flag is changed; jobs already in progress continue.
        requestLock = value;
    }

    /**
      * Gets the current number of jobs being processed
      *
      * @return Integer value of current job count.
      */
    public int getCurrentJobCount() {
        // Reads the static in-flight counter that doGet maintains.
        return ( currentJobCount );
    }

    public String getResString( String name ) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key.
        return resources.getString( name );
    }

    /**
     * Returns the logging level.
     */
    public int logLevel() {
      // Returns the same value as getLoggingLevel.
      return loggingLevel;
    }

    /**
     * Logs a message looked up in the given resource bundle, followed by an optional text.
     */
    public void logMessage( String f, String res, String appendMsg ) {
        // Loads the named bundle on every call, in the default locale, and treats a null suffix as
        // empty text.
        ResourceBundle resB = ResourceBundle.getBundle( f, Locale.getDefault() );

        if ( appendMsg == null ) {
            appendMsg = "";
        }

        logMessage( resB.getString( res ) + appendMsg );
    }

    /**
     * Logs a message
     *
     * @param message Message to send.
     */
    public void logMessage( String message ) {
        // Writes regardless of loggingLevel; callers check the level themselves.
        appendMessageToLogFile( message );
    }

    /**
     * Static synchronized, so it holds the FlashGenerator.class monitor, which release also uses.
     * A free slot is taken at once. Otherwise the caller waits, loops back to take a slot that has
     * freed, and returns false when the timeout is nonzero and none is free; interruption returns
     * false.
     */
    public static synchronized boolean take( int timeout ) {
        // Test until positive or timer expires...

        while ( true ) {
            try {
                if ( semaCount >= 1 ) {
                    semaCount--;

                    return ( true );
                }

                try {
                    // waitCount lets release skip notify when nobody is waiting.
                    waitCount++;
                    FlashGenerator.class.wait( timeout );
                } finally {
                    waitCount--;
                }

                // With a timeout of 1000, a caller that wakes without a free slot after about a
                // second gives up. With 0 it keeps waiting until a slot frees.
                if ( timeout != 0 && semaCount < 1 )
                {
                    return ( false );
                }
            } catch ( InterruptedException ie ) {
                return ( false );
            }
        }
    }

    public boolean takeFIFO( int timeout ) {
        boolean ans = false;
        long ldq = 0;

        // Without the FIFO monitors, the plain semaphore is used instead.
        if ( fifoLock == null || waitLock == null ) {
            // fall back to the plain semaphore

            logMessage( "Error occurred in processing synchronization resources." );

            return take( timeout );
        }

        synchronized (fifoLock) {
            // take a ticket, refusing when the queue is full

            if ( ticketNext - ticketServed > ticketQueueSize ) {
                // The queue is full when more tickets are outstanding than the queue size. For
                // example, with size 5, ticketNext 6 and ticketServed 0 the caller is refused at
                // once.
                return ans;
            }

            // Ticket numbers follow arrival order, which fixes the order in which callers may take
            // the slot.
            ldq = ticketNext ++;
        }  // end fifoLock critical section - now started behind our peers

        try {
            // Only a grant or an interruption ends this loop, so the timeout acts as the re-check
            // interval rather than a limit.
            while ( !ans ) {
                boolean needsNap = true;

                synchronized (fifoLock) {
                    // needsNap is false whenever a slot is free, so a caller whose turn has not
                    // come re-checks at once instead of sleeping.
                    if ( semaCount > 0 ) {
                        needsNap = false;

                        // only the ticket being served may take the semaphore

                        if ( ldq <= ticketServed ) {
                            // For example, with tickets 0, 1 and 2 issued and ticketServed 0,
                            // ticket 0 takes the slot and advances ticketServed to 1, which lets
                            // ticket 1 in on the next free slot.
                            semaCount--;
                            ticketServed ++;
                            ans = true;
                        }
                    }
                }  // end fifo Lock critical section

                if ( needsNap )
                    synchronized (waitLock) {
                        waitCount++;

                        try {
                            waitLock.wait( timeout );
                        } finally {
                            waitCount--;
                        }
                    }
            }  // end polling while loop

            return ( ans );
        } catch ( InterruptedException ie ) {
            return ( false );
        }
    }

    /** Actual wrapper here for jobs (like doGet) to gain access to the semaphore.
    * @return false if this job can not be run now, because of contention for resources
    */
    public boolean take() {
        // FlashEnvironment's limited flag selects the ticket queue; otherwise the plain semaphore
        // is used with the same timeout.
        if ( isLimited() ) {
            return takeFIFO( timeout );
        } else {
            return take( timeout );
        }
    }

    /**
    * Method to be called when a job is finished.
    */
    public void release() {
        // Must be called once for each successful take. In limited mode the slot is returned under
        // fifoLock.
        if ( isLimited() ) {
            synchronized (fifoLock) {
                semaCount++;
            }

            // ... now we will try to wake up some sleeping threads

            if ( waitCount > 0 ) {
                // All FIFO waiters are woken, because only the one holding the next ticket may
                // take the slot.
                synchronized (waitLock) {
                    waitLock.notifyAll();
                }
            }
        } else {
            // plain semaphore

            synchronized (FlashGenerator.class) {
                // Uses the same monitor as take(int), so waiting there and releasing here exclude
                // each other.
                semaCount++;

                if ( waitCount > 0 ) {
                    // One waiter is enough, since only one slot was returned.
                    FlashGenerator.class.notify();
                }
            }
        }
    }

    public void cleanUpMemory() {
        // The periodic collection is active only with a positive threshold; the two force flags
        // then apply after every job.
        if ( garbageCollectAfterJobCount > 0 ) {
            jobCountSinceLastGC++;

            if ( jobCountSinceLastGC > garbageCollectAfterJobCount ) {
                System.runFinalization();
                System.gc();
                jobCountSinceLastGC = 0;
            }
        }

        if ( forceFinalizers ) {
            System.runFinalization();
        }

        if ( forceGarbageCollection ) {
            System.gc();
        }
    }

    /**
     * Resets the generator stats.
     */
    private void resetStats() {
        // The cumulative totals, startupTime and the frame are set up only on the first call.
        // Every call starts a new interval, so later resets keep the cumulative totals.
        if ( !statsInitialized ) {
            // Initialize Meta-Statistics...

            startupTime = Calendar.getInstance().getTime().toString();

            swfCnt = 0;
            swfTotSize = 0;
            swfTotTime = 0;
            swfMaxSize = 0;
            swfMaxSize = 0;

            gifCnt = 0;
            gifTotSize = 0;
            gifTotTime = 0;
            gifMaxSize = 0;
            gifMaxSize = 0;

            xgifCnt = 0;
            xgifTotSize = 0;
            xgifTotTime = 0;
            xgifMaxSize = 0;
            xgifMaxSize = 0;

            jpegCnt = 0;
            jpegTotSize = 0;
            jpegTotTime = 0;
            jpegMaxSize = 0;
            jpegMaxSize = 0;

            pngCnt = 0;
            pngTotSize = 0;
            pngTotTime = 0;
            pngMaxSize = 0;
            pngMaxSize = 0;

            qtmCnt = 0;
            qtmTotSize = 0;
            qtmTotTime = 0;
            qtmMaxSize = 0;
            qtmMaxSize = 0;

            statsInitialized = true;
            maxSimultaneousRequests = 0;
            // Created after the totals are cleared; doGet's concurrency tracking reads this frame.
            reportFrame = new GenReportFrame();
        }

        synchronized (reportFrame) {
          // Runs under the frame lock so a request cannot update the frame while its values and
          // the interval start are reset.
          reportFrame.resetValues(startupTime);
          statStartTime = System.currentTimeMillis();
          totalJobCount = 0;
        }
    }

    /**
     * Returns the time of startup.
     *
     * @return Startup time.
     */
    public String getStartupTime() {
        // Null until the first resetStats during init.
        return ( startupTime );
    }

    /**
     * Returns the total number of SWF objects generated.
     *
     * @return Integer count.
     */
    public int getSwfCnt() {
        return ( swfCnt );
    }

    /**
     * Returns the average size of the SWF files delivered.
     *
     * @return Average SWF size.
     */
    public long getSwfAvgSize() {
        // Rounds the mean to the nearest byte, then to kilobytes. For example 3 files totalling
        // 4500 bytes give (4500+1)/3 = 1500 and (1500+500)/1000 = 2. A zero count returns 0.
        return ( (long) ( ( swfCnt > 0 ) ? ( ( ( swfTotSize + ( swfCnt >> 1 ) ) / swfCnt + (long) 500 ) / (long) 1e3 ) : 0 ) );
    }

    /**
     * Returns the average time consumed generating SWF files delivered.
     *
     * @return Average SWF time.
     */
    public long getSwfAvgTime() {
        // Integer division truncates: 3 jobs taking 1000 ms in total average 333.
        return ( (long) ( ( swfCnt > 0 ) ? ( swfTotTime / swfCnt ) : 0 ) );
    }

    /**
     * Returns the maximum SWF size delivered.
     *
     * @return Integer size.
     */
    public long getSwfMaxSize() {
        // Already stored in rounded kilobytes by doGetForFlash.
        return ( swfMaxSize );
    }

    /**
     * Returns the maximum time consumed generating a SWF movie file.
     *
     * @return Integer time.
     */
    public long getSwfMaxTime() {
        return ( swfMaxTime );
    }

    /**
     * Returns the total number of GIF objects generated.
     *
     * @return Integer count.
     */
    public int getGifCnt() {
        return ( gifCnt );
    }

    /**
     * Returns the average size of the GIF files delivered.
     *
     * @return Average GIF size.
     */
    public long getGifAvgSize() {
        // Same rounding as the SWF average; 2 GIFs totalling 999 bytes give 500, then 1 kilobyte.
        return ( (long) ( ( gifCnt > 0 ) ? ( ( ( gifTotSize + ( gifCnt >> 1 ) ) / gifCnt + (long) 500 ) / (long) 1e3 ) : 0 ) );
    }

    /**
     * Returns the average time consumed generating GIF files delivered.
     *
     * @return Average GIF time.
     */
    public long getGifAvgTime() {
        // Truncated mean in milliseconds, 0 before any GIF request.
        return ( (long) ( ( gifCnt > 0 ) ? ( gifTotTime / gifCnt ) : 0 ) );
    }

    /**
     * Returns the maximum GIF size delivered.
     *
     * @return Integer size.
     */
    public long getGifMaxSize() {
        return ( gifMaxSize );
    }

    /**
     * Returns the maximum time consumed generating a GIF file.
     *
     * @return Integer time.
     */
    public long getGifMaxTime() {
        return ( gifMaxTime );
    }

    /**
     * Returns the total number of GIF objects generated.
     *
     * @return Integer count.
     */
    public int getXGifCnt() {
        return ( xgifCnt );
    }

    /**
     * Returns the average size of the GIF files delivered.
     *
     * @return Average GIF size.
     */
    public long getXGifAvgSize() {
        // Averages only the XGIF requests, which doGetForGif counts apart from plain GIFs.
        return ( (long) ( ( xgifCnt > 0 ) ? ( ( ( xgifTotSize + ( xgifCnt >> 1 ) ) / xgifCnt + (long) 500 ) / (long) 1e3 )
                                          : 0 ) );
    }

    /**
     * Returns the average time consumed generating GIF files delivered.
     *
     * @return Average GIF time.
     */
    public long getXGifAvgTime() {
        return ( (long) ( ( xgifCnt > 0 ) ? ( xgifTotTime / xgifCnt ) : 0 ) );
    }

    /**
     * Returns the maximum GIF size delivered.
     *
     * @return Integer size.
     */
    public long getXGifMaxSize() {
        return ( xgifMaxSize );
    }

    /**
     * Returns the maximum time consumed generating a GIF file.
     *
     * @return Integer time.
     */
    public long getXGifMaxTime() {
        return ( xgifMaxTime );
    }

    /**
     * Returns the total number of JPEG objects generated.
     *
     * @return Integer count.
     */
    public int getJpegCnt() {
        return ( jpegCnt );
    }

    /**
     * Returns the average size of the JPEG files delivered.
     *
     * @return Average JPEG size.
     */
    public long getJpegAvgSize() {
        // Same nearest-byte-then-kilobyte rounding; one JPEG of 400 bytes gives 0.
        return ( (long) ( ( jpegCnt > 0 ) ? ( ( ( jpegTotSize + ( jpegCnt >> 1 ) ) / jpegCnt + (long) 500 ) / (long) 1e3 )
                                          : 0 ) );
    }

    /**
     * Returns the average time consumed generating JPEG files delivered.
     *
     * @return Average JPEG time.
     */
    public long getJpegAvgTime() {
        return ( (long) ( ( jpegCnt > 0 ) ? ( jpegTotTime / jpegCnt ) : 0 ) );
    }

    /**
     * Returns the maximum JPEG size delivered.
     *
     * @return Integer size.
     */
    public long getJpegMaxSize() {
        return ( jpegMaxSize );
    }

    /**
     * Returns the maximum time consumed generating a JPEG file.
     *
     * @return Integer time.
     */
    public long getJpegMaxTime() {
        return ( jpegMaxTime );
    }

    /**
     * Returns the total number of PNG objects generated.
     *
     * @return Integer count.
     */
    public int getPngCnt() {
        return ( pngCnt );
    }

    /**
     * Returns the average size of the PNG files delivered.
     *
     * @return Average PNG size.
     */
    public long getPngAvgSize() {
        // Rounded like the other averages; 4 PNGs totalling 10000 bytes give 2500, then 3
        // kilobytes.
        return ( (long) ( ( pngCnt > 0 ) ? ( ( ( pngTotSize + ( pngCnt >> 1 ) ) / pngCnt + (long) 500 ) / (long) 1e3 ) : 0 ) );
    }

    /**
     * Returns the average time consumed generating PNG files delivered.
     *
     * @return Average PNG time.
     */
    public long getPngAvgTime() {
        return ( (long) ( ( pngCnt > 0 ) ? ( pngTotTime / pngCnt ) : 0 ) );
    }

    /**
     * Returns the maximum PNG size delivered.
     *
     * @return Integer size.
     */
    public long getPngMaxSize() {
        return ( pngMaxSize );
    }

    /**
     * Returns the maximum time consumed generating a PNG file.
     *
     * @return Integer time.
     */
    public long getPngMaxTime() {
        return ( pngMaxTime );
    }

    /**
     * Returns the total number of movies (QTM) generated.
     *
     * @return Integer count.
     */
    public int getQtmCnt() {
        return ( qtmCnt );
    }

    /**
     * Returns the average size of the movies (QTM) delivered.
     *
     * @return Average movie size.
     */
    public long getQtmAvgSize() {
        // Uses movie sizes without the eight-byte header that doGetForQTM sends.
        return ( (long) ( ( qtmCnt > 0 ) ? ( ( ( qtmTotSize + ( qtmCnt >> 1 ) ) / qtmCnt + (long) 500 ) / (long) 1e3 ) : 0 ) );
    }

    /**
     * Returns the average time consumed generating movies (QTM) delivered.
     *
     * @return Average movie time.
     */
    public long getQtmAvgTime() {
        return ( (long) ( ( qtmCnt > 0 ) ? ( qtmTotTime / qtmCnt ) : 0 ) );
    }

    /**
     * Returns the maximum movie (QTM) size delivered.
     *
     * @return Integer size.
     */
    public long getQtmMaxSize() {
        return ( qtmMaxSize );
    }

    /**
     * Returns the maximum time consumed generating a movie (QTM) file.
     *
     * @return Integer time.
     */
    public long getQtmMaxTime() {
        return ( qtmMaxTime );
    }

    /**
     * Returns the current number of threads in operation
     *
     * @return Current count of threads.
     */
    public long getThreadCount() {
        // For example, with maxThreads 20 and three slots taken, semaCount is 17 and the result is
        // 3.
        return ( getMaxThreads() - semaCount );
    }

    /**
     * Returns the maximum number of threads allowed.
     *
     * @return Number of threads
     */
    public int getMaxThreads() {
        return ( maxThreads );
    }

    /**
     * Sets the maximum number of threads allowed.
     *
     * @param count Maximum number of threads to allow.
     */
    public void setMaxThreads( int count ) {
        // Clamps to the range 5..1000: 2 becomes 5 and 5000 becomes 1000. Only the stored limit
        // changes, not the slots created at init.
        if ( count < minThreadsLimit )
        {
            count = minThreadsLimit;
        } else if ( count > maxThreadsLimit )
        {
            count = maxThreadsLimit;
        }

        maxThreads = count;
    }

    /**
     * Returns the timeout in milliseconds
     *
     * @return Timeout in milliseconds
     */
    public int getTimeout() {
        return ( timeout );
    }

    /**
     * Sets the timeout in milliseconds. This is how long the user must wait for
     * the current threads to finish before a "busy" error is displayed.
     *
     * @param value Timeout in milliseconds
     */
    public void setTimeout( int value ) {
        // Stored as is. take passes it to wait, where 0 means wait until notified.
        timeout = value;
    }

    /**
     * Returns the logging level for generator.
     *
     * @return Logging level.
     */
    public int getLoggingLevel() {
        return ( loggingLevel );
    }

    /**
     * Sets the logging level for generator.
     *
     * @param level Logging level
     */
    public void setLoggingLevel( int level ) {
        // Clamps to 0..3, so -1 becomes 0 and 7 becomes 3.
        if ( level < 0 ) {
            level = 0;
        }

        if ( level > 3 ) {
            level = 3;
        }

        loggingLevel = level;
    }

    /**
     * Logs a summary of the stats collected by the Generator and resets.
     */
    public void logStats() {

      // With statistics disabled, the interval is reset and nothing is written.
      if (statsDisabled) {
        resetStats();
      } else if (reportFrame == null) {
        // If no frame exists yet, one is created with the startup time and nothing is written this
        // time.
        reportFrame = new GenReportFrame();
        reportFrame.resetValues(startupTime);
      } else {
        synchronized (reportFrame) {  // so another thread can't do an update during the writing of the Frame

          // Returns without resetting, so the interval start and job count keep running.
          if (reportFrame.isEmpty()) {
            return;  // don't log silly empty stats over and over
          }

          final String statsFileName = getStatsPath();

          try	{
            // Opened in append mode, so each report adds one line. A FileNotFoundException, such
            // as a missing admin directory, is ignored and the reset still follows.
            FileOutputStream following_header = new FileOutputStream(statsFileName, true);  //append
            PrintWriter pw = new PrintWriter(following_header);
            pw.println(reportFrame.getWriteString());
            pw.flush();
            pw.close();
          } catch (FileNotFoundException fe) {}

          // resetStats locks reportFrame again; Java monitors are reentrant, so the lock already
          // held here does not block it.
          resetStats();  // sets next start time

        }  // end of reportFrame synch
      }  // end test of reportFrame
    }  // end of logStats

    /**
     * Static tests instead of instance (or singleton).
     */
    static public boolean isLimited() {
        // Static wrapper so take and release can select FIFO or plain mode without an instance
        // check.
        return ( FlashEnvironment.isLimited() );
    }
}
