/*
 * Turns queued messages into a chunked byte stream, pushed through a write callback that may
 * accept only part of a buffer per call. Each registered TChunkContext supplies messages.
 * WriteMessage repeatedly picks the context with the lowest weighted schedule status and writes
 * one chunk of its current message: basic header, message header, optional extended timestamp,
 * then body. ioState keeps partial progress so the next call resumes where the write stopped. An
 * optional version handshake and echo block, steered by flowCtl.sequence, come before any chunk,
 * and flowCtl can hold back output until the peer acknowledges enough bytes. Messages the stream
 * sends for itself are queued in pendingMessages and pendingCtrlMessages, then pulled out through
 * getMessage by the built-in control context with chunk id 2, whose finished messages are
 * interpreted locally instead of returned.
 */
package com.lanvadex.fcs.shared;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.util.BasicLogMgr;
import com.lanvadex.fcs.util.FCSJProperties;
import com.lanvadex.fcs.util.FCSJPropsException;
import com.lanvadex.fcs.util.LogChannel;

import java.util.Arrays;

/*
 * Anything that takes input and can supply message chunks as output can register for such chunks with an object of this class.
 */
public class TCChunkOutputStream extends ChunkCommon implements TGetMsgProc
{
    /**
     * Head of the context list, linked through parent and kept in ascending chunkSizeLimit order;
     * chunkSizeLimit serves as the chunk id written in each basic header, and Register puts the
     * control context with id 2 at the head.
     */
    public TChunkContext contexts = null;
    /*
     * The serviceable context we are currently emitting chunks for
     */
    public TChunkContext currentContext = null;
    /*
     * Write callback
     */
    public TWriteProc writeProc = null;
    /*
     * Write callback target
     */
    public Object callbackTarget = null;
    /*
     * History of recently serviced context ids
     */
    public byte[] streamHistory = new byte[100];
    /*
     * The next slot in the stream history which we will write to
     */
    public int historyIndex;
    /*
     * The total weight of every registered context
     */
    public int totalWeight = 0;
    /*
     * State info for the current chunk
     */
    public TChunkIOState ioState = new TChunkIOState();
    /*
     * Messages which are waiting to be streamed
     */
    public TMsgList pendingMessages = null;
    /*
     * Control messages waiting to be streamed
     */
    public TMsgList pendingCtrlMessages = null;
    /*
     * Whether the version handshake has been written
     */
    public boolean handshakeDone = false;
    /*
     * Offset of the timestamps in this stream from now
     */
    public int timeBasis = 0;
    /*
     * Bandwidth flow control
     */
    public TChunkOutFlowCtl flowCtl = new TChunkOutFlowCtl();
    public TCChunkOutputStream()
    {
        // Stage 2 is the basic header stage, where every chunk starts.
        ioState.fStage = 2;
        // No context is registered yet, so this only clears streamHistory and historyIndex.
        resetSchedule();
        TChunkContext pCtx = new TChunkContext();
        // Chunk id 2 marks the control context: Register puts it at the list head, and
        // WriteMessage hands its completed messages to handleControlMessage instead of returning
        // them.
        pCtx.chunkSizeLimit = 2;
        // This stream, which implements TGetMsgProc through getMessage, is passed as both callback
        // arguments of the control context.
        pCtx.SetCallbacks(this, this);
        // A weight of 1000 is added to totalWeight, which ScheduleStatus receives whenever
        // contexts are compared.
        Register(pCtx, 1000, 0);
        
        FCSJProperties props = FCSJProperties.getConfigProps();
        try
        {
            // logChannel is static, so only the first stream built while logging is on creates it;
            // later streams reuse it.
            if(props != null && props.getIntValue(FCSJProperties.PROP_LOG,0) != 0 &&
                    logChannel == null)
            {
                int filter = props.getIntValue(FCSJProperties.PROP_FILTER, 0);
                // A filter of 0, or any filter with bit 0x40 set, turns this log channel on.
                if(filter == 0 || (filter & 0x40) != 0)
                {
                    BasicLogMgr log = props.getLog();
                    logChannel = (log != null) ? log.createLogChannel(NetConnection.decodeString("")) : null;
                }
            }
        }
        catch(FCSJPropsException e)
        {
        }
        
    }
    /*
     * Release all contexts and reset the stream
     */
    public final void Release()
    {
        // Contexts marked by Unregister are dropped first, so the asserts can check that only the
        // control context is left.
        removeClosedContexts();
        assert(contexts.chunkSizeLimit == 2);
        assert(null == contexts.parent);
        
        contexts.Release();
        contexts = null;
        
        // After Release the context list is empty, so WriteMessage selects nothing until contexts
        // are registered again.
        Reset();
    }

