/*
 * Builds a pie or 3D pie chart inside the movie clip on a command frame, from a table fetched
 * through a UrlDataSource whose first row holds column names. doCommand reads the command
 * properties, loads the table and calls parseChartProperties, which creates and configures the
 * Chart. buildPieChart then feeds one slice per data row, with colour, links and an optional
 * per-value symbol script, and has the pie drawn. Objects created during a run are tracked in a
 * GenVector that doCommand releases at the end. The environment, context and scripts are kept in
 * fields so the helpers can reach them without parameters.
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

import java.util.Properties;

/**
 * The Pie chart class, this class mainly parses the command parameters.  The actual
 * chart itself is handled by the Chart class.  
 */

public class PieChartCommand extends GenericCommand {
    // Parameter inited values.
   
    int gap = 50;
    /**
     * Reparsed only for the 3D type, where it becomes the 3D depth if parseChartProperties has not
     * already turned 3D on.
     */
    int depth = 100;
    /**
     * gap and explode are replaced on every run by whole numbers parsed from the command
     * properties.
     */
    int explode = 0;

    // parameter varaibles.
		
    String dataSource;
    String color;
    String chartType;

    // Internal variables.
	
    Script commandScript;
    /**
     * Row 0 holds column names and each later row is one slice.
     */
    String[][] data;
    /**
     * doCommand releases everything tracked here at its end, while buildPieChart releases each
     * row's Context as soon as it has been used.
     */
    GenVector objects;
    /**
     * Created in parseChartProperties, so it is null until that method has run.
     */
    private Chart chart = null;
    private FlashEnvironment flashEnvironment = null;
    /**
     * Symbol script that is copied and filled in once per row to show that slice's value; while it
     * is null no values are displayed.
     */
    private Script valueScript = null;
    private Context baseContext;
    /**
     * Number of frames the command spans, handed to Chart.setClip.
     */
    private int frameCount = 0;
    private Script movieScript = null;
    private Script chartScript = null;
    
    // Optional parameters
    
    final private String VALUE_NEVER = "never";
    /**
     * Words accepted for valuedisplay, mapped to 0, 1 and 2 in that order.
     */
    final private String VALUE_ALWAYS = "always";
    final private String VALUE_ROLLOVER = "rollover";
    // value display: 0 = never, 1 = always, 2 = rollover
    private int valueDisplay = 2;
    // value scale mode: 1 = none, 2 = fixed, 3 = scale to fit
    private int valueScaleMode = 1;
    /**
     * Multiplier paired with valueScaleMode; 1 leaves values unscaled.
     */
    private float valueScale = 1.0f;
    /**
     * These option defaults are reassigned by parseChartProperties on every run.
     */
    private int lineSize = 30;
    private int lineColor = 0x000000;
    private boolean border = true;
    private float depth3D =0.0f;
    private boolean effect3D = false;
   	
