/*
 * Holds the English text for chart messages and option words as key/value pairs served by a
 * ListResourceBundle. The entries before the do-not-translate note are error and warning messages,
 * each starting with "Chart:", several ending in a colon and space. The entries after it hold
 * chart type names such as "3D Stacked Bar", option words such as "on", "tick" and "always", font
 * names, animation style labels and value placement labels such as "Over Bar", closing with
 * "default". Every lookup resolves through the one static table below.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

/**
 * Being final, this class cannot be subclassed. A locale variant would be a separate class named
 * with the standard ResourceBundle suffix convention, for example with a _de suffix. Any key that
 * variant omits falls back to this class through the parent chain.
 */
public final class ChartCommandData extends ListResourceBundle {
	
	/**
	 * Each row is a key followed by its value. ListResourceBundle loads the rows into a hash map
	 * on the first lookup, so a null key or value throws NullPointerException at that point, and a
	 * key listed twice keeps its later value; the two invalidrows rows therefore must stay
	 * identical. Keys match case-sensitively, so "Absolute" and "relative" must be requested
	 * exactly as written: getString("strPie") yields "Pie", while getString("strpie") throws
	 * MissingResourceException unless a parent bundle has that key.
	 */
	static final Object[][] contents = {
		{ "MinMaxMustBeNumbers", "Chart: Min/Max  values must be numbers: " },
		{ "originMustBeNumber", "Chart: Origin must be a number: " },
		{ "XMinGreaterThanXMax", "Chart: Invalid XMin/XMax values XMin must be less than XMax."},
		{ "YMinGreaterThanYMax", "Chart: Invalid YMin/YMax values YMin must be less than YMax."},
		{ "XMinMaxError", "Chart: Invalid XMin/XMax values" },
		{ "DataSourceError", "Chart: Unable to find data source: " },
		{ "createLineChart", "Chart: Unable to create Line Chart" },
		{ "createBarChart", "Chart: Unable to create Bar Chart" },
		{ "createSBarChart", "Chart: Unable to create Stacked Bar Chart" },
		{ "createAreaChart", "Chart: Unable to create Area Chart" },
		{ "createScatterChart", "Chart: Unable to create Scatter Chart" },
		{ "createLineScatterChart", "Chart: Unable to create Line Scatter Chart" },
		{ "createPieChart", "Chart: Unable to create Pie Chart" },
		{ "createStockChart", "Chart: Unable to create Stock Chart" },
		{ "UnableToOpenFile", "Chart: Unable to open data file : " },
		{ "ValueColumnNotFound", "Chart: Value Column Not Found for Chart data: " },
		{ "ColorColumnNotFound", "Chart: Color Column Not Found for Chart data: " },
		{ "XColumnNotFound", "Chart: X Column Not Found for Chart data: " },
		{ "YColumnNotFound", "Chart: Y Column Not Found for Chart data: " },
		{ "buildchartobject", "Chart: Unable to build chart object: " },
		{ "UndefinedColumnData", "Chart: Undefined Column Data" },
		{ "drawhandleError", "Chart: Error Drawing Chart Handle" },
		{ "SymbolColNotFound", "Chart: Symbol column not available for Scatter Chart" },
		{ "symbolNotFound", "Chart: Unable to load symbol for Scatter chart" },
		{ "invalidtype", "Chart: Unrecognized chart type: " },
		{ "InvOrigin", "Chart: Invalid value for origin, this value must be between YMin and YMax." },
		{ "stockColNF", "Chart: Column not found (Open,Close,Hi,Low)." },
		{ "invalidrows", "Chart: Invalid number of data rows in data source. " },
		{ "invalidrows", "Chart: Invalid number of data rows in data source. " },
		
		/* Strings that should NOT be translated */
	
		{ "strBar", "Bar" },
		{ "str3DBar", "3D Bar" },
		{ "strStackedBar", "Stacked Bar" },
		{ "str3DStackedBar", "3D Stacked Bar" },
		{ "strLine", "Line" },
		{ "str3DLine", "3D Line" },
		{ "strStackedLine", "Stacked Line" },
		{ "str3DStackedLine", "3D Stacked Line" },
		{ "strArea", "Area" },
		{ "str3DArea", "3D Area" },
		{ "strStackedArea", "Stacked Area" },
		{ "str3DStackedArea", "3D Stacked Area" },
		{ "strScatter", "Scatter" },
		{ "strLineScatter", "Scatter Line" },
		{ "strXYLine", "XY Line" },
		{ "strHLCO", "HLCO" },
		{ "strHLC", "HLC" },
		{ "strCandleSticks", "CandleSticks" },
		{ "strPie", "Pie" },
		{ "str3DPie", "3D Pie" },

		{ "UseDefColor", "Chart: Using the default color " },
		{ "DataLoadError", "Chart: Unable to load data source: " },
		{ "auto", "Auto" },
		{ "manual", "Manual" },
		{ "InvalidParamName", "Chart: Invalid parameter name: " },
		{ "majorDivErr", "Chart: Invlid value for Major Divisions " },
		{ "minorDivErr", "Chart: Invlid value for Minor Divisions " },
		{ "minTypeErr", "Chart: Invlid value for Min Type " },
		{ "maxTypeErr", "Chart: Invlid value for Max Type " },
		{ "Absolute", "Absolute" },
		{ "relative", "Relative Percent" },
		{ "on", "on" },
		{ "off", "off" },
		{ "tick", "tick" },
		{ "tic", "tic" },
		{ "scaleToFit", "Scale to fit" },
		{ "fixed", "Fixed" },
		{ "minmaxSign", "Chart: Relative Min/Max values must be positive" },
		{ "invaliddivisions", "Chart: Subdivions must be a positive number" },
		{ "chartclasserror", "Chart: Could not create chart class" },
		{ "always", "always" },
		{ "never", "never" },
		{ "rollover", "rollover" },
		{ "horizontal", "horizontal" },
		{ "vertical", "vertical" },
		{ "half", "half" },
		{ "double", "double" },
		{ "invalidDataValue", "Chart: Invalid data value: " },
		{ "noStackColor", "Chart: Stacked charts must specify color" },
		{ "true", "true" },
		{ "false", "false" },
		{ "Arial", "Arial" },
		{ "Times", "Times" },
		{ "Courier", "Courier" },
		{ "maxEntriesErr", "Chart: Invalid Max Data Entries value" },
		{ "maxEntriesExceeded", "Chart: Max Data Values exceeded" },
		{ "gapErr", "Chart: Invalid gap" },
		{ "animateErr", "Chart: Invalid Animate Frames" },
		{ "animTypeErr", "Chart: Invalid Animation Style: " },
		{ "animtypeseq", "Sequential" },
		{ "animtypetime", "Constant Time" },
		{ "animtypespeed", "Constant Speed" },
		{ "overbar", "Over Bar" },
		{ "onbar", "On Bar" },
		{ "overchart", "Over Chart" },
		{ "underchart", "Under Chart" },
		{ "labelParamErr", "Chart: Invalid Label parameter: " },
		{ "gridlinesParamErr", "Chart: Invalid Gridlines parameter: " },
		{ "valueDisplayErr", "Chart: Invalid Value Display parameter: " },
		{ "valueScaleParamErr", "Chart: Invalid Value Scale parameter: " },
		{ "lineSizeErr", "Chart: Invalid value for border thickness: " },
		{ "chartLineSizeErr", "Chart: Invalid value for line thickness: " },
		{ "depthParamErr", "Chart: Invalid value for Depth parameter: " },
		{ "borderParamErr", "Chart: Invalid value for Border parameter: " },
		{ "valuePlaceParamErr", "Chart: Invalid Value Placement parameter: " },
		{ "gridScaleErr", "Chart: Invalid value for Grid Scale parameter: " },
		{ "invalidgoto", "Chart: Invalid GoTo value" },
		{ "invalidgotolabel", "Chart: Invalid GoTo Label" },
		{ "hlabelorientErr", "Chart: Invalid horizontal orientation value: " },
		{ "hlabelScaleErr", "Chart: Invalid horizontal scale value: " },
		{ "noFillMultiple", "Chart: Cannot fill charts with multiple data sources" },
		{ "no3DMultiple", "Chart: Charts with multiple data sources cannot use 3D effects" },
		{ "invalidtick", "Chart: Warning tick marks are not supported for this chart type." },
		
		{ "default", "default" }
	};



	/**
	 * ListResourceBundle calls this when it first builds its lookup map. It returns the shared
	 * static array itself rather than a copy, so every instance of this bundle reads the same
	 * rows.
	 */
	public Object[][] getContents() {
		// A row added to the contents table becomes visible through this return with no other
		// change.
		return contents;
	}

}