    // Take the next queued message, the ordinary queue before the control queue
    public final synchronized TCMessage getMessage(Object w, int type, int[] streamId, long[] msgTime)
    {
        TCMessage ptr = null;
        if(pendingMessages != null)
        {
            ptr = pendingMessages.fpMsg;
            TMsgList rem = pendingMessages;
            pendingMessages = pendingMessages.fpNext;
            rem.Release();
            // The stream id and message time go back through one-element arrays; both are left
            // untouched when the two queues are empty and null is returned.
            streamId[0] = ptr.getStreamID();
            msgTime[0] = ptr.getMsgTime();
        }
        // The control queue is drained only once pendingMessages is empty, so a message from
        // SendUserCtrlMsg waits behind every ordinary queued message.
        if(ptr == null && pendingCtrlMessages != null)
        {
            ptr = pendingCtrlMessages.fpMsg;
            TMsgList rem = pendingCtrlMessages;
            pendingCtrlMessages = pendingCtrlMessages.fpNext;
            rem.Release();
            streamId[0] = ptr.getStreamID();
            msgTime[0] = ptr.getMsgTime();
        }
        return ptr;
    }
    public final void SetTimeBasis(int timeBasis)
    {
        // selectContext subtracts timeBasis from lastMsgTime of each newly fetched message, so a
        // change here affects only messages not yet started.
        this.timeBasis = timeBasis;
    }
    public final void SetCallbacks(TWriteProc writeProc, Object target)
    {
        // writeBytes calls writeProc.doWrite with callbackTarget for every write, so these must be
        // set before WriteMessage has bytes to send.
        this.writeProc = writeProc;
        callbackTarget = target;
    }
    /**
     * Writes as much as the callback accepts in one call and returns a message only when its last
     * chunk was just written on a non-control context. dataWritten is set once any write is
     * attempted; null with dataWritten false means there was nothing to write or output is held
     * back.
     */
    public final synchronized TCMessage WriteMessage(boolean[] dataWritten)
    {
        dataWritten[0] = false;
        
        // One-element arrays let writeBytes report partial progress back to this method.
        int[] offset        = new int[1];
        int[] remainingLen  = new int[1];
        
        // sequence 1: version to send, 2: handshake body to send, 3: handshake done
        if(flowCtl.sequence != 3)
        {
            if(flowCtl.sequence == 1)
            {
                // a signature block only partly written goes on in the next call
                dataWritten[0] = true;
                if(sendHandshake(flowCtl.handshakeVersion))
                    flowCtl.sequence = 2;
            }
            else if(flowCtl.sequence == 2 &&
                    flowCtl.pendingBuffer != null)
            {
                // chunkSize counts the echo bytes still unwritten, so the offset is derived from
                // it: with 1000 left, writing resumes at 1536 - 1000 = 536.
                offset[0] = 1536 - flowCtl.chunkSize;
                remainingLen[0] = flowCtl.chunkSize;
                boolean done = writeBytes(flowCtl.pendingBuffer, offset, remainingLen, dataWritten);
                flowCtl.chunkSize = remainingLen[0];
                
                if(done)
                {
                    // Once the echo buffer is fully out the handshake counts as done, and chunks
                    // start on the next call.
                    flowCtl.pendingBuffer = null;
                    flowCtl.sequence = 3;
                }
            }
            // Chunks are written only after sequence 3; a call in sequence 2 with no pendingBuffer
            // yet writes nothing and returns null.
            return null;
        }
        /*
         * Block output while too far ahead of the acknowledged window
         */
        if(flowCtl.enabled && !flowCtl.ackPending &&
                (flowCtl.bytesAckedOut > flowCtl.ackThreshold + flowCtl.windowSize*10))
            return null;
        
        TCMessage nextMsg = null;
        // A non-null currentContext means the previous call left a chunk partly written; it is
        // resumed without a new selection, so one chunk is never split by another context's bytes.
        if(currentContext == null)
        {
            /*
             *  Choose a channel to service now
             */
            boolean[] isFirst = { false };
            // isFirst is set when the chosen context has just fetched a new message, so this chunk
            // starts a message and may carry a message header.
            currentContext = selectContext(isFirst);
            if(currentContext != null)
            {
                /*
                 * Start streaming a chunk for this message.
                 * And prepare the header
                 */
                ioState.fBytesNeeded = 0;
                ioState.fInset = 0;
                // totalBytes holds the time of the last message finished on this context, set when
                // its final chunk is written, so dt is the delta from that message.
                int dt = (int)(currentContext.lastMsgTime - currentContext.totalBytes);

                assert(currentContext.chunkSizeLimit >= 2 && currentContext.chunkSizeLimit < 65600);
                
                // The chunk id takes one, two or three bytes: ids below 64 fit in the low six
                // bits, ids 64 to 319 use a zero byte then id - 64, larger ids use 1 then id - 64
                // low byte first. For example id 400 gives 1, 80, 1, since 336 = 80 + 1 * 256.
                if(currentContext.chunkSizeLimit < 64)
                {
                    ioState.fControlData[0] = (byte)(currentContext.chunkSizeLimit);
                    ioState.fBytesNeeded = 1;
                }
                else if(currentContext.chunkSizeLimit < 320)
                {
                    ioState.fControlData[0] = 0;
                    ioState.fControlData[1] = (byte)(currentContext.chunkSizeLimit - 64);
                    ioState.fBytesNeeded    = 2;
                }
                else
                {
                    ioState.fControlData[0] = 1;
                    ioState.fControlData[1] = (byte)((currentContext.chunkSizeLimit - 64) % 256);
                    ioState.fControlData[2] = (byte)((currentContext.chunkSizeLimit - 64) / 256);
                    ioState.fBytesNeeded    = 3;
                }
                ioState.fStage = 2;
                // The top two bits of the first byte, or-ed in below, pick the message header
                // form: 0x00 full, 0x40 without stream id, 0x80 timestamp delta only, 0xC0 none.
                boolean writeHeader = false;
                if(isFirst[0])
                {
                    writeHeader = true;
                    // offsetPointer counts body bytes already sent for the message, so a new
                    // message starts it at zero.
                    currentContext.offsetPointer = 0;
                    
                    boolean streamChanged = (currentContext.getStreamId() != currentContext.lastMsgIndex);
                    
                    // audio (8) and video (9) messages never go on stream 0
                    assert(!(currentContext.currentMessage.getStreamID() == 0 &&
                            (currentContext.currentMessage.getMsgID() == 8 ||
                            currentContext.currentMessage.getMsgID() == 9)));
                    
                    // A delta form is used only when the stream is unchanged, a nonzero earlier
                    // time is recorded and time has not gone backwards; otherwise the full 0x00
                    // form is written.
                    if(!streamChanged && currentContext.totalBytes != 0 && dt >= 0)
                    {
                        /*
                         * Mid stream case, this is a simple time delta
                         */
                        if(currentContext.getBodyLength() != currentContext.currentMessage.getMsgLen() ||
                           currentContext.getTypeId()  != currentContext.currentMessage.getMsgID())
                        {
                            // if msg len or type changed
                            ioState.fControlData[0] |= 0x40;
                            currentContext.setTypeId(currentContext.currentMessage.getMsgID());
                            currentContext.setBodyLength(currentContext.currentMessage.getMsgLen());
                            currentContext.setTimestamp(dt);
                        }
                        else if(currentContext.getTimestamp() != dt)
                        {
                            ioState.fControlData[0] |= 0x80;
                            currentContext.setTimestamp(dt);
                        }
                        else
                        {
                            // Same length, type and delta as before: the 0xC0 form repeats
                            // everything, so no message header bytes follow.
                            writeHeader = false;
                        }
                    }
                    else
                    {
                        /*
                         * First header for this stream, or no data sent yet
                         */
                        ioState.fControlData[0] |= 0x00;
                        currentContext.setTypeId(currentContext.currentMessage.getMsgID());
                        currentContext.setStreamId(currentContext.lastMsgIndex);
                        currentContext.setBodyLength(currentContext.currentMessage.getMsgLen());
                        // The full form stores the absolute message time, not a delta.
                        currentContext.setTimestamp((int)currentContext.lastMsgTime);
                    }
                }
                // Continuation chunks of a message, where isFirst is false, always take the 0xC0
                // form.
                if(!writeHeader)
                {
                    ioState.fControlData[0] |= 0xc0;
                }
            }
        }
        // Each stage writes from fInset the fBytesNeeded bytes still due, and falls through to the
        // next stage in the same call only once its bytes are all written.
        if(currentContext != null && ioState.fStage == 2)
        {
            // write CONTROL
            offset[0] = ioState.fInset;
            remainingLen[0] = ioState.fBytesNeeded;
            
            boolean done = writeBytes(ioState.fControlData, offset, remainingLen, dataWritten);
            ioState.fBytesNeeded = remainingLen[0];
            ioState.fInset = offset[0];
            
            if(done)
            {
                // write HEADERS
                ioState.fStage = 3;
                ioState.fInset = 0;
                // The header length depends on the form bits chosen above.
                ioState.fBytesNeeded = currentContext.headerLengthFor(ioState.fControlData[0] & 0xC0);
            }
        }
        if(currentContext != null && ioState.fStage == 3)
        {
            offset[0] = ioState.fInset;
            remainingLen[0] = ioState.fBytesNeeded;
            
            boolean done = writeBytes(currentContext.header, offset, remainingLen, dataWritten);
            ioState.fBytesNeeded = remainingLen[0];
            ioState.fInset = offset[0];
            
            if(done)
            {
                ioState.fStage = 4;
                ioState.fInset = 0;
                // Four extended timestamp bytes follow only when the context reports one; a count
                // of zero lets stage 4 finish at once in this call.
                ioState.fBytesNeeded = currentContext.HasExtendedTimestamp() ? 4 : 0;
            }
        }
        if(currentContext != null && ioState.fStage == 4)
        {
            offset[0] = ioState.fInset;
            remainingLen[0] = ioState.fBytesNeeded;
            
            boolean done = writeBytes(currentContext.extendedTimestamp, offset, remainingLen, dataWritten);
            ioState.fBytesNeeded = remainingLen[0];
            ioState.fInset = offset[0];
            
            if(done)
            {
                ioState.fStage = 5;
                // A chunk body is at most fMaxChunkSize bytes: a 3000 byte message with a 1024
                // byte limit and 2048 bytes already sent gets a final chunk of 952.
                int max = currentContext.getBodyLength() - currentContext.offsetPointer;
                ioState.fBytesNeeded = CoreMin(ioState.fMaxChunkSize, max);
                ioState.fInset = 0;
            }
        }
        if(currentContext != null && ioState.fStage == 5)
        {
            // fInset is relative to the chunk and offsetPointer to the message, so their sum
            // addresses the message buffer; the result is turned back into a chunk-relative inset
            // after the write.
            offset[0] = ioState.fInset + currentContext.offsetPointer;
            remainingLen[0] = ioState.fBytesNeeded;
            
            boolean done = writeBytes(currentContext.currentMessage.getMsgBuffer(), offset, remainingLen, dataWritten);
            ioState.fBytesNeeded = remainingLen[0];
            ioState.fInset = offset[0] - currentContext.offsetPointer;
            
            if(done)
            {
                // After a whole chunk fInset equals its length, so offsetPointer advances by one
                // chunk.
                currentContext.offsetPointer += ioState.fInset;
                if(currentContext.offsetPointer == currentContext.getBodyLength())
                {
                    // The finished message's time, kept here, is what dt is measured from for the
                    // next message on this context.
                    currentContext.totalBytes = currentContext.lastMsgTime;
                    // Control context messages are acted on only after they are written, so for
                    // example a new chunk size applies only once its announcement is out.
                    if(currentContext.chunkSizeLimit == 2)
                    {
                        handleControlMessage(currentContext.currentMessage);
                    }
                    else
                    {
                        nextMsg = currentContext.currentMessage;
                    }
                    currentContext.currentMessage = null;
                }
                else
                {
                    // While a message in slot 0 still has chunks left, the chunk size is raised
                    // towards its length, capped at 1024; the rise takes effect only when the
                    // queued type 1 message reaches handleControlMessage, so the new size is
                    // announced before it is used.
                    if(currentContext.currentMessage.getMsgSlot() == 0)
                    {
                        int msgLen = CoreMin(currentContext.currentMessage.getMsgLen(), 1024);
                        if(ioState.fMaxChunkSize < msgLen)
                        {
                            SetMaxChunkSize(msgLen);
                        }
                    }
                }
                // Clearing currentContext after every chunk makes the next call select again,
                // letting chunks of different contexts interleave.
                currentContext = null;
            }
        }
        // Only returned messages are logged, never the control context's own.
        if( (logChannel != null) && (nextMsg != null) )
        {
            logChannel.info(NetConnection.decodeString("")+nextMsg.getTime()+NetConnection.decodeString("")+nextMsg.getType()+NetConnection.decodeString("")+nextMsg.getMsgLen()+NetConnection.decodeString(""));
        }
        return nextMsg;
    }
    public final synchronized void Reset()
    {
        // The context list and each context's current message stay as they are; only the chunk in
        // progress, both queues and the schedule history are cleared.
        currentContext          = null;
        pendingMessages         = pendingCtrlMessages   = null;
        resetSchedule();
    }
    /*
     * Register a stream context for messages.
     */
    public final synchronized void Register (TChunkContext pCtx, int weight, int streamID)
    {
        pCtx.streamId   = streamID;
        pCtx.iWeight    = weight;
        // Only one control context may exist; placing it at the head keeps the list in ascending
        // id order.
        if(pCtx.chunkSizeLimit == 2)
        {
            assert(null == contexts || contexts.chunkSizeLimit != 2);
            
            pCtx.parent = contexts;
            contexts    = pCtx;
        }
        else
        {
            /*
             * We need to insert the context as the highest numbered message stream
             */
            int alloc = 3;
            // Other contexts get the lowest free id from 3 up, found by walking the ascending
            // list: with ids 2, 3, 4 and 7, alloc goes 3, 4, 5 and stops at 7, so the new context
            // gets id 5 and is linked between 4 and 7. Into an empty list a context goes with its
            // own chunkSizeLimit.
            if(contexts == null)
            {
                contexts = pCtx;
            }
            else
            {
                TChunkContext prev  = contexts;
                TChunkContext p     = contexts;
                while(p != null && p.chunkSizeLimit <= alloc)
                {
                    alloc   = p.chunkSizeLimit + 1;
                    prev    = p;
                    p       = p.parent;
                }
                pCtx.chunkSizeLimit = alloc;
                pCtx.parent         = p;
                prev.parent         = pCtx;
            }
        }
        // Any change in membership restarts the schedule, and the new weight joins the total
        // passed to ScheduleStatus.
        resetSchedule();
        totalWeight += pCtx.iWeight;
    }