    public void doCommand( FlashEnvironment env,
							   Script script,
							   Context context,
							   int commandFrame,
							   Properties cmdProperties) throws FlashCommandException {

    // Begin Params.
	     objects = new GenVector(16);
	
		// The chart is drawn into the clip on the command frame, so without one the command cannot
		// proceed and throws instead of logging.
		commandScript = (Script)objects.add(script.getCommandScript(commandFrame));
		if (commandScript == null)
		{
		throw new FlashCommandException("movie clip missing");
		}
	    // Set the internal objects.
		
		this.baseContext = context;
		this.flashEnvironment = env;
		this.movieScript = script;
		this.chartScript = commandScript;
		// Frame count for the chart's clip, used later by parseChartProperties.
		this.frameCount = script.getCommandFrameCount(commandFrame);
		
    // Get the data source - a required parameter.
	    
	    dataSource = cmdProperties.getProperty("datasource","");

	//Get the color - done outside of a try block because there's a default
	    
	    color = cmdProperties.getProperty("color", "black");

	//Get the instancename - done outside of a try block because there's a default
		
		String instanceName = cmdProperties.getProperty("instancename", null);

		try {
				
			// Labelling the command frame with the instance name is best effort: a failure is
			// logged and the chart is still built.
			if (instanceName != null)
		 		script.setCommandLabel(commandFrame, instanceName);
				}
		catch (GeneratorApiException e)
			{
				logError(env, "UnableToSetInstanceName", instanceName);
			}	
		
	
	
	   try {			

			String gapStr = cmdProperties.getProperty("gap", "0");
			gapStr = context.apply(gapStr);
		
			// Parsed as a float and then truncated, so "12.7" gives 12; an unparseable gap is
			// silently set to 0.
			gap  = Float.valueOf(gapStr).intValue();
	
		} catch (NumberFormatException e)
		{
			gap  = 0;
	
		}

		
	    try {			

			String explodeStr = cmdProperties.getProperty("explode","0");

			explodeStr = context.apply(explodeStr);
		
			// Same truncation as gap, but a bad value is logged before falling back to 0.
			explode  = Float.valueOf(explodeStr).intValue();
			
		} catch (NumberFormatException e)
		{
	
			logError(env, "InvExplodeValue", null);
			explode  = 0;
	
		}
		

	// Get the TYPE - default taken from the ResourceBundle.
		
		chartType = cmdProperties.getProperty("type", getResourceString(env, "strPie"));
		// The default type is the bundle's strPie word, so a command without a type draws a flat
		// pie.
		chartType = context.apply(chartType);
		
	// Use the URLDataSource to get the data for the chart.
		
		try {

			dataSource = context.apply(dataSource);
			
			UrlDataSource urlDataSource = new UrlDataSource();
			urlDataSource.setEnvironment(env);

			
      	 try {
						// Any exception while fetching, not only API errors, ends the command with
						// DataLoadError.
						data = urlDataSource.getData(dataSource);
		 } catch (Exception e2) {logError(env, "DataLoadError", dataSource);
				return;}

			
			if (data == null) {
			   logError(env, "DataSourceError", dataSource);
				return;
			}
			// The first row holds the column names, so at least one data row is needed.
			if (data.length <= 1)
			{
				logError(env, "invalidrows", dataSource);
				return;
			}
		// Parse the chart properties
			
			parseChartProperties(cmdProperties);
		
		// Get the rectangle of the frame.
		
			Rect rect = (Rect)objects.add(script.getCommandRect(commandFrame));
			// Must follow parseChartProperties, which is where chart is created.
			chart.setChartRect(rect);
			
			
			// Type names are compared case-insensitively with the bundle words; a type matching
			// neither builds no chart and logs nothing.
			if(chartType.equalsIgnoreCase(getResourceString(env, "strPie")))
			{	
				boolean success;
				success = buildPieChart(env);
				if(!success)
					logError(env, "createPieChart", null);
			}
			else if(chartType.equalsIgnoreCase(getResourceString(env, "str3DPie")))
			{	
				try {			
					String depthStr = cmdProperties.getProperty("depth", "100");
				
							depthStr = context.apply(depthStr);
										
								// Depth is read again here with its own default of 100 and the
								// same float-then-truncate parse.
								depth  = Float.valueOf(depthStr).intValue();
						
				} catch (NumberFormatException e)
				{
	
					logError(env, "InvDepthValue", null);
					depth  = 100;
	
				}			
				// Fills in 3D only when parseChartProperties left it off. With no depth parameter
				// depth3D was 0, so "3D Pie" gets depth 100. With depth 40, 3D is already on at 40
				// and this block is skipped.
				if (!effect3D && depth > 0)
				{
					depth3D = depth;
					effect3D = true;
					chart.setEffect3D(effect3D);
					chart.setDepth3D(depth3D);
				}
				if(!buildPieChart(env))
					logError(env, "createPieChart", null);
			
			}
	
		} catch (GeneratorApiException e)
		{

			// API errors from opening the source, building the chart or reading the command rect
			// all end here.
			logError(env, "UnableToOpenFile", dataSource);

		}
		
		// Releases every object tracked during this run, including the value script copies handed
		// to the chart.
		objects.release();
	
    }

    /**
     * Build a piechart from the loaded data.
     */

