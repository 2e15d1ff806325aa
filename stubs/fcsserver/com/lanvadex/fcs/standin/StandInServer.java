package com.lanvadex.fcs.standin;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.shared.TAckProc;
import com.lanvadex.fcs.shared.TCChunkInputStream;
import com.lanvadex.fcs.shared.TCChunkOutputStream;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.shared.TCContainerMsg;
import com.lanvadex.fcs.shared.TCJavaSerializer;
import com.lanvadex.fcs.shared.TCMessage;
import com.lanvadex.fcs.shared.TChunkContext;
import com.lanvadex.fcs.shared.TGetMsgProc;
import com.lanvadex.fcs.shared.TReadProc;
import com.lanvadex.fcs.shared.TWriteProc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * A plain stand-in for the media server that the 001_fcs client library talks to. It is no real
 * media server: it was written from this client's own behaviour, because the client hides its
 * command names and status codes (empty strings), so only a server that knows the client's ways
 * understands it. It reads and writes with the library's own codec classes, as RtmpTransport does
 * on the client side; where it needs a name or code that the client hides, it uses the client's
 * own expression for it (NetConnection.decodeString(...)), never its text.
 *
 * What it does, telling commands apart as the client sends them:
 * - the handshake and the acknowledgements that the client's flow control expects;
 * - the first command of a connection is its connect: a success status for that transaction.
 *   The client's connect properties all carry the same (hidden) name, so the application name does
 *   not arrive: all connections to one server are one application;
 * - on stream 0, a command named as the client names createStream with no arguments gets a new
 *   stream id; results and failures answer the calls this server sent;
 * - any other command on stream 0 is a call: it goes as the same call to every other client, and
 *   once all of them answered, the caller gets its arguments back (one argument: that argument,
 *   else an array of them), or a failure status if one of them failed;
 * - on a stream, a command with two string arguments is a publish, one with four arguments a play
 *   (a status on that stream each), one with none a close; the other messages sent on a published
 *   stream go to every stream playing its name;
 * - remote shared objects (type 19) by name: use gets use-success and the current slots; a set or
 *   delete is acknowledged to the setter and goes as a change or delete to the other users; a send
 *   goes to every user; release drops the user.
 *
 * Start: java -cp 001_fcs/target/classes:001_fcs/target/test-classes com.lanvadex.fcs.standin.StandInServer [port]
 */
public class StandInServer implements Runnable
{
    public final ServerSocket listener;
    public final List clients = new ArrayList();
    public final Map sharedObjects = new HashMap();
    public final Map pendingCalls = new HashMap();
    public int nextTrxId = 1;

    public StandInServer(int port) throws IOException
    {
        // The listener binds only to the loopback address, so only clients on the same machine can
        // connect, unlike a media server that accepts connections from other hosts.
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException
    {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 1935);
        System.out.println("stand-in media server listening on localhost:" + server.getPort());
        server.run();
    }

    public final int getPort()
    {
        return listener.getLocalPort();
    }

    public final void start()
    {
        Thread thread = new Thread(this, "stand-in server");
        thread.setDaemon(true);
        thread.start();
    }

    public final void run()
    {
        try
        {
            while (true)
            {
                Thread thread = new Thread(new Client(listener.accept()), "stand-in client");
                thread.setDaemon(true);
                thread.start();
            }
        }
        catch (IOException e)
        {
            // closed
        }
    }

    public final synchronized void close() throws IOException
    {
        listener.close();
        for (Iterator it = clients.iterator(); it.hasNext();)
        {
            ((Client)it.next()).socket.close();
        }
    }

    // A call waiting for the other clients' replies
    static class Call
    {
        Client caller;
        Object trxId;
        Object args[];
        int waiting;
        boolean failed;
    }

    // The slots of one shared object, and its users with the flags they sent
    static class Slots
    {
        Map values = new LinkedHashMap();
        Map users = new LinkedHashMap();
        int version;
    }

    // A stream of a client: the name it publishes or plays
    static class Stream
    {
        String name;
        boolean publishing;
    }

