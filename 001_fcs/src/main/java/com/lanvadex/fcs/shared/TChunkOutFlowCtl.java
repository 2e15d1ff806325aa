/*
 * Groups the send-side state of a chunk connection: byte counters and acknowledgement thresholds,
 * chunk size and chunk stream id, quality-of-service level and the handshake stage. All fields are
 * public, and the constructor gives each one its starting value.
 */
package com.lanvadex.fcs.shared;

public class TChunkOutFlowCtl extends ChunkCommon
{

    // public

    public boolean enabled;
    public int windowSize;
    public long bytesSent;

    public long bytesAckedOut;
    public boolean ackPending;
    public long lastAckSent;
    public long ackThreshold;


    public long startTime;
    public short sequence;
    public byte[] pendingBuffer;
    public int chunkSize;
    public byte chunkStreamId;
    public boolean useExtendedTimestamp;
    public int peerWindowSize;
    public int ackWindowSize;
    public int qosLevel;
    public int bytesQueued;
    public int stateFlag;
    public boolean canSend;
    public int lastQos;
    public byte handshakeVersion;

    /**
     * Values for qosLevel and lastQos, ranging from qosPoor (0) to qosBytes (3); both fields start
     * at qosPoor.
     */
    public static final int qosPoor = 0;
    public static final int qosFair = 1;
    public static final int qosGood = 2;
    public static final int qosBytes = 3;

    public static final int userHard = 0;
    public static final int userSoft = 1;
    public static final int dynSoft = 2;

    //Client State Stages
    public static final int waitForClientVer = 0;
    public static final int sendVersion = 1;
    public static final int sendAck = 2;
    public static final int sendMsg = 3;

    // constructors
    public TChunkOutFlowCtl()
    {
        this.enabled = true;
        this.windowSize = 250000;
        this.bytesSent = 0;

        this.bytesAckedOut = 0;
        this.ackPending = false;
        this.lastAckSent = 0;
        this.ackThreshold = 250000;

        // The start time is taken from ChunkCommon.GETTIME() when the object is built.
        this.startTime = ChunkCommon.GETTIME();
        this.sequence = 1;
        this.pendingBuffer = null;
        this.chunkSize = 1536;
        this.chunkStreamId = 3;
        this.useExtendedTimestamp = true;
        this.peerWindowSize = 250000;
        this.ackWindowSize = 250000;
        this.qosLevel = qosPoor;
        this.bytesQueued = 0;
        this.stateFlag = waitForClientVer;
        this.canSend = true;
        this.lastQos = qosPoor;
        this.handshakeVersion = 3;

    }
}
