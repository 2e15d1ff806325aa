/*
 * Reads stock price rows from the data source named by the "datasource" property, configures a
 * Chart from many other properties, and renders one of several stock chart styles into the
 * command's movie clip. doCommand records the environment, context, clip script and command
 * rectangle in fields, loads the data, then calls parseProperties, which validates the options and
 * creates the chart. processData then finds the open/close/high/low, link and label columns in the
 * header row, feeds each row to the chart and calls processStock. Fields are the shared state
 * between these steps, so parseProperties must run before processData because chart is null until
 * then.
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
 * All option values live in fields; doCommand and parseProperties reset most of them on each call
 * instead of relying on their initializers.
 */
public class StockChartCommand extends GenericCommand {
    /**
     * Copied from the command rectangle in doCommand; width is right minus left and bounds how
     * many items processData will accept.
     */
    int rectLeft, rectRight, rectTop, rectBottom, rectWidth, rectHeight;
	/**
	 * Parsed from ymin and ymax in doCommand with fallbacks 0 and 100; the limits handed to the
	 * chart come from minValue and maxValue in parseProperties.
	 */
	int minY;
	int maxY;
		int gap=0;
		int defaultMaxEntries=20;
		/**
		 * -1 means use every data row; processData replaces -1 with data.length-1 once its size
		 * checks pass.
		 */
		int itemCount=-1;
		/**
		 * Leading offset passed with gap to chart.setSpacing; clamped so it is never negative.
		 */
		int start=0;
		
//		Strings.
		String dataSource,type,borderText,colorText,yMinText,yMaxText,majorText,minorText;
		/**
		 * Header names matched case-insensitively against row 0 of the data to find the price
		 * columns.
		 */
		String openName,closeName,highName,lowName;
		
		Script commandScript;
		/**
		 * Row 0 is the header and rows 1 onward are values, indexed as [row][column].
		 */
		String[][] data;
		
		/**
		 * Each object created during a call is passed through resources.add so that a single
		 * release call disposes of all of them together.
		 */
		GenVector resources;	
	
	private Chart chart=null;
    private FlashEnvironment environment = null;

    private Script valueScript=null;
    private Script labelScript=null;

    /**
     * Used as the parent of every per-row Context, so variables not set on the row still resolve.
     */
    private Context parentContext;		// Context of commandScript
    private int frameCount=0;
    private Script sourceScript=null;
    /**
     * The script the chart draws into, handed to the Chart constructor and to setClip together
     * with frameCount.
     */
    private Script clipScript=null;

	private float spareFloat1=0;
	private float spareFloat2=0;
	private float spareFloat3=0;
	private float spareFloat4=0;
	
	private boolean maxRelative=true;
	private boolean minRelative=false;
	private float minValue=0;
	private float maxValue=0;
	/**
	 * Depth must exceed this for the 3D effect to be switched on.
	 */
	private final float EPSILON=(float)1e-5;
	private final int unusedLimit=75;
	private boolean autoScale=true;
	private int majorDivisions=5;
	private int minorDivisions=2;
	private boolean showBorder=true;
	private int gridLines=1;		// 0 = off, 1 = on, 2 = tick
	private boolean showLabels=true;
	private float spareFloat5=0;
	private float origin=0;
	
	private int valueDisplay=2;		// 0 = never, 1 = always, 2 = rollover
	private int valueScaleMode=1;    // as parsed: 1 = scale to fit, 2 = fixed, 3 = user defined
	private float valueScale=1;
	private int valueToDisplay=1;		// only for STOCK chart: 0 = open, 1 = close, 2 = high, 3 = low

	private int hLabelOrient=0;		// 0 = vertical, 1 = horizontal
	private int hLabelScaleMode=2;
    private float hLabelScale=1;

	/**
	 * lineSize is kept within 1..100 (default 20); lineOffset is a quarter of it, at least 1, so
	 * 20 gives 5 and 3 gives 1.
	 */
	int lineSize=20;
	int lineOffset=7;
	int lineColor=0;
	/**
	 * Half of each RGB component of lineColor, so (200,100,50) gives a shadow of (100,50,25).
	 */
	int shadowColor=0;
	int chartLineThickness=20;
	/**
	 * effect3D is true only when depth > EPSILON.
	 */
	float depth=0;
	boolean effect3D=false;

