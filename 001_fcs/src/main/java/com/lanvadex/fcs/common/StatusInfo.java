/*
 * Holds a status's level, code, description and extra value in public mutable fields;
 * MessageDispatcher fills them from a command's info map, and absent keys stay null.
 */
package com.lanvadex.fcs.common;

/**
 * <code>StatusInfo</code> holds a status reported by the server or the transport
 */
public class StatusInfo
{
    public String level;
    public String code;
    public Object description;
    public Object extra;

    public StatusInfo(String level, String code, Object description, Object extra)
    {
        this.level = level;
        this.code = code;
        this.description = description;
        this.extra = extra;
    }

    public final String getCode()
    {
        return code;
    }

    public final String toString()
    {
        return "StatusInfo[" + level + ", " + code + ", " + description + "]";
    }
}
