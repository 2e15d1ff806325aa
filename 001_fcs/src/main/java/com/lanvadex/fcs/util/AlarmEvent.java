/*
 * Holds one scheduled alarm: its time, callback, passthru object and containing TimeSlot, all as
 * public mutable fields.
 */
package com.lanvadex.fcs.util;

public class AlarmEvent implements Alarm
{
    /**
     * Leaves every reference null and the time at 0.
     */
    public AlarmEvent () {
        _alarmable = null;
        _passthru = null;
        _container = null;
        _time = 0;
    }

    public AlarmEvent( long time, TimeSlot container, Alarmable alarmable, Object passthru ) {
        _alarmable = alarmable;
        _passthru = passthru;
        _container = container;
        _time  = time;
    }

    public final long getAlarmTime() {
        return _time;
    }

    public Alarmable _alarmable;
    public Object _passthru;
    public TimeSlot _container;
    /**
     * Neither constructor sets this, so it starts false.
     */
    public boolean _reset;
    public long _time;
}