    /**
     * Order matters: fetch the clip script, read the string properties, load and check the data,
     * read the rectangle, parse the remaining options into a chart, then dispatch on type.
     */
    public void doCommand( FlashEnvironment environment, Script script, Context context, int commandIndex, Properties properties )
       throws FlashCommandException {


        // A fresh collection per call, so the release at the end frees only this invocation's
        // objects.
        resources = new GenVector( 512 );

        parentContext = context;
        this.environment = environment;

        sourceScript = script;
        commandScript = (Script)resources.add( script.getCommandScript( commandIndex ) );
        // clipScript keeps this first script; it is the one the chart draws into and receives
        // frames for.
        clipScript = commandScript;
        frameCount = script.getCommandFrameCount( commandIndex );

        // Only this second result is null-checked, and a null aborts with FlashCommandException
        // before any property is read.
        commandScript = (Script)resources.add( script.getCommandScript( commandIndex ) );
        if ( commandScript == null  ) {
            throw new FlashCommandException("movie clip missing");
        }


        dataSource=context.apply(properties.getProperty("datasource", ""));
        // Every value is passed through context.apply; type defaults to the localized HLC string,
        // so an omitted type renders an HLC chart.
        type=context.apply(properties.getProperty("type", getResourceString(environment, "strHLC")));
		
        borderText=context.apply(properties.getProperty("border","true"));
        colorText=context.apply(properties.getProperty("color","black"));
        yMinText=context.apply(properties.getProperty("ymin",""));
        yMaxText=context.apply(properties.getProperty("ymax",""));
        majorText=context.apply(properties.getProperty("major",""));
        minorText=context.apply(properties.getProperty("minor",""));


		// Column names default to the literal words open, close, high and low.
		openName=context.apply(properties.getProperty("open","open"));
		closeName=context.apply(properties.getProperty("close","close"));
		highName=context.apply(properties.getProperty("high","high"));
		lowName=context.apply(properties.getProperty("low","low"));
		
        // Read without context.apply; if the label cannot be set the error is only logged and
        // rendering continues.
        String instanceName=properties.getProperty("instancename", null);
		
        try {
			if(instanceName!=null) {
	            script.setCommandLabel(commandIndex, instanceName);
			}
		} catch (GeneratorApiException e) {
            logError(environment, "UnableToSetInstanceName", instanceName);
		}

       	try {
         	// Parsed as a float then truncated, so "2.7" gives 2; a negative value warns and
         	// becomes 0, and text that is not a number logs an error and becomes 0.
         	gap=(Float.valueOf(context.apply(properties.getProperty("gap","0")))).intValue();
        	if (gap<0) {
        		logWarning(environment, "badgap", null);
        		gap=0;
        	}
        } catch (NumberFormatException e) { 
            logError(environment, "badgap", null);
        	gap=0;
        }

        try {
        	// "Default" in any case means 0; "3.9" gives 3; negative values are clamped to 0
        	// below.
        	String startString=context.apply(properties.getProperty("start","Default"));
        	if (!startString.equalsIgnoreCase("Default")) {
            	start=(Float.valueOf(startString)).intValue();
        	} else
        		start=0;
        } catch (NumberFormatException e) { 
            logError(environment, "badstart", null);
        	start=0;
        }
        if (start<0)
        	start=0;

		try{
			// Only checks that colorText is a valid color, resetting it to black if not; the line
			// color itself is parsed again in parseProperties.
			Color tempColor1 = (Color)resources.add(new Color());
			tempColor1.setRGBValue(colorText);
		}catch (GeneratorApiException e) {
            logError(environment, "UseDefColor", null);
            colorText="black";
		}
		

        // An omitted ymin reaches here as an empty string, which Float.valueOf rejects, so this
        // warning is logged whenever ymin is absent.
        try {
            minY=(Float.valueOf(yMinText)).intValue();
        } catch (NumberFormatException e) {
            logWarning(environment, "MinMaxMustBeNumbers", null);
            minY=0;     // This variable is never again used.
        }


        // Same handling as ymin, but falling back to 100.
        try {
            maxY=(Float.valueOf(yMaxText)).intValue();
        } catch (NumberFormatException e) {
            logWarning(environment, "MinMaxMustBeNumbers", null);
            maxY=100;
        }
		
        try {
            UrlDataSource ds = new UrlDataSource();
            // The data source needs the environment before getData is called.
            ds.setEnvironment(environment);
            
            try {
				// Any exception from loading is logged with the source name, and the command stops
				// after releasing resources.
				data = ds.getData(dataSource);
            }catch(Exception e){
				logError(environment, "DataLoadError",dataSource);
	        	resources.release();
	        	return;	
            }	            
                   		
       		if(data==null){		//this is not the exception condition.
            	logError(environment, "DataSourceError", dataSource);
            	resources.release();
            	return;
            }else if(data.length<= 1) {	// a header row alone holds no data
                	logError(environment, "invalidrows", dataSource);
                	resources.release();
                	return;
            }   		         		         		
		        
   		// The rectangle is read after the data checks; processData compares item counts against
   		// rectWidth.
   		Rect r = (Rect)resources.add( script.getCommandRect( commandIndex ));
   		rectLeft = r.getXMin();
   		rectTop = r.getYMin();
   		rectRight = r.getXMax();
   		rectBottom = r.getYMax();
   		rectWidth = rectRight - rectLeft;
   		rectHeight = rectBottom - rectTop;
		
		
		//There are simply too many of them. Parse it.
		if(!parseProperties(properties)) {
         	resources.release();
         	return;
		}


		chart.setChartRect(r);
		// Both start and gap are applied before any data point is added.
		chart.setSpacing(start,gap);
				
	   	// Types are compared case-insensitively with localized strings: HLC and VHLC use stockType
	   	// 2, HLCO and VHLCO use 0, candlesticks use 1; any other type draws nothing and logs
	   	// nothing.
	   	if(type.equalsIgnoreCase(getResourceString(environment, "strHLC"))){
			if (!processData(environment,2))
				logError(environment,"createStockChart", null);
	   	}else if(type.equalsIgnoreCase(getResourceString(environment, "strHLCO"))){
					if (!processData(environment,0))
						logError(environment,"createStockChart", null);
		   	}else if(type.equalsIgnoreCase(getResourceString(environment, "strVHLC"))){
						if (!processData(environment,2))
							logError(environment,"createStockChart", null);
			   	}else if(type.equalsIgnoreCase(getResourceString(environment, "strVHLCO"))){
							if (!processData(environment,0))
								logError(environment,"createStockChart", null);
				   	}else if(type.equalsIgnoreCase(getResourceString(environment, "strCandleSticks"))){
								if (!processData(environment,1))
									logError(environment,"createStockChart", null);
									
										}
        }catch( GeneratorApiException e)
        {
                // Raised by the data source or by reading the command rectangle.
                logError( environment, "UnableToOpenFile", dataSource );
        }


        // processData may already have called release on its error paths; this call runs either
        // way.
        resources.release();        

   	}

/***************************/
    private boolean parseProperties(Properties properties) {

        // PropertyParser reads each option; Suceeded reports whether the last typed Get call
        // parsed, and HasParam tells whether the option was given at all.
        PropertyParser PP=new PropertyParser(this.getClass().getName(),  environment, parentContext, properties);

        // autoScale ends up true only for "auto"; an omitted gridscale turns it off despite the
        // field's initializer.
        if(PP.ParamEquals("gridscale","auto"))
            autoScale=true;
        else
            autoScale=false;

        majorDivisions=PP.GetIntParam("majordiv",5);
        if(!PP.Suceeded()&&PP.HasParam("majorDiv"))
        	logError(environment,"majorDivErr",PP.GetStringParam("majordiv"));
        
        minorDivisions=PP.GetIntParam("minordiv",2);
        if(!PP.Suceeded()&&PP.HasParam("minordiv"))
        	logError(environment,"minorDivErr",PP.GetStringParam("minordiv"));

        // majorDivisions is raised to at least 2 and a negative minorDivisions becomes 1; at the
        // chart they become minor+1 and major-1, so defaults 5 and 2 give setDivisions(3,4).
        if(majorDivisions<2){
        	logError(environment,"invaliddivisions","");
			majorDivisions=2;
        }
        if(minorDivisions<0){
        	logError(environment,"invaliddivisions","");
        	minorDivisions=1;
		}

        // "relative" makes the lower limit relative; an omitted option and "Absolute" both mean
        // absolute, and any other text is logged and treated as absolute.
        minRelative=PP.ParamEquals("minytype","relative");
		if(PP.HasParam("minytype") && ! minRelative){
			if(!PP.ParamEquals("minytype","Absolute"))	// non-specified is OK
				logError(environment,"minTypeErr",PP.GetStringParam("minytype"));
            minRelative=false;
		}

        maxRelative=PP.ParamEquals("maxytype","relative");
		if(PP.HasParam("maxytype") && ! maxRelative){
			if(!PP.ParamEquals("maxytype","Absolute"))
				logError(environment,"maxTypeErr",PP.GetStringParam("maxytype"));
            maxRelative=false;
		}

        minValue=PP.GetFloatParam("ymin",0);
        if (!PP.Suceeded()&&PP.HasParam("ymin"))
				logError(environment,"MinMaxMustBeNumbers", null);

        maxValue=PP.GetFloatParam("ymax",0);
        if (!PP.Suceeded()&&PP.HasParam("ymax"))
				logError(environment,"MinMaxMustBeNumbers", null);

        origin=PP.GetFloatParam("origin",0);

        // ymin greater than ymax is fatal only when both limits are absolute; relative limits are
        // checked for sign instead.
        if(!minRelative && !maxRelative && minValue>maxValue){
			logError(environment,"YMinGreaterThanYMax","");
			return(false);
        }

		// A relative limit below zero is logged and clamped to 0.
		if(minRelative && minValue< 0){
			logError(environment,"minmaxSign","");
			minValue= 0;
		}

		if(maxRelative && maxValue< 0){
			logError(environment,"minmaxSign","");
			maxValue= 0;
		}
		
		// labels accepts "on" or "off"; any other value is logged and labels stay on.
		showLabels=true;
		if(PP.HasParam("labels")){
			showLabels= PP.ParamEquals("labels", "on");
			if(!showLabels&& ! PP.ParamEquals("labels", "off")){
				logError(environment, "labelParamErr", properties.getProperty("labels"));
				showLabels =true;
			}
		}

		// gridlines maps on to 1, off to 0, and tick or tic to 2; an unknown value is logged and
		// gives 1.
		gridLines = 1;
		if(PP.HasParam("gridlines")) {
			if(PP.ParamEquals("gridlines", "on"))
				gridLines = 1;
			else if (PP.ParamEquals("gridlines", "off"))
				gridLines = 0;
			else if (PP.ParamEquals("gridlines", "tick") || PP.ParamEquals("gridlines", "tic"))
				gridLines = 2;
			else {
				logError(environment, "gridlinesParamErr", PP.GetStringParam("gridlines"));
				gridLines = 1;
			}
		} 

        // An unrecognised orientation is logged and left vertical (0).
        hLabelOrient =0;
        if(PP.HasParam("hlabelorient")){
        	if(PP.ParamEquals("hlabelorient","horizontal"))
        		hLabelOrient =1;
        	else if(PP.ParamEquals("hlabelorient","vertical"))
        		hLabelOrient =0;
        	else
        		logError(environment,"hlabelorientErr",PP.GetStringParam("hlabelorient"));
        }

		// scaleToFit gives mode 1; fixed gives mode 2 at scale 1; double and half give mode 3 at 2
		// and 0.5; a number such as "1.5" gives mode 3 at 1.5; unparsable text is logged and falls
		// back to mode 2.
		hLabelScaleMode=2;
		hLabelScale=1;
		if(PP.HasParam("hlabelscale")){
			if (PP.ParamEquals("hlabelscale","scaleToFit")){
				hLabelScaleMode=1;
			} else if (PP.ParamEquals("hlabelscale","fixed")){
				hLabelScaleMode=2;
				hLabelScale=1;
			} else if (PP.ParamEquals("hlabelscale", "double")) {
				hLabelScaleMode = 3;
				hLabelScale = 2;
			} else if (PP.ParamEquals("hlabelscale", "half")) {
				hLabelScaleMode = 3;
				hLabelScale = (float) 0.5;
			} else {
				hLabelScale = PP.GetFloatParam("hlabelscale", 1);
				hLabelScaleMode = 3;
				if (!PP.Suceeded()) {
					logError(environment, "hlabelScaleErr", PP.GetStringParam("hlabelscale"));
					hLabelScaleMode = 2;
				}
			}
		}

        // Defaults to rollover (2) both when omitted and when the value is unrecognised, the
        // latter being logged.
        valueDisplay = 2;
        if (PP.ParamEquals("valuedisplay", "never"))
			valueDisplay=0;
        else if (PP.ParamEquals("valuedisplay", "always"))
			valueDisplay=1;
        else if (PP.ParamEquals("valuedisplay", "rollover"))
        	valueDisplay=2;
        else if (PP.HasParam("valuedisplay"))
				logError(environment, "valueDisplayErr", properties.getProperty("valuedisplay"));

        // Same scheme as hlabelscale, except an unparsable value falls back to mode 1, scale to
        // fit.
        valueScaleMode=1;
        valueScale=1;
        if(PP.HasParam("valuescale")){
			if(PP.ParamEquals("valuescale","scaleToFit")){
				valueScaleMode=1;
            } else if (PP.ParamEquals("valuescale","fixed")){
            	valueScaleMode=2;
            	valueScale=1;
            }else if(PP.ParamEquals("valuescale","double")){
				valueScaleMode=3;
				valueScale=2;
            }else if(PP.ParamEquals("valuescale","half")){
				valueScaleMode=3;
				valueScale=(float)0.5;
        	}else{
				valueScale=PP.GetFloatParam("valuescale",1);
				valueScaleMode=3;
				if(!PP.Suceeded() && PP.HasParam("valuescale")){
					logError(environment, "valueScaleErr", PP.GetStringParam("valuescale"));
					valueScaleMode=1;				
				}
							
            }
        }

        // Defaults to close (1); an unrecognised value is logged and keeps close.
        valueToDisplay=1;
        if(PP.ParamEquals("valuetodisplay","open"))
            valueToDisplay=0;
        else if (PP.ParamEquals("valuetodisplay","high"))
            valueToDisplay=2;
        else if (PP.ParamEquals("valuetodisplay","low"))
            valueToDisplay=3;
        else if (PP.ParamEquals("valuetodisplay","close"))
            valueToDisplay=1;
        else if (PP.HasParam("valuetodisplay"))
				logError(environment, "valueToDisplayErr", properties.getProperty("valuetodisplay"));

        // A value outside 1..100 or not an integer falls back to 20; the error is logged only when
        // the option was given.
        lineSize=PP.GetIntParam("lineSize",20);
		if(lineSize<1 || lineSize> 100 || !PP.Suceeded()){
			if(PP.HasParam("lineSize"))
				logError(environment, "borderThickErr",properties.getProperty("lineSize"));
			lineSize =20;
		}
		
        lineOffset=lineSize/4;
        if(lineOffset<1)
            lineOffset=1;
			
		// On an invalid color, lineColor keeps its previous value and the error is logged only if
		// color was given.
		try{
			lineColor=Color.getRGBValue(PP.GetStringParam("color", "black"));
		} catch (GeneratorApiException e) {
			if(PP.HasParam("color"))
	            logError(environment, "UseDefColor", PP.GetStringParam("color"));
		}
			
		shadowColor=Color.getRGBValue(Color.getRedValue(lineColor)/2,Color.getGreenValue(lineColor)/2,Color.getBlueValue(lineColor)/2);
		
		// Thickness must be an integer within 1..100; otherwise it is logged and reset to 20.
		chartLineThickness =20;
		if(PP.HasParam("chartlinethickness")) {
			chartLineThickness = PP.GetIntParam("chartlinethickness", 20);
			if(chartLineThickness < 1 || chartLineThickness > 100 || ! PP.Suceeded()){
	            logError(environment, "lineThickErr",PP.GetStringParam("chartlinethickness"));
	            chartLineThickness = 20;
			}
		}
		
		// Negative depth is logged and its sign flipped, so -3 becomes 3.
		depth=PP.GetFloatParam("depth",0);
		if(depth < 0||!PP.Suceeded()){
			if(PP.HasParam("depth"))
				logError(environment, "depthErr",properties.getProperty("depth"));
			depth = -depth;
		}
		effect3D=depth>EPSILON;
		
		// border accepts "true" or "false"; anything else is logged and the border stays shown.
		showBorder=true;
		if(PP.HasParam( "border")){
			showBorder= PP.ParamEquals("border", "true");
			if(!showBorder&& ! PP.ParamEquals("border", "false")){
				logError(environment, "borderErr", properties.getProperty("border"));
				showBorder =true;
			}
		}
		
        // onbar, overbar, overchart and underchart map to 0..3; an unknown value is logged and
        // stays 0.
        int placement=0;
		if(PP.ParamEquals("valueplace", "onbar"))
			placement=0;
		else if(PP.ParamEquals("valueplace", "overbar"))
			placement=1;
		else if(PP.ParamEquals("valueplace", "overchart"))
			placement=2;
		else if(PP.ParamEquals("valueplace", "underchart"))
			placement=3;
		else if(PP.HasParam("valueplace")){
					logError(environment, "valuePlaceErr", properties.getProperty("valueplace"));
		}
		
		// "default" or an omitted option keeps -1; an unparsable value warns and GetIntParam's
		// fallback is used.
		itemCount=-1;
		if(PP.HasParam("itemcount")){
					if(PP.ParamEquals("itemcount", "default")){
							itemCount=-1;
					}else{
							itemCount= PP.GetIntParam( "itemcount", -1);
							if(!PP.Suceeded())
								logWarning(environment,"maxEntriesErr",PP.GetStringParam("itemcount"));
					}
		}
	

		try {
			// The chart is built only after all options are validated, and every setting is pushed
			// into it here; any GeneratorApiException except the ignored one from setValueDisplay
			// makes parseProperties return false.
			chart=(Chart)resources.add(new Chart(this.getClass().getName(), environment, parentContext, clipScript));
			chart.setLabels(showLabels);
			chart.setBorder(showBorder);
			chart.setGridLines(gridLines);
			chart.setUserLimits(minValue,minRelative,maxValue,maxRelative);
			chart.setDivisions(minorDivisions+1,majorDivisions-1);
			chart.setOrigin(origin);
			chart.setMaxDataEntries(itemCount);		// -1 is a  str8 pass.
			try{
				chart.setValueDisplay(valueDisplay,valueScaleMode,valueScale);
			}catch (GeneratorApiException e) { }
			chart.setClip(clipScript,frameCount);
			chart.setAutoScale(autoScale);
			chart.setLineStyle(lineSize,lineColor,lineOffset,shadowColor);
			chart.setChartLineThickness(chartLineThickness);
			chart.setEffect3D(effect3D);
			chart.setDepth3D(depth);
			chart.setValuePlacement(placement);
			chart.setHorizontalLabelDisplay(hLabelOrient,hLabelScaleMode,hLabelScale);
			
			// Value and label scripts are looked up only when the symbol file yields a script;
			// labels switched on without a label script are logged.
			String symbolFileName=PP.GetStringParam("symbolfile");
			Script symbolScript=(Script)resources.add(chart.getSymbolScript(symbolFileName));
			if(symbolScript!=null){		// if symbolscript was missing.there's no point.
				valueScript=(Script)resources.add(chart.getValueScript(symbolScript,PP));
				labelScript=(Script)resources.add(chart.getLabelScript(symbolScript,PP));
				if(showLabels && labelScript==null)
					logError(environment,"labelSymbolMissing","");
			}

		} catch (GeneratorApiException e) {
			logError(environment, "chartclasserror", "");
			return(false);
		}
		
        return(true);
    }// end parseProperties.


