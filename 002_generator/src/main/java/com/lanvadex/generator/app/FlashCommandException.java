/*
 * Checked exception with optional detail message; callers must catch or declare it.
 */
package com.lanvadex.generator.app;

public class FlashCommandException extends Exception {

    public FlashCommandException() {
        super();
    }



    public FlashCommandException( String message ) {
        super( message );
    }
}
