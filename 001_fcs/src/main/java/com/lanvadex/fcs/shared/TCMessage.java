package com.lanvadex.fcs.shared;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.common.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

public class TCMessage extends ChunkCommon implements Message, Cloneable
{
    // fields
    private byte[] header;
    private byte[] body;

    // Constructors
    public TCMessage()
    {
        // create header
        this.header = new byte[11];
        this.body = new byte[0];
    }

    // creates a msg of specified length
    public TCMessage(int length)
    {
        this();
        this.body = new byte[(length > 0) ? length : 0];
    }

    public TCMessage(int type, long time, byte[] data)
    {
        this();
        this.setMsgID(type);
        this.setMsgTime(time);
        this.setMsgLen(data.length);
        this.body = data;

    }

    //public accessor methods
    public final int getType()
    {
        return getMsgID();
    }

    public final double getTime()
    {
        return (double) getMsgTime() / 1000;
    }

    public final byte[] getData()
    {
        return getMsgBuffer();
    }

    public final void setType(int type)
    {
        setMsgID(type);
    }

    public final void setTime(double time)
    {
        setMsgTime((long) (1000.0 * time));
    }

    public final void setData(byte[] message)
    {}

    // Accessors
    public final byte getMsgID()
    {
        return this.header[0];
    }

    public final int getMsgLen()
    {
        return getMsgLen(this.header);
    }

    public static int getMsgLen(byte[] header)
    {
        byte m1 = header[1];
        byte m2 = header[2];
        byte m3 = header[3];
        return (0xff0000 & (m1 << 16)) | (0xff00 & (m2 << 8)) | (0xff & m3);
    }

    public final long getMsgTime()
    {
        return getMsgTime(this.header);
    }

    public static long getMsgTime(byte[] header)
    {
        byte m1 = header[4];
        byte m2 = header[5];
        byte m3 = header[6];
        byte m4 = header[7];
        return (0xff000000 & (m4 << 24)) | (0xff0000 & (m1 << 16)) | (0xff00 & (m2 << 8)) | (0xff & m3);
    }

    public final int getStreamID()
    {
        byte m1 = this.header[8];
        byte m2 = this.header[9];
        byte m3 = this.header[10];
        return (0xff0000 & (m1 << 16)) | (0xff00 & (m2 << 8)) | (0xff & m3);
    }

    public final void setMsgID(int aID)
    {
        this.header[0] = (byte) aID;
    }

    public final void setMsgLen(int aLength)
    {
        // Append 3 bytes of length to the message length
        this.header[1] = (byte) (aLength >> 16);
        this.header[2] = (byte) (aLength >> 8);
        this.header[3] = (byte) aLength;
    }

    public final void setMsgTime(long aTime)
    {
        // Append the time value
        this.header[4] = (byte) ((aTime >> 16) & 0xff);
        this.header[5] = (byte) ((aTime >> 8) & 0xff);
        this.header[6] = (byte) (aTime & 0xff);
        this.header[7] = (byte) ((aTime >> 24) & 0xff);
    }

    public final void setStreamID(int aID)
    {
        this.header[8] = (byte) (aID >> 16);
        this.header[9] = (byte) (aID >> 8);
        this.header[10] = (byte) aID;
    }


    // implementation of interface Message
    /**
     * Returns the index of the message slot used to process this message:
     * 1 for messages of type 9, 0 for messages of type 8 and 2 for all others.
     */
    public final int getMsgSlot()
    {
        byte id = this.getMsgID();
        if (id == 9)
            return 1;
        if (id == 8)
            return 0;
        return 2;
    }

    /**
     * Returns the buffer holding the message header. The header is 11 bytes long
     */
    public final byte[] getMsgHdr()
    {
        return this.header;
    }

    /**
     * Returns the len of the message header, which is 11 bytes long
     */
    public final int getHdrLen()
    {
        return HDR_LENGTH;
    }

    /**
     * Returns the buffer holding the message body.
     */
    public final byte[] getMsgBuffer()
    {
        return this.body;
    }

    /**
     * Sets the message length, growing the buffer if needed. This operation may invalidate any buffer
     * previously returned from getMsgBuffer()
     *
     * @param aSize The new size for the message
     * @return true if the operation was performed successfully, false otherwise
     */
    public final boolean setSize(int aSize)
    {
        if (this.body.length < aSize)
        {
            boolean status = this.reallocBuffer(aSize);
            if (!status)
                return false;
        }
        this.setMsgLen(aSize);
        return true;
    }

    /**
     * Writes all bytes of aBuf to the buffer owned by the message
     */
    public final boolean write(byte[] aBuf)
    {
        return this.write(aBuf, 0, aBuf.length);
    }

    public final boolean write(byte[] aBuf, int aLen)
    {
        return this.write(aBuf, 0, aLen);
    }

    // Writes aLen bytes from aBuf starting at aBufPos in aBuf byte[] to the buffer owned by the message.
    public final boolean write(byte[] aBuf, int aBufPos, int aLen)
    {
        if (!this.setSize(this.getMsgLen() + aLen))
            return false;
        // copy to the end of the buffer
        System.arraycopy(aBuf, aBufPos, this.body, this.getMsgLen() - aLen, aLen);
        return true;
    }

    /**
     * Writes aString to the message.
     */
    public final void writeString(String aString)
    {
        try
        {
            this.write(aString.getBytes(NetConnection.decodeString("")));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }

    }

    /**
     * URL-encodes aString and writes it to the message.
     */
    public final void encodeString(String aString)
    {
        try
        {
            this.writeString(URLEncoder.encode(aString, NetConnection.decodeString("")));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Insures that the buffer owned by the message is null terminated
     */
    public final void terminateString()
    {
        if (this.getMsgLen() > 0 && this.body[this.getMsgLen() - 1] != (byte) 0x0)
            this.write(new byte[]{(byte) 0x0});
    }

    /**
     * Copies the data in the current buffer to a buffer of the specified size.
     * Only data that fits in the new buffer will be copied
     */
    public final boolean reallocBuffer(int aSize)
    {
        byte[] buf = new byte[aSize];
        System.arraycopy(this.body, 0, buf, 0, buf.length < this.body.length ? buf.length : this.body.length);
        this.body = buf;
        return true;
    }

    public final int getBufferSize()
    {
        return (this.body != null) ? this.body.length : 0;
    }

    public final void clearHeader()
    {
        // reset the header
        Arrays.fill(this.header, (byte) 0);
    }

    public final void copyHeader(byte[] hdr)
    {
        // copy preamble
        System.arraycopy(hdr, 0, this.header, 0, hdr.length);
    }

    // Constants
    public final static int HDR_LENGTH = 11;
    public final static int BUF_ALLOC_LEN = 1024;

}
