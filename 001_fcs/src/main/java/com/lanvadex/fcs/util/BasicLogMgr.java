/*
 * Sends log text either to standard output (no-argument constructor) or to a file under a given
 * directory, and optionally replaces that file on a timer. The file constructor first renames any
 * existing file to a timestamped name, then opens a fresh one and writes a header describing the
 * settings. When rotation hours are set, a LowResAlarm calls alarm(), which runs SwitchLog to
 * close, rename and reopen the file and write a new header. createLogChannel hands the current
 * writer, stream and settings to each BasicLogChannel. One shared instance is kept in
 * defaultInstance: createInstance must run before the first instance() call, or instance() builds
 * the standard-output variant and createInstance then does nothing.
 */
package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BasicLogMgr implements LogMgr, Alarmable
{
    /**
     * Both writer and fileStream are replaced by SwitchLog, so they always refer to the file
     * opened most recently.
     */
    private PrintWriter     writer;
    private FileOutputStream fileStream;
    private String          logPath;
    private String          logFileName;
    private int             rotateHours;
    private int     		sizeLimit;
    private LowResAlarm     alarmTimer = null;
    /**
     * Handle from alarmTimer.createAlarm, kept so finalize can remove the same alarm.
     */
    private Alarm           rotateAlarm;
    private int             logLevel;
    private int             filterValue;
    
    public BasicLogMgr()
    {
        try
        {
            // After this, the error messages printed below also go to standard output.
            System.setErr(System.out); // redirect stderr to System.out by default
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out, NetConnection.decodeString(""))));
        }
        catch(UnsupportedEncodingException e)
        {
            System.err.println(NetConnection.decodeString(""));
            // Without the encoding no writer can be built, so the process ends instead of
            // continuing with a null writer.
            System.exit(1);
        }
    }
    
    public BasicLogMgr(String path, String name, int sizeLimit, int hours, int level, int filter)
    {
        try
        {  
            logPath = path;
            logFileName = name;
            rotateHours = hours;
            this.sizeLimit = sizeLimit;
            logLevel = level;
            filterValue = filter; // used by header
            
            // The full log path is the directory, a decoded separator and the file name, built the
            // same way in SwitchLog so both address the same file.
            String fileName = path + NetConnection.decodeString("") + name;
            File tmp = new File(fileName);
            if(tmp.exists())
            {
                // if log file already exists, rename it with date
                String newFileName = new String(path + NetConnection.decodeString("") + new SimpleDateFormat(NetConnection.decodeString("")).format(new Date(System.currentTimeMillis())) + NetConnection.decodeString("") + name);
                // The return value of renameTo is not checked; the file opened next is created
                // whether or not the old one moved aside.
                tmp.renameTo(new File(newFileName));
            }
            
            try  // open the log file
            {
                fileStream = new FileOutputStream(fileName);
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(fileStream, NetConnection.decodeString(""))));
            }
            catch(UnsupportedEncodingException e)
            {
                System.err.println(NetConnection.decodeString(""));
                System.exit(1);
            }    
            if(rotateHours != 0)
            {
                // create alarm object for log rotate, once the log its channel writes to is open
                alarmTimer = new LowResAlarm(createLogChannel(NetConnection.decodeString("")), 5);
                // The period is in milliseconds, for example 24 hours gives 86,400,000. The long
                // literal matters because an int product overflows above 596 hours: 597 ×
                // 3,600,000 = 2,149,200,000, which is more than 2,147,483,647.
                rotateAlarm = alarmTimer.createAlarm(this, hours * 3600000L, null);
            }
            
            writeHeader();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Any IOException, including a failure to create the file, becomes an unchecked
            // exception, so createInstance and other callers need no throws clause.
            // UnsupportedEncodingException never reaches here because the inner catch handles it
            // first.
            throw new IllegalArgumentException(NetConnection.decodeString(""));
        }
    }
        
    /**
     * Removes the rotation alarm from the timer when this manager is collected; nothing happens if
     * rotation was never set up.
     */
    public final void finalize()
    {
        if(alarmTimer != null)
            alarmTimer.removeAlarm(rotateAlarm);
    }
    
    /**
     * Only the first call has an effect; later calls with other settings are ignored while
     * defaultInstance is set.
     */
    public static synchronized void createInstance(String logPath, int sizeLimit, int rotateHours, int logLevel, int logFilter)
    {
        if(defaultInstance == null)
            defaultInstance = new BasicLogMgr(logPath, NetConnection.decodeString(""), sizeLimit, rotateHours, logLevel, logFilter);
    }

    public static BasicLogMgr defaultInstance = null;
    public static Class loggerClass;
    public static BasicLogMgr instance()
    {
        // The first check is made without a lock, and the second inside the synchronized block.
        // This way, two threads arriving together create only one standard-output manager.
        if(defaultInstance == null)
        {
            Class cls;
            if(loggerClass == null)
            {
                // The lock object is a Class loaded by name once and cached in loggerClass, so
                // later calls skip the lookup.
                cls = loadClass(NetConnection.decodeString(""));
                loggerClass = cls;
            } else {
                cls = loggerClass;
            }
            synchronized(cls)
            {
                if(defaultInstance == null)
                    defaultInstance = new BasicLogMgr();
            }
        }
        return defaultInstance;
    }

    public final LogChannel createLogChannel(String channelName)
    {
        // Each channel receives the writer and stream current at the time of the call, together
        // with the path, file name and size limit, and then the manager's level.
        LogFormatter lc = new BasicLogChannel(channelName, writer, fileStream, logPath, logFileName, sizeLimit);
        lc.setLogLevel(logLevel);
        return lc;
    }
    
    /*
     * Interface function of Alarmable
     */
    public final long alarm(Alarm caller, long nextTime, Object context)
    {
        // The nextTime and context arguments are not used; every alarm just rotates the file.
        SwitchLog();
        return 0;
    }
    
    public final void SwitchLog()
    {
        try  //reopen new log file with new name
        {     
            // Both are closed before the rename, so all buffered output is in the old file before
            // it gets its timestamped name.
            fileStream.close();
            writer.close(); 
            
            String fileName = logPath + NetConnection.decodeString("") + logFileName;
            File tmp = new File(fileName);

            String newFileName = new String(logPath + NetConnection.decodeString("") + new SimpleDateFormat(NetConnection.decodeString("")).format(new Date(System.currentTimeMillis())) + NetConnection.decodeString("") + logFileName);
            tmp.renameTo(new File(newFileName));

    	    // Opening the original name again creates an empty file in place of the renamed one.
    	    fileStream = new FileOutputStream(fileName);
            writer = new PrintWriter(new BufferedWriter(new 
                            OutputStreamWriter(fileStream, NetConnection.decodeString(""))));
    	    // Every new file starts with its own header, just as the first one did.
    	    writeHeader();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw new IllegalArgumentException(NetConnection.decodeString(""));
        }     
    }
    
    public final String level()
    {  
        // Levels 1 to 5 each have their own decoded text, and anything else uses the default
        // branch. Each result begins with the number itself, so level 3 gives "3" followed by two
        // decoded pieces.
        switch(logLevel)
        {
            case 1:
                 return (logLevel + NetConnection.decodeString("") + NetConnection.decodeString(""));
             case 2:  
                 return (logLevel + NetConnection.decodeString("") + NetConnection.decodeString(""));                
             case 3:
                 return (logLevel + NetConnection.decodeString("") + NetConnection.decodeString(""));               
             case 4:
                 return (logLevel + NetConnection.decodeString("") + NetConnection.decodeString(""));
             case 5:
                 return (logLevel + NetConnection.decodeString("") + NetConnection.decodeString(""));
             default:
                 return (logLevel + NetConnection.decodeString("") + NetConnection.decodeString(""));    
        }   
    }

    private final void writeHeader()
    {
        writer.println(NetConnection.decodeString(""));
        writer.println(NetConnection.decodeString("") + 
                        DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL).format(new Date(System.currentTimeMillis())));
        FCSJProperties props = FCSJProperties.getConfigProps();
        try
        { 
            // Properties are optional; without them, the thread lines are left out of the header.
            // The values 1, 5 and 5000 are the defaults used when a key is absent.
            if(props != null)
            {
                writer.println(FCSJProperties.PROP_MIN_THREADS + NetConnection.decodeString("") + props.getIntValue(FCSJProperties.PROP_MIN_THREADS, 1));
                writer.println(FCSJProperties.PROP_MAX_THREADS + NetConnection.decodeString("") + props.getIntValue(FCSJProperties.PROP_MAX_THREADS, 5));
                writer.println(FCSJProperties.PROP_MAX_IDLE + NetConnection.decodeString("") + props.getIntValue(FCSJProperties.PROP_MAX_IDLE, 5000));
            }
        }
        catch(FCSJPropsException e) {}
        writer.println(FCSJProperties.PROP_LEVEL + NetConnection.decodeString("") + level());
        String filterString = (FCSJProperties.PROP_FILTER + NetConnection.decodeString("")); 
        // A filter of 0 prints decoded text in place of the number.
        if(filterValue != 0)
           filterString = filterString + filterValue;
        else
           filterString = filterString + NetConnection.decodeString("");
        writer.println(filterString);
        
        String logRotateStr  = NetConnection.decodeString("");
        // Four cases build the rotation line: neither limit, hours only, hours plus size, or size
        // only. For example, rotateHours 24 and sizeLimit 0 gives the prefix, a decoded piece, 24,
        // another decoded piece, and the closing text.
        if((rotateHours == 0) && (sizeLimit == 0))
           logRotateStr = logRotateStr + NetConnection.decodeString("");
        else if(rotateHours != 0)
        {
           logRotateStr = logRotateStr + NetConnection.decodeString("") + rotateHours + NetConnection.decodeString("");
           if( sizeLimit != 0 )
           {
               logRotateStr = logRotateStr + (NetConnection.decodeString(""));
               logRotateStr = logRotateStr + sizeLimit + NetConnection.decodeString("");
           }
       }
       else
       {
           logRotateStr = logRotateStr + NetConnection.decodeString("") + sizeLimit + NetConnection.decodeString("");
       }
       logRotateStr = logRotateStr + NetConnection.decodeString("");
       writer.println(logRotateStr);
       // Flushing pushes the header through the BufferedWriter at once, so it is on disk even
       // before any channel writes.
       writer.flush();
    }
    
    public static Class loadClass(String loadedClassName)
    {
        try
        {
            try {
                return Class.forName(loadedClassName);
            }
            catch(ClassNotFoundException classnotfoundexception) 
            {
                // initCause returns Throwable, so the outer catch receives the
                // NoClassDefFoundError and rethrows it.
                throw (new NoClassDefFoundError()).initCause(classnotfoundexception);
            }
        }
        catch(Throwable throwable) 
        {
            throw rethrowUnchecked(throwable);
        }
    }
    
    /**
     * T is erased at run time, so the cast does nothing and the compiler lets any Throwable escape
     * without a throws clause. The RuntimeException return type only lets callers write "throw
     * rethrowUnchecked(...)".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
        throws T
    {
        throw (T)throwable;
    }
    
}
