/*
 * Holds the receive-side counters and acknowledgement settings of a chunk stream: bytes received
 * and acknowledged, window sizes, a 1536-byte buffer, and the TAckProc callback with its argument.
 */
package com.lanvadex.fcs.shared;

public class TChunkInFlowCtl implements Globals
{
    public long bytesReceived;
    public int windowSize;
    public byte[] buffer;

    public Object callbackData; // caller may use
    public TAckProc ackProc; // proc used for callbacks,use SetCallbacks to set
    public long ackWindow;

    public long bytesAcked;
    public long lastAckTime;
    public boolean sendAcks;

    // constructors
    public TChunkInFlowCtl()
    {
        this.bytesReceived = 0;
        this.windowSize = 3072;
        this.buffer = new byte[1536];

        this.callbackData = null;
        this.ackProc = null;
        this.ackWindow = 250000;

        this.bytesAcked = 0;
        this.lastAckTime = 0;
        this.sendAcks = true;
    }

    /**
     * Installs the acknowledgement callback and the argument passed back with it.
     */
    public final void SetCallbacks(TAckProc ackPrc, Object callbackData)
    {
        this.callbackData = callbackData;
        this.ackProc = ackPrc;
    }

}
