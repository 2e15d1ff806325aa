package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.CacheManager;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;
import com.lanvadex.generator.platform.Mac;

import java.io.File;
import java.util.Properties;

/**
 * A command that adds an external media file to the current script.
 * <p>
 * The AddExternalMedia command takes a file name from the "mediafile"
 * parameter.  The file is loaded into a new script, which is then added
 * to the current script as external media.
 */

public class AddExternalMediaCommand extends GenericCommand {

	/**
	 * Replaced on every doCommand call. Scripts added to it in a call are released at the end of
	 * that same call.
	 */
	GenVector vector;	/* vector used to release scripts when done */

	public void doCommand(FlashEnvironment flash, Script script,
			Context context, int contextType, Properties params)
			throws FlashCommandException {

		Mac mac = Mac.getMac(); /* Mac handler */
		/* Allocate the vector for the release pool */

		vector = new GenVector();

		/* Get the name of the file */
		String filename = context.apply(params.getProperty("mediafile", ""));
		File file;

		/* If running on a Macintosh */
		if (mac != null) {
			String prettyName = mac.makeJavaPretty(filename);

			/* If it doesn't work drop the leading character */

			file = new File(prettyName);
			// On a Mac the converted name is tried first. If that is not an existing regular file,
			// the same name without its first character is tried.
			if (file.exists() == false || file.isFile() == false) {
				file = new File(prettyName.substring(1));
			}
		}

		/*
		 * Look for the file (if the filename is anything other than absolute,
		 * append it to the environment directory)
		 */
		else {
			file = new File(filename);
		}

		// Applies to both branches: a relative name is resolved against the environment directory.
		if (!file.isAbsolute()) {
			file = new File(flash.getDirectory(), file.getPath());
		}

		/* If we can't find it, log an error and give up */
		if (file.exists() == false || file.isFile() == false) {
			logError(flash, "MediaFileError", filename);
			return;
		}

		// A failure to load the file and a failure to add it are logged under different keys. For
		// either of these exceptions, the release below still runs.
		try {
			/* Use the version number of the current script for the new script */
			Script s = (Script) vector.add(new Script());
			s.setFileVersion(script.getFileVersion());
			// The second argument is the opposite of the preview mode flag.
			s.setFile(file.getPath(), !flash.getPreviewMode());

			CacheManager cache = flash.getCacheManager();
			if (cache != null)
				cache.loadExternalFonts(flash, s);

			try {
				script.addExternalMedia(s);
			} catch (GeneratorApiException e) {
				logError(flash, "UnableToAddMedia", filename);
			}
		} catch (GeneratorApiException e) {
			logError(flash, "MediaFileError", filename);
		}

		vector.release();
		return;

	}
}
