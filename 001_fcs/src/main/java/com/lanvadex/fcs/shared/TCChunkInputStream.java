package com.lanvadex.fcs.shared;

import java.util.HashMap;
import java.util.Map;

/*
 * The read side of TCChunkOutputStream: takes the peer's handshake, then reassembles
 * messages from their chunks, pulling bytes through the read callback.
 */
public class TCChunkInputStream extends ChunkCommon
{
    /*
     * Read callback and its target
     */
    public TReadProc readProc = null;
    public Object callbackTarget = null;
    /*
     * Per chunk stream state, by chunk stream id
     */
    public Map contexts = new HashMap();
    /*
     * The context of the chunk being read
     */
    public TChunkContext currentContext = null;
    /*
     * 0: version byte, 1: peer handshake block, 2: echoed block, 3: chunks
     */
    public int handshakeStage = 0;
    /*
     * Header type bits and chunk stream id of the chunk being read
     */
    public int headerType = 0;
    /**
     * The ids 0 and 1 mean one or two extra id bytes follow; after those are read this holds the
     * full id.
     */
    public int chunkStreamId = 0;
    public TChunkIOState ioState = new TChunkIOState();
    /*
     * Acknowledgement flow control
     */
    public TChunkInFlowCtl flowCtl = new TChunkInFlowCtl();

    public TCChunkInputStream()
    {
        // A chunk starts with its control byte; handshakeStage holds the handshake until it is
        // done.
        ioState.fStage = TChunkIOState.eControlByte;
    }

    public final void SetCallbacks(TReadProc readProc, Object target)
    {
        this.readProc = readProc;
        callbackTarget = target;
    }

    public final TChunkInFlowCtl GetAckContext()
    {
        return flowCtl;
    }

    /*
     * Returns the next whole message, or null once the input runs out
     */
    public final TCMessage ReadMessage(boolean[] more)
    {
        // Runs once per stage: one version byte, then the peer's block, then its echo of ours. A
        // short read returns null and resumes at the same stage on the next call.
        while(handshakeStage < 3)
        {
            byte[] buffer = (handshakeStage == 0) ? ioState.fControlData : flowCtl.buffer;
            if(!readBytes(buffer, 0, (handshakeStage == 0) ? 1 : buffer.length, more))
                return null;
            if(handshakeStage == 0)
                ack(6, new byte[] { buffer[0] }, null);
            else if(handshakeStage == 1)
                ack(7, buffer, new Long(GETTIME()));
            else
                ack(8, buffer, null);
            handshakeStage++;
        }
        while(true)
        {
            if(ioState.fStage == TChunkIOState.eControlByte)
            {
                if(!readBytes(ioState.fControlData, 0, 1, more))
                    return null;
                // The top two bits give the header type, kept unshifted as 0, 0x40, 0x80 or 0xc0.
                // The low six bits give the chunk stream id.
                headerType = ioState.fControlData[0] & 0xc0;
                chunkStreamId = ioState.fControlData[0] & 0x3f;
                ioState.fStage = (chunkStreamId < 2) ? TChunkIOState.eControlData : TChunkIOState.eHeader;
            }
            if(ioState.fStage == TChunkIOState.eControlData)
            {
                // chunk stream ids from 64 take one or two more bytes
                if(!readBytes(ioState.fControlData, 1, chunkStreamId + 1, more))
                    return null;
                // An id field of 1 with bytes 0x10 0x02 gives 64 + 16 + 2 * 256 = 592. An id field
                // of 0 reads one byte, giving 64 to 319.
                chunkStreamId = 64 + (ioState.fControlData[1] & 0xff) + chunkStreamId * (ioState.fControlData[2] & 0xff) * 256;
                ioState.fStage = TChunkIOState.eHeader;
            }
            // This stays set across a null return, so a resumed read keeps the same context.
            if(currentContext == null)
            {
                Integer key = new Integer(chunkStreamId);
                currentContext = (TChunkContext)contexts.get(key);
                if(currentContext == null)
                {
                    currentContext = new TChunkContext();
                    contexts.put(key, currentContext);
                }
            }
            if(ioState.fStage == TChunkIOState.eHeader)
            {
                if(!readBytes(currentContext.header, 0, currentContext.headerLengthFor(headerType), more))
                    return null;
                ioState.fStage = TChunkIOState.eExtendedTimeStamp;
            }
            if(ioState.fStage == TChunkIOState.eExtendedTimeStamp)
            {
                if(currentContext.HasExtendedTimestamp() && !readBytes(currentContext.extendedTimestamp, 0, 4, more))
                    return null;
                // Only the first chunk of a message builds the message; later chunks add to it.
                if(currentContext.currentMessage == null)
                {
                    // type 0 carries the time, the others the delta to the last message
                    currentContext.lastMsgTime = currentContext.getTimestamp() + ((headerType == 0) ? 0 : currentContext.lastMsgTime);
                    currentContext.currentMessage = new TCMessage(currentContext.getTypeId(), currentContext.lastMsgTime, new byte[currentContext.getBodyLength()]);
                    currentContext.currentMessage.setStreamID(currentContext.getStreamId());
                    currentContext.offsetPointer = 0;
                }
                ioState.fStage = TChunkIOState.eBody;
            }
            TCMessage msg = currentContext.currentMessage;
            // With a chunk size of 128, a 300-byte message comes in as 128, 128 and 44 bytes.
            int len = CoreMin(ioState.fMaxChunkSize, msg.getMsgLen() - currentContext.offsetPointer);
            if(!readBytes(msg.getMsgBuffer(), currentContext.offsetPointer, len, more))
                return null;
            currentContext.offsetPointer += len;
            // Every chunk starts over at the control byte, because the next chunk may belong to
            // another chunk stream.
            ioState.fStage = TChunkIOState.eControlByte;
            if(currentContext.offsetPointer == msg.getMsgLen())
            {
                currentContext.currentMessage = null;
            }
            else
            {
                msg = null;
            }
            currentContext = null;
            // A finished control message is handled here, and the loop reads on instead of
            // returning it.
            if(msg != null && !handleControlMessage(msg))
                return msg;
        }
    }

