package com.lanvadex.fcs.util;

public class FCSJPropsException extends Exception
{

    public FCSJPropsException()
    {
    }

    public FCSJPropsException(String s)
    {
        super(s);
    }

    public FCSJPropsException(Throwable throwable)
    {
        super(throwable);
    }

    public FCSJPropsException(String s, Throwable throwable)
    {
        super(s, throwable);
    }
}
