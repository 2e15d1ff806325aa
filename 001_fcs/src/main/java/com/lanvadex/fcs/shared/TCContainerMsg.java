/*
 * Reads a container message laid out as a name string, an unsigned 32-bit version, a flags word
 * and a magic number, followed by a run of slots. Each slot is a type byte, a 4-byte big-endian
 * length and that many payload bytes. The constructor parses the header once and records where the
 * slots start, and each accessor then walks the slots with a fresh TCDataParser over the same
 * buffer. eventPos is a cursor shared by getFirstEventType, getNextEventType and the
 * negative-index forms of getSlotName and getSlotBlobRange, so the results of those calls depend
 * on the order they are made in. The two static methods patch header fields in place in an
 * existing message.
 */
package com.lanvadex.fcs.shared;

public class TCContainerMsg extends ChunkCommon {
    private byte[] buffer;
    private int msgLength;
    private int dataStart;
    private int eventPos;
    /**
     * Equals msgLength, since a new parser starts at position 0; every slot walk stops here.
     */
    private int endPos;
    private String containerName;
    private long version;
    private int flags;
    private int magicNum;

    public TCContainerMsg(TCMessage message) {
        // -1 marks an empty message; with msgLength 0 these stay -1 and containerName stays null.
        version = -1L;
        dataStart = -1;
        eventPos = -1;
        endPos = -1;
        buffer = message.getMsgBuffer();
        msgLength = message.getMsgLen();
        if (msgLength > 0) {
            TCDataParser parser = new TCDataParser(buffer, msgLength);
            endPos = parser.GetPos() + msgLength;
            containerName = parser.GetString();
            // Masks to the unsigned range, so a stored 0xFFFFFFFF reads as 4294967295 rather than
            // -1.
            version = (long)parser.GetDWord() & 4294967295L;
            flags = parser.GetDWord();
            magicNum = parser.GetDWord();
            eventPos = dataStart = parser.GetPos();
        }
    }

    public final String getContainerName() { return containerName; }

    public final long getVersion() { return version; }

    public final int getFlags() { return flags; }

    public final int getMagicNum() { return magicNum; }

    /**
     * Resets the cursor to the first slot and returns its type as 0..255; the length read does not
     * affect the result.
     */
    public final int getFirstEventType() {
        TCDataParser parser = new TCDataParser(buffer, msgLength);
        parser.SetPos(dataStart);
        int eventType = parser.GetByte() & 255;
        parser.GetDWord();
        eventPos = dataStart;
        return eventType;
    }

    /**
     * Moves the cursor past the current slot and returns the type of the slot it lands on. It
     * returns 255 once the end is reached, or when the current length is negative or runs past
     * endPos, and in that case the cursor is parked at endPos. E.g. a slot at 30 with length 10
     * moves the cursor to 30+1+4+10 = 45.
     */
    public final int getNextEventType() {
        int eventType = 255;
        TCDataParser parser = new TCDataParser(buffer, msgLength);
        if (eventPos < endPos) {
            parser.SetPos(eventPos);
            parser.GetByte();
            int length = parser.GetDWord();
            if (length < 0 || length > endPos - parser.GetPos()) {
                eventPos = endPos;
                return eventType;
            }
            eventPos = length + parser.GetPos();
            parser.SetPos(eventPos);
            if (eventPos < endPos)
                eventType = parser.GetByte();
        }
        return eventType;
    }

    /**
     * Counts slots from dataStart until endPos; a slot whose length is negative or runs past the
     * end stops the count without being counted.
     */
    public final int getNumSlots() {
        int count = 0;
        TCDataParser parser = new TCDataParser(buffer, msgLength);
        for (parser.SetPos(dataStart); parser.GetPos() < endPos; count++) {
            parser.GetByte();
            int length = parser.GetDWord();
            if (length < 0 || length > endPos - parser.GetPos())
                break;
            parser.SetPos(parser.GetPos() + length);
        }
        return count;
    }

