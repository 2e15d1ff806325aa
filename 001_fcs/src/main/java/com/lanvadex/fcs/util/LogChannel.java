package com.lanvadex.fcs.util;

public interface LogChannel
{

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ALERT = 1;
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_DEBUG = 5;

    public abstract boolean alert();

    public abstract boolean debug();

    public abstract boolean info();

    public abstract void setLogLevel(int i);

    public abstract String getLogChannelName();

    public abstract void debug(String s);

    public abstract void debug(String s, Object obj);

    public abstract void debug(String s, Object obj, Object obj1);

    public abstract void debug(String s, Object obj, Object obj1, Object obj2);

    public abstract void debug(String s, Object obj, Object obj1, Object obj2, Object obj3);

    public abstract void debug(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4);

    public abstract void debug(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5);

    public abstract void alert(String s);

    public abstract void alert(String s, Object obj);

    public abstract void alert(String s, Object obj, Object obj1);

    public abstract void alert(String s, Object obj, Object obj1, Object obj2);

    public abstract void alert(String s, Object obj, Object obj1, Object obj2, Object obj3);

    public abstract void alert(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4);

    public abstract void alert(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5);

    public abstract void info(String s);

    public abstract void info(String s, Object obj);

    public abstract void info(String s, Object obj, Object obj1);

    public abstract void info(String s, Object obj, Object obj1, Object obj2);

    public abstract void info(String s, Object obj, Object obj1, Object obj2, Object obj3);

    public abstract void info(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4);

    public abstract void info(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5);

    public abstract void warning(String s);

    public abstract void warning(String s, Object obj);

    public abstract void warning(String s, Object obj, Object obj1);

    public abstract void warning(String s, Object obj, Object obj1, Object obj2);

    public abstract void warning(String s, Object obj, Object obj1, Object obj2, Object obj3);

    public abstract void warning(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4);

    public abstract void warning(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5);

    public abstract void error(String s);

    public abstract void error(String s, Object obj);

    public abstract void error(String s, Object obj, Object obj1);

    public abstract void error(String s, Object obj, Object obj1, Object obj2);

    public abstract void error(String s, Object obj, Object obj1, Object obj2, Object obj3);

    public abstract void error(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4);

    public abstract void error(String s, Object obj, Object obj1, Object obj2, Object obj3, Object obj4, Object obj5);
}
