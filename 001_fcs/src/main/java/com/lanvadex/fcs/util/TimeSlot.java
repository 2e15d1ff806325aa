package com.lanvadex.fcs.util;

import java.util.HashSet;
import java.util.Set;

public class TimeSlot {
	public static int slotMillis = 1000;
	public long time;
	public Set events;

	/*------------------------------------------
	 * PUBLIC
	 *------------------------------------------
	 */
	/**
	 * Construct a time container with a given offset from the epoch.  This time is
	 * not normalized to <code>slotMillis</code> boundary.
	 * @param timeMs
	 */
	public TimeSlot(long timeMs) {
		time = timeMs;
		events = new HashSet();
	}

	/**
	 * Adds an <code>AlarmEvent</code> to the event set
	 * @param event to schedule
	 */
	public final void addEvent(AlarmEvent event) {
		synchronized (events) {
			events.add(event);
		}
	}

	/**
	 * Remove an <code>AlarmEvent</code> from the time container
	 * @param event to remove
	 */
	public final boolean removeEvent(AlarmEvent event) {
		synchronized (events) {
			return events.remove(event);
		}
	}

	/**
	 * Removes all objects from the time container and
	 * clears offset to allow re-use or GC
	 * 
	 	 */
	public final void cleanUp() {
		time = 0;
		events.clear();
	}

	/**
	 * Gets absolute time of time container.  The timeout of events
	 * is offset by this value.
	 * @return milliseconds from epoch
	 */
	public final long getTime() {
		return time;
	}

}
