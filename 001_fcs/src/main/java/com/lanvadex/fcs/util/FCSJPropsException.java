/*
 * Checked exception that FCSJProperties throws when a required key is missing or a value cannot be
 * parsed.
 */
package com.lanvadex.fcs.util;

public class FCSJPropsException extends Exception
{

    public FCSJPropsException()
    {
    }

    public FCSJPropsException(String message)
    {
        super(message);
    }

    public FCSJPropsException(Throwable cause)
    {
        super(cause);
    }

    public FCSJPropsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
