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
 * Sets the custom color
 */

public class SetCustomColorCommand extends GenericCommand {

    GenVector pool;

    public void doCommand ( FlashEnvironment env, Script script,
                            Context context, int i, Properties params )
	throws FlashCommandException
    {
	// Multipliers default to 100 and offsets to 0, so any channel left unset or rejected keeps its
	// original value.
	float percentred = 100;
	float percentgreen = 100;
	float percentblue = 100;
	float percentalpha = 100;

	int redoffset = 0;
	int greenoffset = 0;
	int blueoffset = 0;
	int alphaoffset = 0;

	// Initialize the vector pool
	pool = new GenVector(16);

	// Grab the nested script, add it to the pool and process it
	Script nested = (Script) pool.add(script.getCommandScript(i));
	env.processScript(nested, context);

	String tempString = context.apply(params.getProperty("percentred",""));
	try {
	    percentred = Float.valueOf(tempString).floatValue();
	    // Check if percentred is within the expected range
	    if((percentred < -100) || (percentred > 100)) {
		percentred = 100;
		logError (env, "InvalPercentRed", null);
	    }
	    
	} catch (NumberFormatException e) {
	    percentred = 100;
	    logError(env, "InvalPercentRed", null);
	}

	tempString = context.apply(params.getProperty("percentgreen",""));
	try {
	    percentgreen = Float.valueOf(tempString).floatValue();
	    // Check if percentgreen is within the expected range
	    if((percentgreen < -100) || (percentgreen > 100)) {
		percentgreen = 100;
		logError (env, "InvalPercentGreen", null);
	    }
	    
	} catch (NumberFormatException e) {
	    percentgreen = 100;
	    logError(env, "InvalPercentGreen", null);
	}

	tempString = context.apply(params.getProperty("percentblue",""));
	try {
	    percentblue = Float.valueOf(tempString).floatValue();
	    // Check if percentblue is within the expected range
	    if((percentblue < -100) || (percentblue > 100)) {
		percentblue = 100;
	    logError (env, "InvalPercentBlue", null);
	    }	    
	} catch (NumberFormatException e) {
	    percentblue = 100;
	    logError(env, "InvalPercentBlue", null);
	}

	tempString = context.apply(params.getProperty("percentalpha",""));
	try {
	    percentalpha = Float.valueOf(tempString).floatValue();
	    // Check if percentalpha is within the expected range
	    if((percentalpha < -100) || (percentalpha > 100)) {
		percentalpha = 100;
	    logError (env, "InvalPercentAlpha", null);
	    }	    
	} catch (NumberFormatException e) {
	    percentalpha = 100;
	    logError(env, "InvalPercentAlpha", null);
	}

	tempString = context.apply(params.getProperty("offsetred",""));
	try {
	    // Offsets are parsed as floats and cut toward zero: "12.9" becomes 12 before the range
	    // check.
	    redoffset = (int)Float.valueOf(tempString).floatValue();
	    // Check if redoffset is within the expected range (-255 - 255)
	    if((redoffset < -255) || (redoffset > 255)) {
	    logError (env, "InvalRedOffset", null);
		redoffset = 0;		
	    }
	    
	} catch (NumberFormatException e) {
	    redoffset = 0;
	    logError(env, "InvalRedOffset", null);
	}

	tempString = context.apply(params.getProperty("offsetgreen",""));
	try {
	    greenoffset = (int)Float.valueOf(tempString).floatValue();
	    // Check if greenoffset is within the expected range (-255 - 255)
	    if((greenoffset < -255) || (greenoffset > 255)) {
	    logError (env, "InvalGreenOffset", null);
		greenoffset = 0;
	    }
	    
	} catch (NumberFormatException e) {
	    greenoffset = 0;
	    logError(env, "InvalGreenOffset", null);
	}

	tempString = context.apply(params.getProperty("offsetblue",""));
	try {
	    blueoffset = (int)Float.valueOf(tempString).floatValue();
	    // Check if blueoffset is within the expected range (-255 - 255)
	    if((blueoffset < -255) || (blueoffset > 255)) {
	    logError (env, "InvalBlueOffset", null);
		blueoffset = 0;
	    }
	    
	} catch (NumberFormatException e) {
	    blueoffset = 0;
	    logError(env, "InvalBlueOffset", null);
	}

	tempString = context.apply(params.getProperty("offsetalpha",""));
	try {
	    alphaoffset = (int)Float.valueOf(tempString).floatValue();
	    // Check if alphaoffset is within the expected range (-255 - 255)
	    if((alphaoffset < -255) || (alphaoffset > 255)) {
	    logError (env, "InvalAlphaOffset", null);
		alphaoffset = 0;
	    }
	    
	} catch (NumberFormatException e) {
	    alphaoffset = 0;
	    logError(env, "InvalAlphaOffset", null);
	}

	//Set the custom color
	try {
	    // Arguments go in red, green, blue, alpha order, each multiplier followed by its offset.
	    script.setCommandColor(i, percentred, redoffset, percentgreen, greenoffset, percentblue, blueoffset, percentalpha, alphaoffset);
	} catch (GeneratorApiRuntimeException ex) {
	    logError(env, "ErrorSettingColor", null);
	    return;
	}

	// Release the pool, which will free up the memory automatically
	pool.release();


    }
}
