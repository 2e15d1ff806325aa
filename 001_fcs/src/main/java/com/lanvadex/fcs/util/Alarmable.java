package com.lanvadex.fcs.util;

/**
 * Alarmable interface implemented by clients of the alarm interface who wish to get alarm
 * callbacks.
 */
public interface Alarmable
{
    /**
     * Method called when alarm triggered.
     *
     * @param   alarm    the alarm associated with the callback.
     * @param   nowTime  the current time.
     * @param   o        the passthru object which was associated with the alarm on creation.
     *
     * @return  long If > 0 re-schedule alarm by that amount.
     */
    public long alarm( Alarm alarm, long nowTime, Object o );
}