    /*
     * Unregister a context that is responsible for sending messages, this method is thread safe.
     * The context is only marked here; it is released the next time the contexts are scanned.
     */
    public final synchronized void Unregister(TChunkContext pCtx)
    {
        // hasAck is the close mark that removeClosedContexts tests; a message still in progress
        // then makes it queue a type 2 message carrying this context's id.
        pCtx.hasAck = true;
    }
    /*
     * Queue a message announcing a new maximum chunk size
     */
    public final void SetMaxChunkSize(final int maxSize)
    {
        TCMessage msg = new TCMessage();
        msg.setMsgID(1);
        
        // The size goes out as four big-endian bytes, 1024 as 00 00 04 00, and
        // handleControlMessage reads it back into fMaxChunkSize after the message is written.
        byte[] data = new byte[4];
        data[0] = (byte)(maxSize >> 24);
        data[1] = (byte)(maxSize >> 16);
        data[2] = (byte)(maxSize >> 8);
        data[3] = (byte)maxSize;
        
        msg.write(data);
        enqueueMessage(msg);
    }
    public final void SendUserCtrlMsg(final byte[] msg, final int len)
    {
        TCMessage msgData = new TCMessage();
        msgData.setMsgID(4);
        // Only the first len bytes of msg go into the message body.
        msgData.write(msg, len);
        enqueueCtrlMessage(msgData);
    }
    public final boolean HandleFlowControlEvent(int type, Object pParam, Object lParam)
    {
        switch(type)
        {
        case 1:
            {
                // Event 1 reuses the received message as the acknowledgement, retyped to 3;
                // ackPending stays set until handleControlMessage sees it written, and while set
                // the window check in WriteMessage does not block.
                final TCMessage pMsg = (TCMessage)pParam;
                /*
                 * Send the consumed message back as an acknowledgement
                 */
                pMsg.setMsgID(3);
                enqueueMessage(pMsg);
                
                flowCtl.ackPending = true;
            }
            return true;
        case 2:
            // Event 2 carries the peer's acknowledged byte count in the first four bytes of the
            // message body.
            return HandleWinAckRecv(((TCMessage)pParam).getMsgBuffer());
        case 8:
            return measureBandwidth((byte[])pParam);
        case 7:
            return storeBandwidthProbe((byte[])pParam, ((Long)lParam).longValue());
        case 9:
            {
                final byte[] msg = ((TCMessage)pParam).getMsgBuffer();
                // Event 9 sets only the upstream limit: four bytes of limit, then a type byte, and
                // dwLimit 0 so no downstream message is queued.
                return SetBWLimit(Get4ByteInt(msg,0), 0, msg[4]);
            }
        case 6:
            // Event 6 reports whether the first byte names version 3 or more, the versions
            // sendHandshake follows with a signature block.
            return isComplexHandshake(((byte[])pParam)[0]);
        case 10:
            // Event 10 passes a Long that becomes the value GetDownStrmBW returns.
            flowCtl.lastQos = (int)((Long)pParam).longValue();
            return true;
        }
        // Unknown event types return false.
        return false;
    }

