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

        public byte type;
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

        public FormatException(String s)
        {
            super(s);
        }
    }


    public FLV(String s)
        throws IOException
    {
        FileInputStream fileinputstream = null;
        fileinputstream = new FileInputStream(s);
        readHeader(fileinputstream);
    }

    public FLV(File file)
        throws IOException
    {
        FileInputStream fileinputstream = null;
        fileinputstream = new FileInputStream(file);
        readHeader(fileinputstream);
    }

    public FLV(FileDescriptor filedescriptor)
        throws IOException
    {
        FileInputStream fileinputstream = null;
        fileinputstream = new FileInputStream(filedescriptor);
        readHeader(fileinputstream);
    }

    public final void readHeader(FileInputStream fileinputstream)
        throws IOException
    {
        input = new DataInputStream(fileinputstream);
        if(input.available() < 9)
            throw new FormatException(NetConnection.decodeString(""));
        byte abyte0[] = new byte[5];
        input.read(abyte0);
        String s = new String(abyte0, 0, 3, NetConnection.decodeString(""));
        if(!s.equals(NetConnection.decodeString("")))
            throw new FormatException((new StringBuffer()).append(NetConnection.decodeString("")).append(s).toString());
        version = abyte0[3];
        videoFlag = (abyte0[4] & 1) != 0;
        audioFlag = (abyte0[4] & 4) != 0;
        if((abyte0[4] & -6) != 0)
            throw new FormatException(NetConnection.decodeString(""));
        int i = input.readInt() - 9;
        if(i > 0)
            input.skipBytes(i);
        else
        if(i < 0)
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
            byte abyte0[] = new byte[11];
            input.readInt();
            input.read(abyte0);
            Tag tag = new Tag();
            tag.type = abyte0[0];
            int i = (abyte0[1] << 16 & 0xff0000 | abyte0[2] << 8 & 0xff00) + (abyte0[3] & 0xff);
            tag.time = 0xff000000 & (long)abyte0[7] << 24 | 0xff0000 & (long)abyte0[4] << 16 | 0xff00 & (long)abyte0[5] << 8 | 0xffL & (long)abyte0[6];
            tag.data = new byte[i];
            input.read(tag.data);
            return tag;
        }
        catch(EOFException _ex)
        {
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
    public final int audioTagType = 8;
    public final int videoTagType = 9;
    public final int scriptTagType = 18;

}
