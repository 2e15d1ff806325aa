/*
 * Mutable record linking a key and driver name to a JDBC Connection, with an expiry and a
 * reference count starting at zero.
 */
package com.lanvadex.generator.protocol.fgjdbc;

import java.sql.Connection;

class FgjdbcShareEntry
{
     public String       key = null;
     public String       driver = null;
     public Connection   connection = null;
     public long         expires = 0;
     public int          refCount = 0;
}
