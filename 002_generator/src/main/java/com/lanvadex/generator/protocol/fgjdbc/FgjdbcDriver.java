/*
 * Holds a driver name, a lock flag (initially true), an owning thread and a waiter count.
 */
package com.lanvadex.generator.protocol.fgjdbc;

class FgjdbcDriver
{
     public String  driver = null;
     public boolean lock = true;

     public Thread  owner = null;
     public int     waitCount = 0;
}
