/*
 * Keeps the state of one chunk stream: an 11-byte message header with accessors for timestamp,
 * body length, type id and stream id, a separate 4-byte extended timestamp, and counters used for
 * scheduling. Outgoing messages are pulled through the TGetMsgProc callback set by SetCallbacks,
 * and emptyOnRequest records, under the object's lock, that such a pull came back empty.
 */
package com.lanvadex.fcs.shared;

import java.util.Arrays;

public class TChunkContext extends ChunkCommon
{

    // Constructors
    public TChunkContext()
    {
    }

    public final void Release()
    {
    }

    public final void SetCallbacks(TGetMsgProc proc, Object param)
    {
        this.msgProc = proc;
        this.msgProcArg = param;
    }

    /**
     * The callback updates lastMsgIndex and lastMsgTime through one-element arrays, and the new
     * values are stored back for the next call; SetCallbacks must run first, or msgProc is null.
     */
    public final TCMessage GetNextMessage()
    {
        int[] lastMsgIndex = new int[] {this.lastMsgIndex};
        long[] lastMsgTime = new long[] {this.lastMsgTime};
        TCMessage retVal = msgProc.getMessage(this.msgProcArg, this.streamId, lastMsgIndex, lastMsgTime);
        this.lastMsgIndex = lastMsgIndex[0];
        this.lastMsgTime = lastMsgTime[0];
        if (retVal == null)
        {
            synchronized (this)
            {
                this.emptyOnRequest = true;
            }

        }
        return retVal;
    }

    /**
     * Bytes sent relative to the stream's share, bytesTransferred / (iWeight / aFactor); for
     * example, 500 bytes with weight 2 and factor 4 give 500 / 0.5 = 1000.
     */
    public final float ScheduleStatus(int aFactor)
    {
        return ((float) this.bytesTransferred) / (((float) this.iWeight) / ((float) aFactor));
    }

    public final synchronized void ResetEmptyOnRequest()
    {
        this.emptyOnRequest = false;
    }

    public final synchronized boolean WasEmptyOnRequest()
    {
        return this.emptyOnRequest;
    }

    public final boolean HasExtendedTimestamp()
    {
        return ChunkCommon.Get3ByteInt(this.header, 0) == 0xffffff ? true : false;
    }

    // length of the chunk header for the given header type bits
    public final int headerLengthFor(int headerType)
    {
        // Example: 64 gives 7, and any value other than 0, 64 or 128, such as 192, gives 0.
        int headerLength = 0;
        switch (headerType)
        {
            case 0:
                headerLength += 11;
                break;
            case 64:
                headerLength += 7;
                break;
            case 128:
                headerLength += 3;
                break;
            default:
                break;
        }
        return headerLength;
    }

    /**
     * A stored 0xffffff means the real value sits big-endian in extendedTimestamp.
     */
    public final int getTimestamp()
    {
        int ts = ChunkCommon.Get3ByteInt(this.header, 0);
        if (ts == 0xffffff)
        {
            ts = ((this.extendedTimestamp[0] << 24) & 0xff000000)
                    | ((this.extendedTimestamp[1] << 16) & 0xff0000)
                    | ((this.extendedTimestamp[2] << 8) & 0xff00)
                    | ((this.extendedTimestamp[3] << 0) & 0xff);
        }
        return ts;
    }

    public final int getBodyLength()
    {
        return ChunkCommon.Get3ByteInt(this.header, 3);
    }

    public final byte getTypeId()
    {
        return this.header[6];
    }

    /**
     * The stream id is stored little-endian, with byte 7 lowest, unlike the big-endian extended
     * timestamp.
     */
    public final int getStreamId()
    {
        return (((this.header[7] << 0) & 0xff)
                | ((this.header[8] << 8) & 0xff00)
                | ((this.header[9] << 16) & 0xff0000)
                | ((this.header[10] << 24) & 0xff000000));
    }

    /**
     * Example: 0x01000000 stores 0xffffff in the header and 01 00 00 00 in extendedTimestamp;
     * 0xffffff itself also takes this path, since only smaller values fit the three-byte field.
     */
    public final void setTimestamp(int timestamp)
    {
        if (timestamp < 0xffffff)
        {
            ChunkCommon.Set3ByteInt(this.header, 0, timestamp);
            Arrays.fill(this.extendedTimestamp, (byte) 0);
        }
        else
        {
            //use extended timestamp
            ChunkCommon.Set3ByteInt(this.header, 0, 0xffffff);
            this.extendedTimestamp[0] = (byte) (timestamp >> 24);
            this.extendedTimestamp[1] = (byte) (timestamp >> 16);
            this.extendedTimestamp[2] = (byte) (timestamp >> 8);
            this.extendedTimestamp[3] = (byte) (timestamp);
        }
    }

    public final void setBodyLength(int bodyLength)
    {
        ChunkCommon.Set3ByteInt(this.header, 3, bodyLength);
    }

    public final void setTypeId(byte typeId)
    {
        this.header[6] = typeId;
    }

    public final void setStreamId(int streamId)
    {
        this.header[7] = (byte) (streamId >> 0);
        this.header[8] = (byte) (streamId >> 8);
        this.header[9] = (byte) (streamId >> 16);
        this.header[10] = (byte) (streamId >> 24);
    }

    // context information for a given chunk stream.
    public TChunkContext parent;
    public TGetMsgProc msgProc;
    public Object msgProcArg;	// callback info
    public int streamId;
    public int iWeight = 1;
    public int bytesTransferred;
    public boolean hasPending;
    public boolean hasAck;
    public boolean emptyOnRequest;
    public TCMessage currentMessage;
    public int lastMsgIndex;
    public long lastMsgTime;
    public int chunkCount;
    public int chunkSizeLimit;
    public long totalBytes;
    public int offsetPointer;

    // buffer to hold the message header.
    public byte[] header = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public byte[] extendedTimestamp = {(byte) 0, (byte) 0, (byte) 0, (byte) 0};
}