    /**
     * A negative index reads the name at the cursor; otherwise the slots are walked from
     * dataStart. The name is the string at the start of the slot's payload, and an out-of-range
     * index or a bad length gives null.
     */
    public final String getSlotName(int index) {
        TCDataParser parser = new TCDataParser(buffer, msgLength);
        int slot = 0;
        parser.SetPos(dataStart);
        if (index < 0) {
            parser.SetPos(eventPos);
            parser.GetByte();
            parser.GetDWord();
            return parser.GetString();
        }
        while (parser.GetPos() < endPos) {
            parser.GetByte();
            int length = parser.GetDWord();
            if (length < 0 || length > endPos - parser.GetPos())
                return null;
            if (slot == index)
                return parser.GetString();
            slot++;
            parser.SetPos(parser.GetPos() + length);
        }

        return null;
    }

    /**
     * The copy starts at the slot's length field, so the returned array holds the 4-byte length
     * followed by the payload.
     */
    public final byte[] getSlotBlob(int index) {
        int range[] = getSlotBlobRange(index);
        if (range != null) {
            byte blob[] = new byte[range[1]];
            System.arraycopy(buffer, range[0], blob, 0, blob.length);
            return blob;
        } else { return null; }
    }

    /**
     * Returns -1 when the slot is absent.
     */
    public final int getSlotBlobOffset(int index) {
        int range[] = getSlotBlobRange(index);
        if (range != null)
            return range[0];
        else { return -1; }
    }

    /**
     * The size counts the 4-byte length field; it is 0 when the slot is absent.
     */
    public final long getSlotBlobSize(int index) {
        int range[] = getSlotBlobRange(index);
        if (range != null)
            return range[1];
        else { return 0L; }
    }

    // Returns the blob's offset and its length including the 4-byte size field;
    // a negative index addresses the current event.
    public final int[] getSlotBlobRange(int index) {
        TCDataParser parser = new TCDataParser(buffer, msgLength);
        int slot = 0;
        if (index < 0) {
            parser.SetPos(eventPos);
            parser.GetByte();
            int offset = parser.GetPos();
            int length = parser.GetDWord();
            // Bounds are checked against msgLength; e.g. at offset 40 in a 60-byte message, any
            // length above 60-40-4 = 16 is rejected.
            if (length < 0 || length > msgLength - offset - 4)
                return null;
            return (new int[] {
            offset, length + 4
            });
        }
        parser.SetPos(dataStart);
        while (parser.GetPos() < endPos) {
            parser.GetByte();
            int offset = parser.GetPos();
            int length = parser.GetDWord();
            if (length < 0 || length > msgLength - offset - 4)
                return null;
            if (slot == index)
                return (new int[] {
                offset, length + 4
                });
            slot++;
            parser.SetPos(parser.GetPos() + length);
        }

        return null;
    }

    /**
     * Skips the name and the version, then overwrites the flags word and the magic-number word in
     * the message buffer; the name and the message length are left unchanged.
     */
    public static void updateProxyMsg(TCMessage message, int newFlags, int newMagicNum) {
        TCDataParser parser = new TCDataParser(message.getMsgBuffer(), message.getMsgLen());
        parser.SkipString();
        parser.GetDWord();
        Set4ByteInt(parser.GetBuf(), parser.GetPos(), newFlags);
        parser.GetDWord();
        Set4ByteInt(parser.GetBuf(), parser.GetPos(), newMagicNum);
    }

    public static void updateVersion(TCMessage message, long newVersion) {
        TCDataParser parser = new TCDataParser(message.getMsgBuffer(), message.getMsgLen());
        parser.SkipString();
        // Only the low 32 bits of newVersion are stored, which the constructor reads back as an
        // unsigned value.
        Set4ByteInt(parser.GetBuf(), parser.GetPos(), (int)newVersion);
    }
}