	boolean buildPieChart(FlashEnvironment env) {
		// Returns false when there is no value column or a row cannot become chart data; errors
		// from drawing the pie itself are ignored and still return true.
		float value, total = 0;
		int dataColor;
	
	    Script tmpScript = (Script)objects.add(new Script());
	    try {
	    // The temporary script only takes the movie's file version, and a failure there is
	    // ignored.
	    tmpScript.setFileVersion(movieScript.getFileVersion());
	    } catch (GeneratorApiException g) {}
		
	    // The value column is looked up as "Value" and then as "val"; without either no slice can
	    // be sized.
	    int valueColumn = this.findColumn(data, "Value");
	    if (valueColumn < 0)
	    {
	    	valueColumn = this.findColumn(data, "val");
	    	if (valueColumn < 0)
	    	{
	    		logError(env, "ValueColumnNotFound", dataSource);
	    		return false;
	    	}
	    }
				
	    int colorColumn = this.findColumn(data, "Color");
	    if (colorColumn < 0)
	    {
	    	// Without a colour column every slice uses the command's color property.
	    	logWarning(env, "ColorColumnNotFound", dataSource);
	    }			
				
	    // Optional link columns; a missing one is -1, which the cell helpers treat as absent.
	    int urlColumn = findColumn(data, "url"     );   
	    int windowColumn = findColumn(data, "window");   
	    int gotoColumn = findColumn(data, "goto"    );   
	    int gotoLabelColumn = findColumn(data, "gotolabel");   
	    int offsetColumn = findColumn(data, "offset"   );   
		
	    try {
	    // Value labels are drawn only when display is not "never" and a value symbol script was
	    // found.
	    boolean valueDisplayOn = ((valueDisplay != 0) && (valueScript != null));
	    // The header row is excluded: a table of 4 rows gives 3 slices, indices 0 to 2.
	    chart.setDataCount(data.length - 1);
	    
	    for (int i = 1; i < data.length; ++i) 
	    {
	    	if (colorColumn != -1)
                try
                {
                        dataColor = Color.getRGBValue(data[i][colorColumn]);
                }
                catch (GeneratorApiException e)
                {
                        // An unreadable cell colour falls back to the command colour; if that is
                        // invalid too, the exception leaves this catch, reaches the outer one and
                        // the whole build fails.
                        dataColor = Color.getRGBValue(this.color);
                }
            else
            	dataColor = Color.getRGBValue(this.color);
	    	
	    	try
	    	{
	    		value  = Float.valueOf(data[i][valueColumn]).floatValue();
	    	} catch (NumberFormatException e)
	    	{
	    		// A non-numeric value gives a slice of size 0.
	    		value = 0.0f;
	    	}			
	    	chart.setDataValue(i -1, value, dataColor);
	    	// Slice index is one less than the row index because row 0 is the header.
	    	setLinks(i - 1, i, urlColumn, windowColumn, gotoColumn, gotoLabelColumn);
	    	if (valueDisplayOn)
                {
                        // Each row gets its own Context, with the command's context as parent.
                        Context context = (Context)objects.add(new Context());
                        context.setParent(baseContext);
                        // The shown value is truncated, not rounded: 12.8 shows as "12".
                        context.setValue("value", new Integer((int)value).toString());
                        fillRowContext(context, i);
                        
                        // Each row works on its own copy of the symbol script, processed with that
                        // row's context and then attached to its slice.
                        Script script = (Script)objects.add(valueScript.copyScript());
                        flashEnvironment.processScript(script, context);
                        
                        chart.addValueScript(i - 1, script);
                        objects.release(context);
                }			
                }
	    } catch (GeneratorApiException e) 
	{
		logError(env, "buildchartobject", dataSource);
		return false;
	}
	

	// Sizes are computed only after every slice value has been set.
	chart.computeChartSize();

        try
        {
        	chart.processPie();
        }
        catch (GeneratorApiException e)
        {
        }

		return true;
	}
	
	/** Utility to add any custom fields to the context. */
        
        private void fillRowContext(Context context, int row)
        {
                // Exposes every column except value and colour to the symbol script under its
                // header name. For header [value, label] and row [30, Apples], only "label" =
                // "Apples" is set here; the value is set by the caller.
                if (data == null)
                        return;
                
                int valueColumn = findColumn(data, "value");
                int colorColumn = findColumn(data, "color");
                if (valueColumn < 0)
                        valueColumn = findColumn(data, "val");
                
                // The loop follows this row's length and names each cell from the header row.
                int len = data[row].length;
                for (int i = 0; i < len; i++)
                {
                        if ((i != valueColumn) && (i != colorColumn))
                        {
                                context.setValue(data[0][i], data[row][i]);
                        }
                }
        }

