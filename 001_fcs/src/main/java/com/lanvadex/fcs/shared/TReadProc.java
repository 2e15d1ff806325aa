/*
 * Callback taking a buffer, offset and count for reading bytes.
 */
package com.lanvadex.fcs.shared;

public interface TReadProc
{
    int doRead(Object arg, byte[] buf, int off, int cnt, boolean[] ref);
}
