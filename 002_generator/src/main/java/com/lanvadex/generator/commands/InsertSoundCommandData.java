/*
 * Maps message keys for sound insertion problems to user-facing text, in a resource bundle looked
 * up by key. The problems covered are a missing or unfound symbol, a failed insert, bad loop
 * values, ranges or counts, and an instance name that cannot be set.
 */
package com.lanvadex.generator.commands;

import java.util.ListResourceBundle;

public final class InsertSoundCommandData extends ListResourceBundle
{

    public Object[][] getContents()
    {
	return contents;
    }

    /**
     * Each row is a key and its message prefix; the keys must match the names a caller passes when
     * logging.
     */
    static final Object contents[][] = 
	    {
		{
		    "MissingSoundName", "Insert Sound: Missing name of symbol to insert."
		},
		{
		    "UnableToFindSound", "Insert Sound: Missing symbol: "
		},
		{
		    "UnableToInsertSound", "Insert Sound: Error inserting sound: "
		},
		{
		    "InvalidLoopValue", "Insert Sound: Invalid loop value: "
		},
		{
		    "InvalidLoopRange", "Insert Sound: Invalid loop range: "
		},
		{
		    "UnableToSetInstanceName", "Insert Sound: Unable to set instance name: "
		},
		{
		    "InvalidLoopCount", "Insert Sound: Invalid loop count: "
		}
	    };

}