	/**
	 * Returns false for every column, so setRowValues copies every column of the row.
	 */
	private boolean isColumnSkipped(int i,int[] list){
		return(false);
	}

	/**
	 * Sets each header name to the row's cell in c, letting value and label scripts refer to any
	 * column by its header; it indexes data[0] with the row's length, so the row must not be
	 * longer than the header.
	 */
	private void setRowValues(Context c, int row, int[] list){
		if(data==null)
			return;
		int l=data[row].length;
		for(int i=0;i<l;i++)
			if(!isColumnSkipped(i,list))
				c.setValue(data[0][i], data[row][i]);
	}

/******************************************************
  	Fills the chart with the open/high/low/close rows of the data source
  	and renders it as the given stock chart type.
  *******************************************************/
  boolean processData(FlashEnvironment environment, int stockType){

		// Scans the header once; with duplicate names the last matching column wins, and the
		// else-if chain tests open first, then close, high and low, then the fixed name "color".
		int openIndex=-1,closeIndex=-1,highIndex=-1,lowIndex=-1,colorIndex=-1;
		for(int i=0;i<data[0].length;i++){
			if(data[0][i].equalsIgnoreCase(openName))
				openIndex=i;
			else if(data[0][i].equalsIgnoreCase(closeName))
				closeIndex=i;
			else if(data[0][i].equalsIgnoreCase(highName))
				highIndex=i;
			else if(data[0][i].equalsIgnoreCase(lowName))
				lowIndex=i;
			else if(data[0][i].equalsIgnoreCase("color"))
				colorIndex=i;
		}

       // Link and label columns use fixed names; -1 from findColumn is treated as absent
       // throughout.
       int urlIndex= findColumn(data, "url");
       int windowIndex= findColumn(data, "window");
       int gotoIndex= findColumn(data, "goto");
       int gotoLabelIndex= findColumn(data, "gotolabel");
       int labelIndex= findColumn(data, "hlabel");

       		int[] list={openIndex,closeIndex,highIndex,lowIndex,colorIndex,urlIndex,windowIndex,gotoIndex,gotoLabelIndex,labelIndex};

       // If the column chosen for value display is missing, display is turned off both here and in
       // the chart so no value scripts are built.
       if(valueDisplay!=0) {
           int index=-1;
           switch(valueToDisplay)
           {
           case 3:
           		index=lowIndex;
           		break;
           case 2:
           		index=highIndex;
           		break;
           case 0:
           		index=openIndex;
           		break;
           case 1:
           		index=closeIndex;
           		break;
          }
          if(index<0) {
				logError(this.environment, "valueDisplayErr", "");
				valueDisplay = 0;
				try{
					chart.setValueDisplay(valueDisplay, valueScaleMode, valueScale);
				} catch (GeneratorApiException e) { }
          }
        }

        boolean failure=false;

        // For example, an HLC chart without an open column is accepted while it shows close
        // values, but HLCO or candlesticks without one fail.
        if(openIndex==-1)			// open is only optional for HLC charts that don't display the open value
        	if(stockType!=2 || (valueDisplay!=0 && valueToDisplay==0))
        		failure=true;

        // Close, high and low columns are always required; the failure returns false and doCommand
        // then logs createStockChart.
        if(closeIndex==-1 || (highIndex==-1 ||(lowIndex==-1)||failure)){
            logError(environment, "stockColNF", dataSource);
            resources.release();
            return(false);
        }
				
		// With 29 data rows, start 5 and a width of 30, 29+5=34 exceeds 30 and the chart is
		// refused; an explicit itemcount of 0 or less is refused outright.
		if(itemCount==-1){
			if(data.length-1+start>this.rectWidth){
		          logError(environment, "toobig", dataSource);
		          resources.release();
		          return(false);				
			}
        }else if(itemCount<=0){
	          logError(environment, "toosmall", dataSource);
	          resources.release();
	          return(false);

        }else if((itemCount+start)>this.rectWidth){
	          logError(environment, "toobig", dataSource);
	          resources.release();
	          return(false);
		}

		// With a gap, each item needs about two units of width plus one.
		if((gap>0) && (2*itemCount+1>this.rectWidth)){
	          logError(environment, "toobig", dataSource);
	          resources.release();
	          return(false);
		}
		
		itemCount=itemCount==-1?data.length-1:itemCount;

		// Number of points allocated: the smaller of the data row count and itemCount.
		int firstPoint=data.length-1;
		if(firstPoint>itemCount)
			firstPoint=itemCount;		// limits.

		// Keeps only the last itemCount rows: 51 rows (50 data) with itemCount 20 start at row 31
		// and end at row 50.
		int dataIndex=data.length-itemCount;
		if (dataIndex<1)
			dataIndex=1;       //Its one based!
			
		int count=0;
		
		// Every point carries four values: open, high, low and close.
		chart.setMultiDimenDataCount(firstPoint,4);
		
		for (int i=dataIndex;i< data.length;i++) {
			
			int color=lineColor;
			try {
				if(colorIndex!=-1)
					color=Color.getRGBValue(data[i][colorIndex]);
			} catch (GeneratorApiException e) {		}
			
			float open=0,high=0,close=0,low=0;
			try{
				
				// A missing open column makes open equal low, so the bar has no open tick above
				// the low.
				close=(Float.valueOf(data[i][closeIndex])).floatValue();
				high=(Float.valueOf(data[i][highIndex])).floatValue();
				low=(Float.valueOf(data[i][lowIndex])).floatValue();
				
				if(openIndex!=-1){
		        	open=(Float.valueOf(data[i][openIndex])).floatValue();
				}else{
					open=low;
				}
				
				// Out-of-range open and close are logged and clamped, so an open of 12 with a high
				// of 10 is drawn at 10.
				if(open>high){
					logError(environment,"openhigh",null);
					open=high;
				}else if(open<low){
					logError(environment,"openlow",null);
					open=low;
				}		// keep it in bounds.
				
				if(close>high){
					logError(environment,"closehigh",null);
					close=high;
				}else if(close<low){
					logError(environment,"closelow",null);
					close=low;
				} // Keep it in bounds.

				// Order expected by the chart: open, high, low, close.
				float[] point=new float[4];
				point[0]=open;
				point[1]=high;
				point[2]=low;
				point[3]=close;

				chart.setMultiDimenValue(count,point,4);

			}catch(NumberFormatException e) {
				logError(this.environment, "invalidDataValue", "");
				open=0;
				close=0;
				high=0;
				low=0;
			}
			
            // Links and labels are attached even when the row's numbers failed to parse.
            setLinkage(count, i, urlIndex, windowIndex, gotoIndex, gotoLabelIndex);
            addLabel( i, labelIndex,count,list);
	
            // Per row, the value script is copied, run with "value" set to the formatted chosen
            // price plus all row columns, and attached to the point.
            if(valueDisplay!=0 &&  valueScript!=null) {
                float value=0;
                switch(valueToDisplay)
                {
                case 3:
                	value=low;
                	break;
                case 2:
                	value=high;
                	break;
                case 0:
                	value=open;
                	break;
                case 1:
                	value=close;
                	break;
           		}
                Context c = (Context)resources.add(new Context());
                c.setParent(parentContext);
                c.setValue("value", chart.MakeFloatLabel(value));
				setRowValues(c,i,list);
                Script s = (Script)resources.add(valueScript.copyScript());
                environment.processScript(s, c);
                chart.addValueScript(count,s);        
                // Only the context is released now; the processed script copy stays registered
                // until the final release.
                resources.release(c);
            }
			// count is the row's position relative to dataIndex, matching the slots allocated
			// above.
			count++;

		}
	
		// Size is computed after all values are in and before labels and the stock series are
		// rendered.
		chart.computeChartSize();
	
		if(showLabels)
			chart.RenderLabels(this.environment,resources,labelScript);

		// A GeneratorApiException while drawing makes the method return false, which the caller
		// logs.
		try{
	   		chart.processStock(stockType);
			}catch(GeneratorApiException e){
				return(false);
			
				}
		return(true);
	}


