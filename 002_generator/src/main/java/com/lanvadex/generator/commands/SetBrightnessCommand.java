package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiRuntimeException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/** 
 * Sets the brightness.
 * 
*/

public class SetBrightnessCommand extends GenericCommand {

    GenVector pool;

    public void doCommand(FlashEnvironment env, Script script, Context context,
                          int i, Properties params) throws FlashCommandException {

	float percent = 0;

	// Initialize the vector pool
	pool = new GenVector(16);

	// Grab the nested script, add it to the pool and process it
	Script nested = (Script) pool.add(script.getCommandScript(i));
	env.processScript(nested, context);

	String perstr = context.apply(params.getProperty("percent",""));
	try {
	    percent = Float.valueOf(perstr).floatValue();
	    // Check if percent is within the expected range
	    if((-100.0 > percent) || (percent > 100.0)) {
		logError (env, "ErrorSettingBrightnessRange", null);
		percent = 0;
	    }
	    
	} catch (NumberFormatException e) {
	    // The value is not a number; log an error and fall back to 0.
	    logError(env, "ErrorSettingBrightness", null);
	    percent = 0;
	}

	//Set brightness.
	try {
	    script.setCommandBrightness(i, percent);
	} catch (GeneratorApiRuntimeException ex) {
	    logError(env, "ErrorSettingBrightness", null);
	    return;
	}

	// Release the pool, which will free up the memory automatically
	pool.release();
    }
}
