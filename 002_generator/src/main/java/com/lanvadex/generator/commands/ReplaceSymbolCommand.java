/*
 * Replaces a command's script with a processed copy of a named symbol, or processes the existing
 * script in place when replace is false. The symbol is looked up in the current script first and
 * then in the environment's template. Objects obtained along the way are added to a GenVector,
 * whose release() is the last step of doCommand.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

public class ReplaceSymbolCommand extends GenericCommand {
	
	GenVector vector;
		
	public void doCommand(FlashEnvironment env, Script script, Context context,
		int paramIdx, Properties params) throws FlashCommandException {
		
        vector = new GenVector(16);
			
		Script cmdScript = script.getCommandScript(paramIdx);
		cmdScript = (Script)vector.add(cmdScript);
		
		String nameStr = params.getProperty("name", "");
		String replaceStr = params.getProperty("replace", "true");
		String nameVal = context.apply(nameStr);
		String replaceVal = context.apply(replaceStr);
			
		// Any text other than "true" in any case takes the else branch, which leaves the command
		// script in place and processes it with the same context.
		if (replaceVal.equalsIgnoreCase("true")) {
			
			if (nameVal == null) {
				logError(env, "MissingSymbolName", null);
				return;
			}
					
			Script symbolScript = script.findScript(nameVal);
			symbolScript = (Script)vector.add(symbolScript);
			if (symbolScript == null) {
				symbolScript = env.getTemplate().findScript(nameVal);
				symbolScript = (Script)vector.add(symbolScript);
			}
			if (symbolScript == null) {
				logError(env, "UnableToFindSymbol", nameVal);
			}
			else {
				try {
					// Processing acts on the copy, and the copy is what gets installed at
					// paramIdx. If copying, processing or installing throws GeneratorApiException,
					// UnableToReplaceSymbol is logged with the symbol name.
					Script newScript = symbolScript.copyScript();
					newScript = (Script)vector.add(newScript);
					env.processScript(newScript, context);
					script.setCommandScript(paramIdx, newScript);
				}
				catch (GeneratorApiException gene) {
					logError(env, "UnableToReplaceSymbol", nameVal);
				}
			}
		}
		else {
			Script newScript = script.getCommandScript(paramIdx);
			newScript = (Script)vector.add(newScript);
			env.processScript(newScript, context);
		}
		vector.release();
	}
}
