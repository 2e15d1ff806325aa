package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Action;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/**
 * The StopCommand class is a non-graphical class used to handle
 * Generator Stop commands. The stop command places a
 * STOP action in the frame at the specified location.
 *
 * @see GenericCommand
 *
 */

public class StopCommand extends GenericCommand {

  /**
   * Holds the Action created during one call so it is released at the end; reassigned on every
   * call.
   */
  GenVector commandVector;
  
  /**
   * DoCommand method overriden to perform the actions specified in the Generator script.
   * It places a STOP action in the frame at the specified location.
   *
   *
   * @param fEnvironment			The FlashEnvironment which describes the FlashScript this command is working with.
   * @param gScript					The particular Script this command is working with.
   * @param gContext				The current Context for the environment.
   * @param iLoc					The location in the Script where the Stop command occurs.
   * @param props					A Properties object used to keep track of Generators's parameters.
   * @exception FlashCommandException
   *
   */
  
  public void doCommand(FlashEnvironment fEnvironment, Script gScript, 
			Context gContext, int iLoc, Properties props)
       throws FlashCommandException {
    commandVector = new GenVector(8);

    // The Properties will contain one parameter "stop" which is either true or false
    if(gContext.apply(props.getProperty("stop", "true")).equalsIgnoreCase("true")) {
      try {
	// Figure out which frame to put the stop in.
	int iFrameNum = gScript.getCommandFrameIndex(iLoc);
	// Create the STOP action and put it in the appropriate frame.
	Action gAction = (Action)commandVector.add(new Action());
	// The action is placed in the frame that holds the command, not at the command location
	// itself.
	gAction.addStop();
	gScript.insertAction(gAction, iFrameNum);
      } catch (GeneratorApiException exc) {
	// Insertion failure is logged and not rethrown, so release still runs.
	logError(fEnvironment, "UnableToInsertAction", null);
      }
    }
    commandVector.release();
  }
}
