package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenericCommand;

import java.util.Properties;

/**
 * Sets the data encoding on the environment from the "encoding" parameter.
 */
public class DataSourceEncodingCommand extends GenericCommand {

	public void doCommand (FlashEnvironment flash, Script script,
							Context context, int contextType, Properties paramlist)
 						throws FlashCommandException {

		// A missing parameter yields "Default", which takes the no-op branch, so the environment
		// keeps the encoding it already had. Any other name, known or not, is passed on as given.
		String enc_name =
			context.apply(paramlist.getProperty("encoding","Default"));
	
		/*
		 * Weed out the default encoding in cases where there may be
		 * localized versions of it
		 */
		if (enc_name.equalsIgnoreCase("Default") ||
			enc_name.equalsIgnoreCase("Standard") ||
			enc_name.equalsIgnoreCase("Défaut") ||
			enc_name.equalsIgnoreCase("Padrão") ||
			enc_name.equalsIgnoreCase("Predeterminado") ||
			enc_name.equalsIgnoreCase("Predefinita")
			) {
			// Do nothing where the encoding is set to Default or equivalent
		}
		else {
			// Set the encoding
			flash.setDataEncoding(enc_name);
		}
	}
}
