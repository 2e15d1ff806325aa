package com.lanvadex.generator.app;

import com.lanvadex.generator.utils.GenUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;

/**
 * Appends timestamped messages to a file and rotates numbered copies of the file at a fixed
 * interval.
 */
public class GenLog
{
	private final String	mLineBreak = "\r\n";
	private int				mLevel = 0;
	private File			mLogFile = null;
	private long			mCycleMillis = 0;
	private long			mLastCycleTime = 0;
	private int				mMaxLogFiles = 10;
	private boolean			mForce = false;

	//----------------------------------------------------
	// Construction/Destruction
	//----------------------------------------------------

	public GenLog(int level)
	{
		// Assign logging level
		setLevel(level);

		// Get time in ms
		mLastCycleTime = System.currentTimeMillis();
	}

	public void setLogFile(File file)
	{	
		if (file != null)
			mLogFile = file;
	}
	
	public void setLogFilePath(String path)
	{	
		if (path != null)
			mLogFile = new File(path);
	}	

	public void setLevel(int level)
	{
		mLevel = level;
	}

	/**
	 * Takes minutes; 5 becomes 300000 ms. Zero turns off rotation, and a max of 0 means old logs
	 * are never deleted.
	 */
	public void setCycle(long cycleMinutes, int max)
	{
		// Logs not cycled
		if (cycleMinutes < 0)
			cycleMinutes = 0; 

		// Store in ms
		mCycleMillis = cycleMinutes * 60 * 1000;	
	
		// No old log files
		if (max < 0)
			max = 0;
		mMaxLogFiles = max;
	}

	public long getCycle()
	{
		// Return in minutes
		return(mCycleMillis / (60 * 1000));
	}

	public int getMaxLogFiles()
	{
		return(mMaxLogFiles);
	}

	public int getLevel()
	{
		return(mLevel);
	}

	public void setForce(boolean state)
	{
		mForce = state;
	}

	public void logMessage(String log)
	{
		logMessages(log, null, true);
	}

	public void logMessage(String log, boolean timestamp)
	{
		logMessages(log, null, timestamp);
	}

	public void logMessages(String log1, String log2)
	{
		logMessages(log1, log2, true);
	}

	public void logMessages(String log1, String log2, boolean bStackTrace)
	{
		// Need some data
		if (log1 == null)
			return;
			
		// Create array to handle null values
		String[] logs = new String[2];
		if (logs == null)
			return;

		// Add timestamp value
		logs[0] = "";
		// Despite its name, this flag only turns the timestamp prefix on or off.
		if (bStackTrace == true)
			logs[0] = timestamp();
		// Uses the platform line separator, and CRLF when the property is not set.
		logs[0] += log1 + System.getProperty("line.separator", mLineBreak);
		logs[1] = log2;

		// Store log(s)
		logMessages(logs);
	}

	public void logMessages(String[] logs)
	{
		if (logs == null)
			return;

		// If logging disabled, return
		if (canLog() == false)
			return;

		try
		{
			// Write log(s)
			writeLines(logs);
		}
		catch (java.lang.Exception e)
		{
			// Just print to screen
			System.out.println("Log file error: " + e);
			System.out.println(logs[0]);
		}
	}

	//----------------------------------------------------
	// Log file maintenance routines
	//----------------------------------------------------

	private synchronized boolean shouldCycle()
	{
		// Check if we cycle the log.
		if (mCycleMillis <= 0)
			return false;

		// Cycle the log on intervals
		long currentTime = System.currentTimeMillis();

		// The cycle timer is reset when rotation happens, whether or not the rotation succeeds.
		if (currentTime > (mLastCycleTime + mCycleMillis))
		{
			mLastCycleTime = currentTime;
			return true;
		}
		else
			return false;	
	}

	private synchronized boolean cycleLogFiles()
	{
		return rotateLogFiles();
	}

	//----------------------------------------------------
	// Private methods
	//----------------------------------------------------

	private boolean canLog()
	{
		// checking that we should be logging
		if (mLevel <= 0 && mForce == false)
			return false;

		// No log specified
		if (mLogFile == null)
			return(false);

		// Rotate the log files once the cycle interval has elapsed
		if (shouldCycle())
			cycleLogFiles();

		return(true);
	}

	private String timestamp()
	{
		// Put timestamp in message
		Date time = new Date();
		String timestring = time.toString();
		return(timestring + ": ");
	}

	private synchronized void writeLines(String[] logs) throws Exception
	{
		RandomAccessFile file = null;

		try
		{
			// The file is opened again for each message and closed before returning.
			file = new RandomAccessFile(mLogFile, "rw");

			if (file != null)
			{
				// Seek to end of file
				file.seek(file.length());

				// Write Strings to log file
				int length = logs.length;
				for(int i = 0; i < length; i++)
				{
					if (logs[i] != null)
						file.write(logs[i].getBytes());
				}

				// Close file
				file.close();
			}
		}
		catch (java.lang.Exception e)
		{
			if (file != null)
				file.close();

			throw e;
		}

		return;
	}

	private boolean rotateLogFiles()
	{
		//
		// Log files are named <name>_<#>.<ext>; each one is moved up
		// one index, and files past the maximum are deleted
		//
		GenLogFile logFile = new GenLogFile(mLogFile);

		if (logFile == null || logFile.verify() == false)
			return(false);

		File fullPath = logFile.getParentFile();

		if (fullPath == null)
			return(false);

		LogFileFilter filter = new LogFileFilter(logFile);

		if (filter == null)
			return(false);

		File[] list = null;

		// Java 1.1 compliance
		if (GenUtils.isJava2())
		{
			// List log files
			list = fullPath.listFiles(filter);
			if (list == null)
				return false;

			// Sort the log files
			Arrays.sort(list, new GenLogAlphaComparator2());
		}
		else
		{
			// List log files
			String[] extDir = fullPath.list(filter);
			if (extDir == null || extDir.length == 0)
				return false;

			// Make a File for each listed name
			list = GenUtils.makeFileArray(fullPath, extDir);
			if (list == null || list.length == 0)
				return false;

			// Sort the log files
			new GenLogAlphaComparator().Sort(list);
		}

		// Highest index first, so renames don't collide
		for(int i = 0; i < list.length; i++)
		{
			// rename log file
			if (rotateFile(list[i]) == false)
				return(false);		
		}
		
		return(true);
	}

	private boolean rotateFile(File file)
	{
		GenLogFile logFile = new GenLogFile(file);
		
		if (logFile == null || logFile.verify() == false)
			return(false);

		// Log version at maximum, remove oldest log
		if (mMaxLogFiles > 0 && logFile.getIndex() >= mMaxLogFiles)
		{
			try
			{
				if (file.exists() == true && file.isFile() == true)
					file.delete();
			}
			catch (java.lang.Exception e)
			{
			}

			return(true);
		}

		// Get next log file name
		File newFile = logFile.increment();

		if (newFile == null)
			return(false);

		if (file.renameTo(newFile) == false)
			return(false);
		
		return(true);
	}

} // GenLog