    /*
     * Fire event 1 when the bytes read since the last acknowledgement reach the window
     */
    public final void TriggerAck()
    {
        // With a window of 1000, no bytes acknowledged yet and 2100 read, event 1 fires and
        // bytesAcked becomes 2100.
        if(flowCtl.sendAcks && flowCtl.bytesReceived - flowCtl.bytesAcked >= flowCtl.ackWindow)
        {
            flowCtl.bytesAcked = flowCtl.bytesReceived;
            byte[] data = new byte[4];
            // Only the low 32 bits of the count are sent.
            Set4ByteInt(data, 0, (int)flowCtl.bytesReceived);
            ack(1, new TCMessage(3, 0, data), null);
        }
    }

    /*
     * Control messages 1-6 are handled here and not returned
     */
    private final boolean handleControlMessage(TCMessage msg)
    {
        byte[] data = msg.getMsgBuffer();
        switch(msg.getMsgID())
        {
        case 1:
            // Chunks read after this use the new size.
            ioState.fMaxChunkSize = Get4ByteInt(data, 0);
            return true;
        case 2:
            // Drops the partial message of the chunk stream named in the body; the next chunk
            // there starts a new message.
            TChunkContext ctx = (TChunkContext)contexts.get(new Integer(Get4ByteInt(data, 0)));
            if(ctx != null)
                ctx.currentMessage = null;
            return true;
        case 3:
            ack(2, msg, null);
            return true;
        case 4:
            ack(5, msg, null);
            return true;
        case 5:
            // S2U keeps a window of 2^31 or more positive.
            flowCtl.ackWindow = S2U(Get4ByteInt(data, 0));
            ack(10, new Long(flowCtl.ackWindow), null);
            return true;
        case 6:
            ack(9, msg, null);
            return true;
        }
        return false;
    }

    private final void ack(int event, Object arg1, Object arg2)
    {
        flowCtl.ackProc.onAck(flowCtl.callbackData, event, arg1, arg2);
    }

    /*
     * Read into buffer from offset until count bytes are there; ioState.fInset keeps
     * the bytes read so far when the input runs out first.
     */
    private final boolean readBytes(byte[] buffer, int offset, int count, boolean[] more)
    {
        // fInset keeps its value after a short read, so the same call resumes where it stopped. It
        // is reset only when all count bytes are in.
        while(ioState.fInset < count)
        {
            int read = readProc.doRead(callbackTarget, buffer, offset + ioState.fInset, count - ioState.fInset, more);
            if(read <= 0)
                return false;
            ioState.fInset += read;
            // Handshake bytes count toward the acknowledgement window too.
            flowCtl.bytesReceived += read;
        }
        ioState.fInset = 0;
        return true;
    }
}