    /*
     * The stream OUTPUT specific handling of incoming flow control messages
     */
    public final boolean HandleWinAckRecv(final byte[] data)
    {
        // bytesAckedOut counts every byte writeBytes has written, while the peer's value stored in
        // bytesSent counts what it received, so their difference is data still in flight.
        long bytesSentSinceAck = 0;
        long rate = 0;
        long outstanding = 0;
        long now = GETTIME();
        long startTime = 0;
        
        synchronized (this) {
            long oldSent = flowCtl.bytesSent;
            // bytesSentSinceAck is what was written since the previous acknowledgement arrived.
            bytesSentSinceAck = flowCtl.bytesAckedOut - flowCtl.lastAckSent;
            flowCtl.lastAckSent = flowCtl.bytesAckedOut;
            flowCtl.bytesSent = Get4ByteInt(data, 0);
            /*
             * The other end has reset its byte count
             */
            if(flowCtl.bytesSent < oldSent)
            {
                // The peer has restarted its count, so our counter is rebased by the old
                // acknowledged total to stay comparable.
                flowCtl.bytesAckedOut  -= oldSent;
                flowCtl.ackThreshold    = 0;
            }
            // outstanding is the unused part of the window: windowSize 100,000 with 1,000,000
            // written and 960,000 acknowledged leaves 60,000.
            outstanding = (flowCtl.windowSize - ((long)flowCtl.bytesAckedOut - (long)flowCtl.bytesSent));
            startTime = now - flowCtl.startTime;
            flowCtl.startTime = now;
            
            // capacity is what the window allows over the elapsed time, with windowSize taken per
            // 1000 time units: 500 units at 100,000 allow 50,000, so 80,000 sent since the last
            // ack is 30,000 over.
            long capacity = (startTime * flowCtl.windowSize) / 1000;
            
            long bytesOverSent = bytesSentSinceAck <= capacity ? 0 : bytesSentSinceAck - capacity;
            
            if( outstanding < 0)
            {
                // all things catching up
                flowCtl.ackThreshold = 0;
            }
            else
            {
                // as we start to get ahead, the underrun is scaled back
                flowCtl.ackThreshold = CoreMax(flowCtl.windowSize - bytesOverSent, outstanding - (flowCtl.windowSize >> 1) + 1);
            }
            // Continuing the example, max(100,000 - 30,000, 60,000 - 50,000 + 1) = 70,000, plus
            // the 1,000,000 written, gives an absolute ackThreshold of 1,070,000 that WriteMessage
            // checks bytesAckedOut against.
            flowCtl.ackThreshold += flowCtl.bytesAckedOut;
        }
        if(startTime != 0)
        {
            rate        = (bytesSentSinceAck * 1000) / startTime;
        }
        return true;
    }