    /**
     * Runs only when an hlabel column and a label script both exist; the script is processed with
     * "label" set to the cell plus every row column.
     */
    private void addLabel(int i, int labelIndex, int count,int[] list) {
        if(labelIndex!=-1 && labelScript!=null) {
            Context c = (Context)resources.add(new Context());
            c.setParent(parentContext);
            c.setValue("label", data[i][labelIndex]);
			setRowValues(c,i,list);
            Script s = (Script)resources.add(labelScript.copyScript());
            environment.processScript(s, c);
            chart.addHorizontalLabelScript(count,s);        
            resources.release(c);
        }
    }
    
	/**
	 * False for a missing column and for a null or empty cell.
	 */
	private boolean hasValue(int row, int col)
	{
	if(col==-1)
		return(false);
	if(data[row][col]!=null && data[row][col].length()!=0)
		return(true); 
	return(false);
	}

	/**
	 * Returns -1 for a missing column or a cell that is not an integer, so "1.5" or an empty cell
	 * also gives -1.
	 */
	private int getIntValue(int row, int col)
	{
	int result=-1;
	if(col==-1)
		return(result);
		try{
			result=(Integer.valueOf(data[row][col])).intValue();
			}catch(NumberFormatException e) { result=-1;}
	return(result);
	}

	/**
	 * Null when the column is absent, otherwise the raw cell.
	 */
	private String getStringValue(int row, int col)
	{
	if(col==-1)
		return(null);
	return(data[row][col]);
	}

