/*
 * Holds the statistics for one span of time: per type (swf, gif, jpg, png, qtm) a count, total
 * size, total time and maxima, plus a startup label, a start time, a span length and peak
 * concurrent requests. GenReport builds one frame per line of a stats file through
 * parseReadString, chains the frames with next and prev, and sums chosen frames into fresh frames
 * with mergeFrame. getWriteString builds a comma line in the same 29-field order that
 * parseReadString reads, and the average getters derive per-item figures from the totals.
 */
package com.lanvadex.generator.utils;

public class GenReportFrame {

  /**
   * Links in the list that GenReport.loadStats builds in file order; tally walks it backward
   * through prev and cuts frames off the tail.
   */
  GenReportFrame next = null;
  GenReportFrame prev = null;

  public String startupTime = null;
  public long currentTime = 0L;
  /**
   * Length of the span that starts at currentTime; getMidTime and the window tests in GenReport
   * use half of it.
   */
  public long statTime = 0L;
  public long maxConcurReq = 0L;

  public long swfCnt = 0L;
  public long swfTotSize = 0L;
  public long swfTotTime = 0L;
  public long swfMaxSize = 0L;
  public long swfMaxTime = 0L;

  public long jpgCnt = 0L;
  public long jpgTotSize = 0L;
  public long jpgTotTime = 0L;
  public long jpgMaxSize = 0L;
  public long jpgMaxTime = 0L;

  public long pngCnt = 0L;
  public long pngTotSize = 0L;
  public long pngTotTime = 0L;
  public long pngMaxSize = 0L;
  public long pngMaxTime = 0L;

  public long gifCnt = 0L;
  public long gifTotSize = 0L;
  public long gifTotTime = 0L;
  public long gifMaxSize = 0L;
  public long gifMaxTime = 0L;

  public long xgifCnt = 0L;
  public long xgifTotSize = 0L;
  public long xgifTotTime = 0L;
  public long xgifMaxSize = 0L;
  public long xgifMaxTime = 0L;

  public long qtmCnt = 0L;
  public long qtmTotSize = 0L;
  public long qtmTotTime = 0L;
  public long qtmMaxSize = 0L;
  public long qtmMaxTime = 0L;

  public GenReportFrame() { }

  /**
   * valArr is indexed by the GenReport position constants, so it needs at least QTM_MAX_TIME + 1
   * (30) entries.
   */
  public GenReportFrame(long[] valArr, String newStartup)
  {
    next = null;
    prev = null;
    setValues(valArr, newStartup);
  }

  /**
   * The slots named AVG_SIZE and AVG_TIME hold running totals, not averages; the getAvg methods
   * divide them by the count. Slots 0 (BEGIN) and 1 (START_TIME) are not read, since the startup
   * label arrives as a separate string.
   */
  private void setValues(long[] valArr, String newStartup)
  {
    startupTime = newStartup;
    currentTime = valArr[GenReport.CUR_TIME];
    statTime = valArr[GenReport.STAT_TIME];
    maxConcurReq = valArr[GenReport.MAX_REQUESTS];

    swfCnt = valArr[GenReport.SWF_CNT];
    swfTotSize = valArr[GenReport.SWF_AVG_SIZE];
    swfTotTime = valArr[GenReport.SWF_AVG_TIME];
    swfMaxSize = valArr[GenReport.SWF_MAX_SIZE];
    swfMaxTime = valArr[GenReport.SWF_MAX_TIME];

    gifCnt = valArr[GenReport.GIF_CNT];
    gifTotSize = valArr[GenReport.GIF_AVG_SIZE];
    gifTotTime = valArr[GenReport.GIF_AVG_TIME];
    gifMaxSize = valArr[GenReport.GIF_MAX_SIZE];
    gifMaxTime = valArr[GenReport.GIF_MAX_TIME];

    jpgCnt = valArr[GenReport.JPG_CNT];
    jpgTotSize = valArr[GenReport.JPG_AVG_SIZE];
    jpgTotTime = valArr[GenReport.JPG_AVG_TIME];
    jpgMaxSize = valArr[GenReport.JPG_MAX_SIZE];
    jpgMaxTime = valArr[GenReport.JPG_MAX_TIME];

    pngCnt = valArr[GenReport.PNG_CNT];
    pngTotSize = valArr[GenReport.PNG_AVG_SIZE];
    pngTotTime = valArr[GenReport.PNG_AVG_TIME];
    pngMaxSize = valArr[GenReport.PNG_MAX_SIZE];
    pngMaxTime = valArr[GenReport.PNG_MAX_TIME];

    qtmCnt = valArr[GenReport.QTM_CNT];
    qtmTotSize = valArr[GenReport.QTM_AVG_SIZE];
    qtmTotTime = valArr[GenReport.QTM_AVG_TIME];
    qtmMaxSize = valArr[GenReport.QTM_MAX_SIZE];
    qtmMaxTime = valArr[GenReport.QTM_MAX_TIME];

  }


