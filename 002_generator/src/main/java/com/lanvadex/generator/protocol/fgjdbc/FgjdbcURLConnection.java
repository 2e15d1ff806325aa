/*
 * Serves an SQL query result as a URL stream; the URL's query part carries the driver class, JDBC
 * URL, user ID, password and query text, plus optional lock, cache, share and timeout settings.
 * connect parses and checks these. runQuery then looks in the shared FgjdbcCache, or borrows a
 * connection from FgjdbcShare, runs the query, formats the rows as quoted comma-separated text and
 * hands the connection back. The text is kept as a byte stream that getInputStream returns,
 * connecting on first use. Logging goes to an optional writer, with errors above level 0, warnings
 * above 1 and parameters, metadata and the full response above 2.
 */
package com.lanvadex.generator.protocol.fgjdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class FgjdbcURLConnection extends URLConnection {
    int logLevel = 0;
    PrintWriter logWriter = null;
    /**
     * Set only by a successful connect; null until then.
     */
    InputStream is;

    FgjdbcURLConnection(URL url) {
	super(url);
    }

    public void setLogWriter(int level, PrintWriter logWriter) {
        this.logLevel = level;
        this.logWriter = logWriter;
    }

    /**
     * Nothing is written when no writer has been set, whatever the log level.
     */
    public void logMessage(String message) {
        if (logWriter != null) {
    	    logWriter.println("\t" + message);
	}
    }

    public void connect() throws IOException {
	int idCacheTimeout=0, idShareTimeout=0, idTimeout=0;

	// parse URL into attribute-value pairs
	Hashtable dict = null;
	try {
	    // getFile returns the path together with the query, so parseQuery can find the '?' that
	    // starts the parameters.
	    dict = parseQuery(url.getFile());
	} catch (IllegalArgumentException e) {
	    if (logLevel > 0) {
		logMessage(getResString("SQLInvalidArgument") + url.toExternalForm());
	    }
	    // Parse failures are reported as IOException because connect may only throw that checked
	    // type.
	    throw new IOException(getResString("SQLInvalidArgument") + url.toExternalForm());
	}

	// driver class name, required
	String driver = (String)dict.get("driver");
	if (driver == null) {
	    if (logLevel > 0) {
	        logMessage(getResString("SQLMissingDrv") + url.toExternalForm());
	    }
	    throw new IOException(getResString("SQLMissingDrv") + url.toExternalForm());
	}

	// JDBC server URL, required
	String jdbcurl = (String)dict.get("url");
	if (jdbcurl == null) {
	    if (logLevel > 0) {
		logMessage(getResString("SQLMissingURL") + url.toExternalForm());
	    }
	    throw new IOException(getResString("SQLMissingURL") + url.toExternalForm());
	}

	// login user ID, required
	String userid = (String)dict.get("userid");
	if (userid == null) {
	    if (logLevel > 0) {
		logMessage(getResString("SQLMissingUserID") + url.toExternalForm());
	    }
	    throw new IOException(getResString("SQLMissingUserID") + url.toExternalForm());
	}

	// login password, required
	String password = (String)dict.get("password");
	if (password == null) {
	    if (logLevel > 0) {
		logMessage(getResString("SQLMissingPassword") + url.toExternalForm());
	    }
	    throw new IOException(getResString("SQLMissingPassword") + url.toExternalForm());
	}

	// query string, required
	String query = (String)dict.get("query");
	if (query == null) {
	    if (logLevel > 0) {
		logMessage(getResString("SQLMissingQuery") + url.toExternalForm());
	    }
	    throw new IOException(getResString("SQLMissingQuery") + url.toExternalForm());
	}

	// single thread driver access, default true
	String lock = (String)dict.get("lock");
	// Any value other than "true", in any letter case, turns driver locking off.
	if (lock == null) {
	    lock = "true";
	}

	// cache query result if non-zero
	String cache = (String)dict.get("cache");
	if (cache == null) {
	    cache = "0";
	}

	// share persistent connection if non-zero
	String share = (String)dict.get("share");
	if (share == null) {
	    share = "0";
	}

	// query timeout if non-zero
	String timeout = (String)dict.get("timeout");
	if (timeout == null) {
	    timeout = "0";
	}

	// convert numeric strings to integers
	try {
	    // A non-numeric value such as cache=abc falls back to 0, which turns that feature off
	    // rather than failing the connection.
	    idCacheTimeout = Integer.valueOf(cache);
	} catch (NumberFormatException e) {
	    idCacheTimeout=0;
	}
	try {
	    idShareTimeout = Integer.valueOf(share);
	} catch (NumberFormatException e) {
	    idShareTimeout=0;
	}
	try {
	    idTimeout = Integer.valueOf(timeout);
	} catch (NumberFormatException e) {
	    idTimeout=0;
	}
	boolean idLock = lock.equalsIgnoreCase("true");

	// extended debugging
	if (logLevel > 2) {
	    logMessage("JDBC DEBUG OUTPUT ENABLED");
	    logMessage("");
	    for (Enumeration e = dict.keys(); e.hasMoreElements();) {
		String key = (String)e.nextElement();
		// The password value is masked so that it never reaches the log.
		logMessage("JDBC parameter: " + key + " = '" + (key.equals("password") ? "********" : (String)dict.get(key)) + "'");
	    }
	}

	// run query and format result
	String result = runQuery(driver, jdbcurl, userid, password, query,
				 idLock, idCacheTimeout, idShareTimeout, idTimeout);
	// runQuery returns null for every failure: no connection, an SQL or other exception, or a
	// result with zero columns. The caller only gets this generic message; details appear in the
	// log.
	if (result == null) {
	    if (logLevel > 0) {
		logMessage(getResString("SQLProcessError") + url.getProtocol() + ":" + url.getPath());
	    }
	    throw new IOException(getResString("SQLProcessError") + url.getProtocol() + ":" + url.getPath());
	}
	if (logLevel > 2) {
	    logMessage("JDBC Query Response Text Stream:");
	    logMessage(result);
	}

	// return result as text data stream
	is = new ByteArrayInputStream(result.getBytes());
	// connected is set last, so a failed connect leaves it false and the next getInputStream tries
	// again.
	connected = true;
    }

    /**
     * Synchronized so two threads calling at once cannot both run connect and execute the query
     * twice.
     */
    synchronized
    public InputStream getInputStream() throws IOException {
	if (!connected) {
	    connect();
	}
	return is;
    }

    /** parses the url query into a dictionary of attribute-value pairs */
    private static Hashtable parseQuery( String query ) {
	if (query == null)
	    throw new IllegalArgumentException();

	// query string must be separated from protocol name by '?'
	int index = query.indexOf('?');
	// A URL without '?' has no parameters and is rejected outright.
	if (index == -1)
	    throw new IllegalArgumentException();

	// break out query string
	query = query.substring(index + 1, query.length() );

	// token separator
	final String x = "&";

	// return dictionary for attribute-value pairs
	Hashtable result = new Hashtable();

	// shared buffer for decoding
	StringBuffer string = new StringBuffer();

	// process '&' separated tokens
	StringTokenizer tokens = new StringTokenizer( query, x );
	// StringTokenizer skips empty tokens, so "a=1&&b=2" yields two pairs; a repeated name keeps
	// its last value.
	while (tokens.hasMoreTokens()) {
	    String token = tokens.nextToken();
	    // The split is at the first '=', so the value may itself contain '=', as in "query=x=1".
	    int i = token.indexOf ('=');
	    if (i == -1)
		throw new IllegalArgumentException();
	    // Both name and value are decoded through the one shared buffer; decode copies its result
	    // with toString before the buffer is reused.
	    result.put(
		decode( token.substring(0,i), string ),
		decode( token.substring(i+1, token.length() ), string )
	    );
	}
	return result;
    }

    /** decodes '+' and '%xx' url escapes */
    private static String decode( String s, StringBuffer sb ) {
	// reuse the passed buffer
	sb.setLength( 0 );

	for (int index = 0; index < s.length(); index++) {
	    char c = s.charAt(index);
	    // restore protocol escapes
	    switch (c) {
		// '+' stands for a space, as in form encoding.
		case '+' :
		    sb.append(' ');
		    break;
		case '%' :
		    try {
		        // The two characters after '%' are read as hex; "%41" gives char 65, 'A', and
		        // index moves past both digits before the loop's own increment.
		        sb.append((char)Integer.parseInt(
		    	    s.substring(index+1, index+3), 16)
		        );
		        index+=2;
		    } catch (NumberFormatException e) {
			throw new IllegalArgumentException();
		    }
		    break;
		default :
		    sb.append(c);
		    break;
	    }
        }
        return sb.toString();
    }

    /** main entry point for getting data from external system */
    private String runQuery(String driver, String jdbcurl, String userid, String password, String query,
			    boolean lock, int idCacheTimeout, int idShareTimeout, int idTimeout) {
	// Stays null when the cache misses and the query then fails.
	String result = null;
	FgjdbcShare share = FgjdbcShare.getShare();
	FgjdbcCache cache = FgjdbcCache.getCache();

	// attempt to get result from cache
	if (idCacheTimeout > 0) {
	    result = cache.getCacheValue(driver, jdbcurl, userid, password, query);
	}

	// has response been already cached?
	if (result == null) {

	    // attempt to get connection (driver locking is handled in FgjdbcShare)
	    Connection conn = share.getConnection(driver, jdbcurl, userid, password,
						  lock, idShareTimeout, logLevel, logWriter);
	    if (conn != null) {
	
		Statement stmt = null;
		ResultSet rs = null;
		try {
		    DatabaseMetaData dmd;

		    // populate and check JDBC warnings
		    checkWarnings(conn.getWarnings());

		    // populate and display database meta data
	    	    if (logLevel > 2) {
			dmd = conn.getMetaData();
			logMessage("");
			logMessage("Connected to " + dmd.getURL());
			logMessage("Driver " + dmd.getDriverName());
			logMessage("Version " + dmd.getDriverVersion());
			logMessage("");
		    }

		    // create statement object and attempt to execute
		    stmt = conn.createStatement();
		    if (idTimeout > 0) {
			// The timeout is in seconds; 0 or less leaves the driver's default.
			stmt.setQueryTimeout(idTimeout);
		    }

		    // execute query and format result
		    rs = stmt.executeQuery(query);
		    // The result set is formatted fully before it is closed.
		    result = formatResult(rs);

		    // close resultset and statement
		    rs.close();
		    stmt.close();

		} catch (SQLException e) {
		    if (logLevel > 0) {
			logMessage("");
			logMessage("*** SQL: Exception ***");
			logMessage("");
		    }
		    // Each chained exception is logged in turn, not just the first.
		    while (e != null) {
			if (logLevel > 0) {
			    logMessage("SQLState: " + e.getSQLState());
			    logMessage("Message:  " + e.getMessage());
			    logMessage("Vendor:   " + e.getErrorCode());
			    logMessage("");
			}
			e = e.getNextException();
		    }
		    result = null;
		} catch (Exception e) {
		    if (logLevel > 0) {
			logMessage("");
			logMessage("*** SQL: Java Exception ***");
			logMessage("");
			logMessage("Message:  " + e.getMessage());
			logMessage("");
		    }
		    result = null;
		} finally {
		    // JDBC makes close on an already closed object a no-op, so these calls are harmless
		    // after the explicit closes and release the resources when an exception skipped those
		    // closes.
		    try { if (rs != null) rs.close(); } catch (SQLException e) {}
		    try { if (stmt != null) stmt.close(); } catch (SQLException e) {}
		}

		// give connection back to share
		share.releaseConnection(driver, conn);

	    } else {
		if (logLevel > 0) {
		    logMessage("");
		    logMessage("*** SQL: Failed to get JDBC connection ***");
		    logMessage("");
		}
	    }

	    // cache the result if requested
	    if (idCacheTimeout > 0 && result != null) {
		// Only non-null results are cached, with the cache setting reused as the lifetime in
		// seconds; failures are not cached, so the next request retries the database.
		cache.setCacheValue(driver, jdbcurl, userid, password, query, result, idCacheTimeout);
	    }
	}

	return result;
    }

    /**
     * Returns true when the chain holds any warning and false when it is null, logging each
     * warning above level 1.
     */
    private boolean checkWarnings( SQLWarning warnings ) throws SQLException {
	boolean rc = false;
        if (warnings == null) {
            rc = false;
        } else {
	    if (logLevel > 1) {
		logMessage("");
		logMessage("*** SQL: Warning ***");
		logMessage("");
	    }
	    while (warnings != null) {
		if (logLevel > 1) {
		    logMessage("SQLState: " + warnings.getSQLState());
		    logMessage("Message:  " + warnings.getMessage());
		    logMessage("Vendor:   " + warnings.getErrorCode());
		    logMessage("");
		}
		warnings = warnings.getNextWarning();
	    }
	    rc = true;
	}
	return rc;
    }

    /**
     * Produces a header row of quoted column labels, then one line per row, for example
     * "ID","NAME" followed by "1","a\"b". Values are separated by commas and lines end with the
     * system line separator. A result with zero columns gives null.
     */
    private String formatResult( ResultSet resultset ) throws SQLException {
	String text = null;
	StringBuffer sb;
	ResultSetMetaData rsmd;
	int col=0, cols=0;

	// sql query returns
	rsmd = resultset.getMetaData();
	cols = rsmd.getColumnCount();
	if (cols > 0) {
	    // create string buffer for query result
	    sb = new StringBuffer();
	    sb.setLength(0);

	    // insert column names as first row
	    for(col=0;col<cols;col++) {
	        sb.append("\"" + rsmd.getColumnLabel(col + 1) + "\"");
		if ((col+1) < cols)
		    sb.append(",");
	    }
	    sb.append(System.getProperty("line.separator", "\n"));

	    // data rows
	    while (resultset.next()) {
		// data columns
		for(col=0;col<cols;col++) {
		    String data = resultset.getString(col + 1);
		    if (data != null) {
			// Backslashes are escaped before quotes, so the backslashes added in front of quotes
			// are not doubled again.
			sb.append("\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		    } else {
			// SQL NULL is written as "", the same as an empty string.
			sb.append("\"\"");
		    }
		    if ((col+1) < cols)
			sb.append(",");
		}
		sb.append(System.getProperty("line.separator", "\n"));
	    }
	    text = sb.toString();
	}
	return text;
    }

    /** returns a localized message string */
    public String getResString(String id) {
	// The bundle is looked up on each call with the default locale; an unknown id makes getString
	// throw MissingResourceException.
	Locale locale = Locale.getDefault();
	ResourceBundle rb = ResourceBundle.getBundle( "com.lanvadex.generator.resources.ResourceData",
						      locale );
	return rb.getString(id);
    }

}
