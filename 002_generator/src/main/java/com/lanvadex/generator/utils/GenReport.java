package com.lanvadex.generator.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads per-frame statistics records from a comma separated file and subtotals them into current
 * session, 30, 60 and 90 frame buckets, counted back from a start time.
 */
public class GenReport {

  /**
   * Localized labels indexed by the constants below, so each constant must stay within KEY_COUNT.
   */
  private String[] keys = null;
  
  /**
   * One slot per constant from BEGIN through END, so adding a constant means raising this count.
   */
  public static final int KEY_COUNT = 31;
  public static final int BEGIN = 0;
  public static final int START_TIME = 1;
  public static final int CUR_TIME = 2;
  public static final int STAT_TIME = 3;
  public static final int MAX_REQUESTS = 4;
  public static final int SWF_CNT = 5;
  public static final int SWF_AVG_SIZE= 6;
  public static final int SWF_AVG_TIME = 7;
  public static final int SWF_MAX_SIZE = 8;
  public static final int SWF_MAX_TIME = 9;
  public static final int GIF_CNT = 10;
  public static final int GIF_AVG_SIZE= 11;
  public static final int GIF_AVG_TIME = 12;
  public static final int GIF_MAX_SIZE = 13;
  public static final int GIF_MAX_TIME = 14;
  public static final int JPG_CNT = 15;
  public static final int JPG_AVG_SIZE= 16;
  public static final int JPG_AVG_TIME = 17;
  public static final int JPG_MAX_SIZE = 18;
  public static final int JPG_MAX_TIME = 19;
  public static final int PNG_CNT = 20;
  public static final int PNG_AVG_SIZE= 21;
  public static final int PNG_AVG_TIME = 22;
  public static final int PNG_MAX_SIZE = 23;
  public static final int PNG_MAX_TIME = 24;
  public static final int QTM_CNT = 25;
  public static final int QTM_AVG_SIZE= 26;
  public static final int QTM_AVG_TIME = 27;
  public static final int QTM_MAX_SIZE = 28;
  public static final int QTM_MAX_TIME = 29;
  public static final int END = 30;

  GenReportFrame firstFrame = null;
  GenReportFrame lastFrame = null;

  public GenReportFrame results30 = null;
  public GenReportFrame results60 = null;
  public GenReportFrame results90 = null;
  public GenReportFrame resultsCurrent = null;
  
  /**
   * Length of one time frame in milliseconds; the default is one day, so the buckets are 30, 60
   * and 90 days.
   */
  private long timeFrame = 86400000L;
  private int daysBack = 0;
  private boolean reportLog = false;

  public GenReport() {
    firstFrame = null;
    lastFrame = null;
    loadKeys();
  }

