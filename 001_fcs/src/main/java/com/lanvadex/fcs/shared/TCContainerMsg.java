package com.lanvadex.fcs.shared;

public class TCContainerMsg extends ChunkCommon {
    private byte[] buffer;
    private int msgLength;
    private int dataStart;
    private int eventPos;
    private int endPos;
    private String containerName;
    private long version;
    private int flags;
    private int magicNum;

    public TCContainerMsg(TCMessage tcmessage) {
        version = -1L;
        dataStart = -1;
        eventPos = -1;
        endPos = -1;
        buffer = tcmessage.getMsgBuffer();
        msgLength = tcmessage.getMsgLen();
        if (msgLength > 0) {
            TCDataParser tcdataparser = new TCDataParser(buffer, msgLength);
            endPos = tcdataparser.GetPos() + msgLength;
            containerName = tcdataparser.GetString();
            version = (long)tcdataparser.GetDWord() & 4294967295L;
            flags = tcdataparser.GetDWord();
            magicNum = tcdataparser.GetDWord();
            eventPos = dataStart = tcdataparser.GetPos();
        }
    }

    public final String getContainerName() { return containerName; }

    public final long getVersion() { return version; }

    public final int getFlags() { return flags; }

    public final int getMagicNum() { return magicNum; }

    public final int getFirstEventType() {
        int j = 255;
        TCDataParser tcdataparser = new TCDataParser(buffer, msgLength);
        tcdataparser.SetPos(dataStart);
        int i = tcdataparser.GetByte() & 255;
        tcdataparser.GetDWord();
        eventPos = dataStart;
        return i;
    }

    public final int getNextEventType() {
        int j = 255;
        TCDataParser tcdataparser = new TCDataParser(buffer, msgLength);
        if (eventPos < endPos) {
            tcdataparser.SetPos(eventPos);
            tcdataparser.GetByte();
            int k = tcdataparser.GetDWord();
            if (k < 0 || k > endPos - tcdataparser.GetPos()) {
                eventPos = endPos;
                return j;
            }
            eventPos = k + tcdataparser.GetPos();
            tcdataparser.SetPos(eventPos);
            if (eventPos < endPos)
                j = tcdataparser.GetByte();
        }
        return j;
    }

    public final int getNumSlots() {
        int i = 0;
        TCDataParser tcdataparser = new TCDataParser(buffer, msgLength);
        for (tcdataparser.SetPos(dataStart); tcdataparser.GetPos() < endPos; i++) {
            tcdataparser.GetByte();
            int j = tcdataparser.GetDWord();
            if (j < 0 || j > endPos - tcdataparser.GetPos())
                break;
            tcdataparser.SetPos(tcdataparser.GetPos() + j);
        }
        return i;
    }

    public final String getSlotName(int i) {
        TCDataParser tcdataparser = new TCDataParser(buffer, msgLength);
        int j = 0;
        tcdataparser.SetPos(dataStart);
        if (i < 0) {
            tcdataparser.SetPos(eventPos);
            tcdataparser.GetByte();
            tcdataparser.GetDWord();
            return tcdataparser.GetString();
        }
        while (tcdataparser.GetPos() < endPos) {
            tcdataparser.GetByte();
            int k = tcdataparser.GetDWord();
            if (k < 0 || k > endPos - tcdataparser.GetPos())
                return null;
            if (j == i)
                return tcdataparser.GetString();
            j++;
            tcdataparser.SetPos(tcdataparser.GetPos() + k);
        }

        return null;
    }

    public final byte[] getSlotBlob(int i) {
        int ai[] = getSlotBlobRange(i);
        if (ai != null) {
            byte abyte0[] = new byte[ai[1]];
            System.arraycopy(buffer, ai[0], abyte0, 0, abyte0.length);
            return abyte0;
        } else { return null; }
    }

    public final int getSlotBlobOffset(int i) {
        int ai[] = getSlotBlobRange(i);
        if (ai != null)
            return ai[0];
        else { return -1; }
    }

    public final long getSlotBlobSize(int i) {
        int ai[] = getSlotBlobRange(i);
        if (ai != null)
            return (long)ai[1];
        else { return 0L; }
    }

    // Returns the blob's offset and its length including the 4-byte size field;
    // a negative index addresses the current event.
    public final int[] getSlotBlobRange(int i) {
        TCDataParser tcdataparser = new TCDataParser(buffer, msgLength);
        int j = 0;
        if (i < 0) {
            tcdataparser.SetPos(eventPos);
            tcdataparser.GetByte();
            int i1 = tcdataparser.GetPos();
            int j1 = tcdataparser.GetDWord();
            if (j1 < 0 || j1 > msgLength - i1 - 4)
                return null;
            return (new int[] {
            i1, j1 + 4
            });
        }
        tcdataparser.SetPos(dataStart);
        while (tcdataparser.GetPos() < endPos) {
            tcdataparser.GetByte();
            int l = tcdataparser.GetPos();
            int k = tcdataparser.GetDWord();
            if (k < 0 || k > msgLength - l - 4)
                return null;
            if (j == i)
                return (new int[] {
                l, k + 4
                });
            j++;
            tcdataparser.SetPos(tcdataparser.GetPos() + k);
        }

        return null;
    }

    public static void updateProxyMsg(TCMessage tcmessage, int i, int j) {
        TCDataParser tcdataparser = new TCDataParser(tcmessage.getMsgBuffer(), tcmessage.getMsgLen());
        tcdataparser.SkipString();
        tcdataparser.GetDWord();
        Set4ByteInt(tcdataparser.GetBuf(), tcdataparser.GetPos(), i);
        tcdataparser.GetDWord();
        Set4ByteInt(tcdataparser.GetBuf(), tcdataparser.GetPos(), j);
    }

    public static void updateVersion(TCMessage tcmessage, long l) {
        TCDataParser tcdataparser = new TCDataParser(tcmessage.getMsgBuffer(), tcmessage.getMsgLen());
        tcdataparser.SkipString();
        Set4ByteInt(tcdataparser.GetBuf(), tcdataparser.GetPos(), (int)l);
    }
}
