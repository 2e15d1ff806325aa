/*
 * Runs one client-side RTMP connection over a non-blocking socket channel, driven by a shared
 * Connector selector and an I/O thread pool. The selector callback onSelection finishes the
 * connect, then hands the Reader or Writer task to the pool and clears that interest bit until the
 * task asks for it again through addInterestOps and onInterestOps. The Reader feeds socket bytes
 * to the chunk input stream through doRead and dispatches each decoded message to the Stream
 * registered under its stream id. The Writer drains per-slot Stream queues through the chunk
 * output stream (getMessage, then doWrite) into the socket. close is deferred while either task is
 * active, and that task's finally block completes it.
 */
package com.lanvadex.fcs.common;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.client.Version;
import com.lanvadex.fcs.shared.ChunkCommon;
import com.lanvadex.fcs.shared.Globals;
import com.lanvadex.fcs.shared.TAckProc;
import com.lanvadex.fcs.shared.TCChunkInputStream;
import com.lanvadex.fcs.shared.TCChunkOutputStream;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.shared.TCJavaSerializer;
import com.lanvadex.fcs.shared.TCMessage;
import com.lanvadex.fcs.shared.TChunkContext;
import com.lanvadex.fcs.shared.TGetMsgProc;
import com.lanvadex.fcs.shared.TReadProc;
import com.lanvadex.fcs.shared.TWriteProc;
import com.lanvadex.fcs.util.BasicLogMgr;
import com.lanvadex.fcs.util.Connector;
import com.lanvadex.fcs.util.FCSJProperties;
import com.lanvadex.fcs.util.FCSJPropsException;
import com.lanvadex.fcs.util.LogChannel;
import com.lanvadex.fcs.util.ThreadPool;
import com.lanvadex.fcs.util.Transport;
import com.lanvadex.fcs.util.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RtmpTransport
    implements Transport, TAckProc, TReadProc, TWriteProc, Globals, Version
{
    /**
     * Pool task that moves queued outgoing messages from the chunk output stream into the socket;
     * it is synchronized on itself, so one run at a time per transport.
     */
    public class Writer
        implements Runnable
    {

        public final synchronized void run()
        {
            try
            {
                // Checked under the transport lock so a task started after close began does
                // nothing and leaves the activity flags untouched.
                synchronized (transport)
                {
                    if (transport.closing)
                    {
                        return;
                    }
                    transport.writerActive = true;
                }
                // One-element array so WriteMessage can report through it whether more chunk data
                // is waiting to be produced.
                boolean more[] = {
                    true
                };
                // At most two successful socket writes per run, so one busy connection cannot hold
                // a pool thread indefinitely.
                int writes = 0;
                while (true)
                {
                    if (writes < 2)
                    {
                        // Fills the buffer until it is full or the chunk stream reports nothing
                        // more; the bytes arrive through doWrite.
                        while (transport.writeBuffer.position() < transport.writeBuffer.limit() && more[0])
                        {
                            transport.chunkOutput.WriteMessage(more);
                        }
                        // Flip switches the buffer to draining for the socket write, and compact
                        // afterwards keeps any unwritten tail at the front for the next pass.
                        transport.writeBuffer.flip();
                        if (RtmpTransport.getLog() != null)
                        {
                            RtmpTransport.getLog().info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(transport.writeBuffer).toString());
                        }
                        int bytesWritten = transport.socket.write(transport.writeBuffer);
                        if (RtmpTransport.getLog() != null)
                        {
                            RtmpTransport.getLog().info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(bytesWritten).append(NetConnection.decodeString("")).append(transport.writeBuffer).toString());
                        }
                        transport.writeBuffer.compact();
                        if (bytesWritten == -1)
                        {
                            transport.close();
                            return;
                        }
                        // A partial or full write counts toward the limit and loops to refill; a
                        // zero-byte write means the socket is full and falls through.
                        if (bytesWritten != 0)
                        {
                            writes++;
                            continue;
                        }
                    }
                    // With the buffer empty and no pending chunks the run simply ends; the next
                    // triggerWrite re-arms write interest.
                    if (transport.writeBuffer.position() <= 0 && !more[0])
                    {
                        break;
                    }
                    // data is still pending: wait until the socket is writable again
                    RtmpTransport.requestInterestOps(transport, 4);
                    // Either case leaves the loop; the requested write interest (4 is OP_WRITE)
                    // brings the writer back once the channel can take more.
                    break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                transport.close();
            }
            finally
            {
                // Clearing the flag and re-calling close under the transport lock completes a
                // close that was deferred because this task was running.
                synchronized (transport)
                {
                    transport.writerActive = false;
                    if (transport.closing)
                    {
                        transport.close();
                    }
                }
            }
        }

        private final RtmpTransport transport;

        public Writer()
        {
            super();
            transport = RtmpTransport.this;
        }
    }

    /**
     * Pool task that reads socket bytes, decodes RTMP messages and routes them to streams; it is
     * synchronized on itself, like Writer.
     */
    public class Reader
        implements Runnable
    {

        public final synchronized void run()
        {
            try
            {
                synchronized (transport)
                {
                    if (transport.closing)
                    {
                        return;
                    }
                    transport.readerActive = true;
                }
                boolean more[] = {
                    true
                };
                // Caps a run at two non-empty reads before yielding the pool thread.
                int reads = 0;
                while (true)
                {
                    if (reads < 2)
                    {
                        int bytesRead = transport.socket.read(transport.readBuffer);
                        // End of stream or a lost connection closes the transport at once; the
                        // finally block still clears readerActive.
                        if (bytesRead == -1 || !transport.socket.isConnected())
                        {
                            transport.close();
                            return;
                        }
                        if (bytesRead != 0)
                        {
                            // Flip exposes the bytes just read to doRead, which ReadMessage calls
                            // to pull its input.
                            transport.readBuffer.flip();
                            if (RtmpTransport.getLog() != null)
                            {
                                RtmpTransport.getLog().info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(bytesRead).append(NetConnection.decodeString("")).append(transport.readBuffer).toString());
                            }
                            TCMessage message;
                            while ((message = transport.chunkInput.ReadMessage(more)) != null)
                            {
                                if (RtmpTransport.getLog() != null)
                                {
                                    RtmpTransport.getLog().info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(message).append(NetConnection.decodeString("")).toString());
                                }
                                // Messages are routed by their stream id; id 0 is the control
                                // stream that connect registers.
                                Stream stream = (Stream)transport.streamsById.get(new Integer(message.getStreamID()));
                                if (stream != null)
                                {
                                    stream.dispatcher.dispatch(transport, message);
                                    // Messages for an id with no registered Stream are only logged
                                    // and then dropped.
                                    continue;
                                }
                                if (RtmpTransport.getLog() != null)
                                {
                                    RtmpTransport.getLog().warning((new StringBuffer()).append(NetConnection.decodeString("")).append(message.getStreamID()).toString());
                                }
                            }
                            // Compact keeps bytes of a partly received chunk so the next read
                            // appends after them.
                            transport.readBuffer.compact();
                            reads++;
                            continue;
                        }
                    }
                    // Reached after a zero-byte read or the two-read cap; sends any due
                    // acknowledgement, then re-arms read and write interest (5 is OP_READ plus
                    // OP_WRITE), which onSelection cleared before scheduling this task.
                    transport.chunkInput.TriggerAck();
                    RtmpTransport.requestInterestOps(transport, 5);
                    break;
                }
            }
            catch (Exception e)
            {
                transport.close();
            }
            finally
            {
                synchronized (transport)
                {
                    transport.readerActive = false;
                    if (transport.closing)
                    {
                        transport.close();
                    }
                }
            }
        }

        private final RtmpTransport transport;

        public Reader()
        {
            super();
            transport = RtmpTransport.this;
        }
    }

    /**
     * One logical RTMP stream: it owns a message queue and chunk context per message slot and
     * supplies queued messages to the chunk output stream through the TGetMsgProc callback.
     */
    public class Stream
        implements TGetMsgProc
    {

        /**
         * Sets up slot 2 ahead of time at priority 10, the same priority queueMessage would give
         * it, so the control stream has its context registered before anything is queued.
         */
        public final void createDataContext()
        {
            Integer key = new Integer(2);
            TChunkContext context = new TChunkContext();
            dataContexts.put(key, context);
            context.SetCallbacks(this, context);
            owner.chunkOutput.Register(context, 10, 2);
            messageQueues.put(key, Collections.synchronizedList(new LinkedList()));
        }

        /**
         * Sending the buffer time needs a stream id, so assigning one immediately emits the user
         * control message with the current bufferTime.
         */
        public final void setStreamID(Integer id)
        {
            streamId = id;
            updateBufferTime();
        }

        /**
         * Adds a message to its slot's queue, registering a chunk context the first time a slot is
         * used, and then requests a write.
         */
        public final void queueMessage(TCMessage message)
        {
            Integer key;
            List queue;
            key = new Integer(message.getMsgSlot());
            queue = (List)messageQueues.get(key);
            if (queue == null)
            {
                TChunkContext context = new TChunkContext();
                dataContexts.put(key, context);
                context.SetCallbacks(this, context);
                int priority;
                // Slot 0 gets priority 100, slot 1 gets 1 and every other slot 10, so a message in
                // slot 5 registers at 10.
                switch (key.intValue())
                {
                case 0:
                    priority = 100;
                    break;

                case 1:
                    priority = 1;
                    break;

                default:
                    priority = 10;
                    break;
                }
                owner.chunkOutput.Register(context, priority, key.intValue());
                messageQueues.put(key, queue = Collections.synchronizedList(new LinkedList()));
            }
            queue.add(message);
            owner.triggerWrite();
            return;
        }

        /**
         * Called for a slot when the chunk output wants its next message; fills id and time
         * through the one-element arrays.
         */
        public final TCMessage getMessage(Object arg, int slot, int id[], long time[])
        {
label0:
            {
                // A pending message is returned before the connected and ready checks, which lets
                // the connect command go out on the control stream before the connection is
                // flagged as connected.
                if (pendingMessage != null)
                {
                    TCMessage message = pendingMessage;
                    pendingMessage = null;
                    return message;
                }
                if (!owner.connected || !ready)
                {
                    break label0;
                }
                Integer key = new Integer(slot);
                List queue = (List)messageQueues.get(key);
                // Creates an empty queue for a slot nobody has queued to yet, so later lookups
                // find it.
                if (queue == null)
                {
                    messageQueues.put(key, queue = Collections.synchronizedList(new LinkedList()));
                }
                TCMessage message;
                if (queue.isEmpty())
                {
                    break label0;
                }
                message = (TCMessage)queue.remove(0);
                // Each dequeued message is stamped with this stream's id at send time, so messages
                // queued before the id was assigned still go to the right stream.
                message.setStreamID(streamId.intValue());
                id[0] = message.getStreamID();
                time[0] = message.getMsgTime();
                return message;
            }
            return null;
        }

        /**
         * The opened state, which connect gives the control stream, ignores close; a playing or
         * publishing stream queues a command before returning to idle.
         */
        public final synchronized void close()
        {
            if (state == 1)
            {
                return;
            }
            if (state == 2 || state == 3)
            {
                TCCommand command = new TCCommand();
                command.setMethodName(NetConnection.decodeString(""));
                command.setTrxID(new Integer(0));
                queueMessage(command.getCommandResponse());
                owner.triggerWrite();
            }
            paused = false;
            time = 0.0D;
            state = 0;
            return;
        }

        /**
         * Allowed only from idle; it moves to publishing and records the start time that send uses
         * for timestamps.
         */
        public final boolean publish(String name, String type)
        {
label0:
            {
                if (state != 0)
                {
                    break label0;
                }
                state = 3;
                startTimeMillis = System.currentTimeMillis();
                TCCommand command = new TCCommand();
                command.setMethodName(NetConnection.decodeString(""));
                command.setUserArg(name);
                command.setUserArg(type);
                queueMessage(command.getCommandResponse());
                return true;
            }
            return false;
        }

        /**
         * Only a publishing stream sends; the handler name and arguments are serialized in order
         * into a message with type id 18.
         */
        public final boolean send(String handler, Object args[])
        {
            TCJavaSerializer ser;
label0:
            {
                if (state != 3)
                {
                    break label0;
                }
                ser = new TCJavaSerializer();
                ser.PutVar(handler, false);
                for (int i = 0; i < args.length; i++)
                {
                    ser.PutVar(args[i], false);
                }
                TCMessage message = new TCMessage();
                message.setMsgID(18);
                // Timestamp is elapsed seconds since publish, e.g. 2500 ms after publish gives
                // 2.5.
                message.setTime((System.currentTimeMillis() - startTimeMillis) / 1000.0);
                message.write(ser.GetBuf(), ser.GetPos());
                queueMessage(message);
                return true;
            }
            return false;
        }

        public final boolean sendMessage(TCMessage message)
        {
            if (state != 3)
            {
                return false;
            } else
            {
                queueMessage(message);
                return true;
            }
        }

        /**
         * Allowed only from idle; it queues a command with name, start, length and a reset mode
         * and moves to playing.
         */
        public final boolean play(String name, double start, double len, boolean reset, boolean flush)
        {
label0:
            {
                if (state != 0)
                {
                    break label0;
                }
                state = 2;
                paused = false;
                TCCommand command = new TCCommand();
                command.setMethodName(NetConnection.decodeString(""));
                command.setUserArg(name);
                command.setUserArg(new Double(start));
                command.setUserArg(new Double(len));
                // Reset mode: neither flag gives 0, flush only gives 2, reset only gives 1, both
                // give 3.
                int resetMode = 0;
                if (flush)
                {
                    resetMode = 2;
                }
                if (reset)
                {
                    resetMode = flush ? 3 : 1;
                }
                command.setUserArg(new Integer(resetMode));
                queueMessage(command.getCommandResponse());
                return true;
            }
            return false;
        }

        /**
         * Only a playing stream can seek; any other state returns false without queueing anything.
         */
        public final boolean seek(double offsetMs)
        {
label0:
            {
                if (state == 2)
                {
                    TCCommand command = new TCCommand();
                    command.setMethodName(NetConnection.decodeString(""));
                    command.setUserArg(new Double(offsetMs));
                    queueMessage(command.getCommandResponse());
                    break label0;
                }
                return false;
            }
            return true;
        }

        /**
         * Only for a playing stream; the command carries the new paused flag and the current
         * playback time.
         */
        public final boolean pause(boolean pause)
        {
label0:
            {
                if (state == 2)
                {
                    paused = pause;
                    TCCommand command = new TCCommand();
                    command.setMethodName(NetConnection.decodeString(""));
                    command.setTrxID(new Integer(0));
                    command.setUserArg(new Boolean(paused));
                    command.setUserArg(new Double(time));
                    queueMessage(command.getCommandResponse());
                    owner.triggerWrite();
                    break label0;
                }
                return false;
            }
            return true;
        }

        /**
         * Ids 8 and 9 toggle audio and video and notify the peer with a command; 18 only sets the
         * local data flag; other ids are ignored.
         */
        public final void receive(int id, boolean enable)
        {
            switch (id)
            {
            case 8:
            case 9:
                TCCommand command = new TCCommand();
                if (id == 8)
                {
                    audioEnabled = enable;
                    command.setMethodName(NetConnection.decodeString(""));
                } else
                {
                    videoEnabled = enable;
                    command.setMethodName(NetConnection.decodeString(""));
                }
                command.setUserArg(new Boolean(enable));
                queueMessage(command.getCommandResponse());
                return;

            case 18:
                dataEnabled = enable;
                return;

            default:
                return;
            }
        }

        /**
         * The update message needs a stream id, so before one is assigned the value is only stored
         * and setStreamID sends it later.
         */
        public final void setBufferTime(double t)
        {
            bufferTime = t;
            if (streamId != null)
            {
                updateBufferTime();
            }
            return;
        }

        public final double getBufferTime()
        {
            return bufferTime;
        }

        public final double getBufferLength()
        {
            return bufferLength;
        }

        public final double getTime()
        {
            return time;
        }

        // user control message 3: stream id followed by the buffer length in milliseconds
        private final void updateBufferTime()
        {
            // Ten bytes: a 2-byte type, the 4-byte stream id and the 4-byte buffer length; the
            // default 0.1 seconds becomes 100 ms.
            byte msg[] = new byte[10];
            msg[0] = 0;
            msg[1] = 3;
            ChunkCommon.Set4ByteInt(msg, 2, streamId.intValue());
            ChunkCommon.Set4ByteInt(msg, 6, (int)(bufferTime * 1000));
            owner.chunkOutput.SendUserCtrlMsg(msg, msg.length);
            owner.triggerWrite();
        }

        /**
         * Null until the server assigns an id, except on the control stream, where connect sets it
         * to 0.
         */
        public Integer streamId;
        public MessageDispatcher dispatcher;
        /**
         * Slot number to synchronized message list, filled lazily by queueMessage and getMessage.
         */
        public Map messageQueues;
        /**
         * Slot number to the chunk context registered with the chunk output for that slot.
         */
        public Map dataContexts;
        /**
         * A message getMessage hands out once, ahead of every queue and regardless of connection
         * state.
         */
        public TCMessage pendingMessage;
        public boolean ready;
        public double bufferTime;
        public double bufferLength;
        public double time;
        public double startTimeMillis;
        public boolean audioEnabled;
        public boolean videoEnabled;
        public boolean dataEnabled;
        public boolean paused;
        public static final int STATE_IDLE = 0;
        public static final int STATE_OPENED = 1;
        public static final int STATE_PLAYING = 2;
        public static final int STATE_PUBLISHING = 3;
        /**
         * One of the STATE_ constants above; it gates which of play, publish, send, seek and pause
         * are allowed.
         */
        public int state;
        private final RtmpTransport owner;

        public Stream(MessageDispatcher dispatcher)
        {
            super();
            owner = RtmpTransport.this;
            streamId = null;
            this.dispatcher = null;
            messageQueues = new HashMap();
            dataContexts = new HashMap();
            pendingMessage = null;
            ready = false;
            bufferTime = 0.10000000000000001D;
            bufferLength = 0.0D;
            time = 0.0D;
            audioEnabled = true;
            videoEnabled = true;
            dataEnabled = true;
            paused = false;
            state = 0;
            this.dispatcher = dispatcher;
        }

        /**
         * Used for the control stream, with the connect command preloaded as the first message to
         * send.
         */
        public Stream(MessageDispatcher dispatcher, TCMessage message)
        {
            super();
            owner = RtmpTransport.this;
            streamId = null;
            this.dispatcher = null;
            messageQueues = new HashMap();
            dataContexts = new HashMap();
            pendingMessage = null;
            ready = false;
            bufferTime = 0.10000000000000001D;
            bufferLength = 0.0D;
            time = 0.0D;
            audioEnabled = true;
            videoEnabled = true;
            dataEnabled = true;
            paused = false;
            state = 0;
            this.dispatcher = dispatcher;
            pendingMessage = message;
        }
    }


    /**
     * Each instance gets 4096-byte direct read and write buffers and its own chunk input and
     * output streams, with this transport as their I/O and ack callbacks.
     */
    public RtmpTransport()
    {
        connector = Connector.getDefault();
        ioPool = ThreadPool.get(NetConnection.decodeString(""));
        statsPool = ThreadPool.get(NetConnection.decodeString(""));
        readBuffer = ByteBuffer.allocateDirect(4096);
        writeBuffer = ByteBuffer.allocateDirect(4096);
        socket = null;
        selectionKey = null;
        pendingInterestOps = 0;
        connectAttempts = 0;
        chunkInput = null;
        chunkOutput = null;
        clientName = null;
        connected = false;
        closing = false;
        closed = false;
        readerActive = false;
        writerActive = false;
        reader = new Reader();
        writer = new Writer();
        controlStream = null;
        streamsById = new HashMap();
        streamsByTrxId = new HashMap();
        uri = null;
        FCSJProperties props = FCSJProperties.getConfigProps();
        try
        {
            // The log channel is static and shared, so it is created once, when logging is enabled
            // and the filter is 0 or has bit 8 set.
            if (props != null && props.getIntValue(FCSJProperties.PROP_LOG, 0) != 0 && log == null)
            {
                int filter = props.getIntValue(FCSJProperties.PROP_FILTER, 0);
                if (filter == 0 || (filter & 8) != 0)
                {
                    BasicLogMgr logmgr = props.getLog();
                    log = logmgr != null ? logmgr.createLogChannel(NetConnection.decodeString("")) : null;
                }
            }
        }
        catch (FCSJPropsException e) { }
        chunkInput = new TCChunkInputStream();
        chunkInput.SetCallbacks(this, this);
        chunkInput.GetAckContext().SetCallbacks(this, this);
        chunkOutput = new TCChunkOutputStream();
        chunkOutput.SetCallbacks(this, this);
    }

    public RtmpTransport(String clientName)
    {
        this();
        this.clientName = clientName;
    }

    /**
     * Builds the connect command, registers the control stream under id 0 and starts a
     * non-blocking connect; the result arrives later through onSelection.
     */
    public final Stream connect(Util.URI uri, int audioCaps, int videoCaps, Object args[], MessageDispatcher dispatcher)
        throws IOException
    {
        // A negative port means none was given, so the standard RTMP port 1935 is used.
        if (uri.port < 0)
        {
            uri.port = 1935;
        }
        if (uri.host == null)
        {
            uri.host = NetConnection.decodeString("");
        }
        TCCommand command = new TCCommand();
        command.setMethodName(NetConnection.decodeString(""));
        // Transaction id 1 is used for the connect command.
        command.setTrxID(new Integer(1));
        command.setResponseData(NetConnection.decodeString(""), uri.app);
        command.setResponseData(NetConnection.decodeString(""), uri.toString());
        command.setResponseData(NetConnection.decodeString(""), NetConnection.decodeString(""));
        command.setResponseData(NetConnection.decodeString(""), uri.toString());
        if (clientName == null)
        {
            command.setResponseData(NetConnection.decodeString(""), NetConnection.decodeString(""));
        } else
        {
            command.setResponseData(NetConnection.decodeString(""), clientName);
        }
        if (audioCaps != 0)
        {
            command.setResponseData(NetConnection.decodeString(""), new Integer(audioCaps));
        }
        if (videoCaps != 0)
        {
            command.setResponseData(NetConnection.decodeString(""), new Integer(videoCaps));
        }
        for (int i = 0; i < args.length; i++)
        {
            command.setUserArg(args[i]);
        }

        // The control stream carries the connect command as its pending message, so it is the
        // first thing written once the socket connects.
        controlStream = new Stream(dispatcher, command.getCommandResponse());
        controlStream.streamId = new Integer(0);
        controlStream.state = 1;
        controlStream.createDataContext();
        streamsById.put(controlStreamKey, controlStream);
        this.uri = uri;
        // Host name resolution happens here on the caller's thread and may throw before any socket
        // is opened.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(uri.host), uri.port);
        if (log != null)
        {
            log.info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(address).append(NetConnection.decodeString("")).append(uri.host).append(NetConnection.decodeString("")).append(uri.port).append(NetConnection.decodeString("")).toString());
        }
        socket = SocketChannel.open();
        socket.configureBlocking(false);
        socket.connect(address);
        // From here the Connector owns the selection loop and calls register and onSelection.
        connector.add(this);
        return controlStream;
    }

    /**
     * Returns null when no connection was started; otherwise it queues a create-stream command on
     * the control stream and keeps the new Stream under its transaction id.
     */
    public final Stream createStream(MessageDispatcher dispatcher)
    {
label0:
        {
            if (controlStream == null)
            {
                break label0;
            }
            Stream stream = new Stream(dispatcher);
            Integer trxid = controlStream.dispatcher.getNextTrxId();
            streamsByTrxId.put(trxid, stream);
            TCCommand command = new TCCommand();
            command.setMethodName(NetConnection.decodeString(""));
            command.setTrxID(trxid);
            queueCommandMessage(command.getCommandResponse());
            return stream;
        }
        return null;
    }

    public final Util.URI getURI()
    {
        return uri;
    }

    public final boolean isConnected()
    {
        return connected;
    }

    /**
     * Unlike close, it neither waits for active reader or writer tasks nor removes itself from the
     * connector.
     */
    public final synchronized void abort()
    {
        if (closed)
        {
            return;
        }
        connected = false;
        try
        {
            if (controlStream != null)
            {
                controlStream.dispatcher.dispatch(new StatusInfo(NetConnection.decodeString(""), NetConnection.decodeString(""), NetConnection.decodeString(""), null));
            }
            detach();
        }
        finally
        {
            closed = true;
        }
        return;
    }

    /**
     * Marks the transport as closing; when a Reader or Writer is active the close is left to that
     * task's finally block, which calls close again.
     */
    public final synchronized void close()
    {
        if (closed)
        {
            return;
        }
        connected = false;
        closing = true;
        // the reader or writer task finishes the close once it is done
        if (readerActive || writerActive)
        {
            return;
        }
        try
        {
            connector.remove(this);
            if (controlStream != null)
            {
                controlStream.dispatcher.dispatch(new StatusInfo(NetConnection.decodeString(""), NetConnection.decodeString(""), null, null));
            }
            detach();
        }
        finally
        {
            closed = true;
        }
        return;
    }

    /**
     * Forgets all streams and the control stream, so later messages find no Stream and
     * createStream returns null.
     */
    public final void detach()
    {
        connectAttempts = 0;
        streamsById.clear();
        controlStream = null;
    }

    public final void register(Selector selector)
    {
        try
        {
            // Interest 13 combines OP_READ, OP_WRITE and OP_CONNECT, with this transport attached
            // to the key.
            selectionKey = socket.register(selector, 13, this);
        }
        catch (ClosedChannelException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the key and closes the socket; the key and socket are set to null even when closing
     * fails.
     */
    public final synchronized void unregister(Selector selector)
    {
        if (selectionKey != null)
        {
            selectionKey.cancel();
        }
        selectionKey = null;
        try
        {
            if (socket != null)
            {
                socket.close();
            }
            socket = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Bits are only collected here; the connector is expected to call onInterestOps, which applies
     * them to the key.
     */
    private final synchronized void addInterestOps(int ops)
    {
        pendingInterestOps |= ops;
        connector.setInterestOps(this);
    }

    /**
     * Clears bits only from the pending set; onInterestOps only ORs pending bits into the key, so
     * key bits already set stay set.
     */
    private final synchronized void removeInterestOps(int ops)
    {
        pendingInterestOps &= ~ops;
        connector.setInterestOps(this);
    }

    /**
     * Merges the pending bits into the key's interest set and then clears them, so each request is
     * applied once.
     */
    public final synchronized void onInterestOps()
    {
        if (selectionKey != null && selectionKey.isValid())
        {
            int ops = selectionKey.interestOps();
            selectionKey.interestOps(ops | pendingInterestOps);
        }
        pendingInterestOps = 0;
    }

    /**
     * Selector callback: completes the connect, then hands readiness to the pool tasks.
     */
    public final synchronized void onSelection(SelectionKey selectionKey)
    {
        if (closed)
        {
            return;
        }
        MessageDispatcher dispatcher = null;
        if (controlStream != null)
        {
            dispatcher = controlStream.dispatcher;
        }
        if (log != null)
        {
            log.info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(selectionKey.interestOps()).toString());
        }
        if (selectionKey.isConnectable())
        {
            try
            {
                // Once the connect completes, interest switches to read plus write, so the queued
                // connect command can be written.
                if (socket.finishConnect())
                {
                    selectionKey.interestOps(5);
                    return;
                }
                // A connect still pending is retried on later selections up to maxConnectAttempts,
                // then reported as a failure.
                if (socket.isConnectionPending() && connectAttempts < maxConnectAttempts)
                {
                    connectAttempts++;
                    return;
                }
                dispatcher.dispatch(new StatusInfo(NetConnection.decodeString(""), NetConnection.decodeString(""), null, null));
            }
            catch (IOException e)
            {
                dispatcher.dispatch(new StatusInfo(NetConnection.decodeString(""), NetConnection.decodeString(""), null, null));
                return;
            }
        }
        // Every path past the connect branch requires a connected socket; otherwise the transport
        // is closed.
        if (!socket.isConnected())
        {
            close();
            return;
        }
        if (selectionKey.isReadable())
        {
            // Read interest is cleared so the key is not reselected while the Reader runs; the
            // Reader re-arms it when it finishes.
            selectionKey.interestOps(selectionKey.interestOps() & -2);
            if (log != null)
            {
                log.info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(selectionKey.interestOps()).toString());
            }
            ioPool.addTask(reader);
        }
        if (selectionKey.isWritable())
        {
            // Write interest is cleared for the same reason; the Writer requests it again only
            // when it has data left to send.
            selectionKey.interestOps(selectionKey.interestOps() & -5);
            if (log != null)
            {
                log.info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(selectionKey.interestOps()).toString());
            }
            ioPool.addTask(writer);
        }
    }

    /**
     * Requests read and write interest (1 and 4) so the selector schedules the Writer.
     */
    public final void triggerWrite()
    {
        addInterestOps(1 | 4);
    }

    /**
     * Queues a message on the control stream; with no control stream registered the failure is
     * only logged.
     */
    public final void queueCommandMessage(TCMessage message)
    {
        try
        {
            ((Stream)streamsById.get(controlStreamKey)).queueMessage(message);
        }
        catch (NullPointerException e)
        {
            if (log != null)
            {
                log.error(NetConnection.decodeString(""));
            }
            return;
        }
        triggerWrite();
    }

    /**
     * A null name falls back to a default name before the lookup; names matching neither pool
     * return null.
     */
    public final ThreadPool.Stats getStats(String name)
    {
        if (name == null)
        {
            name = NetConnection.decodeString("");
        }
        if (name.equals(NetConnection.decodeString("")))
        {
            return statsPool.getStats();
        }
        if (name.equals(NetConnection.decodeString("")))
        {
            return ioPool.getStats();
        } else
        {
            return null;
        }
    }

    /**
     * Chunk input read callback: copies as many requested bytes as the read buffer still holds and
     * sets morePending when it held fewer than requested.
     */
    public final int doRead(Object arg, byte buffer[], int byteOffset, int byteCount, boolean morePending[])
    {
        // Example: 100 bytes left and 128 requested gives 100 copied and morePending true.
        int bytesRead = ChunkCommon.CoreMin(readBuffer.limit() - readBuffer.position(), byteCount);
        morePending[0] = byteCount - bytesRead > 0;
        if (log != null)
        {
            log.info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(bytesRead).append(NetConnection.decodeString("")).append(readBuffer).toString());
        }
        readBuffer.get(buffer, byteOffset, bytesRead);
        return bytesRead;
    }

    /**
     * Chunk output write callback: copies only what fits in the write buffer and returns that
     * count, e.g. 4000 free and 4096 offered gives 4000.
     */
    public final int doWrite(Object arg, byte buffer[], int byteOffset, int byteCount)
    {
        int bytesWritten = ChunkCommon.CoreMin(writeBuffer.limit() - writeBuffer.position(), byteCount);
        writeBuffer.put(buffer, byteOffset, bytesWritten);
        if (log != null)
        {
            log.info((new StringBuffer()).append(Thread.currentThread()).append(NetConnection.decodeString("")).append(bytesWritten).append(NetConnection.decodeString("")).append(writeBuffer).toString());
        }
        return bytesWritten;
    }

    /**
     * Event 5 carries a user control message; every other event goes to the chunk output's flow
     * control, and a write is triggered only when that returns true.
     */
    public final void onAck(Object ctx, int event, Object arg1, Object arg2)
    {
        if (event == 5)
        {
            TCMessage ackMsg = (TCMessage)arg1;
            byte msg[] = ackMsg.getMsgBuffer();
            // The control type is the first two bytes, big-endian; bytes 0 and 6 give type 6.
            short ctrlType = (short)(msg[0] << 8 & 0xff00 | msg[1] & 0xff);
            switch (ctrlType)
            {
            case 6:
                // answer user control message 6 with type 7, echoing its 4-byte payload
                byte cmd[] = new byte[6];
                cmd[0] = 0;
                cmd[1] = 7;
                cmd[2] = msg[2];
                cmd[3] = msg[3];
                cmd[4] = msg[4];
                cmd[5] = msg[5];
                chunkOutput.SendUserCtrlMsg(cmd, cmd.length);
                triggerWrite();
                return;
            }
        } else
        if (chunkOutput.HandleFlowControlEvent(event, arg1, arg2))
        {
            triggerWrite();
        }
    }

    public static LogChannel getLog()
    {
        return log;
    }

    /**
     * Static entry point the Reader and Writer use to add interest bits to their transport.
     */
    public static void requestInterestOps(RtmpTransport transport, int interestOps)
    {
        transport.addInterestOps(interestOps);
    }

    public static final String FLASH_VERSION = "";
    /**
     * Selections allowed for a pending connect before onSelection reports failure.
     */
    public static final int maxConnectAttempts = 8;
    /**
     * Key of the control stream in streamsById, matching the stream id 0 that connect assigns.
     */
    public static final Integer controlStreamKey = new Integer(0);
    private static LogChannel log = null;
    public Reader reader;
    public Writer writer;
    public Util.URI uri;
    public ByteBuffer readBuffer;
    public ByteBuffer writeBuffer;
    public SelectionKey selectionKey;
    /**
     * Interest bits waiting for onInterestOps to apply them to the selection key.
     */
    public int pendingInterestOps;
    /**
     * Counts selections seen while the connect was pending; detach resets it.
     */
    public int connectAttempts;
    public String clientName;
    public boolean connected;
    /**
     * Set by close while a Reader or Writer is active, so the task completes the close and new
     * tasks do nothing.
     */
    public boolean closing;
    /**
     * Set once close or abort has run; later calls to either and to onSelection return at once.
     */
    public boolean closed;
    /**
     * True while a Reader or Writer task runs; both flags are read and written under the transport
     * lock.
     */
    public boolean readerActive;
    public boolean writerActive;
    public Stream controlStream;
    /**
     * Stream id to Stream, used by the Reader to route incoming messages.
     */
    public Map streamsById;
    /**
     * Transaction id of each create-stream command to the Stream it was created for.
     */
    public Map streamsByTrxId;
    public Connector connector;
    public ThreadPool ioPool;
    public ThreadPool statsPool;
    public SocketChannel socket;
    public TCChunkInputStream chunkInput;
    public TCChunkOutputStream chunkOutput;
}
