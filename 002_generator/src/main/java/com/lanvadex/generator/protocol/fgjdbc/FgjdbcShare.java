/*
 * Keeps a process-wide pool of shared JDBC connections and optional per-driver exclusive access,
 * reached through the single instance from getShare. Callers pair getConnection with
 * releaseConnection. A positive timeout caches the connection under its driver, url, userid and
 * password, and reference counts track how many callers hold it. A daemon thread closes entries
 * once a second when they expire unused or sit far past expiry. Every public method synchronizes
 * on the instance, which is also the monitor that lock waiters sleep on.
 */
package com.lanvadex.generator.protocol.fgjdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class FgjdbcShare implements Runnable {
    /**
     * Maps the "driver|url|userid|password" key to a cached entry.
     */
    private Hashtable shareEntries = null;
    /**
     * Maps a driver class name to its lock flag, owning thread and waiter count.
     */
    private Hashtable drivers = null;
    private Thread thread = null;

    static private FgjdbcShare instance = null;

    static {
        if (instance == null) {
            // Built at class load, so the sweeper thread starts on first use of the class.
            instance = new FgjdbcShare();
        }
    }

    protected FgjdbcShare() {
	shareEntries = new Hashtable();
	drivers = new Hashtable();
	thread = new Thread(this, "FgjdbcShare");
	// Daemon, so the sweeper does not keep the JVM alive.
	thread.setDaemon(true);
	thread.start();
    }

    protected void finalize() throws Throwable {}

    /**
     * Returns null when loading or connecting fails. With lock set, the calling thread owns the
     * driver until it calls releaseConnection.
     */
    synchronized public Connection getConnection(String driver, String url, String userid, String password, boolean lock, int timeout, int logLevel, PrintWriter logWriter) {
	Connection conn = null;
	FgjdbcDriver drv = (FgjdbcDriver)drivers.get(driver);
	if (drv == null) {
	    drv = new FgjdbcDriver();
	    drv.driver = driver;
	    // The first caller for a driver fixes its lock flag, and later lock arguments are ignored.
	    drv.lock = lock;
	    drv.owner = null;
	    drv.waitCount = 0;

	    drivers.put(drv.driver, drv);
	}

	// single thread access to driver class if requested
	if (drv.lock) {
	    while (drv.owner != null) {
	        try {
	            drv.waitCount++;
	            // wait releases the monitor, and the loop rechecks owner because notifyAll wakes
	            // every waiter.
	            this.wait(0);
		} catch (InterruptedException e) {
		} finally {
		    drv.waitCount--;
		}
	    }
	    drv.owner = Thread.currentThread();
	}

	// attempt to reuse persistent connection
	if (timeout > 0) {
	    long now = System.currentTimeMillis();
	    String key = driver + "|" + url + "|" + userid + "|" + password;
	    FgjdbcShareEntry entry = (FgjdbcShareEntry)shareEntries.get(key);
	    if (entry != null) {
		// An expired entry is skipped, and the new connection below replaces it under the same
		// key.
		if (entry.expires > now) {
		    conn = entry.connection;
		    entry.refCount++;
		}
	    }
	}

	// establish a new connection
	if (conn == null) {
	    try {
		Class.forName(driver);
		conn = DriverManager.getConnection(url, userid, password);
	    } catch (SQLException e) {
		if (logWriter != null) {
		    if (logLevel > 0) {
			logWriter.println("");
			logWriter.println("\t*** SQL: Exception ***");
			logWriter.println("");
			while (e != null) {
			    logWriter.println("\tSQLState: " + e.getSQLState());
			    logWriter.println("\tMessage:  " + e.getMessage());
			    logWriter.println("\tVendor:   " + e.getErrorCode());
			    logWriter.println("");
			    e = e.getNextException();
			}
		    }
		}
		conn = null;
	    } catch (ClassNotFoundException e) {
		if (logWriter != null) {
		    logWriter.println("");
		    logWriter.println("\t*** SQL: Exception ***");
		    logWriter.println("");
		    logWriter.println("\tMessage:  " + e.getMessage());
		    logWriter.println("");
		}
		conn = null;
	    }

	    // persist it for future reuse as requested
	    if ((conn != null) && (timeout > 0)) {
		FgjdbcShareEntry entry = new FgjdbcShareEntry();
		entry.key = driver + "|" + url + "|" + userid + "|" + password;
		entry.driver = driver;
		entry.connection = conn;
		// A timeout of 30 gives now plus 30000 ms. The long casts stop int overflow for large
		// timeouts.
		entry.expires = System.currentTimeMillis() + ((long)timeout * (long)1000);
		entry.refCount = 1;

		shareEntries.put(entry.key, entry);
	    }
	}

	// release driver if we were unable to make a connection
	if (conn == null) {
	    // No releaseConnection follows a failure, so ownership is dropped here.
	    drv.owner = null;
	    if (drv.waitCount > 0) {
		this.notifyAll();
	    }
	}

	return conn;
    }

    synchronized public void releaseConnection(String driver, Connection conn) {
	long now = System.currentTimeMillis();

	// decrement connection reference count
	for (Enumeration e = shareEntries.elements(); e.hasMoreElements(); ) {
	    FgjdbcShareEntry entry = (FgjdbcShareEntry)e.nextElement();
	    if (conn == entry.connection) {
		entry.refCount--;
		// Setting conn to null below keeps the connection open.
		if ((entry.refCount < 1) && (entry.expires < now)) {
		    shareEntries.remove(entry.key);
		} else {
		    // still referenced or not expired yet, keep open for reuse
		    conn = null;
		}
		break;
	    }
	}

	// close if neither referenced nor reserved
	try {
	    if (conn != null) {
		conn.close();
	    }
	} catch (SQLException e) {}

	// release and notify driver if it is owned
	FgjdbcDriver drv = (FgjdbcDriver)drivers.get(driver);
	// Clears ownership whichever thread holds it.
	if ((drv != null) && (drv.lock)) {
	    drv.owner = null;
	    if (drv.waitCount > 0) {
		this.notifyAll();
	    }
	}
    }

    private synchronized void removeExpired() {
	long now = System.currentTimeMillis();
	for (Enumeration e = shareEntries.elements(); e.hasMoreElements(); ) {
	    FgjdbcShareEntry entry = (FgjdbcShareEntry)e.nextElement();
	    // For example, an entry expired 121000 ms ago is closed even when refCount is still 2.
	    if (((entry.expires < now) && (entry.refCount < 1)) || (now - entry.expires > 120000)) {
		shareEntries.remove(entry.key);
		try { entry.connection.close(); } catch (SQLException e2) {}
	    }
	}
    }

    public void run() {
	while (thread != null) {
	    try {
		// Sweeps once per second, and an interrupt only restarts the wait.
		Thread.sleep(1000);
		removeExpired();
	    } catch (InterruptedException e) {
		// keep looping while thread is set
	    }
	}
    }

    static public FgjdbcShare getShare() {
	return instance;
    }
}
