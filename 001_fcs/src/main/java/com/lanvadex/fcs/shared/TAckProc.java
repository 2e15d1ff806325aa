package com.lanvadex.fcs.shared;

/*
 * Flow control callback. Events: 1 acknowledgement due (TCMessage holding the byte count),
 * 2 acknowledgement received, 5 user control message, 9 peer bandwidth (TCMessage each),
 * 6 peer version, 7 peer handshake block with the time it arrived (Long), 8 echoed handshake block,
 * 10 window acknowledgement size (Long)
 */
public interface TAckProc
{
    /**
     * From TCChunkInputStream, arg2 is set only for event 7, where it carries the arrival time.
     */
    void onAck(Object ctx, int event, Object arg1, Object arg2);
}
