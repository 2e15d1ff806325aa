/*
 * Holds the messages and words for the pie chart command, keyed as the command passes them to
 * logError, logWarning and getResourceString.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class PieChartCommandData extends ListResourceBundle {

    /**
     * strPie and str3DPie are what the type property is compared against, and strPie is also its
     * default, so editing them changes which type names draw a chart. Messages are looked up by
     * the exact key strings the command uses, so renaming a key here breaks the lookup for that
     * message.
     */
    static final Object contents[][] = new Object[][] {
     	{"DataSourceError", "Pie Chart: Unable to find data source: "},
		{"createPieChart", "Pie Chart: Unable to create Pie Chart"},
	 	{"UnableToOpenFile", "Pie Chart: Unable to open data file : "},
	 	{"ValueColumnNotFound", "Pie Chart: Value Column Not Found for Chart data: "},
	 	{"ColorColumnNotFound", "Pie Chart: Color Column Not Found for Chart data: "},
	 	{"XColumnNotFound", "Pie Chart: X Column Not Found for Chart data: "},
	 	{"YColumnNotFound", "Pie Chart: Y Column Not Found for Chart data: "},	 
	 	{"buildchartobject", "Pie Chart: Unable to build chart object"},
	 	{"UndefinedColumnData", "Pie Chart: Undefined Column Data"},
	 	{"strPie", "Pie"},
         {"str3DPie", "3D Pie"},
	 	{"UseDefColor", "Pie Chart: Invalid color value: "},
	 	{"DataLoadError", "Pie Chart: Unable to load data source: "},
	 	{"InvDepthValue", "Pie Chart: Invalid value used for Depth: "},
         {"InvExplodeValue", "Pie Chart: Invalid value used for Explode"},
	 	
		{"true", "true"},
		{"false","false"},
		{"never", "never"},
		{"always", "always"},
		{"rollover", "rollover"},
		{"scaleToFit", "Scale to fit"},
		{"fixed", "Fixed"},
		{"half", "half"},
		{"double", "double"},
		{"Arial", "Arial"},
		{"Times", "Times"},
		{"Courier", "Courier"},
	 	{"auto", "auto"},
	 	{"inside", "inside"},
	 	{"outside", "outside"},
	 	{"valueSymbolMissing", "Pie Chart: Could not find value symbol"},
	 	{"valueDisplayErr", "Pie Chart: Invalid value Display parameter: "},
	 	{"valueScaleParamErr", "Pie Chart: Invalid value Scale parameter: "},
	 	{"invalidrows", "Pie Chart: No data in data source: "},
	 	{"borderErr", "Pie Chart: Invalid value for border: "},
         	{"labelPosErr", "Pie Chart: Invalid label position parameter: "},
         	{"valueFormatErr", "Pie Chart: Invalid value format parameter: "},
	 	{"symbolFileErr", "Pie Chart: Could not open symbol file: "},
         	{"lineSizeErr", "Pie Chart: Invalid Line thickness value: "},
	 	{"UnableToSetInstanceName", "Pie Chart: Unable to set instance name: "},
	 	{"invalidgoto", "Pie Chart: Invalid GoTo value"},
	 	{"invalidgotolabel", "Pie Chart: Invalid GoTo Label"},
	 	{"on", "on"},
	 	{"off", "off"},
	 	{"default", "default"},
	 	
		
   };

    /**
     * Returns the static array itself for ListResourceBundle to build its lookup from these key
     * and value pairs.
     */
    public Object[][] getContents() {
        return PieChartCommandData.contents;
    }
}
