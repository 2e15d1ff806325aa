/*
 * Mutable record holding a cached key and value, its length and expiry.
 */
package com.lanvadex.generator.protocol.fgjdbc;

class FgjdbcCacheEntry
{
     public String  key;
     public String  value;
     public int     length;
     public long    expires;
}
