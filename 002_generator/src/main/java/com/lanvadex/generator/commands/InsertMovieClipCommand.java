package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/**
 * The command takes the following arguments:
 * name
 *	name of symbol to insert
 * scale
 *	true if symbol should be scaled to fill the bounding box.
 *	default is not to scale.
 * instancename
 *	label set on the command, if given
 */
public class InsertMovieClipCommand extends GenericCommand {
	
	/**
	 * Holds the objects taken during one call so that a single release frees them; it is reset on
	 * every call.
	 */
	GenVector toRelease;
      	/**
      	 * Besides "true", this scale value also turns on scaling and adds centring of the symbol.
      	 */
      	public static final String SECRET_SCALE = "bumblebee";

	
	public void doCommand(FlashEnvironment flashEnvironment, 
						  Script initialCmdScript,
						  Context context, 
						  int commandIndex,
						  Properties props
	
	    ) 

	throws FlashCommandException {
		
		toRelease = new GenVector( 16 );
		
	        toRelease.add(initialCmdScript.getCommandScript(commandIndex));
		
		String nameAttr = props.getProperty("name", "");
		String scaleAttr = props.getProperty("scale", "false");
		String instanceNameAttr = props.getProperty("instancename", "");
		String name = context.apply(nameAttr);
		String scale = context.apply(scaleAttr);
		String instanceName = context.apply(instanceNameAttr);
		
	        //if the source attribute was missing, then we're finished
        	if( name == null ) {
        		logError(flashEnvironment, "MissingSymbolName", null);
        		return; 
        	}
        
	        //get a copy of the source
        
        	//first look in the current layer script for the symbol
		Script srcScript = (Script )(toRelease.add(initialCmdScript.findScript(name)));
        
        
	        //if it wasn't there then look in the root layer
		if(srcScript == null)
			srcScript = (Script )(toRelease.add(flashEnvironment.getTemplate().findScript( name )));

		if(srcScript != null) { 
			//process it exactly like we were going to process the 
			//root layer script 
			try {
				// The copy is the one that gets processed and inserted, so the source symbol is
				// left as it was.
				Script copy = (Script)(toRelease.add( srcScript.copyScript() ));
			
				// The copy is processed before it is inserted, so the inserted content already has
				// its commands expanded.
				flashEnvironment.processScript( copy, context );
			
				//now insert it
				initialCmdScript.setCommandScript( commandIndex, copy );
			
				//if scale == true, scale the symbol to match the bounding box
				if( scale.equalsIgnoreCase("true") || scale.equalsIgnoreCase(SECRET_SCALE)) {
				        //get the symbol's nominal dimensions
                    Rect srcRect = (Rect)(toRelease.add( copy.getBounds() ));
                    // A zero source width or height gives an infinite or NaN scale below; no check
                    // guards against this.
                    int	wSrc = srcRect.getXMax() - srcRect.getXMin();
                    int	hSrc = srcRect.getYMax() - srcRect.getYMin();
                    
	                    //get the command's bounding box dimensions
                    Rect dstRect = initialCmdScript.getCommandRect( commandIndex );
                    int	wDst = dstRect.getXMax() - dstRect.getXMin();
                    int	hDst = dstRect.getYMax() - dstRect.getYMin();
                    
                    float hScale = 1.0f;
                    float vScale = 1.0f;
                    
                    Matrix mat = (Matrix)(toRelease.add( new Matrix()));
                    
                    if( scale.equalsIgnoreCase("bumblebee")) {
                    	// same scale, but also centre the symbol
                    	hScale = (1.0f / ((float)wSrc / (float)wDst));
                    	vScale = (1.0f / ((float)hSrc / (float)hDst));
                    	
                    	// The offset moves the symbol's scaled centre to the origin; for example a
                    	// centre at 100 with scale 0.5 gives an offset of -50.
                    	int cSrcX = (srcRect.getXMin() + srcRect.getXMax()) / 2;
                    	int cSrcY = (srcRect.getYMin() + srcRect.getYMax()) / 2;
                    	mat.setXOffset((int)(-1 * cSrcX * hScale));
                    	mat.setYOffset((int)(-1 * cSrcY * vScale));
                    } else {
                    	hScale = (1.0f / ((float)wSrc / (float)wDst));
                    	vScale = (1.0f / ((float)hSrc / (float)hDst));
                    }
                    mat.setXScale(hScale);
                    mat.setYScale(vScale);
                    	
		    initialCmdScript.setCommandMatrix(commandIndex, mat);
                }
                
                // Name the instance if possible
                if (instanceName != null)
                    initialCmdScript.setCommandLabel(commandIndex, instanceName);
                    
    
            }catch( GeneratorApiException e ) {
                	//any script manipulation problem needs to be reported
		    	logError(flashEnvironment, "UnableToInsertSymbol", name);
            }
        } else {
		//no symbol by that name, so we have an error
        	logError(flashEnvironment, "UnableToFindSymbol", name);
        }
        
	//clean up and return
        toRelease.release();
	}    
}
