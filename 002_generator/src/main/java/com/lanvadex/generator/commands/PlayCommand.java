/*
 * When the play property, after context substitution, equals "true" in any letter case (the
 * default), inserts a play action into the script at the command's frame. Any other value does
 * nothing.
 */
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
 * Purpose :   Processes the Play tag.
 */

public class PlayCommand extends GenericCommand {
	GenVector objects; 

	public void doCommand( FlashEnvironment env,
							   Script script,
							   Context context,
							   int commandFrame,
							   Properties cmdProperties) throws FlashCommandException {
		objects = new GenVector(8);
		String play = context.apply(cmdProperties.getProperty("play", "true"));
		if (play.equalsIgnoreCase("true")) {
			
			// add a play command to this frame
			try {
				// The command frame is mapped to a frame index of the script, and the action goes
				// into that frame.
				int frameNumber = script.getCommandFrameIndex(commandFrame);
				
				Action a = (Action)objects.add(new Action());
				a.addPlay();
				
				script.insertAction(a, frameNumber);
					
			} catch (GeneratorApiException e2) {
			
		         // A failed insert is logged and the frame is left without the action.
		         logError(env, "UnableToInsertAction", null);
			}
		}
		// Releases the Action tracked in objects, and also runs when no action was built.
		objects.release();
	}

}
