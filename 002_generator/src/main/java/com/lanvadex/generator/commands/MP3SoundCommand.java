/*
 * Loads an MP3 file through the cache manager and converts it with MP3convert into a new Script at
 * the requested frame rate. The result is placed either merged into the main script's timeline,
 * starting at the command's frame plus a delay, or inserted into the command's own clip. A stop
 * Action is added at the end of the sound; in the merged case this happens only when stopaction is
 * "true". Property values pass through context.apply, invalid numbers fall back to defaults with a
 * logged message, and every exit path releases the GenVector pool.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Action;
import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.CacheManager;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

public class MP3SoundCommand extends GenericCommand
{

    GenVector pool;

    public void doCommand(FlashEnvironment flashenvironment, Script script, Context context, int i, Properties properties)
	throws FlashCommandException
    {
	byte data[] = null;
	int frames = 0;
	int skip = 0;

	pool = new GenVector(16);

	Script commandScript = (Script)pool.add(script.getCommandScript(i));

	String filename = properties.getProperty("filename", "");
	String stream = properties.getProperty("stream", "true");
	String framesString = properties.getProperty("fps", "12");
	String delayString	= properties.getProperty("delay", "0");
	String cacheString = properties.getProperty("cache", "false");
	String instanceName = properties.getProperty("instancename", "");
	String stopAction = properties.getProperty("stopaction", "true");

	filename = context.apply(filename);
	stream = context.apply(stream);
	framesString = context.apply(framesString);
	delayString = context.apply(delayString);
	cacheString = context.apply(cacheString);
	instanceName = context.apply(instanceName);

	try
	{
	    // The frame rate must be between 1 and 30; anything else, or a value that is not a number,
	    // becomes 12.
	    frames = Integer.valueOf(framesString).intValue();
	    if (frames < 1 || frames > 30)
	    {
		logError(flashenvironment, "InvalidFrames", framesString);
		frames = 12;
	    }
	}
	catch (NumberFormatException numberformatexception)
	{
	    logError(flashenvironment, "InvalidFrames", framesString);
	    frames = 12;
	}

	try
	{
	    // The delay is read in seconds, from 0 to 30; bad values become 0.
	    skip = Integer.valueOf(delayString).intValue();
	    if (skip < 0 || skip > 30)
	    {
		logError(flashenvironment, "InvalidDelay", "");
		skip = 0;
	    }
	}
	catch (NumberFormatException numberformatexception)
	{
	    logError(flashenvironment, "InvalidDelay", "");
	    skip = 0;
	}

	int streaming;

	// "false" turns streaming off and "true" turns it on. Any other value is logged and converted
	// as streaming.
	if (stream.equalsIgnoreCase("false"))
	    streaming = 0;
	else
	if (stream.equalsIgnoreCase("true"))
	    streaming = 1;
	else
	{
	    logError(flashenvironment, "InvalidStream", "");
	    streaming = 1;
	}

	data = null;
	try
	{
	    boolean cache = false;	    
	    CacheManager cacheManager = flashenvironment.getCacheManager();

	    if (cacheManager != null) {	    
		
		if (cacheString.equalsIgnoreCase("true"))
		{
		    cache = true;
		}	
		
		data = (byte[])cacheManager.getMediaData(flashenvironment, filename, cache);
	    }
	    if (data == null)
	    {
		throw new GeneratorApiException("unable to open file");
	    }
	}
	catch (GeneratorApiException generatorapiexception)
	{
	    logError(flashenvironment, "UnableToOpenFile", filename);
	    pool.release();
	    return;
	}

	Script mp3Script = null;

	try
	{
	    Buffer buffer = new Buffer();
	    Buffer buffer1 = new Buffer();
	    buffer.write(data);
	    // The streaming flag reaches MP3convert as 1 or 0, and the frame rate sets how the sound
	    // is split into frames; the converted data lands in buffer1.
	    commandScript.MP3convert(buffer, buffer1, 0, streaming != 0 ? 1 : 0, frames, 0, -1);
	    mp3Script = (Script)pool.add(new Script());
	    mp3Script.setFileVersion(script.getFileVersion());
	    mp3Script.setBuffer(buffer1);
	    buffer1.release();
	    buffer.release();
	}
	catch (GeneratorApiException generatorapiexception1)
	{
	    logError(flashenvironment, "UnableToOpenFile", filename);
	    pool.release();
	    return;
	}

	try
	{
	    int lastFrame = mp3Script.getLastFrame();
	    float frameRate = script.getFrameRate();
	    // Converts seconds to frames using the whole-number part of the movie's frame rate: a
	    // delay of 2 at 12.5 fps gives 24 frames.
	    int delay = skip * (int)frameRate;
	    Matrix matrix = (Matrix)pool.add(new Matrix());

	    Action action = new Action();
	    action.addStop();

	    // This branch tests the raw string, so only a literal "true" (any case) is merged into the
	    // main timeline; every other value, including ones logged as invalid, takes the else path.
	    if (stream.equalsIgnoreCase("true")) 
	    {
		
		int frame = script.getCommandFrameIndex(i) + delay;
		// For example, command frame 10, a delay of 24 and lastFrame 100 merge the sound over
		// frames 34 to 134, with the stop at 134.
		script.mergeScript(mp3Script, 0, 0, frame, frame+lastFrame, matrix);

		if (stopAction.equalsIgnoreCase("true")) {

		    script.insertAction(action, (frame + lastFrame));
		}

	    }
	    else 
	    {

		// In the non-merged case, a stop is placed at the sound script's last frame and at the
		// same point shifted by the delay in the command clip. The sound is inserted starting at
		// frame delay.
		mp3Script.insertAction(action, lastFrame);
		commandScript.insertAction(action, lastFrame + delay);
		commandScript.insertScript(mp3Script, 0, delay, matrix, lastFrame + delay, matrix);
	    }
	    if (instanceName != null) 
		script.setCommandLabel(i, instanceName);
	}
	
	catch (GeneratorApiException generatorapiexception2)
	{
	    // Placement errors are logged, and the pool is still released below.
	    logError(flashenvironment, "UnableToInsertFile", filename);
	    
	} 
	pool.release();
    }
}
