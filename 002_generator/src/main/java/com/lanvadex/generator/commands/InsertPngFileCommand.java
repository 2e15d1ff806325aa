/*
 * Reads a PNG file's bytes through the environment's cache manager and wraps them in a Bitmap
 * whose quality and export type come from the command properties. The bitmap is then inserted into
 * the command's movie clip, centred on the origin and optionally scaled into a 2048-twip box. The
 * command Script, Bitmap and Matrix are added to the GenVector pool, and each exit path releases
 * the pool, including the early returns after a failed load. Problems are reported through
 * logError with keys from InsertPngFileCommandData and are not thrown.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Bitmap;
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
import com.lanvadex.generator.platform.Mac;

import java.util.Properties;

public class InsertPngFileCommand extends GenericCommand
{

    /**
     * Replaced by a new GenVector at the start of each doCommand call, so it holds only the
     * objects gathered for the current call.
     */
    GenVector pool;

    public void doCommand(FlashEnvironment flashenvironment, Script script, Context context, int i, Properties properties)
	throws FlashCommandException
    {

	byte data[] = null;
	int type = 0;
	// Fallback quality used when the property is missing, is not a number, or lies outside 1 to
	// 100.
	int quality = 80;

	Mac.getMac();

	pool = new GenVector(16);

	Script commandScript = (Script)pool.add(script.getCommandScript(i));

	String filename 	= properties.getProperty("filename", "");
	String scale 		= properties.getProperty("scale", "false");
	String export 		= properties.getProperty("export", "PNG");
	String qualityString	= properties.getProperty("quality", "80");
	String cache		= properties.getProperty("cache", "false");

	filename 	= context.apply(filename);
	scale 		= context.apply(scale);
	export 		= context.apply(export);
	qualityString	= context.apply(qualityString);

	String instanceName = properties.getProperty("instancename", "");
	instanceName = context.apply(instanceName);
		
	try
	{
	    if (instanceName != null) {
		script.setCommandLabel(i, instanceName);
	    }
	}
	catch (GeneratorApiException generatorapiexception)
	{
	    logError(flashenvironment, "UnableToSetInstanceName", instanceName);
	}

	try 
	{
	    // For example, "150" parses but fails the range check and becomes 80, while "abc" throws
	    // NumberFormatException and also becomes 80.
	    quality = Integer.valueOf(qualityString).intValue();
	    if (quality < 1 || quality > 100)
	    {
		logError(flashenvironment, "InvalidQualityRange", qualityString);
		quality = 80;
	    }
	}
	
	catch (NumberFormatException numberformatexception)
	{
	    logError(flashenvironment, "InvalidQualityValue", qualityString);
	    quality = 80;
	}
	
	// Only "Lossless" selects type 1. "JPEG", "PNG" and any unrecognised value all leave type at
	// 0; an unrecognised value is also logged.
	if (export.equalsIgnoreCase("JPEG"))
	{
	    type = 0;
	}
	else if (export.equalsIgnoreCase("Lossless"))
	{
	    type = 1;
	}
	else if (!export.equalsIgnoreCase("PNG")) {
	    
	    logError(flashenvironment, "InvalidExportFormat", "");	   
	}

	data = null;
        
	try 
	{
	    boolean shouldCache = false;
	    
	    CacheManager cacheManager = flashenvironment.getCacheManager();

	    // Without a cache manager, data stays null, so the command logs UnableToOpenFile and
	    // returns.
	    if (cacheManager != null) {	
		
		// Only the text "true", in any case, turns caching on; the cache property is not passed
		// through context.apply.
		if (cache.equalsIgnoreCase("true"))
		{
		    shouldCache = true;
		}	
		
		data = (byte[])cacheManager.getMediaData(flashenvironment, filename, shouldCache);		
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

	Bitmap bitmap = null;

	try
	{
	    bitmap = (Bitmap)pool.add(new Bitmap());
	    bitmap.setQuality(quality);
	    bitmap.setExport(type);
		
	    Buffer buffer = new Buffer();
	    if (buffer == null)
	    {
		throw new GeneratorApiException("buffer is null");
	    }
	    buffer.write(data);
	    bitmap.setPngBuffer(buffer);
	
	    // The Buffer is not in the pool, so it is released here by hand once the bitmap has been
	    // given it.
	    buffer.release();
	}
	catch (GeneratorApiException generatorapiexception)
	{
	    logError(flashenvironment, "UnableToOpenFile", filename);
	    pool.release();
	    return;
	}

	try 
	{	
	    int tWidth 			= 0;
	    int tHeight 		= 0;
	    
	    //calculate width and height of bitmap in twips
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();

	    
	    // Converts pixels to twips at 20 per pixel, so a 100 by 50 pixel image becomes 2000 by
	    // 1000 twips.
	    tWidth = (int) (width * 20);
	    tHeight = (int) (height * 20);
	    
	    Matrix matrix = (Matrix)pool.add(new Matrix());
	    
	    if (scale.equalsIgnoreCase("true")) 
	    {
		// build a matrix that scales and centers *within* a 2k by 2k box.
		
		matrix.setXOffset(-tWidth/2);
		// Offsets of half the size move the bitmap's centre to 0,0; the 2000 by 1000 example gives
		// offsets of -1000 and -500.
		matrix.setYOffset(-tHeight/2);
		// Each axis is scaled on its own, so the aspect ratio is not kept: the 2000 by 1000
		// example gives an x scale of 1.024 and a y scale of 2.048.
		matrix.setXScale(2048.0F / tWidth);
		matrix.setYScale(2048.0F / tHeight);
		
	    } 
	    else 
	    {
		// build a matrix that centers on 0,0
	
		matrix.setXOffset(-tWidth/2);
		matrix.setYOffset(-tHeight/2);
	    }
	    
	    // A failed insert is logged and execution falls through, so the pool is still released
	    // below.
	    commandScript.insertBitmap(bitmap, 0, 0, matrix, 1, matrix);
	}
	catch (GeneratorApiException generatorapiexception)
	{
	    logError(flashenvironment, "UnableToInsertFile", filename);
	}
	pool.release();
    }
}
