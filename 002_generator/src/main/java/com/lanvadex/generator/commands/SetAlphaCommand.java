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
 * Changes percentage value of the alpha transparency value of a command object.
 * 
*/

public class SetAlphaCommand extends GenericCommand {

    /**
     * Holds the nested script so it is freed with the pool; on the error return it is not
     * released.
     */
    GenVector pool;

    public void doCommand( FlashEnvironment env, Script script,
                           Context context, int i, Properties params)
        throws FlashCommandException {

	float percent = 100;

	// Initialize the vector pool
	pool = new GenVector(16);

	// Grab the nested script, add it to the pool and process it
	Script nested = (Script) pool.add(script.getCommandScript(i));
	// The nested script is processed before the alpha is read, so its contents are substituted
	// even if the percent is bad.
	env.processScript(nested, context);
	
	String perstr = context.apply(params.getProperty("percent",""));
	try {
	    percent = Float.valueOf(perstr).floatValue();
	    // Check if percent is within the expected range
	    if((percent < 0) || (percent > 100)) {
		logError (env, "InvalidAlphaRange", null);
		percent = 100;
	    }
	    
	} catch (NumberFormatException e) {
	    // Logs a message saying invalid value for alpha transparency.
	    logError (env, "InvalidAlphaValue", null);
	    percent = 100;
	}

	//Set the Alpha transparency
	try {
	    script.setCommandTransparency(i, percent);
	} catch (GeneratorApiRuntimeException ex) {
	    logError(env, "ErrorSettingAlpha", null);
	    return;
	}

	// Release the pool, which will free up the memory automatically
	pool.release();
    }
}
