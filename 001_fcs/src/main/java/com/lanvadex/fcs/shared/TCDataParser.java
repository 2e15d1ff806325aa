package com.lanvadex.fcs.shared;

import com.lanvadex.fcs.client.NetConnection;

import java.io.UnsupportedEncodingException;

public class TCDataParser extends ChunkCommon {
    public static final int kNumberType = 0;
    public static final int kBooleanType = 1;
    public static final int kStringType = 2;
    public static final int kObjectType = 3;
    public static final int kMovieClipType = 4;
    public static final int kNullType = 5;
    public static final int kUndefinedType = 6;
    public static final int kReferenceType = 7;
    public static final int kArrayType = 8;
    public static final int kObjectEndType = 9;
    public static final int kStrictArrayType = 10;
    public static final int kDateType = 11;
    public static final int kLongStringType = 12;
    public static final int kUnsupportedType = 13;
    public static final int kRecordSetType = 14;
    public static final int kXMLType = 15;
    public static final int kTypedObjectType = 16;
    private byte buffer[] = null;
    private int pos = 0;
    private int size = 0;
    private int tagType = 0;
    private int tagStart = 0;
    private int padding = 0;
    private boolean longTag = false;
    public boolean overrun = false;
    public boolean writeMode = false;

    public TCDataParser() {
        init();
        writeMode = true;
    }

    public TCDataParser(byte abyte0[], int i) {
        init();
        buffer = abyte0;
        size = i;
    }

    public final void StartTag(int i, boolean flag) {
        assert tagType == 0;
        assert writeMode;
        tagType = i;
        tagStart = pos;
        longTag = flag;
        PutWord(0);
        if (flag)
            PutDWord(0);
    }

    public final void FinishTag() {
        assert writeMode;
        int i = pos;
        int j = i - tagStart - (longTag ? 6 : 2);
        assert j >= 0;
        pos = tagStart;
        if (longTag) {
            PutWord(tagType << 6 | 63);
            PutDWord(j);
        } else {
            assert j < 63;
            PutWord(tagType << 6 | j);
        }
        pos = i;
        tagType = 0;
    }

    public final int GetTag(int ai[]) {
        int i = GetWord() & '\uFFFF';
        if (overrun)
            return -1;
        ai[0] = i & 63;
        if (ai[0] == 63)
            ai[0] = GetDWord();
        return i >> 6;
    }

    public final byte[] GetBuf() { return buffer; }

    public final int GetPos() { return pos; }

    public final int GetSize() { return size; }

    public final void SetPos(int i) { pos = i; }

    public final void PutByte(byte byte0) {
        assert writeMode;
        if (ensureCapacity(1))
            buffer[pos++] = byte0;
    }

    public final byte GetByte() {
        assert !writeMode;
        assert pos < size;
        if (pos >= size) {
            overrun = true;
            pos++;
            return 0;
        } else { return buffer[pos++]; }
    }

    public final void PutDouble(double d) {
        assert writeMode;
        if (ensureCapacity(8)) {
            long l = Double.doubleToRawLongBits(d);
            PutDWord((int)(l >> 32));
            PutDWord((int)l);
        }
    }

    public final double GetDouble() {
        assert !writeMode;
        assert pos + 8 <= size;
        if (pos + 8 > size) {
            overrun = true;
            pos += 8;
            return 0.0D;
        } else {
            long l = 0L;
            l |= (long)GetDWord() << 32;
            l |= (long)GetDWord() & 4294967295L;
            return Double.longBitsToDouble(l);
        }
    }

    public final void PutWord(int i) {
        assert writeMode;
        if (ensureCapacity(2)) {
            buffer[pos++] = (byte)(255 & i >> 8);
            buffer[pos++] = (byte)(255 & i);
        }
    }

    public final int GetWord() {
        assert !writeMode;
        assert pos + 2 <= size;
        if (pos + 2 > size) {
            overrun = true;
            pos += 2;
            return 0;
        }
        short word0 = 0;
        word0 = (short)(word0 | (short)((buffer[pos++] << 8) & 0xff00));
        word0 |= (short)(buffer[pos++] & 255);
        return word0;
    }

    public final void PutDWord(int i) {
        assert writeMode;
        if (ensureCapacity(4)) {
            buffer[pos++] = (byte)(i >> 24);
            buffer[pos++] = (byte)(i >> 16);
            buffer[pos++] = (byte)(i >> 8);
            buffer[pos++] = (byte)i;
        }
    }

    public final int GetDWord() {
        assert !writeMode;
        assert pos + 4 <= size;
        if (pos + 4 > size) {
            overrun = true;
            pos += 4;
            return 0;
        } else {
            return buffer[pos++] << 24 & 0xff000000 |
                   buffer[pos++] << 16 & 0xff0000 | buffer[pos++] << 8 & 0xff00 |
                   buffer[pos++] & 255;
        }
    }

    public final void PutString(String s) { PutString(s, 2); }

    public final void PutString(String s, int i) {
        try {
            assert writeMode;
            byte abyte0[] =
            s.getBytes(NetConnection.decodeString("VVE/="));
            int j = abyte0.length;
            assert i != 2 || j <= 65535;
            if (i == 12) {
                if (ensureCapacity(j + 4)) {
                    PutDWord(j);
                    System.arraycopy(abyte0, 0, buffer, pos, j);
                    pos += j;
                }
            } else if (i == 2) {
                if (ensureCapacity(j + 2)) {
                    PutWord(j);
                    System.arraycopy(abyte0, 0, buffer, pos, j);
                    pos += j;
                }
            } else {
                assert false;
            }
        }
        catch (UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
            assert false;
        }
    }

    public final String GetString() { return GetString(2); }

    public final String GetString(int i) {
        assert !writeMode;
        int j = i != 2 ? GetDWord() : GetWord() & 0xffff;
        assert pos + j <= size;
        if (pos + j > size) {
            overrun = true;
            pos += j;
            return NetConnection.decodeString("");
        }
        String s;
        try {
            s = new String(buffer, pos, j, NetConnection.decodeString("VVE/="));
        }
        catch (UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
            assert false;
            s = null;
        }
        finally {
            pos += j;
        }
        return s;
    }

    public final boolean SkipString() { return SkipString(2); }

    public final boolean SkipString(int i) {
        assert !writeMode;
        int j = i == 2 ? GetWord() & 0xffff : GetDWord();
        assert pos + j <= size;
        if (pos + j > size) {
            overrun = true;
            pos += j;
            return false;
        } else {
            pos += j;
            return true;
        }
    }

    public final void PutData(byte abyte0[], int i) {
        assert writeMode;
        if (ensureCapacity(i)) {
            System.arraycopy(abyte0, 0, buffer, pos, i);
            pos += i;
        }
    }

    public final byte[] GetData(int i) {
        assert !writeMode;
        assert pos + i <= size;
        if (pos + i > size) {
            overrun = true;
            pos += i;
            return null;
        } else {
            byte abyte0[] = new byte[i];
            System.arraycopy(buffer, pos, abyte0, 0, i);
            pos += i;
            return abyte0;
        }
    }

    private boolean ensureCapacity(int i) {
        assert writeMode;
        int j = pos + i;
        if (j > size) {
            int k = size;
            if (size > 65536)
                k += 65536;
            else
                k *= 2;
            if (k < 256)
                k = 256;
            if (k < j)
                k = j + 1024;
            byte abyte0[] = new byte[k];
            if (buffer != null) {
                System.arraycopy(buffer, 0, abyte0, 0, pos);
            }
            buffer = abyte0;
            size = k;
            return true;
        } else { return true; }
    }

    private void init() {}
}