    static TCCommand newCommand(String name, Object trxId)
    {
        TCCommand command = new TCCommand();
        if (name != null)
        {
            command.setMethodName(name);
        }
        command.setTrxID(trxId);
        return command;
    }

    // A status as the client reads it; level and code as the client hides them
    static TCCommand withStatus(TCCommand command, String description)
    {
        command.setInfoObj(NetConnection.decodeString(""), NetConnection.decodeString(""), description);
        return command;
    }

    final void finish(Call call)
    {
        if (call.waiting > 0)
        {
            return;
        }
        TCCommand answer = newCommand(null, call.trxId);
        if (call.failed)
        {
            answer.setResponseFailure();
            withStatus(answer, "a client failed the call");
        } else
        {
            answer.setUserArg(call.args.length == 1 ? call.args[0] : call.args);
        }
        call.caller.send(answer.getCommandResponse());
    }

    // Shared object records: type, 4-byte length, body
    static int beginRecord(TCJavaSerializer out, int type)
    {
        out.PutByte((byte)type);
        int lengthPos = out.GetPos();
        out.PutDWord(0);
        return lengthPos;
    }

    static void endRecord(TCJavaSerializer out, int lengthPos)
    {
        int end = out.GetPos();
        out.SetPos(lengthPos);
        out.PutDWord(end - lengthPos - 4);
        out.SetPos(end);
    }

    static TCJavaSerializer header(String name, Slots slots, Object user)
    {
        TCJavaSerializer out = new TCJavaSerializer();
        out.PutString(name);
        out.PutDWord(slots.version);
        out.PutDWord(((Integer)slots.users.get(user)).intValue());
        out.PutDWord(0);
        return out;
    }

    static void change(TCJavaSerializer out, String name, Object value)
    {
        int lengthPos = beginRecord(out, value == null ? 9 : 4);
        if (value == null)
        {
            out.PutString(name);
        } else
        {
            out.PutVar(name, value, true);
        }
        endRecord(out, lengthPos);
    }

    class Client implements Runnable, TReadProc, TWriteProc, TAckProc, TGetMsgProc
    {
        final Socket socket;
        final TCChunkInputStream input = new TCChunkInputStream();
        final TCChunkOutputStream output = new TCChunkOutputStream();
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        final LinkedList queue = new LinkedList();
        final Map streams = new HashMap();
        final byte readBuffer[] = new byte[4096];
        int readPos;
        int readLength;
        int nextStreamId = 1;
        boolean connected;

        Client(Socket socket)
        {
            this.socket = socket;
            input.SetCallbacks(this, this);
            input.GetAckContext().SetCallbacks(this, this);
            output.SetCallbacks(this, this);
            TChunkContext context = new TChunkContext();
            context.SetCallbacks(this, context);
            output.Register(context, 10, 0);
        }

        public final void run()
        {
            try
            {
                InputStream in = socket.getInputStream();
                send(null);
                boolean more[] = { false };
                while ((readLength = in.read(readBuffer)) > 0)
                {
                    readPos = 0;
                    TCMessage message;
                    while ((message = input.ReadMessage(more)) != null)
                    {
                        handle(message);
                    }
                    input.TriggerAck();
                }
            }
            catch (IOException e)
            {
                // the client went away
            }
            finally
            {
                synchronized (StandInServer.this)
                {
                    clients.remove(this);
                    for (Iterator it = sharedObjects.values().iterator(); it.hasNext();)
                    {
                        ((Slots)it.next()).users.remove(this);
                    }
                }
                try
                {
                    socket.close();
                }
                catch (IOException e) { }
            }
        }

        public final int doRead(Object arg, byte buf[], int off, int cnt, boolean more[])
        {
            int n = Math.min(cnt, readLength - readPos);
            System.arraycopy(readBuffer, readPos, buf, off, n);
            readPos += n;
            more[0] = n < cnt;
            return n;
        }

        public final int doWrite(Object arg, byte buf[], int off, int cnt)
        {
            written.write(buf, off, cnt);
            return cnt;
        }