  public boolean loadKeys()
  {
    ResourceBundle res =
      ResourceBundle.getBundle(
        "com.lanvadex.generator.resources.ResourceData",
        Locale.getDefault());

    // A missing bundle makes getBundle throw rather than return null, so this check does not cover
    // that case.
    if (res == null)
      return(false);

    keys = new String[KEY_COUNT];
    
    keys[BEGIN] = res.getString("GenStats").trim();
    keys[START_TIME] = res.getString("GenStatsStartup").trim();
    keys[CUR_TIME] = res.getString("GenStatsCurTime").trim();
    keys[STAT_TIME] = res.getString("GenStatsStatTime").trim();
    keys[MAX_REQUESTS] = res.getString("GenStatsMaxReq").trim();

    keys[SWF_CNT] = res.getString("GenStatsSwfCnt").trim();
    keys[SWF_AVG_SIZE] = res.getString("GenStatsSwfAvgSz").trim();
    keys[SWF_AVG_TIME] = res.getString("GenStatsSwfAvgTime").trim();
    keys[SWF_MAX_SIZE] = res.getString("GenStatsSwfMaxSz").trim();
    keys[SWF_MAX_TIME] = res.getString("GenStatsSwfMaxTime").trim();

    keys[GIF_CNT] = res.getString("GenStatsGifCnt").trim();
    keys[GIF_AVG_SIZE] = res.getString("GenStatsGifAvgSz").trim();
    keys[GIF_AVG_TIME] = res.getString("GenStatsGifAvgTime").trim();
    keys[GIF_MAX_SIZE] = res.getString("GenStatsGifMaxSz").trim();
    keys[GIF_MAX_TIME] = res.getString("GenStatsGifMaxTime").trim();

    keys[JPG_CNT] = res.getString("GenStatsJpgCnt").trim();
    keys[JPG_AVG_SIZE] = res.getString("GenStatsJpgAvgSz").trim();
    keys[JPG_AVG_TIME] = res.getString("GenStatsJpgAvgTime").trim();
    keys[JPG_MAX_SIZE] = res.getString("GenStatsJpgMaxSz").trim();
    keys[JPG_MAX_TIME] = res.getString("GenStatsJpgMaxTime").trim();

    keys[PNG_CNT] = res.getString("GenStatsPngCnt").trim();
    keys[PNG_AVG_SIZE] = res.getString("GenStatsPngAvgSz").trim();
    keys[PNG_AVG_TIME] = res.getString("GenStatsPngAvgTime").trim();
    keys[PNG_MAX_SIZE] = res.getString("GenStatsPngMaxSz").trim();
    keys[PNG_MAX_TIME] = res.getString("GenStatsPngMaxTime").trim();

    keys[QTM_CNT] = res.getString("GenStatsQTMCnt").trim();
    keys[QTM_AVG_SIZE] = res.getString("GenStatsQTMAvgSz").trim();
    keys[QTM_AVG_TIME] = res.getString("GenStatsQTMAvgTime").trim();
    keys[QTM_MAX_SIZE] = res.getString("GenStatsQTMMaxSz").trim();
    keys[QTM_MAX_TIME] = res.getString("GenStatsQTMMaxTime").trim();

    keys[END] = res.getString("EndGenStats").trim();
    
    return(true);
  }
  
  
  /**
   * Load statistics out of the passed file.
   * When we load the stats we will tally the statistics
   * for each of 4 time sets: last 30 days, last 60 days,
   * last 90 days and current session.
   * The session information is a function of the last X number of lines
   * in the file that have the same start time.
   */
  public boolean loadStats(String fileName)
  {
    // Stays null if the file cannot be opened, and the method then returns false with nothing
    // loaded.
    BufferedReader br = null;

    try {
      br = new BufferedReader(new FileReader(fileName));
    } catch (Exception e) { }
    
    //  No report to load...
    if (br == null)
      return(false);
      
    long lastTime = 0L;
    // Frames are appended in file order, so the list runs oldest to newest only if the file was
    // written in that order.
    GenReportFrame gr = readFrame(br);
    
    while (gr != null)
    {
    //  Set up the links for this frame...
      gr.prev = lastFrame;
      if (lastFrame != null)
        lastFrame.next = gr;
      if (firstFrame == null)
        firstFrame = gr;
      lastFrame = gr;

      long curTime = gr.getMidTime();
      // Times that go backwards are only logged; the frame is still linked in place, and the tally
      // walks backwards assuming newest is last.
      if (curTime < lastTime)
      {
        log("something goofy about the times here. "
          +  lastTime + " > " + curTime);
      }
      lastTime = curTime;
        
      gr = readFrame(br);
    }

    // Repeated calls append to the existing list, so tally sees the frames of every file loaded so
    // far.
    tally();
    return(true);
  }

  public void setReportLog(boolean val)
  {
    reportLog = val;
  }


  /**
   * Set the duration that will be used to create the session
   * and the 30, 60 and 90 day statistics.  The valid time frames
   * are: sec, min, hour and day.  
   */
  public boolean setTimeFrame(String frame)
  {
    // A null argument throws NullPointerException, and an unknown name leaves the previous time
    // frame unchanged.
    if (frame.equalsIgnoreCase("sec"))
      timeFrame = 1 * 1000L;

    else if (frame.equalsIgnoreCase("min"))
      timeFrame = 1 * 60 * 1000L;

    else if (frame.equalsIgnoreCase("hour"))
      timeFrame = 60 * 60 * 1000L;

    else if (frame.equalsIgnoreCase("day"))
      timeFrame = 24 * 60 * 60 * 1000L;

    else
      return(false);

    log("Time frame set to: " + frame);

    return(true);
  }


  /**
   * Set the number of time frames back in time to set
   * the begining time at.  For example if you set the duration
   * to "day" and this method to 3 the starting time would
   * be 3 days prior to the current time.
   */
  public boolean setDaysBack(int days)
  {
    // Zero means the buckets end at the current time.
    if (days < 0)
      return(false);
      
    daysBack = days;
    return(true);
  }

  
  /**
   * Read the next statistics frame from the buffered reader.
   * Returns null at the end of the input, on a read error
   * or if the line is not well formed.
   */ 
  protected GenReportFrame readFrame(BufferedReader br)
  {
    GenReportFrame result = null;

    try {
      String data = br.readLine();
      if (data == null)
        return(null);

      result = new GenReportFrame();
      // A line that does not parse ends the whole load, so no frames after a bad line are read.
      if (result.parseReadString(data) == false)
        result = null;
    } catch (IOException e) { }

    if (result != null)
      log("readFrame: "
        + result.getMidTime() + " delta time: " + result.statTime);

    return(result);
  }