    /*
     * We are being told to reduce or expand our bandwidth usage
     * @param[in] upLimit - new upstream bandwidth that the RECIEVER will accept
     * @param[in] dwLimit - new downstream bandwidth that we should change to
     * @param[in] type - A hint at the mechanism
     */
    public final boolean SetBWLimit(long upLimit, long dwLimit, short type)
    {
        /*
         * Limits are kept at a minimum of 1000
         */
        if(upLimit > 0)
        {
            upLimit = CoreMax(1000, upLimit);
            synchronized (this){
                int window = flowCtl.windowSize;
                
                // type 0 is a hard limit, type 1 a soft limit
                if(type == 0 || type == 1)
                {
                    // stateFlag keeps the last hard or soft limit and canSend records whether it
                    // was hard; a soft limit only lowers the window, so window 200,000 with soft
                    // 150,000 becomes 150,000 but soft 300,000 leaves it.
                    flowCtl.stateFlag = (int)upLimit;
                    flowCtl.canSend   = (type == 0);
                    if(flowCtl.canSend)
                    {
                        flowCtl.windowSize  = (int)upLimit;
                    }
                    else
                    {
                        if(flowCtl.windowSize > upLimit)
                        {
                            flowCtl.windowSize = (int)upLimit;
                        }
                    }
                }
                else if(flowCtl.canSend && flowCtl.windowSize != upLimit)
                {
                    flowCtl.windowSize = (int)upLimit;
                }
                
                // A changed window raises ackThreshold by the new size and queues a type 5 message
                // announcing it.
                if(window != flowCtl.windowSize)
                {
                    flowCtl.ackThreshold += flowCtl.windowSize;
                    
                    sendWindowSize(flowCtl.windowSize);
                }
            }
        }
        if(dwLimit > 0)
        {
            // The downstream request goes out as type 6 with four big-endian limit bytes and the
            // type byte; a limit of 500 is raised to and sent as 1000.
            dwLimit = CoreMax(1000, dwLimit);
            TCMessage msg = new TCMessage();
            byte[] data = new byte[5];
            data[0] = (byte)(dwLimit >> 24);
            data[1] = (byte)(dwLimit >> 16);
            data[2] = (byte)(dwLimit >> 8);
            data[3] = (byte)(dwLimit);
            data[4] = (byte)(type);

            msg.write(data, data.length);

            msg.setMsgID(6);
            enqueueMessage(msg);
        }
        return true;
    }
    public final int GetMeasuredBW()
    {
        // qosLevel is the estimate measureBandwidth last computed.
        return flowCtl.qosLevel;
    }
    public final int GetUpStrmBW()
    {
        return flowCtl.windowSize;
    }
    public final int GetDownStrmBW()
    {
        return flowCtl.lastQos;
    }
    public final int GetLatency()
    {
        // bytesQueued is the timing remainder from measureBandwidth; half of it is reported as
        // latency.
        return flowCtl.bytesQueued >> 1;
    }
    public final synchronized void SetDefBandwidth(final long upStream, final long dwnStream)
    {
        // Values of 1000 or less are ignored and the previous defaults kept.
        if(upStream > 1000)
        {
            flowCtl.peerWindowSize = (int)upStream;
        }
        if(dwnStream > 1000)
        {
            flowCtl.ackWindowSize  = (int)dwnStream;
        }
        flowCtl.lastQos     = flowCtl.ackWindowSize;
        // Applied as type 2, so the upstream window changes only if the last limit was hard, while
        // a downstream message is queued whenever the default is positive.
        SetBWLimit(flowCtl.peerWindowSize, flowCtl.ackWindowSize, (short)2);
    }
    public final synchronized boolean SetClientMode()
    {
        flowCtl.useExtendedTimestamp = true;
        /*
         *  Start the handshake with the version byte
         */
        flowCtl.sequence = 1;
        return true;
    }
    /*
     * Select next streaming context to pump a chunk for
     */
    private final TChunkContext selectContext(boolean[] isFirst)
    {
        // Returns the context to write a chunk for, or null when none has a message; each pick is
        // recorded in a 100-slot ring, so bytesTransferred counts a context's picks among the last
        // 100.
        TChunkContext pBestCtx  = null;
        TChunkContext pCtx      = null;
        
        isFirst[0] = false;
        if( contexts != null)
        {
            /*
             * If there are contexts that want to close, decommission them
             */
            removeClosedContexts();
            
            pCtx = contexts;
            while(pCtx != null)
            {
                // hasPending serves here as a per-selection skip mark for contexts found without a
                // message.
                pCtx.hasPending = false;
                pCtx            = pCtx.parent;
            }
            /*
             * Pick the context with the lowest schedule status that still has something to send
             */
            while(pBestCtx == null)
            {
                pCtx = contexts;
                while(pCtx != null)
                {
                    // Strict less-than sends ties to the context nearer the head, the lower chunk
                    // id; an empty context is marked and the scan repeats without it.
                    if(!pCtx.hasPending &&
                        ((pBestCtx == null) || (pCtx.ScheduleStatus(totalWeight) < pBestCtx.ScheduleStatus(totalWeight))))
                    {
                        pBestCtx = pCtx;
                    }
                    pCtx            = pCtx.parent;
                }
                // Every context is marked empty, so there is nothing to send.
                if(pBestCtx == null)
                {
                    break;
                }
                /*
                 * If we have no current message for this context, try to grab one
                 */
                if(pBestCtx.currentMessage == null)
                {
                    pBestCtx.currentMessage = pBestCtx.GetNextMessage();
                    if(pBestCtx.currentMessage != null)
                    {
                        isFirst[0] = true;
                        // The timeBasis shift is applied once, when the message is fetched, not on
                        // every chunk.
                        pBestCtx.lastMsgTime -= timeBasis;
                    }
                }
                /*
                 * If we have no message for this one, mark it as "skip me the first time thru"
                 */
                if(pBestCtx.currentMessage == null)
                {
                    pBestCtx.hasPending = true;
                    pBestCtx            = null;
                }
                else
                {
                    // This pick adds one, and the context picked 100 picks ago, read from the slot
                    // about to be overwritten, loses one.
                    pBestCtx.bytesTransferred++;
                    
                    pCtx = contexts;
                    /*
                     * Forget pay back over the last 100 ticks
                     */
                    while(pCtx != null && pCtx.chunkSizeLimit != streamHistory[historyIndex])
                    {
                        pCtx            = pCtx.parent;
                    }
                    if(null != pCtx)
                    {
                        pCtx.bytesTransferred--;
                    }
                    
                    assert(pBestCtx.chunkSizeLimit != 0);
                    
                    streamHistory[historyIndex] = (byte)pBestCtx.chunkSizeLimit;
                    historyIndex++;
                    historyIndex %= 100;
                }
            }
        }
        return pBestCtx;
    }
    /*
     * Reset the history and bytes read for each contexts so we are synchronized
     */
    private final void resetSchedule()
    {
        TChunkContext pCtx;

        // Runs whenever contexts or weights change, so pick counts from the old set do not skew
        // ScheduleStatus for the new one.
        pCtx = contexts;
        while(pCtx != null )
        {
            pCtx.bytesTransferred = 0;
            pCtx = pCtx.parent;
        }
        
        Arrays.fill(streamHistory, (byte)0);
        historyIndex = 0;
    }
    /*
     * Write as many of the requested bytes as we can. Also update the offset,
     * and # of bytes remaining to be written.
     * @ret true if all bytes were written successfully, false if still pending
     * @param pBuffer - Buffer to be written from
     * @param offset - Offset within buffer write from (can be non-zero), will be updated if there is write backup
     * @param remaining - number of bytes required to be written, will be updated if there is a write backup
     * @param hasWrote - set when a write was attempted
     */
    private final boolean writeBytes(final byte[] pBuffer, int[] offset, int[] remaining, boolean[] hasWrote)
    {
        // A zero request writes nothing, leaves hasWrote alone and reports done, letting empty
        // stages finish without calling the callback.
        if(remaining[0] != 0)
        {
            // doWrite may accept fewer bytes than asked; its return value moves offset forward and
            // shrinks remaining, so the caller resumes with the same arrays.
            int wrote = writeProc.doWrite(callbackTarget, pBuffer, offset[0], remaining[0]);
            offset[0]       += wrote;
            remaining[0]    -= wrote;
            hasWrote[0]     = true;
            // Every written byte, handshake included, counts toward bytesAckedOut, the counter
            // acknowledgements are compared with.
            flowCtl.bytesAckedOut += wrote;
        }
        return remaining[0] == 0;
    }
    private final synchronized void enqueueMessage(TCMessage msg)
    {
        if(pendingMessages == null)
        {
            pendingMessages = new TMsgList(msg);
        }
        else
        {
            // Appends at the tail by walking the list, so messages leave in the order they were
            // queued.
            TMsgList msgList = null;
            msgList = pendingMessages;
            TMsgList msgIter = pendingMessages;
            while(msgIter != null)
            {
                msgList = msgIter;
                msgIter = msgIter.fpNext;
            }
            msgList.fpNext = new TMsgList(msg);
        }
    }
    private final synchronized void enqueueCtrlMessage(TCMessage msg)
    {
        // Same tail append as enqueueMessage, for the control queue.
        if(pendingCtrlMessages == null)
        {
            pendingCtrlMessages = new TMsgList(msg);
        }
        else
        {
            TMsgList msgList = null;
            msgList = pendingCtrlMessages;
            TMsgList msgIter = pendingCtrlMessages;
            while(msgIter!= null)
            {
                msgList = msgIter;
                msgIter = msgIter.fpNext;
            }
            msgList.fpNext = new TMsgList(msg);
        }
    }
    /*
     * Interpret a control message written on the control context and
     * massage the output state accordingly
     */
    private final void handleControlMessage(TCMessage pMsg)
    {
        // Runs only for messages completed on the control context, after all their bytes are
        // written.
        switch(pMsg.getMsgID())
        {
        case 3:
            {
                // Once the ack is written, the window check in WriteMessage can block again.
                flowCtl.ackPending = false;
            }
            break;
        case 1:
            {
                final byte[] data = pMsg.getMsgBuffer();
                // The new chunk size applies from the next chunk, after the peer has received the
                // announcement.
                ioState.fMaxChunkSize = Get4ByteInt(data, 0);
            }
            break;
        // Type 2 close, type 4 user control, type 5 window size and type 6 bandwidth messages need
        // no local action once sent.
        case 2:
        case 4:
        case 6:
        case 5:
            break;
        default:
            // Any other type on the control context is unexpected.
            assert(false);
        }
    }
    /*
     * Take the next queued message from the given TCChunkOutputStream,
     * the ordinary queue before the control queue
     */
    private static TCMessage pollMessage(Object w, int type, int[] streamId, int[] time)
    {
        TCMessage ptr;
        // Works like getMessage but takes the stream as an Object, locks on it itself and narrows
        // the time to int.
        TCChunkOutputStream world = (TCChunkOutputStream)w;
        synchronized(world)
        {
            ptr = null;
            if(world.pendingMessages != null)
            {
                ptr = world.pendingMessages.fpMsg;
                TMsgList rem = world.pendingMessages;
                world.pendingMessages = world.pendingMessages.fpNext;
                rem.Release();
                streamId[0] = ptr.getStreamID();
                time[0] = (int)ptr.getMsgTime();
            }
            if(ptr == null && world.pendingCtrlMessages != null)
            {
                ptr = world.pendingCtrlMessages.fpMsg;
                TMsgList rem = world.pendingCtrlMessages;
                world.pendingCtrlMessages = world.pendingCtrlMessages.fpNext;
                rem.Release();
                streamId[0] = ptr.getStreamID();
                time[0] = (int)ptr.getMsgTime();
            }
        }
        return ptr;
    }
    /*
     * Release the contexts marked by Unregister, queueing an abort message
     * for any of them that still has a message in progress.
     */
    private final void removeClosedContexts()
    {
        TCMessage acMsg = null;
        TChunkContext pCtx = null;
        TChunkContext pRemCtx = null;
        TChunkContext pPrevCtx = null;
        boolean updateBasis = false;
        
        pCtx = contexts;
        while(pCtx != null)
        {
            if(pCtx.hasAck)
            {
                // A context closed with a message still in progress queues a type 2 message
                // carrying its chunk id as four big-endian bytes.
                if(pCtx.currentMessage != null)
                {
                    acMsg = new TCMessage();
                    acMsg.setMsgID(2);
                    byte[] data = new byte[4];
                    data[0] = (byte)(pCtx.chunkSizeLimit >> 24);
                    data[1] = (byte)(pCtx.chunkSizeLimit >> 16);
                    data[2] = (byte)(pCtx.chunkSizeLimit >> 8);
                    data[3] = (byte)(pCtx.chunkSizeLimit);
                    acMsg.write(data);
                    enqueueMessage(acMsg);
                }
                pRemCtx = pCtx;
                totalWeight -= pRemCtx.iWeight;
                updateBasis = true;
                
                // The next node is read before Release; pPrevCtx advances only past kept nodes, so
                // relinking stays correct across runs of removed ones.
                pCtx = pCtx.parent;
                pRemCtx.Release();
                if(pRemCtx == contexts)
                {
                    contexts = pCtx;
                }
                else
                {
                    pPrevCtx.parent = pCtx;
                }
            }
            else
            {
                pPrevCtx = pCtx;
                pCtx = pCtx.parent;
            }
        }
        // Removal changes totalWeight and the set of ids, so the schedule history restarts.
        if(updateBasis)
        {
            resetSchedule();
        }
    }
    private final boolean sendHandshake(byte version)
    {
        // The version byte is written only once; later calls, made while a signature block is
        // partly written, skip straight to continuing it.
        if(!handshakeDone && signature == null)
        {            
            byte[] verByte = new byte[1];
            verByte[0] = version;
            
            int[] offset    = new int[1];
            int[] len       = new int[1];
            boolean[] written = new boolean[1];
            offset[0] = 0;
            len[0] = verByte.length;
            
            // The single version byte is expected to go out in one write.
            handshakeDone = writeBytes(verByte, offset, len, written);
            assert(handshakeDone);
            
            if(!handshakeDone)
                return false;
            
            /*
             * Versions 3 and above also send a 1536 byte signature block
             */
            if(version >= 3)
            {
                byte[] junk = new byte[1536];
                // Bytes 0-3 hold the current time big-endian and 4-7 are zero; from byte 8 every
                // second byte comes from the recurrence on the previous one, and the odd positions
                // stay zero.
                long now = GETTIME();
                junk[0] = (byte)(now >> 24);
                junk[1] = (byte)(now >> 16);
                junk[2] = (byte)(now >> 8);
                junk[3] = (byte)(now);
                junk[7] = junk[6] = junk[5] = junk[4] = 0;
                byte lastByte = (byte)now;
                for(int i = 8 ; i < junk.length; i += 2)
                {
                    junk[i] = (byte)(((lastByte * 12111221) + 1) % 256);
                    lastByte = junk[i];
                }
                // signatureOffset and signatureLeft keep the write position across calls until all
                // 1536 bytes are out.
                signature = junk;
                signatureOffset[0] = 0;
                signatureLeft[0] = junk.length;
            }
        }
        if(signature != null)
        {
            handshakeDone = writeBytes(signature, signatureOffset, signatureLeft, new boolean[1]);
            if(handshakeDone)
                signature = null;
        }
        // True once the version byte and any signature are fully written; below version 3 that is
        // right after the version byte.
        return handshakeDone;
    }

