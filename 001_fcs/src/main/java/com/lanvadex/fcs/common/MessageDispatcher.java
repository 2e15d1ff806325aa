/*
 * Routes one connection's or stream's incoming messages to its sinks. Sinks are kept in lists
 * guarded by this object's lock, and each dispatch loops over a toArray copy taken under the lock,
 * so a callback can register or unregister sinks. Type 20 messages are commands: results and
 * failures go to the OnResultHandler or pending stream saved under their transaction id, or to the
 * connect request when the id is 1. Status commands go to OnStatusHandler sinks, and other
 * commands are server calls answered by reflection. Other messages go to OnMessageHandler sinks,
 * those of type 19 to containerSinks instead.
 */
package com.lanvadex.fcs.common;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.shared.TCMessage;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Hands the messages of a connection or stream to its sinks and its
 * waiting result handlers
 */
public class MessageDispatcher
{
    /**
     * Changed under this object's lock; dispatch code only iterates over copies.
     */
    public List sinks = new LinkedList();
    public List containerSinks = new LinkedList();
    /**
     * Maps a transaction id to its OnResultHandler until a reply with that id removes it; an id
     * that never gets a reply stays in the map.
     */
    public Map responseObjects = new HashMap();
    // transaction 1 is the connect request
    public int nextTrxId = 2;

    /**
     * A sink already in the list (by equals) is not added again, so it gets each event once.
     */
    public final synchronized void registerSink(Object sink)
    {
        if (!sinks.contains(sink))
        {
            sinks.add(sink);
        }
    }

    public final synchronized void unregisterSink(Object sink)
    {
        sinks.remove(sink);
    }

    public final synchronized void registerContainerSink(Object sink)
    {
        if (!containerSinks.contains(sink))
        {
            containerSinks.add(sink);
        }
    }

    /**
     * Ids start at 2 and grow by one per call; past Integer.MAX_VALUE the int wraps to negative
     * values.
     */
    public final synchronized Integer getNextTrxId()
    {
        return new Integer(nextTrxId++);
    }

    /**
     * The returned id must go out with the call so that its reply can find this handler.
     */
    public final synchronized Integer registerResponseObject(OnResultHandler handler)
    {
        Integer trxId = getNextTrxId();
        responseObjects.put(trxId, handler);
        return trxId;
    }

    /**
     * Handlers run outside the lock, on the copy.
     */
    public final void dispatch(StatusInfo info)
    {
        Object list[] = snapshot(sinks);
        for (int i = 0; i < list.length; i++)
        {
            if (list[i] instanceof OnStatusHandler)
            {
                ((OnStatusHandler)list[i]).onStatus(info);
            }
        }
    }

    public final void dispatchSync(List syncList)
    {
        Object list[] = snapshot(sinks);
        for (int i = 0; i < list.length; i++)
        {
            if (list[i] instanceof OnSyncHandler)
            {
                ((OnSyncHandler)list[i]).onSync(syncList);
            }
        }
    }

