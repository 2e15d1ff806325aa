package com.lanvadex.fcs.common;

/**
 * <code>SyncInfo</code> describes one change of a remote shared object
 */
public interface SyncInfo
{
    String getCode();

    String getName();

    /**
     * Gives the value before the change; the tests expect it after a property is set to null.
     */
    Object getOldValue();
}
