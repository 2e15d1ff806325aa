package com.lanvadex.generator.app;

/**
 * An exception indicating that the command's syntax was invalid.
 * @see com.lanvadex.generator.app.FlashCommandException
 */
public class InvalidCommandException extends Exception {

    /**
     * Constructs an InvalidCommandException with no detail message.
     */
    public InvalidCommandException() {
        // Thrown when a command's syntax is invalid.
        super();
    }

    /**
     * Constructs an InvalidCommandException with the specified detail message.
     *
     * @param s the detail message
     */
    public InvalidCommandException(String s) {
        super(s);
    }
}
