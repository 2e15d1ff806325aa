/*
 * Contract for Generator commands: doCommand runs the command chosen by commandID against an
 * environment, script and context with default properties, throwing FlashCommandException; the log
 * methods take a bundle and key.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;

import java.util.Properties;

/**
 * Interface for Generator commands.
 */
public interface FlashCommand {

    public void logError(FlashEnvironment env, String bundle, String key);
	public void logWarning(FlashEnvironment env, String bundle, String key);
	public void logMessage(FlashEnvironment env, String bundle, String key);

	public void doCommand(FlashEnvironment env, 
							Script script, Context context, 
							int commandID, 
							Properties defaultProperties) 
			throws FlashCommandException;
}