  /**
   * Starts a new empty frame stamped with the current clock, so that getWriteString later measures
   * its span from this moment.
   */
  public void resetValues(String newStartup)
  {
    startupTime = newStartup;
    currentTime = System.currentTimeMillis();
    statTime = 0L;
    maxConcurReq = 0L;

    swfCnt = 0L;
    swfTotSize = 0L;
    swfTotTime = 0L;
    swfMaxSize = 0L;
    swfMaxTime = 0L;

    gifCnt = 0L;
    gifTotSize = 0L;
    gifTotTime = 0L;
    gifMaxSize = 0L;
    gifMaxTime = 0L;

    jpgCnt = 0L;
    jpgTotSize = 0L;
    jpgTotTime = 0L;
    jpgMaxSize = 0L;
    jpgMaxTime = 0L;

    pngCnt = 0L;
    pngTotSize = 0L;
    pngTotTime = 0L;
    pngMaxSize = 0L;
    pngMaxTime = 0L;

    qtmCnt = 0L;
    qtmTotSize = 0L;
    qtmTotTime = 0L;
    qtmMaxSize = 0L;
    qtmMaxTime = 0L;
  }

  /**
   * Merge the passed record with the current record.  This
   * method is used to merge frames together
   * when the information they contain is within the same time range.
   */
  public void mergeFrame(GenReportFrame gr)
  {
    // Span lengths add up, while peak concurrency takes the larger value, since peaks from
    // separate spans do not sum. startupTime and currentTime stay as they were.
    statTime += gr.statTime;
    
    if (gr.maxConcurReq > maxConcurReq)
      maxConcurReq = gr.maxConcurReq;

    // A source frame with a zero count adds nothing for that type, even if its totals or maxima
    // are nonzero.
    if (gr.swfCnt > 0L)
    {
      swfTotSize += gr.swfTotSize;
      swfTotTime += gr.swfTotTime;
      
      if (gr.swfMaxSize > swfMaxSize)
        swfMaxSize = gr.swfMaxSize;

      if (gr.swfMaxTime > swfMaxTime)
        swfMaxTime = gr.swfMaxTime;

      swfCnt += gr.swfCnt;
    }

    if (gr.gifCnt > 0L)
    {
      gifTotSize += gr.gifTotSize;
      gifTotTime += gr.gifTotTime;
      
      if (gr.gifMaxSize > gifMaxSize)
        gifMaxSize = gr.gifMaxSize;

      if (gr.gifMaxTime > gifMaxTime)
        gifMaxTime = gr.gifMaxTime;

      gifCnt += gr.gifCnt;
    }

    if (gr.jpgCnt > 0L)
    {
      jpgTotSize += gr.jpgTotSize;
      jpgTotTime += gr.jpgTotTime;
      
      if (gr.jpgMaxSize > jpgMaxSize)
        jpgMaxSize = gr.jpgMaxSize;

      if (gr.jpgMaxTime > jpgMaxTime)
        jpgMaxTime = gr.jpgMaxTime;

      jpgCnt += gr.jpgCnt;
    }

    if (gr.pngCnt > 0L)
    {
      pngTotSize += gr.pngTotSize;
      pngTotTime += gr.pngTotTime;
      
      if (gr.pngMaxSize > pngMaxSize)
        pngMaxSize = gr.pngMaxSize;

      if (gr.pngMaxTime > pngMaxTime)
        pngMaxTime = gr.pngMaxTime;

      pngCnt += gr.pngCnt;
    }

    if (gr.qtmCnt > 0L)
    {
      qtmTotSize += gr.qtmTotSize;
      qtmTotTime += gr.qtmTotTime;
      
      if (gr.qtmMaxSize > qtmMaxSize)
        qtmMaxSize = gr.qtmMaxSize;

      if (gr.qtmMaxTime > qtmMaxTime)
        qtmMaxTime = gr.qtmMaxTime;

      qtmCnt += gr.qtmCnt;
    }
  }


