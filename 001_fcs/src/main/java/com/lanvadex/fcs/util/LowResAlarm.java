package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class LowResAlarm implements Runnable, AlarmInterface {
	public static int slotMillis = 1000;
	private Thread timerThread;
	public LogChannel logChannel;
	public SortedMap slots;
	public List pendingEvents;
	public boolean stopped = false;
	public long nextWakeTime;
	public Object queueLock = new Object();
	public Object timerLock = new Object();
	public AlarmWorkerThread[] workers;

	/*------------------------------------------
	 * PUBLIC
	 *------------------------------------------
	 */
	public LowResAlarm(LogChannel logChannel, int workerThreads) {
		this.logChannel = logChannel;
		this.slots = new TreeMap();
		this.pendingEvents = new LinkedList();
		this.nextWakeTime = Long.MAX_VALUE;

		timerThread = new Thread(this, NetConnection.decodeString(""));
		timerThread.setPriority(Thread.MAX_PRIORITY);
		timerThread.start();

		workers = new AlarmWorkerThread[workerThreads];
		for (int i = 0; i < workerThreads; ++i) {
			workers[i] = new AlarmWorkerThread(this, i, this.logChannel);
		}
	}
	public final long getWaitTime(Calendar scheduledTime) {
		long result = scheduledTime.getTimeInMillis() - System.currentTimeMillis();
		if (result < 0)
			result = 0;
		return result;
	}
	/**
	 * This method is called with the alarmable object to be called back on, the calendar
	 * object for the scheduled time of the event, and some user object, if any, which is
	 * to be passed back with the notification.
	 * 
	 * @param Alarmable
	 * @param Calendar
	 * @param Object
	 */
	public final Alarm createAlarm(Alarmable alt, Calendar when, Object data) {
		long millis = getWaitTime(when);
		if (alt == null) {
			throw new IllegalArgumentException(NetConnection.decodeString(""));
		}

		if (millis < slotMillis)
			millis = slotMillis;

		// Must quantize to SLOT sized boundary
		long now = System.currentTimeMillis();
		now += millis;
		now = (now / slotMillis) * slotMillis;

		long whenMS = when.getTimeInMillis();
		whenMS = (whenMS / slotMillis) * slotMillis;

		TimeSlot t = getOrCreateSlot(new Long(now));
		AlarmEvent event = createEvent(whenMS, t, alt, data);
		t.addEvent(event);
		if (nextWakeTime > now) {
			synchronized (timerLock) {
				timerLock.notifyAll();
			}
		}
		return event;
	}

	/**
	 * This method is called with the alarmable object to be called back on, the time at which
	 * the event is scheduled, and some user object, if any, which is to be passed back with
	 * the notification.
	 * 
	 * @param Alarmable
	 * @param long
	 * @param Object
	 */
	public final Alarm createAlarm(Alarmable alt, long when, Object data) {
		if (alt == null) {
			throw new IllegalArgumentException(NetConnection.decodeString(""));
		}

		if (when < slotMillis)
			when = slotMillis;

		// Must quantize to SLOT sized boundary
		long now = System.currentTimeMillis();
		now += when;
		now = (now / slotMillis) * slotMillis;

		TimeSlot t = getOrCreateSlot(new Long(now));
		AlarmEvent event = createEvent(now, t, alt, data);
		t.addEvent(event);
		if (nextWakeTime > now) {
			synchronized (timerLock) {
				timerLock.notifyAll();
			}
		}

		return event;
	}

	public final void removeAllAlarms(Alarmable alt) {
	}

	/**
	 * This method cancels the alarm registered by the object.
	 * 
	 * @param Alarm
	 */
	public final void removeAlarm(Alarm alarm) {
		AlarmEvent event = (AlarmEvent) alarm;

		if (event._container != null) {
			event._container.removeEvent(event);
		}
	}

	/**
	 * This method is called with an Alarm event that has been delivered to the app. The 
	 * app can decide to renew the event or not. The Calendar object indicts the next
	 * time at which the event is to be scheduled.
	 * 
	 * @param Alarm
	 * @param Calendar
	 */
	public final void renewAlarm(Alarm alarm, Calendar next) {
		renewAlarm(alarm, getWaitTime(next));
	}
	/**
	 * This method is called with an Alarm event that has been delivered to the app. The 
	 * app can decide to renew the event or not. The long value indicates the number of 
	 * millisecs from now when the event needs to be rescheduled.
	 * 
	 * @param Alarm
	 * @param long
	 */
	public final void renewAlarm(Alarm event, long when) {
		if (event == null) {
			throw new IllegalArgumentException(NetConnection.decodeString(""));
		}
		if (when < slotMillis)
			when = slotMillis;

		AlarmEvent ae = (AlarmEvent) event;
		if (ae._container == null)
			return;
		// A delivered alarm's slot has left the map already; there is nothing to take it out of.
		TimeSlot old = findSlot(new Long(ae._container.time));
		if (old != null)
			ae._container.removeEvent(ae);

		long now = System.currentTimeMillis() + when;
		now = (now / slotMillis) * slotMillis;

		TimeSlot timeSlot = getOrCreateSlot(new Long(now));
		ae._container = timeSlot;
		ae._time = now;
		timeSlot.addEvent(ae);
		if (nextWakeTime > now) {
			synchronized (timerLock) {
				timerLock.notifyAll();
			}
		}

	}

	/**
	 * This method is used to destroy the Scheduler object. 
	 */
	public final void kill() {
		stopped = true;
		synchronized (timerLock) {
			timerLock.notifyAll();
		}
		int i = 0;
		for (; i < workers.length; ++i) {
			workers[i].stop();
		}

		synchronized (queueLock) {
			queueLock.notifyAll();
		}
	}
	public final void run() {
		while (!stopped) {
			try {
				nextWakeTime = nextDueTime();
				long timeToSleep = nextWakeTime - System.currentTimeMillis();
				if (timeToSleep > 0) {
					synchronized (timerLock) {
						// an alarm made or a kill since the due time was read has notified already
						if (!stopped && nextDueTime() == nextWakeTime)
							timerLock.wait(timeToSleep);
					}
				} else {
					TimeSlot t = pollNextSlot();
					if (t != null) {
						transferSlot(t);
					}
				}
			} catch (InterruptedException ex) {
			}
		}
	}
	public final AlarmEvent createEvent(
		long time,
		TimeSlot timeSlot,
		Alarmable alt,
		Object data) {
		return new AlarmEvent(time, timeSlot, alt, data);
	}

	public final synchronized TimeSlot findSlot(Long when) {
		TimeSlot ts = (TimeSlot) slots.get(when);
		return ts;
	}
	public final synchronized TimeSlot getOrCreateSlot(Long when) {
		TimeSlot ts = (TimeSlot) slots.get(when);

		if (null == ts) {
			ts = new TimeSlot(when);
			slots.put(when, ts);
		}
		return ts;
	}

	public final synchronized TimeSlot pollNextSlot() {
		Long key = (Long) slots.firstKey();
		TimeSlot value = (TimeSlot) slots.remove(key);

		return value;
	}
	public final void transferSlot(TimeSlot t) {
		synchronized (pendingEvents) {
			Set events = t.events;
			synchronized (events) {
				pendingEvents.addAll(events);
			}
		}

		synchronized (queueLock) {
			queueLock.notifyAll();
		}

	}
	public final synchronized long nextDueTime() {
		Long nextKey = null;
		try {
			nextKey = (Long) slots.firstKey();
		} catch (NoSuchElementException ex) {
			return Long.MAX_VALUE;
		}
		if (nextKey == null) {
			return Long.MAX_VALUE;
		}
		return nextKey.longValue();
	}
	/**
	 * Used to reschedule the event on Timer queue.
	 * @param alarm event to be rescheduled
	 * @param whenMs time offset when the event must be scheduled
	 */
	public final void rescheduleEvent(Object alarm, long whenMs) {
		if (alarm == null) {
			throw new IllegalArgumentException(NetConnection.decodeString(""));
		}
		if (whenMs < slotMillis)
			whenMs = slotMillis;

		AlarmEvent event = (AlarmEvent) alarm;
		long now = System.currentTimeMillis() + whenMs;
		now = (now / slotMillis) * slotMillis;
		TimeSlot timeSlot = getOrCreateSlot(new Long(now));
		event._time = now;
		event._container = timeSlot;

		timeSlot.addEvent(event);
		if (nextWakeTime > now) {
			synchronized (timerLock) {
				timerLock.notifyAll();
			}
		}
	}
}
