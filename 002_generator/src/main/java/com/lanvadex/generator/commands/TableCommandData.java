/*
 * Maps table keywords, font names and error keys to English text as a ListResourceBundle, whose
 * lookup reads the key and value rows returned by getContents.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class TableCommandData extends ListResourceBundle {
	/**
	 * Keywords such as "ticker", "left", "on" and "(none)" and the font names map to themselves
	 * here; most error texts end in a colon and space, reading as prefixes for a detail placed
	 * after them.
	 */
	static final Object[][] contents = 
	{
		{"ticker", "ticker"},
		{"list", "list"},
		{"horizontal", "horizontal"},
		{"auto", "auto"},
		{"fixed", "fixed"},
		{"half", "half"},
		{"double", "double"},
		{"left", "left"},
		{"right", "right"},
		{"top", "top"},
		{"bottom", "bottom"},
		{"center", "center"},
		{"UnableToFindSymbol", "Table: Missing symbol: "},
		{"DataSourceError","Table: Data source error: "},
    {"StepError", "Table: Invalid step size using default "},
		{"ErrorCreatingTable", "Table: Error creating table"},
		{"ClipColumnNotFound","Table: CLIP column not found in data source: "},
		{"ColLabelCountError","Table: Wrong number of column labels for table "},
		{"RowLabelCountError","Table: Wrong number of row labels for table "},
		{"UnableToSetInstanceName","Table: Unable to set instance name: "},
		{"MediaFileError", "Table: Unable to load media file: " },
		{"RowFormatError","Table: Number of rows must be positive"},
		{"ColFormatError","Table: Number of columns must be positive"},
    {"alignErr", "Table: Invalid alignment parameter: "},
    {"borderErr", "Table: Invalid border parameter: "},
    {"colorErr", "Table: Invalid color parameter: "},
    {"labelFormatErr", "Table: Invalid label format: "},
    {"on", "on"},
    {"off", "off"},
    {"(none)", "(none)"},
    {"insufficientData", "Table: Insufficient data in data source"},
    {"scaleParamErr", "Table: Invalid scale parameter: "},
    {"extraData", "Table: Extra data in data source"},
    {"Arial", "Arial"},
    {"Times", "Times"},
    {"Courier", "Courier"},
	};

	/**
	 * Returns the static array itself; ListResourceBundle builds its key lookup from these rows.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
