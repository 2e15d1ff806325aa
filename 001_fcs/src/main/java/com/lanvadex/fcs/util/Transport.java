/*
 * Callbacks for an object that registers with an NIO Selector and handles its selected keys.
 */
package com.lanvadex.fcs.util;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface Transport {
	public void register(Selector selector);
	public void unregister(Selector selector);
	public void onSelection(SelectionKey key);
	public void onInterestOps();
	public void abort();
}
