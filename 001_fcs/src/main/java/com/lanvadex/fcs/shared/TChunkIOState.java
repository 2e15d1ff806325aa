/*
 * Holds where chunk reading or writing stands: fStage takes one of the stage constants from
 * eInvalid through eBody, fControlData, fInset and fBytesNeeded track the partial bytes of that
 * stage, and fMaxChunkSize starts at 128.
 */
package com.lanvadex.fcs.shared;

public class TChunkIOState implements Globals
{

    // public
    public int fStage;

    public byte[] fControlData;
    public int fInset;
    public int fBytesNeeded;
    public byte[] fProtocolMsg;

    // tuning params
    public int fMaxChunkSize;

    // enum
    public static final int eInvalid = 0;
    public static final int eControlByte = 1;
    public static final int eControlData = 2;
    public static final int eHeader = 3;
    public static final int eExtendedTimeStamp = 4;
    public static final int eBody = 5;

    // constructor
    public TChunkIOState()
    {
        this.fStage = eInvalid;
        this.fControlData = new byte[]{0, 0, 0};
        this.fInset = 0;
        this.fBytesNeeded = 0;
        this.fProtocolMsg = null;

        // tuning params
        this.fMaxChunkSize = 128;
    }

}
