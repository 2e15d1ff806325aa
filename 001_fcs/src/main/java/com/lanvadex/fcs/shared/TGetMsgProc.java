/*
 * Callback a chunk context calls to fetch its next outgoing message.
 */
package com.lanvadex.fcs.shared;

public interface TGetMsgProc
{
    TCMessage getMessage(Object arg, int streamId, int[] lastMsgIndex, long[] lastMsgTime);
}