  /**
   * Read in the data from the passed string in comma delimited
   * format into the fields of this frame. 
   * If the data in the string is not well formed return false,
   * otherwise return true after the frame has been updated.
   */
  public boolean parseReadString(String readLine)
  {
    String newStartup = null;
    long[] valArr = new long[GenReport.KEY_COUNT];

    // Tokens 1 to 29 are taken in order: token 1 is the startup label, and each later token n is
    // parsed into valArr[n], so token 2 lands in CUR_TIME and token 29 in QTM_MAX_TIME. Text after
    // the 29th comma is ignored.
    for (int curToken = 1;
      curToken <= GenReport.QTM_MAX_TIME;
      curToken++)
    {
      // A line with fewer than 29 fields runs out here: the last field sets readLine to null, and
      // a trailing comma leaves it empty, so the next token fails the check.
      if ((readLine == null) || (readLine.length() == 0))
        return(false);

      int commaPos = readLine.indexOf(',');
      String val = (commaPos >= 0 ? readLine.substring(0, commaPos) : readLine);

      readLine = (commaPos >= 0 ? readLine.substring(commaPos + 1) : null);
      
      try {
        switch (curToken)
        {
          case 1:
          {
            newStartup = val;
          }
          break;
          
          default:
          {
            // An empty field such as "a,,3" gives an empty val, which Long.parseLong rejects, so
            // the whole line is refused and the frame is left unchanged.
            valArr[curToken] = Long.parseLong(val);
          }
        }
      } catch (NumberFormatException e) {
        return(false);
      }
    }

    // Fields are applied only after every token has parsed, so a rejected line never leaves the
    // frame half updated.
    setValues(valArr, newStartup);
    
    return(true);
  }


  /**
   * Returns a string that represents this statistics record
   * formatted so it is properly delimited so it can be written to disk.
   */
  public String getWriteString()
  {
    String sep = ",";
    String result = startupTime + sep
      + currentTime;

    // The third field holds the time elapsed since currentTime rather than statTime;
    // parseReadString reads it back into statTime. For example, currentTime 1000 written at 4000
    // gives 3000.
    long deltaTime = System.currentTimeMillis() - currentTime;
    result = result + sep + deltaTime;
    result = result + sep + maxConcurReq;

    result = result + sep + getSwfCnt();
    result = result + sep + swfTotSize;
    result = result + sep + swfTotTime;
    result = result + sep + getSwfMaxSize();
    result = result + sep + getSwfMaxTime();

    result = result + sep + getGifCnt();
    result = result + sep + gifTotSize;
    result = result + sep + gifTotTime;
    result = result + sep + getGifMaxSize();
    result = result + sep + getGifMaxTime();

    result = result + sep + getJpgCnt();
    result = result + sep + jpgTotSize;
    result = result + sep + jpgTotTime;
    result = result + sep + getJpgMaxSize();
    result = result + sep + getJpgMaxTime();

    result = result + sep + getPngCnt();
    result = result + sep + pngTotSize;
    result = result + sep + pngTotTime;
    result = result + sep + getPngMaxSize();
    result = result + sep + getPngMaxTime();

    result = result + sep + getQtmCnt();
    result = result + sep + qtmTotSize;
    result = result + sep + qtmTotTime;
    result = result + sep + getQtmMaxSize();
    result = result + sep + getQtmMaxTime();

    return(result);
  }


  /**
   * Return true if this structure is empty, false if
   * there is non-empty information in this record.
   * This frame is considered empty if no stat time, no concurrent
   * requests and no image counts are recorded.
   */
  public boolean isEmpty()
  {
    // statTime and the counts must be positive to count as data, but any nonzero peak concurrency,
    // even a negative one, does.
    if (statTime > 0L)
      return(false);
    
    if (maxConcurReq != 0L)
      return(false);

    if (swfCnt > 0L)
      return(false);

    if (gifCnt > 0L)
      return(false);

    if (jpgCnt > 0L)
      return(false);

    if (pngCnt > 0L)
      return(false);

    if (qtmCnt > 0L)
      return(false);
      
    return(true);
  }


