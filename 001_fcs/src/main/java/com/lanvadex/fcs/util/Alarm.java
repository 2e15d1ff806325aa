/*
 * Exposes only the scheduled time of an alarm, as a long.
 */
package com.lanvadex.fcs.util;

/**
 * Alarm interface.
 */
public interface Alarm
{
    public long getAlarmTime();
}
