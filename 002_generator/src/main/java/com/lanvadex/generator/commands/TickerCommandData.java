/*
 * Supplies the keyword strings that `TickerCommand` compares against its parameters, the two names
 * given to placed ticker instances, and the text of its log messages.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class TickerCommandData extends ListResourceBundle 
{
	static final Object contents[][] =  
	{
		{"horizontal","horizontal"},
		{"auto", "auto" },
		{"left", "left" },
		{"right", "right" },
		{"top", "top" },
		{"bottom", "bottom" },
		{"contents", "contents"},
		{"contents_2", "contents_2"},
		
		{"UnableToFindSymbol" , 			"Ticker: Missing symbol: " },
		{"DataSourceFormatError", 			"Ticker: Data source format error: " },
		{"StepError", 						"Ticker: Invalid step size using default " },
		{"ErrorCreatingTicker", 			"Ticker: Error creating Ticker" },
		{"ClipColumnNotFound", 				"Ticker: CLIP column not found in data source: " },
	};
	
	public Object[][] getContents() 
	{
		// Returns the shared static array, which holds key and value pairs.
		return contents;
	}
}