        public final TCMessage getMessage(Object arg, int streamId, int lastMsgIndex[], long lastMsgTime[])
        {
            TCMessage message = (TCMessage)queue.poll();
            if (message != null)
            {
                lastMsgIndex[0] = message.getStreamID();
                lastMsgTime[0] = message.getMsgTime();
            }
            return message;
        }

        public final void onAck(Object ctx, int event, Object arg1, Object arg2)
        {
            // user control messages (event 5) need no answer here
            if (event != 5 && output.HandleFlowControlEvent(event, arg1, arg2))
            {
                send(null);
            }
        }

        // Queues a message (if any) and writes out what the output stream lets through
        final synchronized void send(TCMessage message)
        {
            if (message != null)
            {
                queue.add(message);
            }
            boolean more[] = { true };
            while (more[0])
            {
                output.WriteMessage(more);
            }
            try
            {
                socket.getOutputStream().write(written.toByteArray());
            }
            catch (IOException e) { }
            written.reset();
        }

        final void handle(TCMessage message)
        {
            synchronized (StandInServer.this)
            {
                if (message.getMsgID() == 20)
                {
                    command(message);
                } else
                if (message.getMsgID() == 19)
                {
                    sharedObject(new TCContainerMsg(message), message);
                } else
                {
                    relay(message);
                }
            }
        }

        final void command(TCMessage message)
        {
            TCCommand command = new TCCommand(message);
            String name = command.getMethodName();
            Object trxId = command.getTrxID();
            Object args[] = new Object[command.getNumArgs()];
            for (int i = 0; i < args.length; i++)
            {
                args[i] = command.getArg(i);
            }
            int streamId = message.getStreamID();
            boolean success = NetConnection.decodeString("`thqrjs").equals(name);
            // Whatever the first command of a connection is named, it counts as the connect and
            // always gets a success status. No application name or connect property is checked, so
            // no connection is ever refused, unlike a real media server, which can reject a
            // connect.
            if (!connected)
            {
                connected = true;
                clients.add(this);
                send(withStatus(newCommand(null, trxId), "connected").getCommandResponse());
            } else
            if (success || NetConnection.decodeString("`eqrlx").equals(name))
            {
                Call call = (Call)pendingCalls.remove(new Integer(((Number)trxId).intValue()));
                if (call != null)
                {
                    call.waiting--;
                    call.failed |= !success;
                    finish(call);
                }
            } else
            if (streamId != 0)
            {
                streamCommand(streamId, args);
            } else
            if (NetConnection.decodeString("").equals(name) && args.length == 0)
            {
                Integer id = new Integer(nextStreamId++);
                streams.put(id, new Stream());
                TCCommand answer = newCommand(null, trxId);
                answer.setUserArg(id);
                send(answer.getCommandResponse());
            } else
            {
                Call call = new Call();
                call.caller = this;
                call.trxId = trxId;
                call.args = args;
                for (Iterator it = clients.iterator(); it.hasNext();)
                {
                    Client other = (Client)it.next();
                    if (other == this)
                    {
                        continue;
                    }
                    Integer id = new Integer(nextTrxId++);
                    pendingCalls.put(id, call);
                    call.waiting++;
                    TCCommand forward = newCommand(name, id);
                    for (int i = 0; i < args.length; i++)
                    {
                        forward.setUserArg(args[i]);
                    }
                    other.send(forward.getCommandResponse());
                }
                // With no other client connected, waiting stays 0, so the caller gets its own
                // arguments back at once; a real media server instead runs the call in its own
                // application code.
                finish(call);
            }
        }

        final void streamCommand(int streamId, Object args[])
        {
            Stream stream = (Stream)streams.get(new Integer(streamId));
            if (stream == null)
            {
                return;
            }
            if (args.length == 0)
            {
                stream.name = null;
                return;
            }
            if ((args.length != 2 && args.length != 4) || !(args[0] instanceof String))
            {
                return;
            }
            stream.name = (String)args[0];
            stream.publishing = args.length == 2;
            TCCommand status = withStatus(newCommand(NetConnection.decodeString("ppRxfrtu"), new Integer(0)),
                    (stream.publishing ? "publishing " : "playing ") + stream.name);
            TCMessage message = status.getCommandResponse();
            message.setStreamID(streamId);
            send(message);
        }