       	/** Get options for the type of pie chart */
	private boolean parseChartProperties(Properties cmdProperties){	   	
	    	PropertyParser		parser;
                                
		// Each option is reset to its default before being read, then the Chart is built from the
		// results. Returns false only when creating or configuring the Chart throws.
		parser = new PropertyParser(getClass().getName(),flashEnvironment,baseContext, cmdProperties);
		
		// parse the command properties
                
		// get value options
                
		valueDisplay = 2;
		
		// An unrecognised valuedisplay word is logged and keeps the default of 2.
		if (parser.ParamEquals("valuedisplay", VALUE_NEVER))
		      valueDisplay = 0;
                else if (parser.ParamEquals("valuedisplay", VALUE_ALWAYS))
                        valueDisplay = 1;
                else if (parser.ParamEquals("valuedisplay", VALUE_ROLLOVER))
                        valueDisplay = 2;
                else if (parser.HasParam("valuedisplay"))
                        logError(flashEnvironment, "valueDisplayErr", cmdProperties.getProperty("valuedisplay") );

		// With no valuescale parameter the mode is 3 with a scale of 1.
		valueScaleMode = 3;
		valueScale = 1;
		
		if (parser.HasParam("valuescale"))
		{
                        if (parser.ParamEquals("valuescale", "fixed"))
                        {
                                valueScaleMode = 2;
                                valueScale = 1;
                        }
                        else if (parser.ParamEquals("valuescale", "double"))
                        {
                                valueScaleMode = 3;
                                valueScale = 2;
                        }
                        else if (parser.ParamEquals("valuescale", "half"))
                        {
                                valueScaleMode = 3;
                                valueScale = .5f;
                        }
                        else
                        {
                                // Any other text is read as a number: "1.5" gives mode 3 with
                                // scale 1.5, while text that is not a number is logged and drops
                                // the mode to 1.
                                valueScale = parser.GetFloatParam("valuescale", 1.0f);
                                valueScaleMode = 3;
                                if (!parser.Suceeded())
                                {
                                        logError(flashEnvironment, "valueScaleParamErr", parser.GetStringParam("valuescale"));
                                        valueScaleMode = 1;
                                }
                        }
		}

		lineSize = 2; // default to 2.
		if (lineSize < 1) lineSize = 1; // minimum line size is 1.
		if (parser.HasParam("lineSize"))
		{
			// The parameter is read under the camel-case name lineSize.
			lineSize = parser.GetIntParam("lineSize", 20 );
		if (!parser.Suceeded()) 
			logError(flashEnvironment, "lineSizeErr", parser.GetStringParam("lineSize"));
		}
		try {
			// The line colour comes from the same color property as the fallback slice colour. An
			// invalid value warns only when the property was given, and lineColor then keeps its
			// earlier value.
			lineColor = com.lanvadex.generator.api.Color.getRGBValue(parser.GetStringParam("color", "black" ));
		} catch (GeneratorApiException e) {
			if (parser.HasParam("color"))
				logWarning(flashEnvironment, "UseDefColor", parser.GetStringParam("color"));
		}
		depth3D = 0;
		
		if (parser.HasParam("depth"))
		{
			if (parser.ParamEquals("depth", "default"))
				depth3D = 0.0f;
			else
			{
				// A non-number or a negative depth is logged; a negative depth still ends with 3D
				// off, because the test below needs more than 0.00001.
				depth3D = parser.GetFloatParam("depth", 0.0f);
				if ((!parser.Suceeded()) || (depth3D < 0))
					logError(flashEnvironment, "InvDepthValue", parser.GetStringParam("depth") );
			}
		}
		// 3D is on for any positive depth, so depth 25 enables it with depth 25.
		effect3D = depth3D > .00001f;
		
		border = true;
		if (parser.HasParam("border"))
		{
			if (parser.ParamEquals("border", "true"))
				border = true;
			else if (parser.ParamEquals("border", "false"))
				border = false;
			else
			{
				// Numbers are accepted too: 0 turns the border off and any other integer keeps it
				// on; text that is neither is logged and the border stays on.
				int bval = parser.GetIntParam("border", 1 );
				if (!parser.Suceeded())
					logError(flashEnvironment, "borderErr", parser.GetStringParam("border"));
				else
					border = bval != 0;
			}
		}
		// label placement: 0 = inside, 1 = outside, 2 = auto
		int labelPlacement = 2;
		
		if (parser.HasParam("valuepos"))
		{
			if (parser.ParamEquals("valuepos", "inside"))
				labelPlacement = 0;
			else if (parser.ParamEquals("valuepos", "outside"))
				labelPlacement = 1;
			else if (parser.ParamEquals("valuepos", "auto"))
				labelPlacement = 2;
			else
			{
				// Unknown placements are logged and fall back to auto.
				labelPlacement = 2;
				logError(flashEnvironment, "labelPosErr", parser.GetStringParam("valuepos"));
			}
		}
		
		if (parser.HasParam("valueformat"))
		{
			// Only the three listed font names pass; anything else is logged.
			if ((!parser.ParamEquals("valueformat", "Arial")) && (!parser.ParamEquals("valueformat", "Times")) && (!parser.ParamEquals("valueformat", "Courier")))
			{
				logError(flashEnvironment, "valueFormatErr", parser.GetStringParam("valueformat"));
			}
		}
		
		try {
			

			// The chart is created only here, once all options are known, and draws into the
			// command's clip.
			chart = (Chart)objects.add(new Chart(getClass().getName(), flashEnvironment, baseContext, chartScript));
			chart.setBorder(border);
			chart.setValueDisplay(valueDisplay, valueScaleMode, valueScale);
			chart.setClip(chartScript, frameCount);
			// Both line-style pairs get the same size and colour.
			chart.setLineStyle(lineSize, lineColor, lineSize, lineColor);
		
			chart.setEffect3D(effect3D);
			chart.setDepth3D(depth3D);
		
			chart.setPieLabelPosition(labelPlacement);
		

			// look for an external value symbol file

			String path = null;
			if (parser.HasParam("symbolfile"))
			{
				// Without symbolfile the path stays null and getSymbolScript is called with null.
				path = parser.GetStringParam("symbolfile");
			}
		
			// Open the symbol script, from the symbol file if one was given.
		
			Script script  = (Script)objects.add(chart.getSymbolScript(path));
		
			if (script != null) {
				// The value script is taken from the symbol script using the same parser options.
				valueScript = (Script)objects.add(chart.getValueScript(script, parser));
						
			}
			// A missing value symbol only warns; the slices are still drawn, without value labels.
			if ((valueDisplay != 0) && (valueScript == null))
			{
				logWarning(flashEnvironment, "valueSymbolMissing", "");
			}
			return true;
		} catch (GeneratorApiException e) 
		{
			logError(flashEnvironment, "buildchartobject", "");
			return false;
		}
	}


