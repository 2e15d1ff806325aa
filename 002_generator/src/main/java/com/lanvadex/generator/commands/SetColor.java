package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.GeneratorApiRuntimeException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/**
 * Tints the command object with one colour at full opacity.
 */
public class SetColor extends GenericCommand {
    
    GenVector pool;
    
    public void doCommand ( FlashEnvironment env, Script script,
                            Context context, int i, Properties params) {
        
      // Opacity is never taken from the parameters; the tint is always applied at 100.
      int opacity = 100;
      String color;

      // Initialize the vector pool
      pool = new GenVector(16);

      // Grab the nested script, add it to the pool and process it
      Script nested = (Script) pool.add(script.getCommandScript(i));
      env.processScript(nested, context);

      Color newcolor = null;

	  int colorValue;

	  try {
		  newcolor = new Color();
	      // Black is used when no colour is given; a colour that cannot be read ends the command
	      // silently without logging.
	      color = getStringParam(context, params, "color", "#000000");
		  colorValue = newcolor.getRGBValue(color);
	  } catch (GeneratorApiException e) {
		  return;
	  }
	  
	  //color is set here
      try {
          script.setCommandTint(i, colorValue, opacity);
      } catch (GeneratorApiRuntimeException ex) {
          env.logError ( SetTintCommandData.class.getName(), "ErrorSettingTint", null );
	  return;
      }
      
      // Release the pool, which will free up the memory automatically
      pool.release();
    }

}