        // A message on a published stream goes to the streams playing its name
        final void relay(TCMessage message)
        {
            Stream stream = (Stream)streams.get(new Integer(message.getStreamID()));
            if (stream == null || !stream.publishing || stream.name == null)
            {
                return;
            }
            for (Iterator it = clients.iterator(); it.hasNext();)
            {
                Client client = (Client)it.next();
                for (Iterator ids = client.streams.entrySet().iterator(); ids.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)ids.next();
                    Stream player = (Stream)entry.getValue();
                    if (!player.publishing && stream.name.equals(player.name))
                    {
                        TCMessage copy = new TCMessage(message.getMsgID(), message.getMsgTime(), message.getMsgBuffer());
                        copy.setStreamID(((Integer)entry.getKey()).intValue());
                        client.send(copy);
                    }
                }
            }
        }

        final void sharedObject(TCContainerMsg records, TCMessage message)
        {
            String name = records.getContainerName();
            Slots slots = (Slots)sharedObjects.get(name);
            if (slots == null)
            {
                sharedObjects.put(name, slots = new Slots());
            }
            TCJavaSerializer changes = new TCJavaSerializer();
            TCJavaSerializer sent = new TCJavaSerializer();
            List acknowledged = new ArrayList();
            int count = records.getNumSlots();
            for (int i = 0; i < count; i++)
            {
                int type = i == 0 ? records.getFirstEventType() : records.getNextEventType();
                if (type == 1)
                {
                    slots.users.put(this, new Integer(records.getFlags()));
                    TCJavaSerializer out = header(name, slots, this);
                    endRecord(out, beginRecord(out, 11));
                    for (Iterator it = slots.values.entrySet().iterator(); it.hasNext();)
                    {
                        Map.Entry entry = (Map.Entry)it.next();
                        change(out, (String)entry.getKey(), entry.getValue());
                    }
                    sendRecords(out, this);
                } else
                if (type == 2)
                {
                    slots.users.remove(this);
                } else
                if (type == 3 || type == 10)
                {
                    String slot = records.getSlotName(i);
                    Object value = null;
                    if (type == 3)
                    {
                        int range[] = records.getSlotBlobRange(i);
                        TCJavaSerializer in = new TCJavaSerializer(message.getMsgBuffer(), range[0] + range[1]);
                        in.SetPos(range[0] + 4);
                        value = in.GetVar(new String[1], true);
                        slots.values.put(slot, value);
                    } else
                    {
                        slots.values.remove(slot);
                    }
                    slots.version++;
                    acknowledged.add(slot);
                    change(changes, slot, value);
                } else
                if (type == 6)
                {
                    byte blob[] = records.getSlotBlob(i);
                    sent.PutByte((byte)6);
                    sent.PutData(blob, blob.length);
                }
            }
            if (!acknowledged.isEmpty() && slots.users.containsKey(this))
            {
                TCJavaSerializer out = header(name, slots, this);
                int lengthPos = beginRecord(out, 5);
                for (Iterator it = acknowledged.iterator(); it.hasNext();)
                {
                    out.PutString((String)it.next());
                }
                endRecord(out, lengthPos);
                sendRecords(out, this);
            }
            for (Iterator it = slots.users.keySet().iterator(); it.hasNext();)
            {
                Client user = (Client)it.next();
                if (user != this && changes.GetPos() > 0)
                {
                    TCJavaSerializer out = header(name, slots, user);
                    out.PutData(changes.GetBuf(), changes.GetPos());
                    sendRecords(out, user);
                }
                if (sent.GetPos() > 0)
                {
                    TCJavaSerializer out = header(name, slots, user);
                    out.PutData(sent.GetBuf(), sent.GetPos());
                    sendRecords(out, user);
                }
            }
        }

        final void sendRecords(TCJavaSerializer out, Client user)
        {
            TCMessage message = new TCMessage();
            message.setMsgID(19);
            message.write(out.GetBuf(), out.GetPos());
            user.send(message);
        }
    }
}
