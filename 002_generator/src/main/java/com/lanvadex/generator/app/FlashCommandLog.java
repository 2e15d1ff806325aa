/*
 * Logging contract: a numeric log level plus keyed and plain message output.
 */
package com.lanvadex.generator.app;

public interface FlashCommandLog {

	public int logLevel();
	public void logMessage(String bundle, String key, String msg);
	public void logMessage(String msg);
}