       private boolean hasCell(int i, int row)
       {
               // Here i is the data row and row the column index; a column of -1 or a null or
               // empty cell counts as no cell.
               if (row == -1)
                       return false;
               if ((data[i][row] == null) || (data[i][row].length() == 0))
                       return false;
               else
                       return true;
       }
       
       
       private int getIntCell(int i, int row)
       {
               // Returns -1 for an absent column or a cell that is not an integer, so "abc" and a
               // literal "-1" both read as no value, while "5" gives 5.
               if (row == -1)
                       return -1;
               int temp = -1;
			
               try 
               {			
                       temp = Integer.valueOf(data[i][row]).intValue();
               } catch (NumberFormatException e)
               {
               }
               return temp;
       }


       private String getCell(int i, int row)
       {
               // Null marks an absent column; otherwise it returns the raw cell, which may itself
               // be null or empty.
               if (row == -1)
                       return null;
               return data[i][row];
       }
       
       
       private void setLinks(int dest, int src, int urlColumn, int windowColumn, int gotoColumn, int gotoLabelColumn)
       {
               // A URL takes priority over goto and gotolabel; dest is the slice index and src the
               // data row.
               if (hasCell(src, urlColumn))
               {
                       try
                       {
                               String target = null;
                               if (windowColumn != -1)
                                       target = data[src][windowColumn];
                               // A blank or missing window falls back to "_self", and setURL
                               // errors are ignored.
                               if ((target == null) || (target.length() == 0))
                                       target = "_self";
                               chart.setURL(dest, data[src][urlColumn], target);
                       } catch (GeneratorApiException e) {}
               } else
               {
                       int gotoValue = getIntCell(src, gotoColumn);
                       // When a goto column exists, each row whose goto cell is blank or
                       // non-numeric gets an invalidgoto warning and then falls through to the
                       // goto label.
                       if ((gotoValue == -1) && (gotoColumn != -1))
                               logWarning(flashEnvironment, "invalidgoto", "");
			
                       if (gotoValue != -1)
                       {
                               try
                               {
                                       // Frame jumps and label jumps are both given the target
                                       // "../".
                                       chart.setGoTo(dest, gotoValue, "../");
                               } catch (GeneratorApiException e)
                               {
                                       logWarning(flashEnvironment, "invalidgoto", "");
                               }

                       } else
                       {
                               String gotoLabel = getCell(src, gotoLabelColumn);
                               if ((gotoLabel != null) && (gotoLabel.length() != 0))
                               {
                                       try
                                       {
                                               chart.setGoToLabel(dest, "../", gotoLabel);
                                       } catch (GeneratorApiException e)
                                       {
                                               logWarning(flashEnvironment, "invalidgotolabel", "");
                                       }
                               }
                       }
               }
       }
       
}
