/*
 * Reads and writes big-endian binary data in a byte array through one position cursor. The
 * no-argument constructor makes a writer whose buffer starts empty and grows on demand; the array
 * constructor makes a reader over the first length bytes. Reads never throw on short data: they
 * set the public overrun flag, still advance the position, and return 0, null or a fallback
 * string. StartTag and FinishTag write a length-prefixed tag by reserving a header, letting the
 * body be written, then going back to fill in the type and length, which GetTag decodes. Of the
 * type constants, only the values 2 and 12 are used here, to select 2-byte or 4-byte string
 * lengths.
 */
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
    /**
     * Once a short read sets this flag nothing here clears it, so a caller can check it after a
     * run of reads.
     */
    public boolean overrun = false;
    public boolean writeMode = false;

    public TCDataParser() {
        init();
        writeMode = true;
    }

    public TCDataParser(byte data[], int length) {
        init();
        buffer = data;
        size = length;
    }

    /**
     * Only one tag may be open at a time. The header is a 2-byte word, plus a 4-byte length for a
     * long tag; it is written as zeros and filled in by FinishTag.
     */
    public final void StartTag(int type, boolean isLong) {
        assert tagType == 0;
        assert writeMode;
        tagType = type;
        tagStart = pos;
        longTag = isLong;
        PutWord(0);
        if (isLong)
            PutDWord(0);
    }

    public final void FinishTag() {
        assert writeMode;
        int endPos = pos;
        // The body length excludes the header; e.g. a short tag started at 10 and finished at 17
        // has length 17-10-2 = 5 and header word type<<6 | 5.
        int length = endPos - tagStart - (longTag ? 6 : 2);
        assert length >= 0;
        pos = tagStart;
        if (longTag) {
            // The value 63 in the low six bits marks a long tag, whose real length follows as a
            // DWord.
            PutWord(tagType << 6 | 63);
            PutDWord(length);
        } else {
            assert length < 63;
            PutWord(tagType << 6 | length);
        }
        pos = endPos;
        tagType = 0;
    }

    /**
     * Returns the type from the upper bits and puts the body length in lengthOut[0]; e.g. header
     * 0x0085 gives type 2 and length 5. A low-six-bit value of 63 reads the length from the next
     * DWord instead. Returns -1 when the header word ran past the end.
     */
    public final int GetTag(int lengthOut[]) {
        int header = GetWord() & '\uFFFF';
        if (overrun)
            return -1;
        lengthOut[0] = header & 63;
        if (lengthOut[0] == 63)
            lengthOut[0] = GetDWord();
        return header >> 6;
    }

    public final byte[] GetBuf() { return buffer; }

    public final int GetPos() { return pos; }

    public final int GetSize() { return size; }

    public final void SetPos(int position) { pos = position; }

    public final void PutByte(byte value) {
        assert writeMode;
        if (ensureCapacity(1))
            buffer[pos++] = value;
    }

    public final byte GetByte() {
        assert !writeMode;
        // Past the end the cursor still moves forward by one, so it keeps counting the bytes the
        // caller expected.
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
            // Stored as the high 32 bits and then the low 32 bits of the IEEE 754 bit pattern.
            long bits = Double.doubleToRawLongBits(d);
            PutDWord((int)(bits >> 32));
            PutDWord((int)bits);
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
            long bits = 0L;
            bits |= (long)GetDWord() << 32;
            // The low word is masked so that its sign bit does not spread into the high word.
            bits |= (long)GetDWord() & 4294967295L;
            return Double.longBitsToDouble(bits);
        }
    }

    public final void PutWord(int value) {
        assert writeMode;
        if (ensureCapacity(2)) {
            buffer[pos++] = (byte)(255 & value >> 8);
            buffer[pos++] = (byte)(255 & value);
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
        // The result is a signed 16-bit value widened to int, so callers mask it with 0xFFFF for
        // lengths: bytes 0xFF 0x80 give -128 here and 65408 after masking.
        short word = 0;
        word = (short)(word | (short)((buffer[pos++] << 8) & 0xff00));
        word |= (short)(buffer[pos++] & 255);
        return word;
    }

    public final void PutDWord(int value) {
        assert writeMode;
        if (ensureCapacity(4)) {
            buffer[pos++] = (byte)(value >> 24);
            buffer[pos++] = (byte)(value >> 16);
            buffer[pos++] = (byte)(value >> 8);
            buffer[pos++] = (byte)value;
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

    public final void PutString(String str) { PutString(str, 2); }

    /**
     * Type 2 writes a 2-byte length, for at most 65535 bytes, and type 12 writes a 4-byte length;
     * either is followed by the bytes. Any other type writes nothing.
     */
    public final void PutString(String str, int stringType) {
        try {
            assert writeMode;
            byte bytes[] =
            str.getBytes(NetConnection.decodeString("VVE/="));
            int length = bytes.length;
            assert stringType != 2 || length <= 65535;
            if (stringType == 12) {
                if (ensureCapacity(length + 4)) {
                    PutDWord(length);
                    System.arraycopy(bytes, 0, buffer, pos, length);
                    pos += length;
                }
            } else if (stringType == 2) {
                if (ensureCapacity(length + 2)) {
                    PutWord(length);
                    System.arraycopy(bytes, 0, buffer, pos, length);
                    pos += length;
                }
            } else {
                assert false;
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            assert false;
        }
    }

    public final String GetString() { return GetString(2); }

    public final String GetString(int stringType) {
        assert !writeMode;
        // Type 2 reads an unsigned 2-byte length; every other type reads a 4-byte length.
        int length = stringType != 2 ? GetDWord() : GetWord() & 0xffff;
        assert pos + length <= size;
        if (pos + length > size) {
            overrun = true;
            pos += length;
            return NetConnection.decodeString("");
        }
        String result;
        try {
            result = new String(buffer, pos, length, NetConnection.decodeString("VVE/="));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            assert false;
            result = null;
        }
        finally {
            // The cursor moves past the string even when decoding fails.
            pos += length;
        }
        return result;
    }

    public final boolean SkipString() { return SkipString(2); }

    /**
     * Uses the same length rules as GetString; it returns false and sets overrun when the string
     * runs past the end.
     */
    public final boolean SkipString(int stringType) {
        assert !writeMode;
        int length = stringType == 2 ? GetWord() & 0xffff : GetDWord();
        assert pos + length <= size;
        if (pos + length > size) {
            overrun = true;
            pos += length;
            return false;
        } else {
            pos += length;
            return true;
        }
    }

    public final void PutData(byte data[], int length) {
        assert writeMode;
        if (ensureCapacity(length)) {
            System.arraycopy(data, 0, buffer, pos, length);
            pos += length;
        }
    }

    /**
     * Returns a new array holding a copy, so later writes to the buffer leave it unchanged;
     * returns null on overrun.
     */
    public final byte[] GetData(int length) {
        assert !writeMode;
        assert pos + length <= size;
        if (pos + length > size) {
            overrun = true;
            pos += length;
            return null;
        } else {
            byte data[] = new byte[length];
            System.arraycopy(buffer, pos, data, 0, length);
            pos += length;
            return data;
        }
    }

    /**
     * The buffer doubles in size, or grows by 65536 once it is over 65536, with a floor of 256. If
     * that is still too small, it becomes the required size plus 1024; e.g. an empty writer asked
     * for 300 bytes goes 0 → 256 → 300+1024 = 1324. Only the bytes before pos are copied over, and
     * the method returns true in every case.
     */
    private boolean ensureCapacity(int needed) {
        assert writeMode;
        int required = pos + needed;
        if (required > size) {
            int newSize = size;
            if (size > 65536)
                newSize += 65536;
            else
                newSize *= 2;
            if (newSize < 256)
                newSize = 256;
            if (newSize < required)
                newSize = required + 1024;
            byte newBuffer[] = new byte[newSize];
            if (buffer != null) {
                System.arraycopy(buffer, 0, newBuffer, 0, pos);
            }
            buffer = newBuffer;
            size = newSize;
            return true;
        } else { return true; }
    }

    private void init() {}
}
