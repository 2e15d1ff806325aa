/*
 * Draws a chart into a movie clip from a table of data, using the command's properties to set it
 * up. doCommand reads and checks each property into fields, sets up a Chart, loads the first table
 * through UrlDataSource and then picks one builder method by the chart type. Each builder reads
 * the shared data field, where row 0 holds the column names and every later row is one item, and
 * feeds values, colours, links and processed label or value scripts into the chart. The line and
 * scatter builders then take more sources from the shared tokenizer and push each one as a further
 * data set. Objects made along the way are added to pool, and doCommand releases the pool after
 * the dispatch.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;
import com.lanvadex.generator.app.UrlDataSource;
import com.lanvadex.generator.utils.Chart;
import com.lanvadex.generator.utils.PropertyParser;
import com.lanvadex.generator.utils.Tokenizer;

import java.util.Properties;

public class ChartCommand extends GenericCommand{	
  int defaultCount = 50;
  /**
   * Read again from the raw properties near the end of doCommand: each is parsed as a float and
   * truncated, with the default used when parsing fails.
   */
  int depthValue = 100, lineSizeValue = 20, itemCount = -1;
  String dataSource;
  String defaultColor;
  Script clipScript; 
  String  chartType;
  boolean is3D = false;
  String[][] data;   // table of data read from URL
  /**
   * Holds scripts, contexts and colours made while the chart is built; short-lived contexts are
   * released one by one, and the rest are released together at the end of doCommand.
   */
  GenVector pool;
	private Chart chart = null;
  private FlashEnvironment env = null;
  private Script valueScript = null;
  private Script labelScript = null;
  private Script scatterValueScript = null;

  private Context rootContext;
  private int frameCount = 0;
  private Script commandScript = null;
  private Script commandClip = null;
	private float extraA = 0, extraB = 0, extraC = 0, extraD = 0;
  /**
   * Whether each Y limit is relative or absolute. doCommand resets both to false before it reads
   * minytype and maxytype, so these initial values are overwritten.
   */
  private boolean maxYRelative = true, minYRelative = false;
  /**
   * Both X limit flags default to relative when minxtype or maxxtype is missing.
   */
  private boolean minXRelative = true, maxXRelative = true;
  private float minY = 0, maxY = 0, minX = 0, maxX = 0, origin = 0;
  /**
   * A depth must be larger than this for the 3D effect to turn on, so a depth such as 0.000001
   * still draws flat.
   */
  private final float EPSILON = 0.00001f;
  private final int DEFAULT_SIZE = 75;

  // Chart package properties
  private boolean autoGridScale = true;
  private int majorDivisions = 5;
  private int minorDivisions = 2;
  private boolean border = true;
  private int gridLines = 1;
  private boolean showLabels = true;
  private float unusedF = 0;
  /**
   * 0 never shows values, 1 always shows them and 2 shows them on rollover. A value script is only
   * built when this is not 0.
   */
  private int valueDisplay = 2;   // rollover
  private int maxEntries = -1;
  /**
   * 1 scales to fit, 2 is fixed at factor 1 and 3 uses the factor held in valueScale.
   * hLabelScaleMode uses the same codes with hLabelScaleFactor.
   */
  private int valueScaleMode = 1;
  /**
   * 1 means horizontal.
   */
  private int hLabelOrient = 0;   // vertical
  private int hLabelScaleMode = 2;   // fixed
  private float hLabelScaleFactor = 1.0f;
  private float valueScale = 1.0f;

   /**
    * borderOffset is worked out in doCommand as a quarter of borderThickness, with a minimum of 1.
    */
   int borderThickness = 30, borderOffset = 7;
  int rgbColor = 0, shadowColor = 0;  // rgb
  int lineThickness = 20;

  float depth3D = 0;
  boolean effect3D = false;
  /**
   * Set when the data source text starts with '#'. The text is then handed to the loader whole and
   * no tokenizer is made, so every builder sees only one data set.
   */
  private boolean inlineData = false;
  /**
   * Holds the ';'-separated list of sources. doCommand takes the first token, and the line and
   * scatter builders take the rest, so the order of calls decides which set each source becomes.
   */
  private Tokenizer tokenizer = null;

  /**
   * Runs the whole command. It reads properties in a fixed order (data source, type, colour, then
   * layout settings), sets up the Chart, loads the first table and dispatches on the type. Some
   * invalid settings (minimum above maximum, a failed Chart, a failed load, too few rows) log an
   * error and return before anything is drawn.
   */
  public void doCommand( FlashEnvironment environment,
                                   Script script,
                                   Context context,
                                   int commandIndex,
                                   Properties props )

            throws FlashCommandException
  {
    pool = new GenVector(16);
    rootContext = context;
    env = environment;
    commandScript = script;
    
    // The clip the chart is drawn into; commandClip and clipScript refer to the same script.
    clipScript = (Script)pool.add(script.getCommandScript( commandIndex ) );
    commandClip = clipScript;
    frameCount = script.getCommandFrameCount(commandIndex);
    
    if (clipScript == null)
      throw new FlashCommandException("movie clip missing");

    dataSource = props.getProperty( "datasource", "" );
    String dss = null;
    
    // The source text is resolved through the root context before the inline test, so a '#' that
    // comes from a substituted value also counts as inline data.
    dataSource = rootContext.apply(dataSource);
    inlineData = dataSource.startsWith("#");
       if (!inlineData) {
        // This must run before tokenizing so that "/n/r" separators become the ';' delimiter.
        dataSource = this.normalizeDataSource(dataSource);
        tokenizer = new Tokenizer(dataSource);
        tokenizer.setDelimiter(';');
        // The escape character is set to '\0' and empty tokens are dropped, so "a;;b" yields the
        // two tokens "a" and "b".
        tokenizer.setEscape('\0');       
        tokenizer.cullEmptyTokens(true);
        // Only the first source is loaded here. Later tokens stay in the tokenizer for the
        // builders.
        dss = tokenizer.nextToken();
       }
       else {
        dss = dataSource;
        tokenizer = null;
       }
    
    chartType = props.getProperty( "type", "Bar");

    chartType = rootContext.apply(chartType); // get value

    defaultColor = props.getProperty( "color", "black" );

    // parse characteristics
    PropertyParser pp = new PropertyParser(this.getClass().getName(), environment, rootContext, props);
    String instanceName = props.getProperty("instancename", null);
    try {
      if (instanceName != null) script.setCommandLabel( commandIndex, instanceName);
    } catch (GeneratorApiException e) {
        logError(environment, "UnableToSetInstanceName", instanceName);
    }
    // Each setting follows the same pattern: reset to its default, overwrite it only when the
    // parameter is present, and log and fall back to the default when the value is not recognised.
    autoGridScale = true;
    if (pp.HasParam("gridscale")) {
      autoGridScale = pp.ParamEquals("gridscale", "auto");
      if (!autoGridScale && !pp.ParamEquals("gridscale", "manual"))
      {
        logError(env, "gridScaleErr", props.getProperty("gridscale"));
        autoGridScale = true;
      }
    }

    // Both division counts default to 1 here, not to the field initialisers 5 and 2.
    majorDivisions = 1;
    if (pp.HasParam("majorlines")) {
      majorDivisions = pp.GetIntParam("majorlines", 1);
      if (!pp.Suceeded()) logError(environment, "majorDivErr", pp.GetStringParam("majorlines"));
    }
  
    minorDivisions = 1;
    if (pp.HasParam("minorlines")) {
      minorDivisions = pp.GetIntParam("minorlines", 1);
      if (!pp.Suceeded()) logError(environment, "minorDivErr", pp.GetStringParam("minorlines"));
    }
    // Major divisions must be at least 1 and minor divisions at least 0, because setDivisions
    // later receives majorDivisions - 1 and minorDivisions + 1.
    if (majorDivisions  <= 0) {
      logWarning(environment, "invaliddivisions", "");
      majorDivisions = 1;
    }
    if (minorDivisions < 0) {
      logWarning(environment, "invaliddivisions", "");
      minorDivisions = 1;
    }
  
    minYRelative = false;
    if (pp.HasParam("minytype")) {
      minYRelative = pp.ParamEquals("minytype", "relative");
      if (!minYRelative && !pp.ParamEquals("minytype", "Absolute"))
      {
        logError(environment, "minTypeErr", pp.GetStringParam("minytype"));
        minYRelative = false;
      }
    }
    maxYRelative = false;
    if (pp.HasParam("maxytype")) {
      maxYRelative = pp.ParamEquals("maxytype", "relative");
      if (!maxYRelative && !pp.ParamEquals("maxytype", "Absolute"))
      {
        logError(environment, "maxTypeErr", pp.GetStringParam("maxytype"));
        maxYRelative = false;
      }
    }
    // GetFloatParam gives 0 when a parameter is missing. The warning fires only when the parameter
    // is present but not a number.
    minY = pp.GetFloatParam("ymin", 0);
    if (!pp.Suceeded() && pp.HasParam("ymin"))
      logWarning(environment, "MinMaxMustBeNumbers", pp.GetStringParam("ymin"));
    maxY = pp.GetFloatParam("ymax", 0);
    if (!pp.Suceeded() && pp.HasParam("ymax"))
      logWarning(environment, "MinMaxMustBeNumbers", pp.GetStringParam("ymax"));
		origin = pp.GetFloatParam("origin", 0);
    if (!pp.Suceeded() && pp.HasParam("origin"))
      logWarning(environment, "originMustBeNumber", pp.GetStringParam("origin"));


    // The order is only compared when both Y limits are absolute. For example, ymin=10 and ymax=5
    // ends the command before any Chart is made.
    if (!minYRelative && !maxYRelative) {
      if (minY > maxY) {
        logError(environment, "YMinGreaterThanYMax", "");
        return;
      }
    }

    // Unlike the Y limits, an invalid minxtype or maxxtype is logged but keeps whatever
    // ParamEquals produced, which is false.
    minXRelative = true;
    if (pp.HasParam("minxtype")) {
      minXRelative = pp.ParamEquals("minxtype", "relative");
      if (!minXRelative && !pp.ParamEquals("minxtype", "Absolute"))
      {
        logError(environment, "minTypeErr", pp.GetStringParam("minxtype"));
      }
    }
        
    maxXRelative = true;
    if (pp.HasParam("maxxtype")) {
      maxXRelative = pp.ParamEquals("maxxtype", "relative");
      if (!maxXRelative && !pp.ParamEquals("maxxtype", "Absolute"))
      {
        logError(environment, "maxTypeErr", pp.GetStringParam("maxxtype"));
      }
    }
    
    minX = 0;
    if (pp.HasParam("minx")){
      minX = pp.GetFloatParam("minx", 0);
      if (!pp.Suceeded()) logWarning(environment, "MinMaxMustBeNumbers", pp.GetStringParam("minx"));
    }
    maxX = 0;
    if (pp.HasParam("maxx")) {
      maxX = pp.GetFloatParam("maxx", 0);
      if (!pp.Suceeded()) 
      logWarning(environment, "MinMaxMustBeNumbers", pp.GetStringParam("maxx"));
    }
    if (!minXRelative && !maxXRelative) {
      if (minX > maxX) {
        logError(environment, "XMinGreaterThanXMax", "");
        return;
      }
    }

    showLabels = true;
    if (pp.HasParam("labels")) {
      showLabels = pp.ParamEquals("labels", "on");
      if (!showLabels && !pp.ParamEquals("labels", "off"))
      {
        logError(env, "labelParamErr", pp.GetStringParam("labels"));
        showLabels = true;
      }
    }
    // 0 is off, 1 is on and 2 is tick marks. Both "tick" and "tic" select 2.
    gridLines = 1;
    if (pp.HasParam("gridlines")) {
      if (pp.ParamEquals("gridlines", "on")) gridLines = 1;
      else if (pp.ParamEquals("gridlines", "off")) gridLines = 0;
      else if (pp.ParamEquals("gridlines", "tick") || pp.ParamEquals("gridlines", "tic")) gridLines = 2;
      else
      {
        logError(env, "gridlinesParamErr", pp.GetStringParam("gridlines"));
        gridLines = 1;
      }
    }

    valueDisplay = 2;
    // ParamEquals is called without a HasParam guard. A missing parameter falls through to the
    // last branch, where HasParam is false, so the mode stays at 2.
    if (pp.ParamEquals("valuedisplay", "never")) valueDisplay = 0;
    else if (pp.ParamEquals("valuedisplay", "always"))
      valueDisplay = 1;
    else if (pp.ParamEquals("valuedisplay", "rollover"))
      valueDisplay = 2;
    else if (pp.HasParam("valuedisplay"))
      logError(env, "valueDisplayErr", props.getProperty("valuedisplay"));

    
    hLabelOrient = 0;
    if (pp.HasParam("hlabelorient"))
    {
      if (pp.ParamEquals("hlabelorient","horizontal"))
        hLabelOrient = 1;
      else if (pp.ParamEquals("hlabelorient","vertical"))
        hLabelOrient = 0;
      else
        logError(env, "hlabelorientErr", pp.GetStringParam("hlabelorient"));
    }

    hLabelScaleMode = 2;
    hLabelScaleFactor = 1.0f;
    // Accepts a named preset or a plain number. For example, "1.5" gives mode 3 with factor 1.5,
    // and text that does not parse logs an error and drops back to mode 2.
    if (pp.HasParam("hlabelscale"))
    {
      if (pp.ParamEquals("hlabelscale","scaleToFit"))
      {
        hLabelScaleMode = 1;
      }
      else if (pp.ParamEquals("hlabelscale","fixed"))
      {
        hLabelScaleMode = 2;
        hLabelScaleFactor = 1.0f;
      }
      else if (pp.ParamEquals("hlabelscale","double"))
      {
        hLabelScaleMode = 3;
        hLabelScaleFactor = 2.0f;
      }
      else if (pp.ParamEquals("hlabelscale","half"))
      {
        hLabelScaleMode = 3;
        hLabelScaleFactor = 0.5f;
      }
      else
      {
        hLabelScaleFactor = pp.GetFloatParam("hlabelscale",1.0f);
        hLabelScaleMode = 3;
        if (!pp.Suceeded())
        {
          logError(env, "hlabelScaleErr", pp.GetStringParam("hlabelscale"));
          hLabelScaleMode = 2;
        }
      }
    }
    
    valueScaleMode = 1;
    valueScale = 1.0f;
    if (pp.HasParam("valuescale"))
    {
      if (pp.ParamEquals("valuescale","scaleToFit"))
      {
        valueScaleMode = 1;
      }
      else if (pp.ParamEquals("valuescale","fixed"))
      {
        valueScaleMode = 2;
        valueScale = 1.0f;
      }
      else if (pp.ParamEquals("valuescale","double"))
      {
        valueScaleMode = 3;
        valueScale = 2.0f;
      }
      else if (pp.ParamEquals("valuescale","half"))
      {
        valueScaleMode = 3;
        valueScale = 0.5f;
      }
      else
      {
        // Any number goes here as an explicit factor with mode 3. If the text cannot be parsed,
        // the mode returns to scale-to-fit.
        valueScale = pp.GetFloatParam("valuescale", 1.0f);
        valueScaleMode = 3;
        if (!pp.Suceeded() && pp.HasParam("valuescale"))
        {
          logError(env, "valueScaleParamErr", pp.GetStringParam("valuescale"));
          valueScaleMode = 1;
        }
      }
    }
    
    lineThickness = 20;
    if (pp.HasParam("linethickness")) {
      lineThickness = pp.GetIntParam("linethickness",20);
      if (!pp.Suceeded()) logError(env, "chartLineSizeErr", pp.GetStringParam("linethickness"));
    }
    if (lineThickness < 1) lineThickness = 1;
       
    borderThickness = 20;
    if (pp.HasParam("borderthickness"))
    {
      borderThickness = pp.GetIntParam("borderthickness",20);
      if (!pp.Suceeded()) logError(env, "lineSizeErr", pp.GetStringParam("borderthickness"));
    }
    if (borderThickness < 1) borderThickness = 1;
    // Integer division. For example, a thickness of 30 gives an offset of 7, and a thickness of 3
    // gives 0, which is raised to 1.
    borderOffset = borderThickness / 4;
    if (borderOffset < 1) borderOffset = 1;

    try {
      // If the colour name is not recognised, rgbColor keeps its earlier value, which starts at 0.
      rgbColor = Color.getRGBValue(pp.GetStringParam("color", "black"));
    }
    catch (GeneratorApiException e)
    {
      logWarning(env, "UseDefColor", pp.GetStringParam("color"));
    }
    // Halves each colour channel for the shadow: clearing the low bit of every byte first means
    // the shift right cannot carry a bit from one channel into the high bit of the next.
    // For example 0xFF8040 becomes 0x7F4020.
    shadowColor = (rgbColor & 0xFEFEFEFE) >>> 1;
    
    // 3d stuff
    depth3D = pp.GetFloatParam("depth", 0);
    // A negative or unparsable depth becomes 0, which also turns off effect3D below. The error is
    // only logged when the parameter was actually given.
    if (depth3D < 0.0f || !pp.Suceeded())
    {
      if (pp.HasParam("depth")) logError(env, "depthParamErr", pp.GetStringParam("depth"));
      depth3D = 0.0f;
    }
    effect3D = (depth3D > EPSILON);
    
    border = true;
    if (pp.HasParam("border")) {
      border = pp.ParamEquals("border", "true"); 
      if (!border && !pp.ParamEquals("border", "false"))
      {
        logError(env,"borderParamErr", props.getProperty("border"));
        border = true;
      }
    }

    // -1, which is also the value of "default", means no limit. Only the scatter builder reads
    // this, and it may replace the field's value there.
    maxEntries = -1;
    if (pp.HasParam("maxentries")) {
      if (pp.ParamEquals("maxentries", "default")) {
        maxEntries = -1;
      }
      else {
        maxEntries = pp.GetIntParam("maxentries", -1);
        if (!pp.Suceeded()) logWarning(env, "maxEntriesErr", "");
      }
    }
       
    // A gap that is negative or not a number becomes 0.
    int gap = pp.GetIntParam("gap",0);
    if (!pp.Suceeded() || gap < 0) {
      if (pp.HasParam("gap")) logWarning(env, "gapErr", "");
      gap = 0;
    }
    // 0 on the bar, 1 over the bar, 2 over the chart and 3 under the chart. A missing parameter
    // keeps 0 without an error.
    int valuePlace = 0;   // on bar
    if (pp.ParamEquals("valueplace", "onbar"))
      valuePlace = 0;
    else if (pp.ParamEquals("valueplace", "overbar"))
      valuePlace = 1;
    else if (pp.ParamEquals("valueplace", "overchart"))
      valuePlace = 2;
    else if (pp.ParamEquals("valueplace", "underchart"))
      valuePlace = 3;
    else if (pp.HasParam("valueplace"))
      logError(env, "valuePlaceParamErr", props.getProperty("valueplace"));

    try {
      chart = (Chart)pool.add(new Chart(this.getClass().getName(), env, rootContext,  clipScript));
      chart.setLabels(showLabels);
      chart.setBorder(border);
      // Tick grid lines are not used for scatter types, so the grid is turned off for them. Type
      // names are matched case-insensitively against resource strings.
      if (gridLines == 2 && (chartType.equalsIgnoreCase(getResourceString(environment, "strScatter")) || chartType.equalsIgnoreCase(getResourceString(environment, "strLineScatter"))))
      {
        logWarning(environment,"invalidtick", "");
        chart.setGridLines(0);
      }
      else 
      {
        chart.setGridLines(gridLines);      
      }
      chart.setUserLimits(minY, minYRelative, maxY, maxYRelative);
      chart.setUserXLimits(minX, minXRelative, maxX, maxXRelative);
      // For example, majorlines=5 and minorlines=2 give setDivisions(3, 4).
      chart.setDivisions(minorDivisions + 1, majorDivisions - 1);
			chart.setOrigin(origin);
      chart.setValueDisplay(valueDisplay, valueScaleMode, valueScale);
      chart.setHorizontalLabelDisplay(hLabelOrient, hLabelScaleMode, hLabelScaleFactor);
      chart.setClip(commandClip, frameCount);
      chart.setAutoScale(autoGridScale);
      chart.setLineStyle(borderThickness, rgbColor, borderOffset, shadowColor);
      chart.setChartLineThickness(lineThickness);
      chart.setEffect3D(effect3D);
      chart.setDepth3D(depth3D);
      chart.setSpacing(0, gap);
      chart.setValuePlacement(valuePlace);
      chart.setMaxDataEntries(maxEntries);

      // find symbols for value and label
      String symbolFile = pp.GetStringParam("symbolfile");
      // If no symbol script is found, valueScript and labelScript stay null. That turns off the
      // bar value scripts and every horizontal label, since addHorizontalLabel returns early when
      // labelScript is null.
      Script symbolsScript = (Script)pool.add(chart.getSymbolScript(symbolFile));

      if (symbolsScript != null) {
        valueScript = (Script)pool.add(chart.getValueScript(symbolsScript, pp));
        labelScript = (Script)pool.add(chart.getLabelScript(symbolsScript, pp));
        scatterValueScript = (Script)pool.add(chart.getScatterValueScript(symbolsScript, pp));
      }
    }
    catch (GeneratorApiException e)
    {
      // The command stops before any data is loaded.
      logError(env, "chartclasserror", "");    
      return;
    }

    String temp;
    temp = rootContext.apply( props.getProperty("gap", "0") );
    
    // Parsed as a float and then truncated, so "12.7" gives 12. Text that does not parse uses the
    // default.
    try{ gap = Float.valueOf(temp).intValue();} catch (NumberFormatException e){gap = 0;}
    // The default here is "100", while the earlier GetFloatParam call for depth used 0.
    temp = rootContext.apply( props.getProperty("depth", "100") );

    try { depthValue = Float.valueOf(temp).intValue(); } catch(NumberFormatException e) {depthValue = 100;}
    temp = rootContext.apply( props.getProperty("lineSize", "20") );

    try { lineSizeValue = Float.valueOf(temp).intValue(); } catch (NumberFormatException e) { lineSizeValue = 20; }
    temp = rootContext.apply( props.getProperty("itemcount", "-1") );
    try { itemCount = Float.valueOf(temp).intValue(); } catch (NumberFormatException e){ itemCount = -1;}
    defaultColor = rootContext.apply(defaultColor);

    // A trial colour checks that defaultColor can be parsed. If it cannot, the name is replaced by
    // "black" before any builder parses it.
    try {
      Color dClr = (Color)pool.add(new Color());
      dClr.setRGBValue(defaultColor);
    }
    catch (GeneratorApiException e) {
      logError(environment, "UseDefColor", null);
      defaultColor = "black";
    }
    
    // load the data into a table, then switch on type and call the
    // matching code to build the chart from the table
    try{
      UrlDataSource ds = new UrlDataSource();
      ds.setEnvironment(environment);
      try {
        // dss is either the first token or the whole inline text. Any exception from the loader is
        // reported as DataLoadError.
        data = ds.getData(dss);
      } catch (Exception  e){
        logError( environment, "DataLoadError", dataSource );
        return;
      }
      
			if (data == null) {
        logError(environment, "DataSourceError", dataSource);
        return;
      } 
      
      // The table needs the header row plus at least one data row. A table with only column names
      // stops here.
      if (data.length <= 1) {
          logError(environment, "invalidrows", dataSource);
          return;
      }
      else {
        // The chart rectangle must be set before a builder calls computeChartSize.
        Rect r = (Rect)pool.add(script.getCommandRect(commandIndex));
        chart.setChartRect( r);
        // call appropriate function to process data based on type
        if (chartType.equalsIgnoreCase(getResourceString(environment, "strBar"))) {
          if (! createBarChart(environment)) logError(environment, "createBarChart", null);
        }
        else if  (chartType.equalsIgnoreCase(getResourceString(environment, "str3DBar"))) {
         is3D = true;
         if (! createBarChart(environment)) logError(environment, "createBarChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "strStackedBar"))) {  // strStackedBar
          if (! createStackedBarChart(environment)) logError(environment, "createSBarChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "str3DStackedBar"))) {  // str3DStackedBar
          is3D = true;
          if (! createStackedBarChart(environment)) logError(environment, "createSBarChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "strLine"))) {  // line
          if (! buildLineChart(environment, false)) logError(environment, "createLineChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "str3DLine"))) {  // line
          is3D = true;
          if (! buildLineChart(environment, false)) logError(environment, "createLineChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "strStackedLine"))) {  // StackedLine
          if (! createStackedLineChart(environment, false)) logError(environment, "createLineChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "str3DStackedLine"))) {  // StackedLine
          is3D = true;
          if (! createStackedLineChart(environment, false)) logError(environment, "createLineChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "strArea"))) {  // area
          if (! buildLineChart(environment,  true)) logError(environment, "createAreaChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "str3DArea"))) {  // area
          is3D = true;
          if (! buildLineChart(environment,  true)) logError(environment, "createAreaChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "strStackedArea"))) {  // StackedArea
          if (! createStackedLineChart(environment, true)) logError(environment, "createSAreaChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "str3DStackedArea"))) {  // StackedArea
          is3D = true;
          if (! createStackedLineChart(environment, true)) logError(environment, "createSAreaChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "strScatter"))) {  // strScatter
          if (! createScatterChart(environment, script, rootContext, commandIndex, props, false)) logError(environment, "createScatterChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "strLineScatter"))) {  // strLineScatter
          if (! createScatterChart(environment, script, rootContext, commandIndex, props, true)) logError(environment, "createLineScatterChart", null);
        }
        else if (chartType.equalsIgnoreCase(getResourceString(environment, "strXYLine"))) {  // strXYLine
          if (! createScatterChart(environment, script, rootContext, commandIndex, props, true)) logError(environment, "createLineScatterChart", null);
        }
        else logError(environment, "invalidtype", chartType);
      }
    } catch (GeneratorApiException e) {
      // Any GeneratorApiException that the builders do not catch themselves ends up here and is
      // reported as UnableToOpenFile.
      logError(environment, "UnableToOpenFile", dataSource);
    }
      pool.release();

  }

  /**
   * Replaces each occurrence of the four-character text "/n/r" with ';' and copies every other
   * character as it is. For example, "a.csv/n/rb.csv" becomes "a.csv;b.csv".
   */
  private String normalizeDataSource(String ds)
  {
    int l = ds.length();
    String ss = "";
    for (int c = 0; c < l; c++)
    {
      if (ds.startsWith("/n/r",c))
      {
        ss += ';';
        // Together with the loop's c++, this skips all four characters of the matched separator.
        c+=3;
      }
      else
        ss += ds.charAt(c);       
    } 
    return ss; 
  }

  /**
   * Builds a line chart, or an area chart when isArea is set, from one or more data sets. Each
   * pass reads the current table into the chart and then loads the next token. chart.pushDataSet
   * is called only after the new table replaces data. It returns false only when the first table
   * has no value column.
   */
  boolean buildLineChart(FlashEnvironment environment,  boolean isArea)
  {
    try {
      chart.setAreaFill(isArea);
    } catch (GeneratorApiException e) {  }
    boolean done = false;
    int dataSetCount = 0;
    while (!done)
    {
    dataSetCount++;
    // locate columns
    int valueColumn = findColumn(data, "value");
    if (valueColumn < 0)
    {
      valueColumn = findColumn(data, "val");
      if (valueColumn < 0)
      {
       logError(env,"ValueColumnNotFound",dataSource);
       return false;
      }
    }

    int colorColumn = findColumn(data,"color");
    int hLabelColumn = findColumn(data,"hlabel");

    int[] valColumns = {valueColumn, hLabelColumn, colorColumn};
    try {
    // Line charts always hide values and scale to fit, whatever valuedisplay says.
    chart.setValueDisplay(0, 1, 1.0f);
    } catch (GeneratorApiException e){ }
    // A row without a usable colour gets rgbColor, taken from the colour property, rather than
    // defaultColor.
    int currentColorRGB = rgbColor;
    int end = data.length - 1;
    // The count leaves out the header row, so data row r goes into chart slot v = r - 1.
    chart.setDataCount(end);
    for (int r = 1, v = 0; r < data.length; r++, v++)
    {
      float value = 0.0f;
      try {
        // A cell that is not a number logs a warning and is plotted as 0.
        value = Float.valueOf(data[r][valueColumn]).floatValue();
      } catch (NumberFormatException e){
        logWarning(env, "invalidDataValue", data[r][valueColumn]);
      }
      chart.setDataValue(v, value);
      int color;
     try {
        if (colorColumn != -1)
          color = Color.getRGBValue(data[r][colorColumn]);
        else
          color = currentColorRGB;
      }
      catch (GeneratorApiException e)
      {
        color = currentColorRGB ;
      }
      chart.setDataValue(v, value, color);
      addHorizontalLabel(r,hLabelColumn,v,valColumns);
    }
    String ds = null;
    // Inline data has no tokenizer, so the loop always ends after the first set.
    if (!inlineData) ds = tokenizer.nextToken();
    // Empty tokens are already culled by the tokenizer.
    if (ds == null || ds.equals("")) done = true;
    else {
      try {

        UrlDataSource dds = new UrlDataSource();
        dds.setEnvironment(env);
        data = dds.getData(ds);
        chart.pushDataSet();
      } catch (Exception e){
          logError(environment, "DataLoadError", ds);
          done = true;
      }
    }
    }
    // Area fill and 3D only apply to a single data set. With two or more sets, both are turned off
    // and a warning is logged.
    if (dataSetCount > 1)
    {
      if (isArea)
      {
        logWarning(env,"noFillMultiple","");
        isArea = false;
      }
      if (effect3D)
      {
        logWarning(env, "no3DMultiple","");
        chart.setEffect3D(false);
      }
    }
    try {
      chart.setAreaFill(isArea);
    } catch (GeneratorApiException e) {  }  
    // The size must be computed before the labels are drawn and the lines are processed.
    // Exceptions from processLines are ignored.
    chart.computeChartSize();
    if (showLabels) chart.RenderLabels(env, pool, labelScript);
    try {
    chart.processLines();
    } catch (GeneratorApiException e) { }
    return true;
  }
/**
 * True only for a real column whose cell is neither null nor the empty string.
 */
private boolean hasValue(int row, int col)
{
  if (col == -1) return false;
  if (data[row][col] == null || data[row][col].equals("")) return false;
  return true;  
}

/**
 * Returns -1 when the column is missing, or when the cell is empty or not a whole number (so "3.0"
 * gives -1). A cell that reads -1 gives the same result.
 */
private int getIntValue(int row, int col)
{
  if (col == -1) return -1;
  int v = -1;
  try {
    v= Integer.valueOf(data[row][col]).intValue();
  } catch (NumberFormatException e2){}
  return v;  
}

/**
 * Returns null when the column is missing.
 */
private String getStringValue(int row, int col)
{
  if (col == -1) return null;
  return data[row][col];
}

/**
 * Attaches at most one action to item barIndex, in this order of priority: a URL, then a frame
 * number, then a frame label. The window defaults to "_self" when its column is missing or its
 * cell is empty.
 */
private void applyLink(int barIndex, int rowIndex, int urlCol,
    int windowCol, int gotoCol, int gotoLabelCol)
{
  if (hasValue(rowIndex, urlCol))
  {
    try {

      String window = null;
      if (windowCol != -1) window = data[rowIndex][windowCol];
      if (window == null || window.length() == 0) window = "_self";
      chart.setURL(barIndex, data[rowIndex][urlCol],window);
  
    } catch (GeneratorApiException e2){  }

  }
  else {
    // If the goto column exists but its cell is not a whole number, this logs invalidgoto and then
    // falls back to the label column.
    int gotoFrame = getIntValue(rowIndex, gotoCol);
    if (gotoFrame == -1 && gotoCol != -1)
      logWarning(env, "invalidgoto","");
    if (gotoFrame != -1)
    {
      try {
        chart.setGoTo(barIndex, gotoFrame, "../");
      } catch (GeneratorApiException e)
      {
        logWarning(env,"invalidgoto","");
      }
    }
    else {
      String frameLabel = getStringValue(rowIndex, gotoLabelCol);
      if (frameLabel != null && !frameLabel.equals(""))
      {
        try {
          chart.setGoToLabel(barIndex, "../", frameLabel);
        } catch (GeneratorApiException e){
          logWarning(env, "invalidgotolabel","");
        }
      }
    }
  }
}

/**
 * A linear scan. Missing columns are stored as -1 and never match a real index, because col starts
 * at 0.
 */
private boolean isInColumns(int col, int[] columns)
{
  if (columns == null) return false;
  for (int c = 0; c < columns.length; c++)
    if (col == columns[c]) return true;
  return false;
}

/**
 * Copies each cell of the row into the context under its column name from row 0, except for the
 * listed columns. This lets a template refer to any extra column by its header.
 */
private void setRowValues(Context context, int row, int[] exceptThese)
{
  if (data == null) return;
  int colCount = data[row].length;
  for (int col = 0; col < colCount; col++)
  {
    if (!isInColumns(col,exceptThese))
      context.setValue(data[0][col], data[row][col]);
  }
}

  /**
   * Builds a bar chart from the single current table. Each row gives one bar with a value, a
   * colour, an optional link, a horizontal label and an optional value script. It returns false
   * only when no value column exists.
   */
  boolean createBarChart(FlashEnvironment environment)
  {
    // locate columns
    int valueColumn = findColumn(data, "value");
   
    if (valueColumn < 0)
    {
      valueColumn = findColumn(data, "val");
      if (valueColumn < 0)
      {
       logError(env,"ValueColumnNotFound",dataSource);
       return false;
      }
    }
    int colorColumn = findColumn(data,"color");
    if (colorColumn < 0)
    {
      // A missing colour column only triggers a warning. Every bar then uses defaultColor.
      logWarning(env,"ColorColumnNotFound",dataSource);
    }
    int urlColumn = findColumn(data, "url");
    int windowColumn = findColumn(data,"window");
    int gotoColumn = findColumn(data,"goto");
    int gotoLabelColumn = findColumn(data, "gotolabel");
    int hLabelColumn = findColumn(data,"hlabel");

    // These are the columns the chart uses itself. setRowValues leaves them out of the script
    // contexts, so only the extra columns become named values.
    int[] valColumns = {valueColumn, colorColumn, urlColumn, windowColumn,
        gotoColumn, gotoLabelColumn, hLabelColumn};

    // Value scripts are built only when values are shown and the symbol file supplied a value
    // symbol.
    boolean useValueScripts = (valueDisplay != 0) && (valueScript != null);
    int end = data.length - 1;
    chart.setDataCount(end);
    for (int r = 1, v = 0; r < data.length; r++, v++)
    {
      float value = 0.0f;
      try {
        value = Float.valueOf(data[r][valueColumn]).floatValue();
      } catch (NumberFormatException e){
        logWarning(env, "invalidDataValue", data[r][valueColumn]);
      }
      int color;
      try {
        if (colorColumn != -1)
          color = Color.getRGBValue(data[r][colorColumn]);
        else
          color = Color.getRGBValue(defaultColor);
      }
      catch (GeneratorApiException e)
      {
        // Reached only when the named colour cannot be parsed. In that case rgbColor from the
        // colour property is used.
        color =  rgbColor;
      }
      chart.setDataValue(v, value, color);

      applyLink(v,r, urlColumn, windowColumn, gotoColumn, gotoLabelColumn);

      addHorizontalLabel(r,hLabelColumn,v,valColumns);

      if (useValueScripts)
      {
        // Each bar gets its own child context holding "value", formatted by MakeFloatLabel, plus
        // the row's extra columns. The template copy is processed and attached to bar v. The
        // context is released straight away, while the script stays in the pool.
        Context valueContext = (Context)pool.add(new Context()); 
        valueContext.setParent(rootContext);
        valueContext.setValue("value",chart.MakeFloatLabel(value));
        setRowValues(valueContext, r, valColumns);
        Script vScript = (Script)pool.add(valueScript.copyScript());
        env.processScript(vScript, valueContext);
        chart.addValueScript(v,vScript);
        pool.release(valueContext);
      }
    }
	  
    chart.computeChartSize();
    if (showLabels) chart.RenderLabels(env, pool, labelScript);
    try {
    // Exceptions from process are ignored, so the method returns true once the value column was
    // found.
    chart.process();
    } catch (GeneratorApiException e) { }
    return true;   
  }

/**
 * Builds and attaches one label script for an item, using the hlabel cell as "label" plus the
 * row's other columns. It does nothing when there is no hlabel column or no label symbol.
 */
private void addHorizontalLabel(int row, int hLabelColumn, int barIndex, int[] ignoreCols)
{
  if (hLabelColumn == -1 || labelScript == null) return;
  Context labelContext = (Context)pool.add(new Context());
  labelContext.setParent(rootContext);
  labelContext.setValue("label",data[row][hLabelColumn]);  
  setRowValues(labelContext,row, ignoreCols);
  Script lScript = (Script)pool.add(labelScript.copyScript());                    
  env.processScript(lScript, labelContext);
  chart.addHorizontalLabelScript(barIndex,lScript);
  pool.release(labelContext);
}

/**
 * Looks up the template script named in the row's symbol cell. If the lookup fails, it logs a
 * warning and uses defaultSymbol, which may itself be null.
 */
private Script findRowSymbol(int row, int symbolColumn, Script defaultSymbol)
{
  Script symbol = null;
  if (symbolColumn >= 0)
  {
    symbol = (Script)pool.add(env.getTemplate().findScript(data[row][symbolColumn]));
    if (symbol == null)
      logWarning(env,"symbolNotFound", null);
  }
  if (symbol == null) symbol = defaultSymbol;
  return symbol;
}

  // scatter and line scatter 
  boolean createScatterChart(FlashEnvironment environment, Script script,  Context context, int commandIndex, Properties props, boolean shouldAddLines)
  {
    String symbolName  = props.getProperty("symbol", "");
    symbolName = context.apply(symbolName);
    // The scatter builder always forces 2D, whatever depth was set.
    effect3D = false;
    chart.setEffect3D(effect3D); // scatter can't do 3d
    // The fallback symbol is named by the "symbol" property after context substitution. Rows
    // without their own symbol use it.
    Script defaultSymbol = (Script)pool.add(environment.getTemplate().findScript(symbolName));
   
    try{
    boolean done = false;
    while (!done)
    {
      int xColumn = findColumn(data,"x");
      if (xColumn < 0)
      {
        logError(environment, "XColumnNotFound", dataSource );
        return false;
      }
      int yColumn = findColumn(data,"y");
      if (yColumn < 0) 
      {
        logError(environment, "YColumnNotFound", dataSource);
        return false;
      }
      int symbolColumn = findColumn(data,"symbol");
      if (symbolColumn < 0) symbolColumn = -1;
      int colorColumn = findColumn(data, "color");
      if (colorColumn < 0) colorColumn = -1;
      int urlColumn = findColumn(data, "url");
      int windowColumn = findColumn(data, "window");
      int gotoColumn = findColumn(data, "goto");
      int gotoLabelColumn = findColumn(data, "gotolabel");
      int hLabelColumn = findColumn(data, "hlabel");

      int[] valColumns = {xColumn,yColumn,symbolColumn,colorColumn, urlColumn, windowColumn,
        gotoColumn, gotoLabelColumn, hLabelColumn};
      Color rowColor = (Color)pool.add(new Color());
      rowColor.setRgb(255);
      int dataRows = data.length - 1;
      // With no limit, maxEntries is replaced by the first set's row count. Because the field
      // keeps that value, later data sets are also capped at it.
      if (maxEntries == -1) maxEntries = dataRows;
      if (dataRows > maxEntries) dataRows = maxEntries;
      chart.setMultiDimenDataCount(dataRows,2);

      // Only the last rows are kept. For example, 10 data rows with maxentries=4 gives beg = 11 -
      // 4 = 7, so rows 7 to 10 are plotted as items 0 to 3.
      int beg = data.length - dataRows;
      int v = 0;
      boolean useValueScripts = (valueDisplay != 0) && (scatterValueScript != null);

      for (int r = beg; r < data.length; r++)
      {
        int rgb = 0;
        if (colorColumn != -1)
        {
          try{
            rowColor.setRGBValue(data[r][colorColumn]);
            rgb = Color.getRGBValue(data[r][colorColumn]);
          } catch(GeneratorApiException e)
          {
            rowColor.setRGBValue(defaultColor);
            rgb = Color.getRGBValue(defaultColor);
          }
        } else {
          rowColor.setRGBValue(defaultColor);
          rgb = Color.getRGBValue(defaultColor);
        }

        float x = 0.0f, y = 0.0f;
        // If either coordinate fails to parse, both become 0. For example, x "3" with y "abc" puts
        // the point at (0, 0).
        try{
          x = Float.valueOf(data[r][xColumn]).floatValue();
          y = Float.valueOf(data[r][yColumn]).floatValue();
        }
        catch (NumberFormatException e)
        {
          x = 0; y = 0;
        }
        
        addHorizontalLabel(r,hLabelColumn,v,valColumns);

        Script symbol = null;
        Context symbolContext = null;

        Script rowSymbol = findRowSymbol(r,symbolColumn,defaultSymbol);
        if (rowSymbol != null)  // set symbol context
        {
          // make matching context
          symbolContext = (Context)pool.add(new Context());
          symbolContext.setParent(rootContext);
          // Unlike the value context, the symbol context receives every column, including x, y and
          // colour.
          for (int col = 0; col < data[r].length; col++)
            symbolContext.setValue(data[0][col], data[r][col]);
          symbol = (Script)pool.add(rowSymbol.copyScript());
          env.processScript(symbol, symbolContext);
        }
        // symbol is null when neither the row nor the property names a symbol that can be found.
        chart.set2DData(v,x,y,symbol);
        chart.setDataColor(v,rgb);
        applyLink(v,r, urlColumn, windowColumn, gotoColumn, gotoLabelColumn);

        if (useValueScripts)
        {
          Script vScript = null;
          Context valContext = (Context)pool.add(new Context());
          valContext.setParent(rootContext);
          // The coordinates are passed as float text, so an x of 3 appears as "3.0".
          valContext.setValue("x",Float.toString(x));
          valContext.setValue("y",Float.toString(y));
          vScript = (Script)pool.add(scatterValueScript.copyScript());
          // The row values are set before the script is processed.
          setRowValues(valContext,r,valColumns);
          env.processScript( vScript, valContext);
          chart.addValueScript(v,vScript);
          pool.release(valContext);
        }
        // symbolContext is null when no symbol was found for the row.
        pool.release(symbolContext);
        v++;
      }
      // Set for each data set, once all of its points have been added.
      chart.drawScatterLines(shouldAddLines);
      pool.release(rowColor);
      String aString = null;
      if (!inlineData) aString = tokenizer.nextToken();
      // A missing or empty token ends the loop. A failed load logs an error and stops, keeping the
      // sets already pushed.
      if (aString != null && !aString.equals("")) {
              try {
                UrlDataSource dds =new UrlDataSource();
                dds.setEnvironment(env);
                data = dds.getData(aString);
                chart.pushDataSet();
              } catch (Exception aE){
                logError( environment, "DataLoadError", aString );
                done = true;
              }
          } else done = true;
      }
    } catch (GeneratorApiException e) {
      // A GeneratorApiException anywhere in the loop abandons the chart before sizing or drawing.
      logError(environment, "buildchartobject", dataSource);
      return false;
    }
    chart.computeChartSize();
    if (showLabels) chart.RenderLabels(env, pool, labelScript);
    try {
    chart.process();
    } catch (GeneratorApiException e) { }
    return true;
  }

  /**
   * Builds a stacked line or area chart from one table. Each data row is one series, coloured from
   * its colour cell, and each column other than the colour column gives one stacked position. For
   * example, headers "Q1,Q2,color" with 3 rows give 2 positions of 3 values each. Header cells are
   * never parsed.
   */
  boolean createStackedLineChart(FlashEnvironment environment, boolean isArea)
  {
    int colorColumn = findColumn(data, "color");
    if (colorColumn < 0)
    {
      logError(env, "noStackColor","");
      return false;
    }
    // Unlike the other line builder, the 3D settings read from depth are applied again here, even
    // for several series.
    chart.setEffect3D(effect3D);
    chart.setDepth3D(depth3D);
    try {
      chart.setAreaFill(isArea);
    } catch (GeneratorApiException e) { }
    int end = data.length - 1;
    chart.setDataCount(end);

    int colIndex = 0, end2 = data[0].length - 1;
    chart.setStackCount(end2, end);
    for (int r = 1; r < data.length; r++)
    {
      int color;
      try {
        color = Color.getRGBValue(data[r][colorColumn]);
      } catch (GeneratorApiException e)
      {
        color = rgbColor;
      }
      chart.setStackColor(colIndex,color);
      colIndex++;
    }
    int stackColumn = 0, valueRow = 0;
    for (int c = 0; c < data[0].length; c++)
    {
      // Skips the colour column and stops after end2 value columns, so stackColumn counts only the
      // columns that hold values.
      if (stackColumn < end2 && c != colorColumn)
      { 
        valueRow = 0;
        for (int r = 1; r < data.length; r++)
        {
          float value = 0.0f;
          try {
            value = Float.valueOf(data[r][c]).floatValue() ;
          }
          catch (NumberFormatException e)
          {
            logWarning(env,"invalidDataValue",data[r][c]);
            value = 0.0f;
          }
          chart.setStackValue(stackColumn, valueRow, value);
          valueRow++;
        }
        stackColumn++;
      }
    }
    chart.computeChartSize();
    if (showLabels) chart.RenderLabels(env, pool, labelScript);
    boolean ok = true;
    try {
      // A failure here returns false, so doCommand logs an error, unlike the plain line builder.
      chart.processLines();
    } catch (GeneratorApiException e) { ok = false; }
    return ok;
  }


  /**
   * Builds a stacked bar chart with the same layout as the stacked line builder: rows are series
   * with colours, and columns other than the colour column are stacks. Each segment can also get a
   * value script.
   */
  boolean createStackedBarChart(FlashEnvironment environment)
  {
    int colorColumn = findColumn(data, "color");
    if (colorColumn < 0)
    {
      logError(env, "noStackColor","");
      return false;
    }
    int end = data.length - 1;
    int end2 = data[0].length - 1;
    chart.setStackCount(end2, end);
    for (int r = 1; r < data.length; r++)
    {
      int color;
      try {
        color = Color.getRGBValue(data[r][colorColumn]);
      } catch (GeneratorApiException e)
      {
        color = rgbColor;
      }
      chart.setStackColor(r - 1,color);
    }
    int stackColumn = 0;
    // Value scripts for stacked segments receive only "value" and none of the row's other columns.
    boolean useValueScripts = (valueDisplay != 0) && (valueScript != null);

    for (int c = 0; c < data[0].length; c++)
    {
      if (stackColumn < end2 && c != colorColumn)
      { 
        for (int r = 1; r < data.length; r++)
        {
          float value = 0.0f;
          try {
            value = Float.valueOf(data[r][c]).floatValue() ;
          }
          catch (NumberFormatException e)
          {
            logWarning(env,"invalidDataValue",data[r][c]);
            value = 0.0f;
          }
          chart.setStackValue(stackColumn, r - 1, value);
          if (useValueScripts)
          {
            Context valueContext = (Context)pool.add(new Context()); 
            valueContext.setParent(rootContext);
            valueContext.setValue("value",chart.MakeFloatLabel(value));
            Script vScript = (Script)pool.add(valueScript.copyScript());
            env.processScript(vScript, valueContext);
            // The script is attached by stack and row position, so every segment of every stack
            // can carry its own value.
            chart.addStackValueScript(stackColumn,r - 1,vScript);
            pool.release(valueContext);
          }
        }
        stackColumn++;
      }
    }
    chart.computeChartSize();
    if (showLabels) chart.RenderLabels(env, pool, labelScript);
    boolean ok = true;
    try {
      chart.process();
    } catch (GeneratorApiException e) { ok = false; }
    return ok;
  }

}
