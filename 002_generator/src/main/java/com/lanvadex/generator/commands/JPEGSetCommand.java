package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/*
* ----------------------------------------------------------------------
* Attributes:
*  
*   width 
*   
*       Width of the generated JPEG; only positive values are used.
* 
*   height 
*   
*       Height of the generated JPEG; only positive values are used.
*  
*   rate 
*   
*       "true" to produce a progressive JPEG.
*       
*   quality 
*   
*       The amount of compression to use in the generated JPEG file. This number 
*       must be in the range 0 - 100. 
* 
* ----------------------------------------------------------------------
*/

public class JPEGSetCommand extends GenericCommand
{
    /**
     * Implements a command that outputs properties to set
     *
     */
    public void doCommand( FlashEnvironment env,
                           Script script,
                           Context context,
                           int commandIndex,
                           Properties properties ) throws FlashCommandException
    {
        // hold the ranges
        Integer jpegWidth8 = new Integer(-1);
        // -1 marks width and height as unset; only positive parsed values replace it.
        Integer jpegHeight8 = new Integer(-1);
        Integer jpegQuality8 = new Integer(70);
        Boolean jpegProgressive = new Boolean(true);

        //
        // constants
        //
        String defaultParamValue = "default";
       
        // check if we have already been initialized
        Boolean init = (Boolean)env.get("JPEGInitialized");
        // Only the first JPEG settings command takes effect; later ones log a warning and change
        // nothing.
        if( (init != null) && (init.booleanValue() == true) )
        {
            logError( env, "MultiJPEGInit", null );
            return;
        }

        //  get the properties
        String JPEGWidthStr = properties.getProperty( "width", "-1");
        // "default" in any case keeps the built-in value for that attribute.
        String JPEGHeightStr = properties.getProperty( "height", "-1");
        String JPEGProgressiveStr = properties.getProperty( "rate", "true");
        String JPEGQualityStr = properties.getProperty( "quality", "70");
        
        //  apply the context
        JPEGWidthStr = context.apply( JPEGWidthStr );
        JPEGHeightStr = context.apply( JPEGHeightStr );
        JPEGProgressiveStr = context.apply( JPEGProgressiveStr );
        JPEGQualityStr = context.apply( JPEGQualityStr );
        
        //
        // validate this user input
        //
        if (!JPEGWidthStr.equalsIgnoreCase(defaultParamValue)){
            try{
                // Zero or negative numbers are ignored silently; only non-numbers are logged.
                if ((new Integer(JPEGWidthStr)).intValue() > 0) {
                    jpegWidth8 = new Integer(JPEGWidthStr);
                }
            }
            catch( NumberFormatException ex ) {
                logError( env, "InvalWidth", null);
            }
        }

        if (!JPEGHeightStr.equalsIgnoreCase(defaultParamValue)){
            try{
                if ((new Integer(JPEGHeightStr)).intValue() > 0) {
                    jpegHeight8 = new Integer(JPEGHeightStr);
                }
            }
            catch( NumberFormatException ex ) {
                logError( env, "InvalHeight", null);
            }
        }

        if (!JPEGQualityStr.equalsIgnoreCase(defaultParamValue) ){
            try{
                int qualVal = (new Integer(JPEGQualityStr)).intValue();
                // Out-of-range quality is ignored silently and 70 is kept; only non-numbers are
                // logged.
                if ((qualVal >= 0) && (qualVal <= 100))  {
                    jpegQuality8 = new Integer(JPEGQualityStr);
                }
            }
            catch( NumberFormatException ex ) {
                logError( env, "InvalQuality", null);
            }
        }

        // Any value other than a case-insensitive "true" turns progressive off.
        if ((JPEGProgressiveStr.equalsIgnoreCase("true"))){
            jpegProgressive = new Boolean(true);
        }
        else{
            jpegProgressive = new Boolean(false);
        }

        // save the settings
        env.put("JPEGQuality",jpegQuality8);
        env.put("JPEGWidth",jpegWidth8);
        env.put("JPEGHeight",jpegHeight8);
        env.put("JPEGProgressive",jpegProgressive);
        // Set last so the guard above blocks any later settings command.
        env.put("JPEGInitialized", new Boolean(true));

    }
}
