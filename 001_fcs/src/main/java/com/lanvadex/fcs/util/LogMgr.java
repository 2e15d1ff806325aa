package com.lanvadex.fcs.util;

/**
 	This interface is used to get a channel to output log data.
*/
public interface LogMgr {
	public LogChannel createLogChannel(String when);
}
