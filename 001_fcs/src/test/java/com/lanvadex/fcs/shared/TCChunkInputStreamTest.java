/*
 * Checks the chunked writer and reader by connecting two End objects whose written bytes become
 * the other's input. Each End owns a TCChunkOutputStream, a TCChunkInputStream, a buffer of
 * written bytes and a queue of messages waiting to be sent, and acts as every callback both
 * streams need. pump drains the writer, feeds the peer's reader 100 bytes at a time, collects each
 * message the reader returns, and then triggers the peer's acknowledgement. A handshake of three
 * pumps must come before user messages flow. The tests read package fields such as flowCtl,
 * totalWeight, ioState and the ack context to check sequence numbers, weights, chunk size and byte
 * counts.
 */
package com.lanvadex.fcs.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/*
 * Round trips what TCChunkOutputStream writes through TCChunkInputStream, between two ends
 * whose outputs feed each other's inputs.
 */
public class TCChunkInputStreamTest
{
    /**
     * One End acts as reader, writer, ack handler and message source, so each callback lands back
     * in this object.
     */
    static class End implements TReadProc, TWriteProc, TAckProc, TGetMsgProc
    {
        TCChunkOutputStream out = new TCChunkOutputStream();
        TCChunkInputStream in = new TCChunkInputStream();
        /**
         * Holds what doWrite accepted until pump moves it to the peer.
         */
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        /**
         * received and readPos are the slice doRead serves; pump replaces them for each 100-byte
         * piece.
         */
        byte[] received = new byte[0];
        int readPos;
        LinkedList queue = new LinkedList();
        /**
         * Ack event codes in arrival order; handshake expects exactly [6, 7, 8] on b.
         */
        List events = new ArrayList();

        End()
        {
            // The writer and reader must get their callbacks before any pump; the ack context's
            // events go to onAck, and the registered context draws its messages from this End's
            // queue.
            out.SetCallbacks(this, this);
            in.SetCallbacks(this, this);
            in.GetAckContext().SetCallbacks(this, this);
            TChunkContext ctx = new TChunkContext();
            ctx.SetCallbacks(this, ctx);
            out.Register(ctx, 10, 0);
        }

        /**
         * Caps how many bytes one doWrite takes; the writer is told the smaller count and must
         * send the rest in later calls.
         */
        int writeLimit = Integer.MAX_VALUE;

        public int doWrite(Object arg, byte[] buf, int off, int cnt)
        {
            cnt = Math.min(cnt, writeLimit);
            wire.write(buf, off, cnt);
            return cnt;
        }

        /**
         * Copies as much of the current slice as fits and sets more[0] when it gave fewer bytes
         * than asked, for example 100 left and cnt 150 gives 100 with more[0] true.
         */
        public int doRead(Object arg, byte[] buf, int off, int cnt, boolean[] more)
        {
            int n = Math.min(cnt, received.length - readPos);
            System.arraycopy(received, readPos, buf, off, n);
            readPos += n;
            more[0] = n < cnt;
            return n;
        }

        /**
         * Every event is recorded, but event 5 is not passed to the writer's flow control.
         */
        public void onAck(Object ctx, int event, Object arg1, Object arg2)
        {
            events.add(new Integer(event));
            if(event != 5)
                out.HandleFlowControlEvent(event, arg1, arg2);
        }

        /**
         * An empty queue returns null; otherwise the out arrays receive the message's stream ID
         * and time.
         */
        public TCMessage getMessage(Object arg, int streamId, int[] lastMsgIndex, long[] lastMsgTime)
        {
            TCMessage msg = (TCMessage)queue.poll();
            if(msg != null)
            {
                lastMsgIndex[0] = msg.getStreamID();
                lastMsgTime[0] = msg.getMsgTime();
            }
            return msg;
        }

