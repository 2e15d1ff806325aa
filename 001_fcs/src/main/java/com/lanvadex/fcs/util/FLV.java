/*
 * Reads an FLV container file. A constructor opens the file and readHeader checks the 9-byte
 * header and skips to the first tag. After that, read returns one tag per call and null at end of
 * stream. The DataInputStream in input is the state shared by readHeader, read and close, so read
 * works only after a constructor has succeeded. Tag carries a type byte, a timestamp and the body
 * bytes, and FormatException reports a header that does not match.
 */
package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class FLV
{
    public class Tag
    {

        /**
         * Raw type byte, to compare with audioTagType 8, videoTagType 9 or scriptTagType 18.
         */
        public byte type;
        /**
         * Built by read from header bytes 4 to 7.
         */
        public long time;
        public byte data[];

        public Tag()
        {
        }
    }

    public class FormatException extends IOException
    {

        public FormatException()
        {
        }

        public FormatException(String message)
        {
            super(message);
        }
    }


    public FLV(String fileName)
        throws IOException
    {
        FileInputStream in = null;
        in = new FileInputStream(fileName);
        readHeader(in);
    }

    public FLV(File file)
        throws IOException
    {
        FileInputStream in = null;
        in = new FileInputStream(file);
        readHeader(in);
    }

    public FLV(FileDescriptor fd)
        throws IOException
    {
        FileInputStream in = null;
        in = new FileInputStream(fd);
        readHeader(in);
    }

    public final void readHeader(FileInputStream in)
        throws IOException
    {
        input = new DataInputStream(in);
        // The header takes 9 bytes: 3 for the signature, 1 for the version, 1 for the flags and 4
        // for the header size; available() counts only bytes readable without blocking.
        if(input.available() < 9)
            throw new FormatException(NetConnection.decodeString(""));
        byte header[] = new byte[5];
        input.read(header);
        String signature = new String(header, 0, 3, NetConnection.decodeString(""));
        if(!signature.equals(NetConnection.decodeString("")))
            throw new FormatException((new StringBuffer()).append(NetConnection.decodeString("")).append(signature).toString());
        version = header[3];
        // Bit 0 sets video and bit 2 sets audio; the mask -6 keeps every bit except those two, so
        // any other set bit is rejected, e.g. flags 5 means both and flags 2 fails.
        videoFlag = (header[4] & 1) != 0;
        audioFlag = (header[4] & 4) != 0;
        if((header[4] & -6) != 0)
            throw new FormatException(NetConnection.decodeString(""));
        // The stored size counts from the start of the file, so 9 means the tags follow at once;
        // e.g. 13 skips 4 extra bytes, and anything below 9 is rejected.
        int extraBytes = input.readInt() - 9;
        if(extraBytes > 0)
            input.skipBytes(extraBytes);
        else
        if(extraBytes < 0)
            throw new FormatException(NetConnection.decodeString(""));
    }

    public final byte getVersion()
    {
        return version;
    }

    public final boolean hasAudio()
    {
        return audioFlag;
    }

    public final boolean hasVideo()
    {
        return videoFlag;
    }

    // Skips the previous tag size, then reads the 11-byte tag header and the body; null at end of stream.
    public final Tag read()
        throws IOException
    {
        try
        {
            byte header[] = new byte[11];
            input.readInt();
            input.readFully(header);
            Tag tag = new Tag();
            tag.type = header[0];
            // The body size is a 24-bit big-endian value in bytes 1 to 3, each byte masked against
            // sign extension; e.g. 00 01 2C gives 300.
            int dataSize = (header[1] << 16 & 0xff0000 | header[2] << 8 & 0xff00) + (header[3] & 0xff);
            // Bytes 4 to 6 give the low 24 bits and byte 7 the high 8 bits; e.g. bytes 4 to 7 of
            // 00 00 10 01 give 0x01000010.
            tag.time = 0xff000000 & (long)header[7] << 24 | 0xff0000 & (long)header[4] << 16 | 0xff00 & (long)header[5] << 8 | 0xffL & (long)header[6];
            tag.data = new byte[dataSize];
            input.readFully(tag.data);
            return tag;
        }
        catch(EOFException e)
        {
            // An EOFException anywhere, even partway through a tag body, yields null, so a
            // truncated last tag is dropped rather than reported.
            return null;
        }
    }

    public final void close()
        throws IOException
    {
        input.close();
    }

    public byte version;
    public boolean videoFlag;
    public boolean audioFlag;
    public DataInputStream input;
    /**
     * Values that Tag.type is compared against.
     */
    public final int audioTagType = 8;
    public final int videoTagType = 9;
    public final int scriptTagType = 18;

}
