package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/** 
This class is a stub which allows commands to be parsed which are targetted 
at RNWK output.
*/

public class RNWKSetCommand extends GenericCommand {
	
	/**
	 * Accepts RNWK settings so templates holding them still parse; nothing is stored or logged.
	 */
	public void doCommand(FlashEnvironment env, Script scr, Context ctx, int paramIdx, Properties params)
		throws FlashCommandException {
			
		// Stub implementation only.
		return; 
	}
}
