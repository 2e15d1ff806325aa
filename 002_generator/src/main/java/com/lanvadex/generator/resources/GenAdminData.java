/*
 * Provides the base admin message table as a ListResourceBundle: getContents hands back the static
 * key/value array, and ResourceBundle lookups return the text stored under a key. The last four
 * entries report whether an admin action took effect.
 */
package com.lanvadex.generator.resources;

import java.util.ListResourceBundle;

/**
 * Non-localized Admin messages.
 */

public final class GenAdminData extends ListResourceBundle {
    /**
     * Keys are case-sensitive and mostly lower-case, so callers must match spellings such as
     * noProptable exactly; multiloginerror and timedouterror break their text onto a second line
     * with \r, not \n.
     */
    static final Object[][] contents = {

// Errors
		{ "unableToShutDown", "Could not end Generator jobs" },
		{ "noGenerator",   		   "Could not find FlashGenerator servlet" },
		{ "noProptable",   		   "Admin: Unable to load propery table" },
		{ "noWriteProps",   		"Admin: Could not write property table" },

		{ "adminerror",   		   "Error:" },
		{ "verifyloginerror",   		  "Could not verify login!" },
		{ "multiloginerror",		   "The Admin Servlet is not available:\rSomeone else is currently logged in." },
		{ "timedouterror",		   "The Admin Servlet has timed out.\rYou will need to log back in." },
		{ "badpassworderror",		   "Passwords do not match! Login was not changed." },
		{ "badusernameerror",		   "Invalid username! Login was not changed." },
		{ "changesunsuccessful",		   "Changes were NOT applied!" },
		{ "changessuccessful",		   "Changes were successfully applied." },
		{ "flushsuccessful",		   "Caches successfully flushed." },
		{ "logsuccessful",		   "Cache hits successfully logged." }
    };

    public Object[][] getContents() { return contents; }
} // GenAdminData class
