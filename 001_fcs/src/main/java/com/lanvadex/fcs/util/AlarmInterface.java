package com.lanvadex.fcs.util;

import java.util.Calendar;

public interface AlarmInterface
{
    /**
     * Creates an alarm for the specified alarmable with the specified
     * passthru object.
     *
     * @param   alarmable   the alarmable callback.
     * @param   time        the alarm callback time.
     * @param   passthru    the callback object.
     *
     * @return  an Alarm instance representing the alarm.
     */
    public Alarm createAlarm( Alarmable alarmable, Calendar time, Object passthru );

    /**
     * Creates an alarm for the specified alarmable with the specified
     * passthru object.
     *
     * @param   alarmable   the alarmable callback.
     * @param   time        the alarm callback time.
     * @param   passthru    the callback object.
     *
     * @return  an Alarm instance representing the alarm.
     */
    public Alarm createAlarm( Alarmable alarmable, long time, Object passthru );

    /**
     * Removes all alarms for the specified alarmable.
     *
     * @param   alarmable   the alarmable for which to remove all alarms.
     */
    public void removeAllAlarms( Alarmable alarmable );

    /**
     * Removes the specified alarm.
     *
     * @param   alarm   the alarm to be removed.
     */
    public void removeAlarm( Alarm alarm );

    /**
     * Renews the specified alarm with the specified time.
     *
     * @param   alarm   the alarm to renew.
     * @param   time    the renewed alarm time.
     */
    public void renewAlarm( Alarm alarm, Calendar time );

    /**
     * Renews the specified alarm with the specified time.
     *
     * @param   alarm   the alarm to renew.
     * @param   time    the renewed alarm time.
     */
    public void renewAlarm( Alarm alarm, long time );

    /**
     * Gets the wait time before the next scheduled wake up.
     *
     * @param   now the current time.
     *
     * @return  the time interval.
     */
    public long getWaitTime( Calendar now );
}