  /**
   * A url cell takes precedence, opening in the window column or "_self" when that is empty;
   * otherwise a goto frame number is used, and only without one a gotolabel; goto targets use the
   * "../" path.
   */
  private void setLinkage(int id, int i, int urlIndex, int windowIndex, int gotoIndex,
   		                          int gotoLabelIndex){

	  		  	
	  	if(hasValue(i,urlIndex)){
	   		try{
		        String window=null;
		        if(windowIndex!=-1)
		        	window=data[i][windowIndex];
				if(window==null || window.length()==0)
					window="_self";
				chart.setURL(id, data[i][urlIndex], window);
				
			}catch(GeneratorApiException e){}
		}else{
			int goTo=getIntValue(i,gotoIndex);
			// A present goto column whose cell is empty or not an integer warns, then falls
			// through to the goto label.
			if(goTo==-1 && gotoIndex!=-1)
				logWarning(environment,"invalidgoto","");
			if(goTo!=-1){
				try{
				 	chart.setGoTo(id,goTo,"../");
				 }catch(GeneratorApiException e){ logWarning(environment,"invalidgoto","");}
			}else{
		  		String gotoLabel=getStringValue(i,gotoLabelIndex);
				if(gotoLabel!=null && gotoLabel.length()!=0){
					try{
					  	chart.setGoToLabel(id,"../",gotoLabel);
					  }catch(GeneratorApiException e){ logWarning(environment,"invalidgotolabel","");}
				}
			}
		}
   }

}
