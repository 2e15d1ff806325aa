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

/**
 * Inserts an external JPEG file into the layer the command was defined on.
 * The command takes the following arguments:
 * filename
 *	name of the external file to insert
 * scale
 *	if "true" the image is scaled to 2048 units in each direction, default "false"
 * export
 *	defines what to export. Default value is "JPEG"
 *  valid values are "Lossless" and "JPEG".
 * quality
 *	defines image compression. default is 80.  range 1 to 100;
 *	an invalid value falls back to 80.
 * cache
 *	if "true" the cache is used when loading the file data
 * instancename
 *	label set on the command, if given
 */
public class InsertJpegFileCommand extends GenericCommand {
	
	/**
	 * Holds the objects taken during one call so that a single release frees them; it is reset on
	 * every call.
	 */
	GenVector		toRelease;
	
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

		toRelease = new GenVector( 16 );
		
		 // The layer the command was defined on
		Script cmdScript	= (Script)(toRelease.add( initialCmdScript.getCommandScript( commandIndex )));

        String	filenameAttr	= props.getProperty("filename", "");
		String	scaleAttr		= props.getProperty("scale", "false");
		String	exportAttr		= props.getProperty("export", "JPEG");
		String	qualityAttr		= props.getProperty("quality", "80");
        String	cacheAttr		= props.getProperty("cache", "false");
        
        String  filename = context.apply( filenameAttr);
        // Only an exact "true", ignoring case, turns scaling on below.
        String  scale = context.apply( scaleAttr );        
        String  exportValue = context.apply( exportAttr );
        String  qualityValue = context.apply( qualityAttr );
        
 		// Get the Instance Name and set it on the symbol, if it exists.  
  		String instanceName = context.apply(props.getProperty("instancename", "")); 
		try {
			if (instanceName != null) initialCmdScript.setCommandLabel(commandIndex, instanceName);
		}catch( GeneratorApiException exp ){
  	  		logError(flashEnvironment,"UnableToSetInstanceName", instanceName);
		}        
        
 		int		quality;
		try {
			// A value outside 1..100 or a value that is not a number is logged and falls back to
			// 80.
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

 		// Look up resource and import it
		byte[] resource = null;
		try {
			CacheManager	cachemgr = flashEnvironment.getCacheManager();
   	   	     
            // With no cache manager, resource stays null and this is reported as a file open
            // failure.
            if (cachemgr != null){
                boolean usecache = false;
                if(cacheAttr.equalsIgnoreCase("true")) usecache = true;
                resource = (byte[])cachemgr.getMediaData(flashEnvironment, filename, usecache);
            }
   	   	     			
			if( resource == null )
 				throw new GeneratorApiException( "unable to open file" );
 		}
 		catch( GeneratorApiException e ) {
 			logError(flashEnvironment,"UnableToOpenFile", filename);
 			toRelease.release();
 			return;
 		}
  	
		// Import this graphic as a Generator Bitmap object
		Bitmap bitmap;
		try {
 			bitmap = (Bitmap)(toRelease.add( new Bitmap() ));
 			// Quality and export type are set before the buffer is attached.
 			bitmap.setQuality( quality );
 			bitmap.setExport(exportType);
 			Buffer buffer = new Buffer();
 			if( buffer == null )
 				throw new GeneratorApiException( "buffer is null" );

 			buffer.write( resource );
 			bitmap.setBuffer( buffer );
 			// The buffer is not in toRelease; if setBuffer throws, this release is skipped.
 			buffer.release();
 		}
 		catch( GeneratorApiException noex ) {
 			// A failure to build the bitmap is reported with the same open-file message as a
 			// failed read.
 			logError(flashEnvironment,"UnableToOpenFile", filename);
 			toRelease.release();
 			return;
 		}

		try {
			 // Get image dimensions, multiplied by 20
			 int w = bitmap.getWidth()*20;
			 int h = bitmap.getHeight()*20;
 
			Matrix bmatrix = (Matrix)(toRelease.add( new Matrix() ));
			if (scale.equalsIgnoreCase("true")) {
				// The offsets put the image centre at the origin, for example -1000 and -500 for a
				// 2000x1000 image, whether or not it is scaled.
				bmatrix.setXOffset( -w/2 );
				bmatrix.setYOffset( -h/2 );
				// Each axis is scaled on its own to 2048 units, so the aspect ratio is not kept; a
				// bitmap with zero width or height gives an infinite float scale.
				bmatrix.setXScale( (float)2048.0/w );
				bmatrix.setYScale( (float)2048.0/h );
			}
			else {
				bmatrix.setXOffset( -w/2 );
				bmatrix.setYOffset( -h/2 );
			}
 
			// The same matrix is passed in both matrix positions, and 1 is passed as the count.
			cmdScript.insertBitmap( bitmap, 0, 0, bmatrix, 1, bmatrix);
 
		}
		catch( GeneratorApiException noex ) {
 			logError(flashEnvironment,"UnableToInsertFile", filename);
 			// fall-through
		}

		toRelease.release();
	}
}