    public final void dispatch(RtmpTransport transport, TCMessage message)
    {
        if (message.getType() == 20)
        {
            TCCommand command = new TCCommand(message);
            String name = command.getMethodName();
            Object arg = command.getNumArgs() > 0 ? command.getArg(0) : null;
            // Only the first decoded name leads to onResult. The second name is handled in the
            // same branch as a failure.
            boolean success = NetConnection.decodeString("`thqrjs").equals(name);
            if (success || NetConnection.decodeString("`eqrlx").equals(name))
            {
                // The id arrives as a Number and is turned into an Integer so it equals the map
                // keys; a Double 2.0 looks up key 2.
                Integer trxId = new Integer(((Number)command.getTrxID()).intValue());
                OnResultHandler handler;
                synchronized (this)
                {
                    // Removed so each reply is delivered once; a repeated reply with the same id
                    // finds no handler.
                    handler = (OnResultHandler)responseObjects.remove(trxId);
                }
                // Removed even when a handler matched, so both maps forget the id.
                RtmpTransport.Stream stream = (RtmpTransport.Stream)transport.streamsByTrxId.remove(trxId);
                if (handler != null && success)
                {
                    handler.onResult(arg);
                } else
                if (handler != null)
                {
                    // A failure reaches the handler as the StatusInfo built from the reply's info
                    // map.
                    handler.onStatus(statusOf(arg));
                } else
                if (stream != null && success)
                {
                    // createStream result: the stream's id
                    Integer streamId = new Integer(((Number)arg).intValue());
                    // Reply to a stream creation: the stream takes the server's id, is filed under
                    // it, marked ready, and the writer is woken. A failed creation with no handler
                    // is dropped here.
                    stream.setStreamID(streamId);
                    transport.streamsById.put(streamId, stream);
                    stream.ready = true;
                    transport.triggerWrite();
                } else
                if (trxId.intValue() == 1 && transport.controlStream != null)
                {
                    // Reply to transaction 1, the connect request: connected and the control
                    // stream's ready flag follow the outcome, and either way sinks get the status.
                    transport.connected = success;
                    transport.controlStream.ready = success;
                    transport.triggerWrite();
                    dispatch(statusOf(arg));
                }
            } else
            if (command.getCmd() == TCCommand.cmdOnStatus)
            {
                dispatch(statusOf(arg));
            } else
            {
                Object args[] = new Object[command.getNumArgs()];
                for (int i = 0; i < args.length; i++)
                {
                    args[i] = command.getArg(i);
                }
                // Any other command is a call from the server; its transaction id is passed on
                // unchanged.
                dispatch(transport, name, command.getTrxID(), args);
            }
            return;
        }
        // Results are ORed, so every handler sees the message even after one took it.
        // onUnhandledMessage goes to all of them only when none took it.
        boolean taken = false;
        // Type 19 messages go to the container sinks, all others to the ordinary sinks.
        Object list[] = snapshot(message.getType() == 19 ? containerSinks : sinks);
        for (int i = 0; i < list.length; i++)
        {
            if (list[i] instanceof OnMessageHandler)
            {
                taken |= ((OnMessageHandler)list[i]).onMessage(message);
            }
        }
        for (int i = 0; i < list.length && !taken; i++)
        {
            if (list[i] instanceof OnMessageHandler)
            {
                ((OnMessageHandler)list[i]).onUnhandledMessage(message);
            }
        }
    }

    /**
     * A call from the server: each <code>OnRemoteCallHandler</code> sink runs its public method of
     * that name and argument count, else its <code>onResolve</code>. With a transaction id the
     * result goes back, or a failure when no sink answered.
     */
    public final void dispatch(RtmpTransport transport, String name, Object trxId, Object args[])
    {
        // True once any sink answers; result keeps the last answering sink's value, because later
        // sinks overwrite it.
        boolean answered = false;
        Object result = null;
        Object list[] = snapshot(sinks);
        for (int i = 0; i < list.length; i++)
        {
            if (!(list[i] instanceof OnRemoteCallHandler))
            {
                continue;
            }
            try
            {
                Method method = findMethod(list[i], name, args.length);
                // Arguments are passed unconverted, so a type mismatch throws, is caught, and that
                // sink counts as not answering.
                result = method != null ? method.invoke(list[i], args) : ((OnRemoteCallHandler)list[i]).onResolve(name, args);
                answered = true;
            }
            catch (Exception e) { }
        }
        // With no transaction id no reply is expected, so nothing is sent.
        if (trxId == null || transport == null)
        {
            return;
        }
        TCCommand reply = new TCCommand();
        if (!answered)
        {
            // With no answering sink the reply is a failure carrying a null value.
            reply.setResponseFailure();
        }
        reply.setTrxID(trxId);
        reply.setUserArg(result);
        transport.queueCommandMessage(reply.getCommandResponse());
    }

    private static Method findMethod(Object sink, String name, int argCount)
    {
        // getMethods includes public inherited methods, and its order is unspecified, so with two
        // same-named methods of equal argument count either may be chosen.
        Method methods[] = sink.getClass().getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == argCount)
            {
                return methods[i];
            }
        }
        return null;
    }

    // the info object of a status or failure: the keys that TCCommand.setInfoObj writes
    private static StatusInfo statusOf(Object info)
    {
        // A reply whose info is not a Map yields a StatusInfo with every field null.
        Map map = info instanceof Map ? (Map)info : new HashMap();
        return new StatusInfo((String)map.get(NetConnection.decodeString("meugi")), (String)map.get(NetConnection.decodeString("dogg")),
                map.get(NetConnection.decodeString("eerawmwtbge")), map.get(NetConnection.decodeString("eewcnjv")));
    }

    private synchronized Object[] snapshot(List list)
    {
        // Copied under the lock so a copy never overlaps a register or unregister.
        return list.toArray();
    }
}