  /**
   * Return the middle time for this frame.
   */
  public long getMidTime()
  {
    // Shifting right by one halves the span, so currentTime 1000 with statTime 601 gives 1000 +
    // 300 = 1300. tally in GenReport uses the same expression to place frames in their windows.
    return(currentTime + (statTime >> 1));
  }

  public long getSwfCnt() { return(swfCnt); }
  
  /**
   * swfTotSize is divided by the count with rounding to nearest by adding half the count first,
   * then divided by 1000, again rounded to nearest. For example, total 7500 over 2 items gives
   * (7500 + 1) / 2 = 3750, then (3750 + 500) / 1000 = 4.
   */
  public long getSwfAvgSize()
  {
    if (swfCnt <= 0L)
      return(0L);
      
    long swfAdditive = (swfCnt >> 1);

    return(((swfTotSize + swfAdditive) / swfCnt + 500L) / 1000L);
  }
  
  /**
   * Unlike the size average, this truncates and keeps the stored unit: total 7 over 2 items gives
   * 3.
   */
  public long getSwfAvgTime()
  {
    if (swfCnt <= 0L)
      return(0L);
      
    return(swfTotTime / swfCnt);
  }
  
  public long getSwfMaxSize() { return(swfMaxSize); }
  public long getSwfMaxTime() { return(swfMaxTime); }

  
  public long getGifCnt() { return(gifCnt); }
  
  /**
   * Same rounding as getSwfAvgSize: total 2499 over 1 item gives (2499 + 500) / 1000 = 2, and a
   * zero or negative count gives 0 rather than a division by zero.
   */
  public long getGifAvgSize()
  {
    if (gifCnt <= 0L)
      return(0L);
      
    long gifAdditive = (gifCnt >> 1);

    return(((gifTotSize + gifAdditive) / gifCnt + 500L) / 1000L);
  }
  
  public long getGifAvgTime()
  {
    if (gifCnt <= 0L)
      return(0L);
      
    return(gifTotTime / gifCnt);
  }
  
  public long getGifMaxSize() { return(gifMaxSize); }
  public long getGifMaxTime() { return(gifMaxTime); }


  public long getJpgCnt() { return(jpgCnt); }
  
  /**
   * Rounded mean, then rounded division by 1000, as in getSwfAvgSize.
   */
  public long getJpgAvgSize()
  {
    if (jpgCnt <= 0L)
      return(0L);
      
    long jpgAdditive = (jpgCnt >> 1);

    return(((jpgTotSize + jpgAdditive) / jpgCnt + 500L) / 1000L);
  }

  public long getJpgAvgTime()
  {
    if (jpgCnt <= 0L)
      return(0L);
      
    return(jpgTotTime / jpgCnt);
  }
  
  public long getJpgMaxSize() { return(jpgMaxSize); }
  public long getJpgMaxTime() { return(jpgMaxTime); }


  public long getPngCnt() { return(pngCnt); }
  
  /**
   * Rounded mean, then rounded division by 1000, as in getSwfAvgSize.
   */
  public long getPngAvgSize()
  {
    if (pngCnt <= 0L)
      return(0L);
      
    long pngAdditive = (pngCnt >> 1);

    return(((pngTotSize + pngAdditive) / pngCnt + 500L) / 1000L);
  }

  public long getPngAvgTime()
  {
    if (pngCnt <= 0L)
      return(0L);
      
    return(pngTotTime / pngCnt);
  }
  
  public long getPngMaxSize() { return(pngMaxSize); }
  public long getPngMaxTime() { return(pngMaxTime); }


  public long getQtmCnt() { return(qtmCnt); }
  
  /**
   * Rounded mean, then rounded division by 1000, as in getSwfAvgSize; the qtm fields follow the
   * same parse, merge and write rules as the other four types.
   */
  public long getQtmAvgSize()
  {
    if (qtmCnt <= 0L)
      return(0L);
      
    long qtmAdditive = (qtmCnt >> 1);

    return(((qtmTotSize + qtmAdditive) / qtmCnt + 500L) / 1000L);
  }

  public long getQtmAvgTime()
  {
    if (qtmCnt <= 0L)
      return(0L);
      
    return(qtmTotTime / qtmCnt);
  }
  
  public long getQtmMaxSize() { return(qtmMaxSize); }
  public long getQtmMaxTime() { return(qtmMaxTime); }

}