    private final void sendWindowSize(int newWinSize)
    {
        // Queued as type 5 with the window as four big-endian bytes.
        TCMessage ack = new TCMessage();
        byte[] data = new byte[4];
        data[0] = (byte)(newWinSize >> 24);
        data[1] = (byte)(newWinSize >> 16);
        data[2] = (byte)(newWinSize >> 8);
        data[3] = (byte)(newWinSize);
        
        ack.write(data, data.length);

        ack.setMsgID(5);
        enqueueMessage(ack);
    }
    private final boolean isComplexHandshake(byte version)
    {
        return version >= 3;
    }
    private final synchronized boolean storeBandwidthProbe(byte[] p, long now)
    {
        // keep a copy of the 1536 byte probe with the given time stored in bytes 4-7
        flowCtl.pendingBuffer = new byte[1536];
        
        // p must hold at least 1536 bytes, or arraycopy throws.
        System.arraycopy(p, 0, flowCtl.pendingBuffer, 0, 1536);
                                        
        // Bytes 4-7 of the copy are replaced by the given time, big-endian; WriteMessage writes
        // this buffer in handshake sequence 2.
        flowCtl.pendingBuffer[4] = (byte)(now >> 24);
        flowCtl.pendingBuffer[5] = (byte)(now >> 16);
        flowCtl.pendingBuffer[6] = (byte)(now >> 8);
        flowCtl.pendingBuffer[7] = (byte)(now);
        return true;
    }
    private final boolean measureBandwidth(byte[] p)
    {
        long sent, now, avg;
        
        // The first two 4-byte values of the probe are read as a send time and an average, both
        // through S2U.
        sent = S2U(Get4ByteInt(p[0], p[1], p[2], p[3]));
        avg = S2U(Get4ByteInt(p[4], p[5], p[6], p[7]));
        
        now = GETTIME();
        
        synchronized (this) {
            // bytesQueued is what remains of the elapsed time once the average is taken off.
            flowCtl.bytesQueued = (int)(now - sent - avg);
            long BWkbps = 128000000;
            // With an average of 0 the 128000000 default stays; otherwise 1536 per avg, times
            // 1000: avg 12 gives 128,000, and bytesQueued 40 adds 128 * 10 for a qosLevel of
            // 129,280, never below 1000.
            if(avg > 0)
            {
                BWkbps = (int)(((double)1536/(double)avg)*1000);
            }
            flowCtl.qosLevel = (int)(BWkbps + (BWkbps/1000) * (flowCtl.bytesQueued >> 2));
            flowCtl.qosLevel = CoreMax(1000, flowCtl.qosLevel);
        }
        return true;
    }
    /*
     * The signature block while part of it is still to be written
     */
    private byte[] signature = null;
    /**
     * One-element arrays so writeBytes can advance them in place between calls.
     */
    private int[] signatureOffset = new int[1];
    private int[] signatureLeft = new int[1];
    /**
     * Shared by every stream; created by the first constructor that finds logging enabled, null
     * otherwise.
     */
    private static LogChannel logChannel = null;
}
