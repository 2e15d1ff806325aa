/*
 * Declares a leveled logging channel. It has six level constants numbered from LEVEL_NONE 0 to
 * LEVEL_DEBUG 5, three boolean checks, a level setter and a name getter. It also has five families
 * of message methods, each taking a format string and zero to six arguments. How a format string
 * is combined with its arguments, and which level lets a message through, is left to
 * implementations.
 */
package com.lanvadex.fcs.util;

public interface LogChannel
{

    /**
     * The numbers rise from none to debug; FCSJProperties.getLog uses 2, LEVEL_ERROR, as its
     * default level setting.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ALERT = 1;
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_DEBUG = 5;

    /**
     * Boolean checks are declared only for alert, debug and info; warning and error have none.
     */
    public abstract boolean alert();

    public abstract boolean debug();

    public abstract boolean info();

    /**
     * Takes a plain int, so nothing in the signature limits it to the LEVEL constants 0 to 5.
     */
    public abstract void setLogLevel(int level);

    public abstract String getLogChannelName();

    /**
     * Arguments are separate Object parameters rather than varargs, so every family offers zero to
     * six of them, no array is built at the call site, and a call with seven arguments does not
     * compile.
     */
    public abstract void debug(String format);

    public abstract void debug(String format, Object arg0);

    public abstract void debug(String format, Object arg0, Object arg1);

    public abstract void debug(String format, Object arg0, Object arg1, Object arg2);

    public abstract void debug(String format, Object arg0, Object arg1, Object arg2, Object arg3);

    public abstract void debug(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    public abstract void debug(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);

    /**
     * The alert family has the same shape as debug: a format string plus zero to six Object
     * arguments.
     */
    public abstract void alert(String format);

    public abstract void alert(String format, Object arg0);

    public abstract void alert(String format, Object arg0, Object arg1);

    public abstract void alert(String format, Object arg0, Object arg1, Object arg2);

    public abstract void alert(String format, Object arg0, Object arg1, Object arg2, Object arg3);

    public abstract void alert(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    public abstract void alert(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);

    /**
     * The info family follows the same zero-to-six argument pattern.
     */
    public abstract void info(String format);

    public abstract void info(String format, Object arg0);

    public abstract void info(String format, Object arg0, Object arg1);

    public abstract void info(String format, Object arg0, Object arg1, Object arg2);

    public abstract void info(String format, Object arg0, Object arg1, Object arg2, Object arg3);

    public abstract void info(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    public abstract void info(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);

    /**
     * The warning family has the same overload set, though no boolean check is declared for this
     * level.
     */
    public abstract void warning(String format);

    public abstract void warning(String format, Object arg0);

    public abstract void warning(String format, Object arg0, Object arg1);

    public abstract void warning(String format, Object arg0, Object arg1, Object arg2);

    public abstract void warning(String format, Object arg0, Object arg1, Object arg2, Object arg3);

    public abstract void warning(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    public abstract void warning(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);

    /**
     * The error family completes the five families, again without a matching boolean check.
     */
    public abstract void error(String format);

    public abstract void error(String format, Object arg0);

    public abstract void error(String format, Object arg0, Object arg1);

    public abstract void error(String format, Object arg0, Object arg1, Object arg2);

    public abstract void error(String format, Object arg0, Object arg1, Object arg2, Object arg3);

    public abstract void error(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    public abstract void error(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);
}
