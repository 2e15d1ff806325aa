package com.lanvadex.generator.commands;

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

/**
 * Inserts an external GIF file into the layer the command was defined on.
 * The command takes the following arguments:
 * filename
 *	name of the external file to insert
 * scale
 *	"true" if the inserted bitmap should be scaled.
 *	default is not to scale.
 * frames
 *	"all", "single" or a positive count of frames to insert.
 *	anything else falls back to a single frame.
 * export
 *	specifies the export format.
 *	valid values are "Lossless" and "JPEG".
 *	default is "JPEG".
 * quality
 *	from 1 to 100; if invalid, 80 is used.
 * cache
 *	if "true" the cache is used when loading the file data
 * instancename
 *	label set on the command, if given
 */
public class InsertGifFileCommand extends GenericCommand {
	/**
	 * Holds the objects taken during one call so that a single release frees them; it is reset at
	 * the start of each doCommand.
	 */
	GenVector	toRelease;
	
	public void doCommand(FlashEnvironment flashEnvironment, 
						  Script initialCmdScript,
						  Context context, 
						  int commandIndex,
						  Properties props) throws FlashCommandException 
    {
    	// The returned value is not used; only the call itself happens here.
    	Mac.getMac();
    	int		exportType = 0;			// 0 = JPEG, 1 = lossless
    	int		defaultQuality = 80;
    	
		// Every exit path after this point calls toRelease.release(), and anything added later
		// must be added to this vector to be freed.
		toRelease = new GenVector(16);
		
		 // The layer the command was defined on
		Script cmdScript	= (Script)(toRelease.add(initialCmdScript.getCommandScript(commandIndex)));
		
		// command arguments
		String	filenameAttr		= props.getProperty("filename", "");
		// The scale decision is made from scaleExpression below; this value only goes through
		// context.apply and its result is dropped.
		String	scaleAttr			= props.getProperty("scale", "false");
		String	framesAttr			= props.getProperty("frames", "");
		String	exportAttr			= props.getProperty("export", "JPEG");
		String	qualityAttr			= props.getProperty("quality", "80");
		String	cacheAttr			= props.getProperty("cache", "false");
        
        // With no "scale" property the empty string never matches, so the bitmap is not scaled.
        String	scaleExpression	= props.getProperty("scale", "");
  		// The comparison text comes from the resource bundle's "true" entry, so a translated
  		// bundle changes which word turns scaling on.
  		boolean	scale           = context.apply(scaleExpression).equalsIgnoreCase(getResourceString(flashEnvironment,"true"));
		
 		// Get the Instance Name and set it on the symbol, if it exists.  
  		String instanceName = context.apply(props.getProperty("instancename", ""));
		try{
			// With no instancename property the applied value may be an empty string rather than
			// null, so a label is still set.
			if (instanceName != null)
				initialCmdScript.setCommandLabel(commandIndex, instanceName);
		}
		catch(GeneratorApiException exp){
  	  		logError(flashEnvironment, "UnableToSetInstanceName", instanceName);
 		}

 		 // Extract data from the command
        String	filename = context.apply(filenameAttr);
 		context.apply(scaleAttr);
        String	framesValue = context.apply(framesAttr);
        String	exportValue = context.apply(exportAttr);
        String	qualityValue = context.apply(qualityAttr);
 		// validate, if invalid set to defaultQuality, from 1 to 100 represents
		// the amount of quality to use in relation to the compression.
		int quality;
		try {
			// For example "80" gives 80 and "150" falls back to 80, while "abc" throws and also
			// falls back to 80.
			quality = Integer.valueOf(qualityValue).intValue();
			if( quality < 1 || quality > 100) {
				logError(flashEnvironment,"InvalidQualityRange", qualityValue);
				quality = defaultQuality;
			}
		} catch(NumberFormatException e){
			logError(flashEnvironment,"InvalidQualityValue", qualityValue);
			quality = defaultQuality;
		}

        // validate; an unknown value is logged and JPEG is kept.
 		if( exportValue.equalsIgnoreCase( "JPEG")) {
 			exportType = 0;
 		}else if( exportValue.equalsIgnoreCase( "Lossless")) {
 			exportType = 1;
 		}else {
 			logError(flashEnvironment,"InvalidExportFormat", exportValue);
 		}
 			
 		int	frameCount;
        
 		if (framesValue.equalsIgnoreCase("all")) {
 			// -1 is the marker for "all frames" that is passed on to insertAnimatedBitmapBuffer.
 			frameCount = -1;
 		}else if (framesValue.equalsIgnoreCase("single")) {
 			frameCount = 1;
 		}else {
 			 // check to get the frame count otherwise there is an error
 			try{
 				frameCount = Integer.valueOf(framesValue).intValue();
 				// Zero and negative counts are logged as warnings, not errors, and become a single
 				// frame.
 				if( frameCount <= 0 ) {
 					// a valid positive integer is the count of frames,
 					// otherwise default to 1 frame
 					logWarning(flashEnvironment,"InvalidFrameRange", framesValue);
 					frameCount = 1;
 				}
 			}catch(NumberFormatException e){
 				frameCount = 1;
 				logWarning(flashEnvironment,"InvalidFrameValue", framesValue);
 			}
 		}

		// Look-up resource and import it
		byte[] resource = null;
		try {
				
			CacheManager	cachemgr = flashEnvironment.getCacheManager();
   	   	     
            // With no cache manager, resource stays null and the command reports that the file
            // could not be opened.
            if (cachemgr != null){
                boolean usecache = false;
                if(cacheAttr.equalsIgnoreCase("true")) usecache = true;
                resource = (byte[])cachemgr.getMediaData(flashEnvironment, filename, usecache);
            }
   	   	     
			if( resource == null )
				throw new GeneratorApiException( "unable to open file" );
		}
		catch( GeneratorApiException e ) {
			logError(flashEnvironment, "UnableToOpenFile", filename);
			// Release before the early return; without it the objects collected so far would not
			// be freed.
			toRelease.release();
			return;
		}
        
 		try{
 		    // copy the file data into a buffer and insert it as an animated bitmap
			Matrix hmat = (Matrix)(toRelease.add( new Matrix() ));        
 			// The frame count of the command is passed to the insert call in the position of the
 			// layer argument.
 			int		layer = initialCmdScript.getCommandFrameCount( commandIndex );
 			Buffer	buffer = new Buffer();

			if( buffer == null )
				throw new GeneratorApiException( "buffer is null" );

			buffer.write( resource );
			cmdScript.insertAnimatedBitmapBuffer( buffer, 0, 0, hmat, layer, hmat, scale, frameCount, exportType, quality);
 			// The buffer is not in toRelease, so this is its only release; it is skipped when the
 			// insert call throws.
 			buffer.release();
 		}
 		catch( GeneratorApiException noex ) {
 			logError(flashEnvironment,"UnableToInsertFile", filename);
 		}
  	
		toRelease.release();
	}  
}
