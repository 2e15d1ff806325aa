package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

/**
 * A <code>AlarmWorkerThread</code> waits for alarms and executes
 * callbacks associated with these alarms when triggered.
 */
public class AlarmWorkerThread implements Runnable
{
    /**
     * Constructor.
     *
     * @param   manager     the alarm manager.
     * @param   workerId    the worker id.
     * @param   logChannel  the log channel.
     */
    public AlarmWorkerThread( LowResAlarm manager, int workerId, LogChannel logChannel ) {
        _thread = new Thread(this, NetConnection.decodeString("")+workerId);
        _workerId = workerId;
        _manager = manager;
        _logChannel = logChannel;
        _stopRequested = false;
        _thread.start();
    }

    /**
     * Stops the worker thread.
     */
    public final void stop() {
        _stopRequested = true;
    }

    /**
     * Runs the worker thread.
     */
    public final void run() {
        _logChannel.debug(NetConnection.decodeString("")+_workerId+NetConnection.decodeString(""));
        while (!_stopRequested) {
            AlarmEvent next = null;

            // Take the next pending alarm, if any.
            if ((next = takeNextEvent()) != null) {
                _logChannel.debug(NetConnection.decodeString("")+_workerId+NetConnection.decodeString("")+next.toString());

                long additionalDelay = -1;

                // Execute the alarm callback and
                // reset the timeout if requested.
                try {
                    additionalDelay = next._alarmable.alarm(
                        next, next._container.time, next._passthru
                    );
                }

                // Propagate a thread death to terminate the worker thread.
                catch (ThreadDeath td) {
                    _logChannel.warning(NetConnection.decodeString(""),td);
                    throw td;
                }

                catch (Exception e) {
                    _logChannel.warning(NetConnection.decodeString(""),e);
                }

                if (additionalDelay > 0) {
                    _manager.rescheduleEvent(next,additionalDelay);
                }
            }

            // Otherwise, wait for the next incoming alarm.
            else {
                synchronized (_manager.queueLock) {
                    try {
                        // an alarm queued or a stop since the check above has notified already
                        if (_manager.pendingEvents.isEmpty() && !_stopRequested)
                            _manager.queueLock.wait();
                    }
                    catch (InterruptedException ignored) {
                    }
                }
            }
        }

        _logChannel.debug(NetConnection.decodeString("")+_workerId+NetConnection.decodeString(""));
        _thread = null;
        _manager = null;
    }

    /**
     * Takes the next alarm event.
     *
     * @return  the next alarm event, or null if none is pending.
     */
    private final AlarmEvent takeNextEvent() {
        synchronized (_manager.pendingEvents) {
            if (!_manager.pendingEvents.isEmpty()) {
                return (AlarmEvent)_manager.pendingEvents.remove(0);
            }
            else {
                return null;
            }
        }
    }

    /**
     * The worker thread.
     */
    private Thread _thread;
    /**
     * The worker id.
     */
    private int _workerId;
    /**
     * The alarm manager.
     */
    private LowResAlarm _manager;
    /**
     * The stop requested flag.
     */
    private boolean _stopRequested;
    /**
     * The log channel.
     */
    private LogChannel _logChannel;
}
