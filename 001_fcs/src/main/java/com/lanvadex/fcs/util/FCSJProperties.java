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


    public FCSJProperties()
    {
        logMgr = null;
    }

    public FCSJProperties(Properties properties)
    {
        super(properties);
        logMgr = null;
    }

    public final String getStringValue(String s)
        throws FCSJPropsException
    {
        String s1 = super.getProperty(s);
        if(s1 == null)
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(s).append(NetConnection.decodeString("")).toString());
        else
            return s1;
    }

    public final String getStringValue(String s, String s1)
    {
        String s2;
        try
        {
            s2 = getStringValue(s);
        }
        catch(FCSJPropsException _ex)
        {
            return s1;
        }
        return s2;
    }

    public final boolean getBooleanValue(String s)
        throws FCSJPropsException
    {
        String s1 = super.getProperty(s);
        if(s1 == null)
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(s).toString());
        else
            return parseBooleanValue(s, s1);
    }

    public final boolean getBooleanValue(String s, boolean flag)
        throws FCSJPropsException
    {
        String s1 = super.getProperty(s);
        if(s1 == null)
            return flag;
        else
            return parseBooleanValue(s, s1);
    }

    public final int getIntValue(String s)
        throws FCSJPropsException
    {
        String s1 = super.getProperty(s);
        if(s1 == null)
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(s).toString());
        int i = -1;
        try
        {
            i = Integer.parseInt(s1);
        }
        catch(NumberFormatException _ex)
        {
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(s1).toString());
        }
        return i;
    }

    public final int getIntValue(String s, int i)
        throws FCSJPropsException
    {
        String s1 = super.getProperty(s);
        if(s1 == null)
            return i;
        int j = -1;
        try
        {
            j = Integer.parseInt(s1);
        }
        catch(NumberFormatException _ex)
        {
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(s1).toString());
        }
        return j;
    }

    public final long getLongValue(String s)
        throws FCSJPropsException
    {
        String s1 = super.getProperty(s);
        if(s1 == null)
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(s).toString());
        long l = -1L;
        try
        {
            l = Long.parseLong(s1);
        }
        catch(NumberFormatException _ex)
        {
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(s1).toString());
        }
        return l;
    }

    public final long getLongValue(String s, long l)
        throws FCSJPropsException
    {
        String s1 = super.getProperty(s);
        if(s1 == null)
            return l;
        long l1 = -1L;
        try
        {
            l1 = Long.parseLong(s1);
        }
        catch(NumberFormatException _ex)
        {
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(s1).toString());
        }
        return l1;
    }

    public final void setStringValue(String s, String s1)
    {
        put(s, s1);
    }

    public final void setBooleanValue(String s, boolean flag)
    {
        put(s, flag ? NetConnection.decodeString("") : NetConnection.decodeString(""));
    }

    public final void setIntValue(String s, int i)
    {
        put(s, Integer.toString(i));
    }

    public final void setLongValue(String s, long l)
    {
        put(s, Long.toString(l));
    }

    // Keys starting with the given prefix; empty for a null or empty prefix.
    public final synchronized Set keySet(String s)
    {
        Set set = super.keySet();
        Set set1 = new LinkedHashSet();
        if(s == null || s.length() == 0)
            return set1;
        for(Iterator iterator = set.iterator(); iterator.hasNext();)
        {
            Object obj = iterator.next();
            if(obj.toString().startsWith(s))
                set1.add(obj);
        }

        return set1;
    }

    public final synchronized FCSJProperties getAll(String s)
    {
        FCSJProperties fcsjproperties = new FCSJProperties();
        Set set = keySet(s);
        if(set.isEmpty())
            return fcsjproperties;
        for(Iterator iterator = set.iterator(); iterator.hasNext();)
        {
            Object obj = iterator.next();
            Object obj1 = super.get(obj);
            if(obj1 != null)
                fcsjproperties.put(obj, obj1);
        }

        return fcsjproperties;
    }

    private final boolean parseBooleanValue(String s, String s1)
        throws FCSJPropsException
    {
        if(s1.equalsIgnoreCase(NetConnection.decodeString("")) || s1.equalsIgnoreCase(NetConnection.decodeString("")) || s1.equalsIgnoreCase(NetConnection.decodeString("")))
            return true;
        if(s1.equalsIgnoreCase(NetConnection.decodeString("")) || s1.equalsIgnoreCase(NetConnection.decodeString("")) || s1.equalsIgnoreCase(NetConnection.decodeString("")))
            return false;
        else
            throw new FCSJPropsException((new StringBuffer()).append(NetConnection.decodeString("")).append(s1).toString());
    }

    public final BasicLogMgr getLog()
    {
        BasicLogMgr basiclogmgr = null;
        try
        {
            if(getIntValue(PROP_LOG, 0) == 0)
                return null;
            else if(logMgr != null)
                return logMgr;
            String s = getStringValue(PROP_PATH, NetConnection.decodeString(""));
            s = s.trim();
            if(s.length() != 0)
                BasicLogMgr.createInstance(s, getIntValue(PROP_SIZE, 0), getIntValue(PROP_TIME, 0), getIntValue(PROP_LEVEL, 2), getIntValue(PROP_FILTER, 0));
            else
                BasicLogMgr.createInstance(NetConnection.decodeString(""), getIntValue(PROP_SIZE, 0), getIntValue(PROP_TIME, 0), getIntValue(PROP_LEVEL, 2), getIntValue(PROP_FILTER, 0));
            logMgr = BasicLogMgr.instance();
            basiclogmgr = logMgr;
        }
        catch(FCSJPropsException _ex)
        {
            basiclogmgr = null;
        }
        return basiclogmgr;
    }

    // Loads the configuration on the first call; later calls return the cached (possibly null) result.
    public static FCSJProperties getConfigProps()
    {
        if(instance != null)
            return instance;
        if(configLoading)
            return instance;
        configLoading = true;
        ClassLoader classloader = null;
        try
        {
            classloader = Thread.currentThread().getContextClassLoader();
        }
        catch(Exception _ex) { }
        if(classloader == null)
            try
            {
                if(cachedClass == null)
                    cachedClass = loadClass(NetConnection.decodeString(""));
                classloader = cachedClass.getClassLoader();
            }
            catch(Exception _ex)
            {
                classloader = null;
            }
        if(classloader == null)
        {
            System.out.println(NetConnection.decodeString(""));
            return instance;
        }
        URL url = getPropResource(classloader, configResourceName);
        String s = null;
        FileInputStream inputstream = null;
        if(url == null)
        {
            System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(configResourceName).append(NetConnection.decodeString("")).toString());
            s = getDefaultPath(classloader);
            if(s == null)
            {
                System.out.println(NetConnection.decodeString(""));
                return instance;
            }
            try
            {
                inputstream = new FileInputStream(s);
            }
            catch(Exception _ex)
            {
                System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(s).append(NetConnection.decodeString("")).toString());
                return instance;
            }
        } else
        {
            try
            {
                s = cleanPath(url.getFile());
                inputstream = new FileInputStream(s);
            }
            catch(Exception _ex)
            {
                s = getDefaultPath(classloader);
                if(s == null)
                {
                    System.out.println(NetConnection.decodeString(""));
                    return instance;
                }
                try
                {
                    inputstream = new FileInputStream(s);
                }
                catch(Exception _ex1)
                {
                    System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(s).append(NetConnection.decodeString("")).toString());
                    return instance;
                }
            }
        }
        System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(s).toString());
        instance = new FCSJProperties();
        try
        {
            instance.load(inputstream);
        }
        catch(Exception _ex)
        {
            instance = null;
            System.out.println((new StringBuffer()).append(NetConnection.decodeString("")).append(s).append(NetConnection.decodeString("")).toString());
            return instance;
        }
        return instance;
    }

    public static URL getPropResource(ClassLoader classloader, String s)
    {
        URL url = null;
        try
        {
            url = classloader.getResource(s);
        }
        catch(Exception _ex)
        {
            url = null;
        }
        if(url == null)
            try
            {
                url = ClassLoader.getSystemResource(s);
            }
            catch(Exception _ex)
            {
                url = null;
            }
        return url;
    }

    // Builds the config file path from the location of the class resource.
    public static String getDefaultPath(ClassLoader classloader)
    {
        if(cachedClass == null)
            cachedClass = loadClass(NetConnection.decodeString(""));
        if(cachedClass == null)
            return null;
        String s = (new StringBuffer()).append(cachedClass.getName().replace('.', '/')).append(NetConnection.decodeString("")).toString();
        URL url = getPropResource(classloader, s);
        if(url == null)
            return null;
        String s1 = url.getFile();
        s1 = s1.replaceAll(s, NetConnection.decodeString(""));
        s1 = s1.replaceAll(NetConnection.decodeString(""), NetConnection.decodeString(""));
        s1 = s1.replaceAll(NetConnection.decodeString(""), NetConnection.decodeString(""));
        int i = s1.lastIndexOf(NetConnection.decodeString(""));
        if(i > 0)
            s1 = (new StringBuffer()).append(s1.substring(0, i + 1)).append(configResourceName).toString();
        else
            s1 = (new StringBuffer()).append(s1).append(configResourceName).toString();
        if(s1.startsWith(NetConnection.decodeString("")))
            s1 = s1.substring(NetConnection.decodeString("").length());
        return s1;
    }

    public static String cleanPath(String s)
    {
        String s1 = s.replaceAll(NetConnection.decodeString(""), NetConnection.decodeString(""));
        int i = s1.indexOf(NetConnection.decodeString(""));
        if(i < 0)
            return s1;
        s1 = s1.substring(0, i);
        i = s1.lastIndexOf(NetConnection.decodeString(""));
        if(i >= 0)
            s1 = s1.substring(0, i + 1);
        s1 = (new StringBuffer()).append(s1).append(configResourceName).toString();
        if(s1.startsWith(NetConnection.decodeString("")))
            s1 = s1.substring(NetConnection.decodeString("").length());
        return s1;
    }

    private static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            return null;
        }
    }

    private static FCSJProperties instance = null;
    private static boolean configLoading = false;
    private static String configResourceName = NetConnection.decodeString("");
    private static final String emptyText = "";
    private static final String blankText = "";
    private static final String noText = "";
    private static final String noValue = "";
    private static final String emptyValue = "";
    private static final String blankValue = "";
    public static String PROP_MIN_THREADS = NetConnection.decodeString("");
    public static String PROP_MAX_THREADS = NetConnection.decodeString("");
    public static String PROP_MAX_IDLE = NetConnection.decodeString("");
    public static String PROP_LOG = NetConnection.decodeString("");
    public static String PROP_PATH = NetConnection.decodeString("");
    public static String PROP_SIZE = NetConnection.decodeString("");
    public static String PROP_TIME = NetConnection.decodeString("");
    public static String PROP_FILTER = NetConnection.decodeString("");
    public static String PROP_LEVEL = NetConnection.decodeString("");
    public BasicLogMgr logMgr;
    public static Class cachedClass;

}