        // Writes what is queued, hands the bytes to the peer a few at a time, returns what it read
        List pump(End peer)
        {
            // The writer runs until it clears more[0]; the same array is then reused for the
            // reads.
            boolean[] more = { true };
            while(more[0])
                out.WriteMessage(more);
            byte[] bytes = wire.toByteArray();
            wire.reset();
            List msgs = new ArrayList();
            // 100-byte slices split headers and bodies across reads, so the reader has to keep
            // partial state from one slice to the next; each slice is read until ReadMessage
            // returns null.
            for(int i = 0; i < bytes.length; i += 100)
            {
                peer.received = java.util.Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 100));
                peer.readPos = 0;
                TCMessage msg;
                while((msg = peer.in.ReadMessage(more)) != null)
                    msgs.add(msg);
            }
            // Acknowledgement is triggered only after every slice has been read.
            peer.in.TriggerAck();
            return msgs;
        }
    }

    private static TCMessage message(int type, int streamId, long time, byte[] data)
    {
        TCMessage msg = new TCMessage(type, time, data);
        msg.setStreamID(streamId);
        return msg;
    }

    // Both handshakes done: versions, probes and their echoes
    private static void handshake(End a, End b)
    {
        // The three pumps go a, b, a and return no user messages; afterwards both writers'
        // sequence is 3.
        assertTrue(a.pump(b).isEmpty());
        assertTrue(b.pump(a).isEmpty());
        assertTrue(a.pump(b).isEmpty());
        assertEquals(3, a.out.flowCtl.sequence);
        assertEquals(3, b.out.flowCtl.sequence);
        assertEquals("[6, 7, 8]", b.events.toString());
    }

    // A writer that takes only part of the signature block gets the rest in the next calls
    @Test
    public void handshakeThroughANarrowWriter()
    {
        End a = new End(), b = new End();
        // 1000 bytes per write is less than the handshake block, so the writer has to continue
        // across calls.
        a.writeLimit = b.writeLimit = 1000;
        handshake(a, b);
    }

    // An unregistered context leaves the schedule and the weights once, and the others stay
    @Test
    public void unregisteredContextIsReleased()
    {
        End a = new End(), b = new End();
        handshake(a, b);
        // Taken before the extra context is registered with 2 and then unregistered; the weight
        // must come back to this value.
        int weight = a.out.totalWeight;
        TChunkContext ctx = new TChunkContext();
        ctx.SetCallbacks(a, ctx);
        a.out.Register(ctx, 10, 2);
        a.out.Unregister(ctx);
        for(int i = 0; i < 2; i++)
        {
            a.queue.add(message(9, 1, 10 + i, new byte[10]));
            // Each pump still returns exactly one message through the remaining context.
            assertEquals(1, a.pump(b).size());
        }
        assertEquals(weight, a.out.totalWeight);
    }

    @Test
    public void commandAfterHandshake()
    {
        End a = new End(), b = new End();
        handshake(a, b);
        TCCommand command = new TCCommand();
        command.setMethodName("echo");
        command.setTrxID(new Integer(5));
        command.setUserArg("hi");
        command.setUserArg(new Double(2.5));
        // The command's name, transaction ID and both user args are encoded into one message,
        // whose stream and time are then set.
        TCMessage sent = command.getCommandResponse();
        sent.setStreamID(3);
        sent.setMsgTime(1234);
        a.queue.add(sent);
        List got = a.pump(b);
        assertEquals(1, got.size());
        TCMessage msg = (TCMessage)got.get(0);
        assertEquals(20, msg.getMsgID());
        assertEquals(3, msg.getStreamID());
        assertEquals(1234, msg.getMsgTime());
        TCCommand read = new TCCommand(msg);
        assertEquals("echo", read.getMethodName());
        // The transaction ID comes back as a Number and is compared through doubleValue.
        assertEquals(5.0, ((Number)read.getTrxID()).doubleValue(), 0);
        assertEquals("hi", read.getArg(0));
        assertEquals(new Double(2.5), read.getArg(1));
    }

    // Messages over several chunks keep their bytes and times through all four header types,
    // also after the chunk size changes; control messages are not returned
    @Test
    public void messagesOverSeveralChunks()
    {
        End a = new End(), b = new End();
        handshake(a, b);
        long[] times = { 100, 250, 400, 500, 70000000 };
        int[] lengths = { 300, 300, 300, 10, 1000 };
        List sent = new ArrayList();
        for(int i = 0; i < times.length; i++)
        {
            byte[] data = new byte[lengths[i]];
            for(int j = 0; j < data.length; j++)
                data[j] = (byte)(i + j);
            sent.add(message(9, 1, times[i], data));
            // Called while the messages are built and before any is queued; the reader's
            // fMaxChunkSize is checked below to be 4096.
            if(i == 3)
                a.out.SetMaxChunkSize(4096);
        }
        // This 10-byte control message goes out with the rest, but the reader does not return it,
        // so got must match sent in size.
        a.out.SendUserCtrlMsg(new byte[] { 0, 3, 0, 0, 0, 1, 0, 0, 0, 100 }, 10);
        a.queue.addAll(sent);
        List got = a.pump(b);
        assertEquals(sent.size(), got.size());
        for(int i = 0; i < sent.size(); i++)
        {
            TCMessage s = (TCMessage)sent.get(i), r = (TCMessage)got.get(i);
            assertEquals(s.getMsgTime(), r.getMsgTime());
            assertEquals(1, r.getStreamID());
            assertArrayEquals(s.getMsgBuffer(), r.getMsgBuffer());
        }
        assertEquals(4096, b.in.ioState.fMaxChunkSize);
        // Event 5 is recorded on b but not passed to its writer by onAck.
        assertTrue(b.events.contains(new Integer(5)));
    }

    // Once the bytes read reach the ack window the reader acknowledges them and the writer takes the count
    @Test
    public void acknowledgesTheAckWindow()
    {
        End a = new End(), b = new End();
        handshake(a, b);
        // A window of 1000 is smaller than the 2000-byte message, so b acknowledges, and b.pump(a)
        // carries that acknowledgement back to a.
        b.in.GetAckContext().ackWindow = 1000;
        a.queue.add(message(8, 1, 10, new byte[2000]));
        a.pump(b);
        b.pump(a);
        assertEquals(b.in.GetAckContext().bytesReceived, a.out.flowCtl.bytesSent);
        assertTrue(a.events.contains(new Integer(2)));
    }
}
