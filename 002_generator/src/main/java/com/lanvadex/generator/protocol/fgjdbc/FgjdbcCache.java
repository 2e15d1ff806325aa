/*
 * Holds query result strings in memory, keyed by driver, JDBC URL, user ID, password and query
 * text joined with '|', so a repeated identical query can skip the database. One instance is built
 * in a static initializer and reached through getCache. Its constructor starts a daemon thread
 * that wakes about once a second and drops entries whose expiry time has passed. The total length
 * of the stored values is tracked in currentSize and kept under maxSize, and all table access goes
 * through synchronized methods on the single instance.
 */
package com.lanvadex.generator.protocol.fgjdbc;

import java.util.Enumeration;
import java.util.Hashtable;

public class FgjdbcCache implements Runnable {
    /**
     * Sum of the char lengths of all stored values; raised on insert and lowered when the sweep
     * removes an entry.
     */
    private int currentSize = 0;
    private static int maxSize = 1000000;
    private Hashtable entries = null;
    private Thread thread = null;

    static private FgjdbcCache instance = null;

    static {
        if (instance == null) {
            instance = new FgjdbcCache();
        }
    }

    protected FgjdbcCache() {
        entries = new Hashtable();
        thread = new Thread(this, "FgjdbcCache");
        thread.setDaemon(true);
        thread.start();
    }

    protected void finalize() throws Throwable {}

    synchronized public String getCacheValue(String driver, String url, String userid, String password, String query) {
        String key = driver + "|" + url + "|" + userid + "|" + password + "|" + query;
        FgjdbcCacheEntry entry = (FgjdbcCacheEntry)entries.get(key);
        return entry != null ? entry.value : null;
    }

    synchronized public void setCacheValue(String driver, String url, String userid, String password,
                                           String query, String value, int timeout) {
        String key = driver + "|" + url + "|" + userid + "|" + password + "|" + query;
        int length = value.length();
        // A value is stored only if the new total stays strictly below maxSize; with 999,990 chars
        // held, a 10-char value is refused because 1,000,000 is not below the limit. A refused
        // value is dropped silently.
        if (currentSize + length < maxSize) {
            // An existing entry for the same key is never replaced, so its value and expiry stand
            // until the sweep removes it.
            if (null == getCacheValue(driver, url, userid, password, query)) {
                FgjdbcCacheEntry entry = new FgjdbcCacheEntry();
                entry.key = key;
                entry.value = value;
                entry.length = length;
                // The timeout is in seconds; the long casts keep the product from overflowing int,
                // so 3,000,000 seconds gives 3,000,000,000 ms.
                entry.expires = System.currentTimeMillis() + ((long)timeout * (long)1000);
                entries.put(entry.key, entry);
                currentSize += length;
            }
        }
    }

    private synchronized void removeExpired() {
        long now = System.currentTimeMillis();
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            FgjdbcCacheEntry entry = (FgjdbcCacheEntry)e.nextElement();
            // Expiry is strict, so an entry survives a sweep that runs in its exact expiry
            // millisecond.
            if (entry.expires < now) {
                entries.remove(entry.key);
                currentSize -= entry.length;
            }
        }
    }

    public void run() {
        while (thread != null) {
            try {
                // The sleep happens outside the lock, so callers are not blocked between sweeps.
                Thread.sleep(1000);
                removeExpired();
            } catch (InterruptedException e) {
                ;
            }
        }
    }

    static public FgjdbcCache getCache() {
        return instance;
    }
}
