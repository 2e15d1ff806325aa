/*
 * Callback taking a buffer, offset and count for writing bytes.
 */
package com.lanvadex.fcs.shared;

public interface TWriteProc
{
    int doWrite(Object arg, byte[] buf, int off, int cnt);
}