  /**
   * Subtotal the information in the list according
   * to the current time frame.  Records are placed into
   * 30, 60 or 90 day buckets counted back from the starting time.
   */
  private void tally()
  {
    if (firstFrame == null)
      return;

    // The end of the window is daysBack frames before now; for example with "day" and 3, the end
    // is three days ago and the 30 bucket starts 33 days ago.
    long curTime = System.currentTimeMillis() - (timeFrame * daysBack);
    long beginTime30 = curTime - (timeFrame * 30);
    long beginTime60 = curTime - (timeFrame * 60);
    long beginTime90 = curTime - (timeFrame * 90);

    results30 = new GenReportFrame();
    results60 = new GenReportFrame();
    results90 = new GenReportFrame();

  //  Calc information about the current session...
    resultsCurrent = new GenReportFrame();

    log("Tally current set");

  //  Merge the trailing frames that share the last frame's startup time...
    GenReportFrame curHead = lastFrame;
    String curStartupTime = lastFrame.startupTime;
    resultsCurrent.startupTime = curStartupTime;
    
    // A null startup time on either side ends the session run at once.
    while ((curHead != null)
      && (curStartupTime != null)
      && (curHead.startupTime != null)
      && (curStartupTime.equals(curHead.startupTime)))
    {
      logFrame(curHead, curTime);
      resultsCurrent.mergeFrame(curHead);
      curHead = curHead.prev;
    }

    log(" ");

    log("Purge for daysback: " + curTime);
    
  //  Drop the frames that are newer than the starting time...
    curHead = lastFrame;
    
    // Frames whose midpoint is after the end of the window are unlinked from the list for good, so
    // a second tally on the same list never sees them.
    while ((curHead != null)
      && ((curHead.currentTime + (curHead.statTime >> 1)) > curTime))
    {
      logFrame(curHead, curTime);
      
      GenReportFrame next = curHead.prev;
      if (next != null)
      {
      //  Clear the prev and next links on the link that we're discarding...
        curHead.prev = null;
        next.next = null;
      }

      // When every frame is newer than the window, the list becomes empty and the buckets stay
      // empty.
      lastFrame = next;
      curHead = next;
      if (lastFrame == null)
        firstFrame = null;
    }

    
    log(" ");

    log("Tally 30 Days, " + beginTime30);

  //  Calc 30 day info...
    while ((curHead != null)
      && ((curHead.currentTime + (curHead.statTime >> 1)) >= beginTime30))
    {
      logFrame(curHead, curTime);
      results30.mergeFrame(curHead);
      curHead = curHead.prev;
    }

    log(" ");

    log("Tally 60 Days: " + beginTime60);

  //  Calc 60 day info...
    while ((curHead != null)
      && ((curHead.currentTime + (curHead.statTime >> 1)) >= beginTime60))
    {
      logFrame(curHead, curTime);
      results60.mergeFrame(curHead);
      curHead = curHead.prev;
    }

    log(" ");

    log("Tally 90 Days: " + beginTime90);

  //  Calc 90 day info...
    while ((curHead != null)
      && ((curHead.currentTime + (curHead.statTime >> 1)) >= beginTime90))
    {
      logFrame(curHead, curTime);
      results90.mergeFrame(curHead);
      curHead = curHead.prev;
    }
  }


  /**
   * Log information about the current frame if the report log
   * has been enabled.
   */
  private void logFrame(GenReportFrame curHead, long curTime)
  {
    // Only GIF figures are written, whatever other types the frame holds.
    if (reportLog == false)
      return;

    long midTime = curHead.getMidTime();
    
    log("mid time: " + midTime
      + ", gifCnt: " + curHead.gifCnt
      + ", totSize: " + curHead.gifTotSize
      + ", totTime: " + curHead.gifTotTime);
  }


  /**
   * Log a debug string if the reportLog boolean is enabled.
   */
  private void log(String str)
  {
    if (reportLog == false)
      return;

    // Opens, appends and closes the file on every message, so heavy logging reopens the file each
    // time.
    String slash = System.getProperty("file.separator");
    String genDirectory = System.getProperty("com.lanvadex.generator.installpath");
    String fileName = genDirectory + slash + "logs" + slash + "GenReportDebug.log";

    try {
      // If the install path property is unset, the path begins with the literal "null" and the
      // failure to open is ignored.
      FileOutputStream fos = new FileOutputStream(fileName, true);
      PrintWriter pw = new PrintWriter(fos);
      
      pw.println(str);

      pw.flush();
      pw.close();
    } catch (FileNotFoundException e) { }
  }
}
