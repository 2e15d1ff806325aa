/*
 * Extends Properties with typed getters and setters that store values as text and parse them back
 * as booleans, ints or longs. A getter without a default throws FCSJPropsException when the key is
 * absent or the value fails to parse. A getter with a default falls back only when the key is
 * absent. Prefix lookups copy the matching entries into a new instance. getConfigProps loads one
 * shared static instance from a file found through a class loader, falling back to a path built
 * from the location of a class resource, and prints its progress to standard output. getLog reads
 * the logging keys to create a BasicLogMgr and caches it in logMgr.
 */
package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public class FCSJProperties extends Properties
{

    /**
     * Each value is a distinct power of two, so flags combine with bitwise OR into one int; e.g.
     * NetConnection | ThreadPool gives 33.
     */
    public interface FILTERS
    {

        public static final int None = 0;
        public static final int NetConnection = 1;
        public static final int SharedObject = 2;
        public static final int MessageDispatcher = 4;
        public static final int RtmpTransport = 8;
        public static final int TCCommand = 16;
        public static final int ThreadPool = 32;
        public static final int ChunkOutputStream = 64;
    }


    /**
     * logMgr starts unset, so the first getLog call with logging enabled creates the manager.
     */
    public FCSJProperties()
    {
        logMgr = null;
    }

    /**
     * The given Properties become defaults: getProperty, and so every typed getter, falls back to
     * them, but Hashtable get and keySet, and so keySet(prefix) and getAll, see only entries
     * stored in this table.
     */
    public FCSJProperties(Properties properties)
    {
        super(properties);
        logMgr = null;
    }

    /**
     * Throws rather than returning null, so callers can tell a missing key apart; the key is
     * embedded in the exception message.
     */
    public final String getStringValue(String key)
        throws FCSJPropsException
    {
        String value = super.getProperty(key);
        if(value == null)
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(key).append(NetConnection.decodeString("")).toString());
        else
            return value;
    }

    /**
     * Only the missing-key case is caught; an empty string stored under the key is returned as is,
     * not replaced by the default.
     */
    public final String getStringValue(String key, String defaultValue)
    {
        String value;
        try
        {
            value = getStringValue(key);
        }
        catch(FCSJPropsException e)
        {
            return defaultValue;
        }
        return value;
    }

    /**
     * A missing key throws; a present value goes through parseBooleanValue, which also throws on
     * text outside its accepted sets.
     */
    public final boolean getBooleanValue(String key)
        throws FCSJPropsException
    {
        String value = super.getProperty(key);
        if(value == null)
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(key).toString());
        else
            return parseBooleanValue(key, value);
    }

    /**
     * The default covers only a missing key; a present value that is not an accepted word still
     * throws.
     */
    public final boolean getBooleanValue(String key, boolean defaultValue)
        throws FCSJPropsException
    {
        String value = super.getProperty(key);
        if(value == null)
            return defaultValue;
        else
            return parseBooleanValue(key, value);
    }

    /**
     * Integer.parseInt accepts only an optional sign and decimal digits, so surrounding spaces or
     * an out-of-range value such as 2147483648 raise the exception, which carries the bad value.
     */
    public final int getIntValue(String key)
        throws FCSJPropsException
    {
        String value = super.getProperty(key);
        if(value == null)
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(key).toString());
        int result = -1;
        try
        {
            result = Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(value).toString());
        }
        return result;
    }

    /**
     * A malformed value still throws even though a default is given, so a mistyped number does not
     * silently become the default.
     */
    public final int getIntValue(String key, int defaultValue)
        throws FCSJPropsException
    {
        String value = super.getProperty(key);
        if(value == null)
            return defaultValue;
        int result = -1;
        try
        {
            result = Integer.parseInt(value);
        }
        catch(NumberFormatException e)
        {
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(value).toString());
        }
        return result;
    }

    /**
     * Same rules as getIntValue but with Long.parseLong; e.g. 3000000000 parses here but would
     * fail as an int.
     */
    public final long getLongValue(String key)
        throws FCSJPropsException
    {
        String value = super.getProperty(key);
        if(value == null)
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(key).toString());
        long result = -1L;
        try
        {
            result = Long.parseLong(value);
        }
        catch(NumberFormatException e)
        {
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(value).toString());
        }
        return result;
    }

    public final long getLongValue(String key, long defaultValue)
        throws FCSJPropsException
    {
        String value = super.getProperty(key);
        if(value == null)
            return defaultValue;
        long result = -1L;
        try
        {
            result = Long.parseLong(value);
        }
        catch(NumberFormatException e)
        {
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(value).toString());
        }
        return result;
    }

    /**
     * put writes into this table, so the value hides any default with the same key and shows up in
     * keySet(prefix) and getAll.
     */
    public final void setStringValue(String key, String value)
    {
        put(key, value);
    }

    /**
     * Stores one of two texts chosen by value, because getProperty only reads back String values.
     */
    public final void setBooleanValue(String key, boolean value)
    {
        put(key, value ? NetConnection.decodeString("") : NetConnection.decodeString(""));
    }

    /**
     * Converts to text before put, because Properties.getProperty returns null for a non-String
     * value, so a raw Integer would read back as a missing key.
     */
    public final void setIntValue(String key, int value)
    {
        put(key, Integer.toString(value));
    }

    public final void setLongValue(String key, long value)
    {
        put(key, Long.toString(value));
    }

    // Keys starting with the given prefix; empty for a null or empty prefix.
    public final synchronized Set keySet(String prefix)
    {
        // super.keySet() is the Hashtable view, which leaves out the defaults passed to the
        // constructor.
        Set allKeys = super.keySet();
        // LinkedHashSet keeps the keys in the order the scan meets them.
        Set result = new LinkedHashSet();
        if(prefix == null || prefix.length() == 0)
            return result;
        for(Iterator iterator = allKeys.iterator(); iterator.hasNext();)
        {
            Object key = iterator.next();
            // Keys are matched by their toString form, case-sensitively; e.g. prefix "log."
            // matches "log.size" but not "Log.size".
            if(key.toString().startsWith(prefix))
                result.add(key);
        }

        return result;
    }

    /**
     * Copies each matching entry into a new instance, and the keys keep their prefix; the copy
     * starts with its own logMgr unset.
     */
    public final synchronized FCSJProperties getAll(String prefix)
    {
        FCSJProperties result = new FCSJProperties();
        Set keys = keySet(prefix);
        // A null or empty prefix also ends here, since keySet(prefix) returns no keys for it.
        if(keys.isEmpty())
            return result;
        for(Iterator iterator = keys.iterator(); iterator.hasNext();)
        {
            Object key = iterator.next();
            // Hashtable get reads only entries stored in this table, never the defaults.
            Object value = super.get(key);
            if(value != null)
                result.put(key, value);
        }

        return result;
    }

    /**
     * Compares case-insensitively against three texts meaning true, then three meaning false; the
     * true set is checked first, and anything else throws with the value in the message.
     */
    private final boolean parseBooleanValue(String key, String value)
        throws FCSJPropsException
    {
        if(value.equalsIgnoreCase(NetConnection.decodeString("")) || value.equalsIgnoreCase(NetConnection.decodeString("")) || value.equalsIgnoreCase(NetConnection.decodeString("")))
            return true;
        if(value.equalsIgnoreCase(NetConnection.decodeString("")) || value.equalsIgnoreCase(NetConnection.decodeString("")) || value.equalsIgnoreCase(NetConnection.decodeString("")))
            return false;
        else
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(value).toString());
    }

    /**
     * Returns null when the log key is absent or 0; once logMgr is set it is returned as is, so
     * later changes to the other log keys no longer take effect.
     */
    public final BasicLogMgr getLog()
    {
        BasicLogMgr result = null;
        try
        {
            // Any nonzero number enables logging, e.g. 1 or -1; a non-numeric value throws, and
            // the catch below turns that into null.
            if(getIntValue(PROP_LOG, 0) == 0)
                return null;
            else if(logMgr != null)
                return logMgr;
            // A missing path falls back to a default text; trimming makes a path of only spaces
            // count as empty.
            String path = getStringValue(PROP_PATH, NetConnection.decodeString(""));
            path = path.trim();
            // Size, time and filter default to 0 and level to 2, the value of
            // LogChannel.LEVEL_ERROR.
            if(path.length() != 0)
                BasicLogMgr.createInstance(path, getIntValue(PROP_SIZE, 0), getIntValue(PROP_TIME, 0), getIntValue(PROP_LEVEL, 2), getIntValue(PROP_FILTER, 0));
            else
                BasicLogMgr.createInstance(NetConnection.decodeString(""), getIntValue(PROP_SIZE, 0), getIntValue(PROP_TIME, 0), getIntValue(PROP_LEVEL, 2), getIntValue(PROP_FILTER, 0));
            // The manager is read back from BasicLogMgr.instance() after createInstance, not taken
            // from a return value.
            logMgr = BasicLogMgr.instance();
            result = logMgr;
        }
        catch(FCSJPropsException e)
        {
            // A malformed numeric log setting yields null instead of an exception for the caller.
            result = null;
        }
        return result;
    }

    // Loads the configuration on the first call; later calls return the cached (possibly null) result.
    public static FCSJProperties getConfigProps()
    {
        // instance is shared by all callers; once it is loaded, the file is not read again.
        if(instance != null)
            return instance;
        if(configLoading)
            return instance;
        // Set before any lookup, so a later call after a failed attempt returns the current
        // instance instead of trying again.
        configLoading = true;
        ClassLoader classLoader = null;
        try
        {
            // The thread's context loader comes first; any failure to get it is ignored and the
            // fallback below applies.
            classLoader = Thread.currentThread().getContextClassLoader();
        }
        catch(Exception e) { }
        if(classLoader == null)
            try
            {
                // If loadClass finds no class, cachedClass stays null, getClassLoader throws, and
                // the catch leaves the loader null.
                if(cachedClass == null)
                    cachedClass = loadClass(NetConnection.decodeString(""));
                classLoader = cachedClass.getClassLoader();
            }
            catch(Exception e)
            {
                classLoader = null;
            }
        if(classLoader == null)
        {
            System.out.println(NetConnection.decodeString(""));
            return instance;
        }
        // getPropResource tries the chosen loader first, then the system loader.
        URL url = getPropResource(classLoader, configResourceName);
        String path = null;
        FileInputStream in = null;
        if(url == null)
        {
            System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(configResourceName).append(NetConnection.decodeString("")).toString());
            path = getDefaultPath(classLoader);
            if(path == null)
            {
                System.out.println(NetConnection.decodeString(""));
                return instance;
            }
            try
            {
                in = new FileInputStream(path);
            }
            catch(Exception e)
            {
                System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(path).append(NetConnection.decodeString("")).toString());
                return instance;
            }
        } else
        {
            try
            {
                // The URL's file part is rewritten by cleanPath into a path ending in
                // configResourceName; if opening it fails for any reason, the derived default path
                // is tried once.
                path = cleanPath(url.getFile());
                in = new FileInputStream(path);
            }
            catch(Exception e)
            {
                path = getDefaultPath(classLoader);
                if(path == null)
                {
                    System.out.println(NetConnection.decodeString(""));
                    return instance;
                }
                try
                {
                    in = new FileInputStream(path);
                }
                catch(Exception e2)
                {
                    System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(path).append(NetConnection.decodeString("")).toString());
                    return instance;
                }
            }
        }
        // Every branch that fails to open a stream has returned above, so in is open here.
        System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(path).toString());
        // If load fails, instance is reset to null so callers never get a half-read configuration.
        instance = new FCSJProperties();
        try
        {
            instance.load(in);
        }
        catch(Exception e)
        {
            instance = null;
            System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(path).append(NetConnection.decodeString("")).toString());
            return instance;
        }
        return instance;
    }

    /**
     * Exceptions from either lookup count as not found; a null classLoader also reaches the system
     * lookup, because its NullPointerException is caught.
     */
    public static URL getPropResource(ClassLoader classLoader, String name)
    {
        URL url = null;
        try
        {
            url = classLoader.getResource(name);
        }
        catch(Exception e)
        {
            url = null;
        }
        if(url == null)
            try
            {
                url = ClassLoader.getSystemResource(name);
            }
            catch(Exception e)
            {
                url = null;
            }
        return url;
    }

    // Builds the config file path from the location of the class resource.
    public static String getDefaultPath(ClassLoader classLoader)
    {
        // Shares cachedClass with getConfigProps; the result is null if the class cannot be
        // loaded.
        if(cachedClass == null)
            cachedClass = loadClass(NetConnection.decodeString(""));
        if(cachedClass == null)
            return null;
        // The class name becomes a resource path, e.g. a.b.C becomes a/b/C followed by a fixed
        // suffix.
        String resourceName = (new StringBuffer()).append(cachedClass.getName().replace('.', '/')).append(NetConnection.decodeString("")).toString();
        URL url = getPropResource(classLoader, resourceName);
        if(url == null)
            return null;
        String path = url.getFile();
        // Removes the resource name from the URL's file part, then applies two further text
        // replacements; replaceAll treats its first argument as a regular expression.
        path = path.replaceAll(resourceName, NetConnection.decodeString(""));
        path = path.replaceAll(NetConnection.decodeString(""), NetConnection.decodeString(""));
        path = path.replaceAll(NetConnection.decodeString(""), NetConnection.decodeString(""));
        // If the marker occurs past position 0, the text after its last occurrence is dropped
        // before configResourceName is appended; at position 0, or with no match,
        // configResourceName is appended to the whole text.
        int index = path.lastIndexOf(NetConnection.decodeString(""));
        if(index > 0)
            path = (new StringBuffer()).append(path.substring(0, index + 1)).append(configResourceName).toString();
        else
            path = (new StringBuffer()).append(path).append(configResourceName).toString();
        // A leading prefix is removed by cutting off exactly its length.
        if(path.startsWith(NetConnection.decodeString("")))
            path = path.substring(NetConnection.decodeString("").length());
        return path;
    }

    /**
     * After one regular-expression replacement, the text is returned as is if the first marker is
     * absent; otherwise it is cut before that marker, trimmed to end at the last second marker,
     * given configResourceName, and stripped of a leading prefix.
     */
    public static String cleanPath(String path)
    {
        String cleaned = path.replaceAll(NetConnection.decodeString(""), NetConnection.decodeString(""));
        int index = cleaned.indexOf(NetConnection.decodeString(""));
        if(index < 0)
            return cleaned;
        cleaned = cleaned.substring(0, index);
        index = cleaned.lastIndexOf(NetConnection.decodeString(""));
        if(index >= 0)
            cleaned = cleaned.substring(0, index + 1);
        cleaned = (new StringBuffer()).append(cleaned).append(configResourceName).toString();
        if(cleaned.startsWith(NetConnection.decodeString("")))
            cleaned = cleaned.substring(NetConnection.decodeString("").length());
        return cleaned;
    }

    /**
     * Class.forName resolves through this class's own loader and initializes the class; only
     * ClassNotFoundException becomes null, so errors such as a failed static initializer still
     * propagate.
     */
    private static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Shared by every getConfigProps caller; null until a load succeeds.
     */
    private static FCSJProperties instance = null;
    private static boolean configLoading = false;
    /**
     * Serves both as the resource name to look up and as the file name appended to derived paths.
     */
    private static String configResourceName = NetConnection.decodeString("");
    private static final String emptyText = "";
    private static final String blankText = "";
    private static final String noText = "";
    private static final String noValue = "";
    private static final String emptyValue = "";
    private static final String blankValue = "";
    /**
     * Public and not final, so these key names can be reassigned at run time; getLog reads the
     * log, path, size, time, filter and level keys.
     */
    public static String PROP_MIN_THREADS = NetConnection.decodeString("");
    public static String PROP_MAX_THREADS = NetConnection.decodeString("");
    public static String PROP_MAX_IDLE = NetConnection.decodeString("");
    public static String PROP_LOG = NetConnection.decodeString("");
    public static String PROP_PATH = NetConnection.decodeString("");
    public static String PROP_SIZE = NetConnection.decodeString("");
    public static String PROP_TIME = NetConnection.decodeString("");
    public static String PROP_FILTER = NetConnection.decodeString("");
    public static String PROP_LEVEL = NetConnection.decodeString("");
    /**
     * Set by the first successful getLog and returned by later calls; being public, it can also be
     * set from outside.
     */
    public BasicLogMgr logMgr;
    /**
     * Loaded on demand by getConfigProps or getDefaultPath and then reused by both.
     */
    public static Class cachedClass;

}
