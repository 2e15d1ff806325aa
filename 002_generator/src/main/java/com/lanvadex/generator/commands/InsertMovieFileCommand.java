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

import java.util.Properties;

/**
 * The command takes the following arguments:
 * filename
 *	name of the external file to insert
 * scale
 *	true if the file should be scaled.
 *	default is not to scale.
 * expand
 *	true if the timeline should be expanded if inserting the file 
 *	increases the movie's length.  default is true.
 * instancename
 *	label set on the command, if given
 * cache
 *	if "true" the cache is used when loading the file data
 */
public class InsertMovieFileCommand extends GenericCommand {
    
    /**
     * Holds the objects taken during one call so that a single release frees them; it is reset on
     * every call.
     */
    GenVector toRelease;
    
    public void doCommand(
        FlashEnvironment flashEnvironment,
        Script initialCmdScript,
        Context context,
        int commandIndex,
        Properties props) throws FlashCommandException {
    
        toRelease = new GenVector(16);
            
        Script layerScript = (Script)toRelease.add(initialCmdScript.getCommandScript(commandIndex));
                
        String filenameAttr = props.getProperty("filename", "");
        String scaleAttr = props.getProperty("scale", "false");
        String expandAttr = props.getProperty("expand", "true");
        String instanceNameAttr = props.getProperty("instancename", "");
        String cacheAttr = props.getProperty("cache", "false");
        
        String filename = context.apply(filenameAttr);
        String scale = context.apply(scaleAttr);
        String expand = context.apply(expandAttr);
        String instanceName = context.apply(instanceNameAttr);
        
 		// The cache manager is fetched once because it is used both to load the file and to load
 		// its fonts.
 		CacheManager	cachemgr = flashEnvironment.getCacheManager();
        
        byte[] resource = null;
        try {
        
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
            toRelease.release();
            return;
        }
        
        Script srcScript;
        try {
            srcScript = (Script)(toRelease.add( new Script() ));
            // Uses the file version of the containing script, which is set before the buffer is
            // read.
            srcScript.setFileVersion( initialCmdScript.getFileVersion() );
            Buffer buffer = new Buffer();
            if( buffer == null )
                throw new GeneratorApiException( "buffer is null" );

            buffer.write( resource );            
            //set the source script so that we can mess around with it
            srcScript.setBuffer( buffer );
            // The buffer is not in toRelease; if setBuffer throws, this release is skipped.
            buffer.release();
            // Preload any external fonts required by the file
            if( cachemgr != null )
                cachemgr.loadExternalFonts( flashEnvironment, srcScript );
                    
            //process the script as if it was the root layer 
            flashEnvironment.processScript( srcScript, context );
        }
        catch( GeneratorApiException e ) {
            // Errors in font loading or processing are also reported as open-file failures.
            logError(flashEnvironment,"UnableToOpenFile", filename);
            toRelease.release();
            return;
        }
        
        try {                    
            // These values are read after processing, so they reflect the script as expanded.
            int lastFrame = srcScript.getLastFrame();        
            int wSrc = srcScript.getWidth();
            int hSrc = srcScript.getHeight();
        
            Matrix mat = (Matrix)(toRelease.add( new Matrix() ));
            if (scale.equalsIgnoreCase("true")) {
        
                // The offsets put the movie centre at the origin in both modes.
                mat.setXOffset(-wSrc / 2);
                mat.setYOffset(-hSrc / 2);
                // Each axis is scaled on its own to 2048 units, so the aspect ratio is not kept;
                // for example a width of 4096 gives a scale of 0.5.
                mat.setXScale(
        	    1.0f / ((float)wSrc / 2048.0f));
                mat.setYScale(
        	    1.0f / ((float)hSrc / 2048.0f));
            } else {
                mat.setXOffset(-wSrc / 2);
                mat.setYOffset(-hSrc / 2);
            }
            
        
           //data is a script
            layerScript.mergeScript( srcScript, 0, 0, 0, lastFrame, mat );
            
        
            //handle any command movie functionality
            if( expand.equalsIgnoreCase("true")) {
                int addedFrameCount = 0;
                // If the merged layer is longer than the frames the command spans, the difference
                // is inserted at the command's frame index; for example 30 against 10 inserts 20
                // frames.
                int dstFrameCount = layerScript.getLastFrame();
                int exitIndex = initialCmdScript.getCommandFrameIndex(commandIndex);
                int srcFrameCount = initialCmdScript.getCommandFrameCount(commandIndex);
                if (dstFrameCount > srcFrameCount) {
                    addedFrameCount = dstFrameCount - srcFrameCount;
                }
                if (addedFrameCount > 0) {
                    initialCmdScript.insertFrames(addedFrameCount, exitIndex);
                }
            }
            // Name the instance if possible
            if (instanceName != null)
                initialCmdScript.setCommandLabel(commandIndex, instanceName);            
        }
        catch( GeneratorApiException noex ) {
            logError(flashEnvironment,"UnableToInsertFile", filename);
            // fall-through
        }
    
        toRelease.release();
    }
}
