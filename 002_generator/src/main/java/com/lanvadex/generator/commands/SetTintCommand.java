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
 * The SetTintCommand class is a non-graphical object that handles
 * Generator Set Tint commands.  The SetTintCommand is an
 * attribute-based command.  The operation is specified within the String
 * associated with the &lt;generator command=&lt;SetTint&gt;&gt; tag.
 *
 * @see GenericCommand
 *
 */
public class SetTintCommand extends GenericCommand {
	/**
	 * Holds objects created during one call for release at the end; reassigned on each call.
	 */
	GenVector commandVector;
	
	/**
	 * DoCommand is the override for SetTintCommand to perform the actions specified in the Generator script.
	 * It parses the <code>Properties</code> for Percent, Red, Green and Blue and sets them
	 * appropriately. It constructs a color from the Red, Green and Blue and passes it to the
	 * Script with the percentage.
	 *
	 * @param fEnvironment		The FlashEnvironment which describes the FlashScript in which we are working.
	 * @param gScript				The particular Script this command is working with.
	 * @param gContext			The current Context for the environment.
	 * @param iShapeLoc			The location in the Script where the Set Tint command occurs.
	 * @param props					A Properties object used to keep track of Generators's parameters.
	 * @exception FlashCommandException
	 */
	 
	public void doCommand(FlashEnvironment fEnvironment, Script gScript,
			Context gContext, int iShapeLoc, Properties props)
          throws FlashCommandException {
				
		// Initialize local variables.				
		float percent=0.0f;
		int iRed = 0;
		int iGreen = 0;
		int iBlue = 0;
		int color;
				
		// Set up transform vector for later release.
		commandVector = new GenVector(16);  
				
		// Process the script.
		fEnvironment.processScript((Script)commandVector.add(gScript.getCommandScript(iShapeLoc)),gContext);
			
		// Get Percent.
		try {
			percent = Float.valueOf(gContext.apply(props.getProperty("percent", ""))).floatValue();
			// An out-of-range or unparsable percent falls back to 100, a full tint, not to the
			// initial 0.
			if (percent < 0.0 || percent > 100.0) {
				percent = (float)100.0;
				logError(fEnvironment, "InvalPercent", null);
			}
		} catch (NumberFormatException e) {
			percent = (float)100.0;
			logError(fEnvironment, "InvalPercent", null);
		}
		
		// Set the R, G and B.
		try {
			// The value is truncated to int before the range check, so 255.9 passes as 255 while
			// -0.5 becomes 0 and passes.
			iRed = (int)Float.valueOf(gContext.apply(props.getProperty("red", ""))).floatValue();
			if (iRed < 0 || iRed > 255) {
				logError (fEnvironment, "InvalRedRange", null);
				iRed = 0;
			}
		} catch (NumberFormatException e) {
			iRed = 0;
			logError(fEnvironment, "InvalRed", null);
		}
		
		try {
			iGreen = (int)Float.valueOf(gContext.apply(props.getProperty("green", ""))).floatValue();
			if (iGreen < 0 || iGreen > 255) {
				logError (fEnvironment, "InvalGreenRange", null);
				iGreen = 0;
			}
		} catch (NumberFormatException e) {
			iGreen = 0;
			logError(fEnvironment, "InvalGreen", null);
		}
		
		try {
			iBlue = (int)Float.valueOf(gContext.apply(props.getProperty("blue", ""))).floatValue();
			if (iBlue < 0 || iBlue > 255) {
				logError(fEnvironment, "InvalBlueRange", null);
				iBlue = 0;
			}
		} catch (NumberFormatException e) {
			iBlue = 0;
			logError(fEnvironment, "InvalBlue", null);
		}
		
		// Construct a 32-bit RGB value, with the high 8 bits (alpha channel) set to 0xFF
		color = (255<<24) | ((iRed & 0xFF)<<16) | ((iGreen & 0xFF)<<8) | (iBlue &0xFF);
		
		try {
			gScript.setCommandTint(iShapeLoc, color, percent);
		} catch (GeneratorApiRuntimeException e) {
			// This return skips commandVector.release, unlike the success path.
			logError(fEnvironment, "ErrorSettingTint", null);
			return;
		}
		commandVector.release();
	 }
}
