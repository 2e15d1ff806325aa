/*
 * Formats leveled log lines and hands each finished line to the subclass's log(String). The alert,
 * error, warning, info and debug overloads pad unused argument slots with the NO_ARG sentinel and
 * all funnel into the eight-argument log. That method drops messages above the instance's level
 * and separates Throwables from format arguments. It then builds the date, level label, channel
 * name and message in one static buffer. The buffer, date formatter and Date are shared by every
 * instance and used only under the lock on the buffer, so lines from all channels are built and
 * delivered one at a time.
 */
package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class LogFormatter implements LogChannel {
	/**
	 * A unique object, so an argument that was not supplied can be told apart from a real null; a
	 * null argument is not skipped but passed to MessageFormat as a parameter.
	 */
	private static final Object NO_ARG = new Object();
	private String channelName;
	private int logLevel;
	/**
	 * Static, so one buffer serves every instance; it, dateFormat and now are touched only inside
	 * synchronized (sharedBuffer).
	 */
	private static StringBuffer sharedBuffer = new StringBuffer();
	private static DateFormat dateFormat = new SimpleDateFormat(NetConnection.decodeString("")); //$NON-NLS-1$
	private static Date now = new Date();

	/*------------------------------------------
	 * PUBLIC
	 *------------------------------------------
	 */
	public LogFormatter() {
		// Delegates so the default channel name gets the same default level as a named channel.
		this(NetConnection.decodeString("")); //$NON-NLS-1$
	}

	public final String getLogChannelName() {
		return channelName;
	}

	public LogFormatter(String channelName) {
		this.channelName = channelName;
		// Level 4 passes alert through info and drops debug until setLogLevel(5) or higher is
		// called.
		this.logLevel = 4;
	}

	public abstract void log(String msg);

	public final void setLogLevel(int level) {
		this.logLevel = level;
	}

	// Levels: 1 alert, 2 error, 3 warning, 4 info, 5 debug
	public final void log(int level, String format, Object o1, Object o2, Object o3, Object o4, Object o5, Object o6) {
		// The check runs before taking the shared lock, so filtered calls cost nothing else; with
		// the default 4, a debug call (5) returns here, while a level of 0 or below always passes.
		if (level > logLevel)
			return;

		synchronized (sharedBuffer) {
			Throwable cause = null;
			// The shared Date is reset to the current time rather than allocated, which is only
			// correct because the lock is held.
			now.setTime(System.currentTimeMillis());
			String date = dateFormat.format(now);

			List args = new ArrayList();
			// A Throwable in any slot becomes the cause instead of a parameter, and a later one
			// replaces an earlier one; so error("failed {0}", ex, id) yields params [id], and {0}
			// prints id, not ex.
			if (o1 != NO_ARG) {
				if (o1 instanceof Throwable)
					cause = (Throwable) o1;
				else
					args.add(o1);
			}
			if (o2 != NO_ARG) {
				if (o2 instanceof Throwable)
					cause = (Throwable) o2;
				else
					args.add(o2);
			}
			if (o3 != NO_ARG) {
				if (o3 instanceof Throwable)
					cause = (Throwable) o3;
				else
					args.add(o3);
			}
			if (o4 != NO_ARG) {
				if (o4 instanceof Throwable)
					cause = (Throwable) o4;
				else
					args.add(o4);
			}
			if (o5 != NO_ARG) {
				if (o5 instanceof Throwable)
					cause = (Throwable) o5;
				else
					args.add(o5);
			}
			if (o6 != NO_ARG) {
				if (o6 instanceof Throwable)
					cause = (Throwable) o6;
				else
					args.add(o6);
			}

			Object[] params = new Object[args.size()];
			args.toArray(params);

			// Cleared first because the buffer still holds the previous line from any instance.
			sharedBuffer.setLength(0);
			sharedBuffer.append(date);
			// Levels outside 1 to 5 get no label but are still logged if they pass the level
			// check.
			switch (level) {
				case 1 :
					sharedBuffer.append(NetConnection.decodeString("")); //$NON-NLS-1$
					break;
				case 2 :
					sharedBuffer.append(NetConnection.decodeString("")); //$NON-NLS-1$
					break;
				case 3 :
					sharedBuffer.append(NetConnection.decodeString("")); //$NON-NLS-1$
					break;
				case 4 :
					sharedBuffer.append(NetConnection.decodeString("")); //$NON-NLS-1$
					break;
				case 5 :
					sharedBuffer.append(NetConnection.decodeString("")); //$NON-NLS-1$
					break;
			}
			sharedBuffer.append(NetConnection.decodeString("")); //$NON-NLS-1$
			sharedBuffer.append(channelName);
			sharedBuffer.append(NetConnection.decodeString("")); //$NON-NLS-1$

			// With no parameters the format is appended verbatim, so "can't" stays as written;
			// once any parameter is given, MessageFormat treats a single quote as an escape and
			// braces as placeholders.
			if (params.length == 0) {
				sharedBuffer.append(format);
			} else {
				sharedBuffer.append(MessageFormat.format(format, params));
			}
			// The stack trace goes on its own line after the message, so a Throwable with no other
			// arguments still leaves the format unparsed.
			if (cause != null) {
				StringWriter w = new StringWriter();
				cause.printStackTrace(new PrintWriter(w));
				sharedBuffer.append('\n');
				sharedBuffer.append(w.toString());
			}
			// Called while the shared lock is held, so every subclass's output is serialized
			// across all channels.
			log(sharedBuffer.toString());
		}
	}

	/**
	 * These predicates let callers skip building costly arguments; each is true when logLevel is
	 * at or above that level's number.
	 */
	public final boolean debug() {
		return logLevel >= 5;
	}
	public final boolean alert() {
		return logLevel >= 1;
	}
	public final boolean info() {
		return logLevel >= 4;
	}
	public final boolean warning() {
		return logLevel >= 3;
	}
	public final boolean error() {
		return logLevel >= 2;
	}

	/**
	 * Each overload fixes the level and fills the remaining slots with NO_ARG, so at most six
	 * arguments can be passed.
	 */
	public final void debug(String format) {
		log(5, format, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void debug(String format, Object arg0) {
		log(5, format, arg0, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void debug(String format, Object arg0, Object arg1) {
		log(5, format, arg0, arg1, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void debug(String format, Object arg0, Object arg1, Object arg2) {
		log(5, format, arg0, arg1, arg2, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void debug(String format, Object arg0, Object arg1, Object arg2, Object arg3) {
		log(5, format, arg0, arg1, arg2, arg3, NO_ARG, NO_ARG);
	}
	public final void debug(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		log(5, format, arg0, arg1, arg2, arg3, arg4, NO_ARG);
	}
	public final void debug(
		String format,
		Object arg0,
		Object arg1,
		Object arg2,
		Object arg3,
		Object arg4,
		Object arg5) {
		log(5, format, arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public final void alert(String format) {
		log(1, format, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void alert(String format, Object arg0) {
		log(1, format, arg0, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void alert(String format, Object arg0, Object arg1) {
		log(1, format, arg0, arg1, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void alert(String format, Object arg0, Object arg1, Object arg2) {
		log(1, format, arg0, arg1, arg2, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void alert(String format, Object arg0, Object arg1, Object arg2, Object arg3) {
		log(1, format, arg0, arg1, arg2, arg3, NO_ARG, NO_ARG);
	}
	public final void alert(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		log(1, format, arg0, arg1, arg2, arg3, arg4, NO_ARG);
	}
	public final void alert(
		String format,
		Object arg0,
		Object arg1,
		Object arg2,
		Object arg3,
		Object arg4,
		Object arg5) {
		log(1, format, arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public final void info(String format) {
		log(4, format, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void info(String format, Object arg0) {
		log(4, format, arg0, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void info(String format, Object arg0, Object arg1) {
		log(4, format, arg0, arg1, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void info(String format, Object arg0, Object arg1, Object arg2) {
		log(4, format, arg0, arg1, arg2, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void info(String format, Object arg0, Object arg1, Object arg2, Object arg3) {
		log(4, format, arg0, arg1, arg2, arg3, NO_ARG, NO_ARG);
	}
	public final void info(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		log(4, format, arg0, arg1, arg2, arg3, arg4, NO_ARG);
	}
	public final void info(
		String format,
		Object arg0,
		Object arg1,
		Object arg2,
		Object arg3,
		Object arg4,
		Object arg5) {
		log(4, format, arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public final void warning(String format) {
		log(3, format, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void warning(String format, Object arg0) {
		log(3, format, arg0, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void warning(String format, Object arg0, Object arg1) {
		log(3, format, arg0, arg1, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void warning(String format, Object arg0, Object arg1, Object arg2) {
		log(3, format, arg0, arg1, arg2, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void warning(String format, Object arg0, Object arg1, Object arg2, Object arg3) {
		log(3, format, arg0, arg1, arg2, arg3, NO_ARG, NO_ARG);
	}
	public final void warning(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		log(3, format, arg0, arg1, arg2, arg3, arg4, NO_ARG);
	}
	public final void warning(
		String format,
		Object arg0,
		Object arg1,
		Object arg2,
		Object arg3,
		Object arg4,
		Object arg5) {
		log(3, format, arg0, arg1, arg2, arg3, arg4, arg5);
	}

	public final void error(String format) {
		log(2, format, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void error(String format, Object arg0) {
		log(2, format, arg0, NO_ARG, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void error(String format, Object arg0, Object arg1) {
		log(2, format, arg0, arg1, NO_ARG, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void error(String format, Object arg0, Object arg1, Object arg2) {
		log(2, format, arg0, arg1, arg2, NO_ARG, NO_ARG, NO_ARG);
	}
	public final void error(String format, Object arg0, Object arg1, Object arg2, Object arg3) {
		log(2, format, arg0, arg1, arg2, arg3, NO_ARG, NO_ARG);
	}
	public final void error(String format, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
		log(2, format, arg0, arg1, arg2, arg3, arg4, NO_ARG);
	}
	public final void error(
		String format,
		Object arg0,
		Object arg1,
		Object arg2,
		Object arg3,
		Object arg4,
		Object arg5) {
		log(2, format, arg0, arg1, arg2, arg3, arg4, arg5);
	}

}
