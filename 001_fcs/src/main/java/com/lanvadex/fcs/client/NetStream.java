/*
 * Client stream bound to one NetConnection: the constructor opens a stream on the connection's
 * current transport, using this object's own dispatcher. The playback, publishing and buffer
 * methods delegate to that stream. Each delegate reads the stream field into a local and returns
 * false, 0 or nothing once close has cleared it, so calls after close are ignored rather than
 * failing. Sinks registered here receive events for this stream only, separate from the
 * connection's sinks.
 */
package com.lanvadex.fcs.client;

import com.lanvadex.fcs.common.MessageDispatcher;
import com.lanvadex.fcs.common.RtmpTransport;
import com.lanvadex.fcs.shared.TCMessage;

import java.util.HashSet;
import java.util.Set;

public class NetStream {
    //------------------- Instance Data
    public NetConnection connection = null;
    public MessageDispatcher dispatcher = new MessageDispatcher();
    public RtmpTransport.Stream stream = null;
    public double bufferTime = 0.1;

    public double seekTime = 0;
    public double playTime = 0;

    /**
     * Static set filled once at class load with names produced by decodeString; duplicate names
     * collapse into one entry.
     */
    public final static Set commandNames;

    //------------------- Static Data
    static {
        commandNames = new HashSet();
        commandNames.add(NetConnection.decodeString(""));
        commandNames.add(NetConnection.decodeString(""));
        commandNames.add(NetConnection.decodeString(""));
        commandNames.add(NetConnection.decodeString(""));
        commandNames.add(NetConnection.decodeString(""));
        commandNames.add(NetConnection.decodeString("tehi"));
        commandNames.add(NetConnection.decodeString(""));
        commandNames.add(NetConnection.decodeString(""));
        commandNames.add(NetConnection.decodeString(""));
        commandNames.add(NetConnection.decodeString("temh"));
        commandNames.add(NetConnection.decodeString("daop"));
        commandNames.add(NetConnection.decodeString(""));
        commandNames.add(NetConnection.decodeString(""));
    }

    //------------------- Constructors
    public NetStream(NetConnection connection) {
        this.connection = connection;
        // The connection must already hold a transport from connect; with none, this throws
        // NullPointerException.
        stream = connection.transport.createStream(dispatcher);
    }

    //------------------- Instance Methods
    public final void close() {
        // Clearing the field before closing makes every later delegate see null and return its
        // default.
        RtmpTransport.Stream stream = this.stream;
        if(stream != null) {
            this.stream = null;
            stream.close();
        }
    }

    public final boolean publish(String id, String type) {
        RtmpTransport.Stream stream = this.stream;
        return (stream == null) ? false : stream.publish(id, type);
    }

    public final boolean send(String command, Object[] args) {
        RtmpTransport.Stream stream = this.stream;
        return (stream == null) ? false : stream.send(command, args);
    }

    /**
     * time is in seconds and is scaled to whole milliseconds by truncation, so 1.5 becomes 1500
     * and 0.0019 becomes 1.
     */
    public final boolean sendMessage(double time, int messageType, byte[] data) {
        RtmpTransport.Stream stream = this.stream;
        return (stream == null) ? false : stream.sendMessage(new TCMessage(messageType, (long) (1000 * time), data));
    }

    public final boolean play(String id, double start, double length, boolean append, boolean flush) {
        RtmpTransport.Stream stream = this.stream;
        return (stream == null) ? false : stream.play(id, start, length, append, flush);
    }

    public final boolean play(String id) {
        // Uses start -2, length -1, append true and flush false as defaults.
        return play(id, -2, -1, true, false);
    }

    public final boolean seek(double time) {
        RtmpTransport.Stream stream = this.stream;
        return (stream == null) ? false : stream.seek(time);
    }

    public final boolean pause(boolean flag) {
        RtmpTransport.Stream stream = this.stream;
        return (stream == null) ? false : stream.pause(flag);
    }

    public final void receive(int type, boolean flag) {
        RtmpTransport.Stream stream = this.stream;
        if(stream != null) {
            stream.receive(type, flag);
        }
    }

    /**
     * Without a stream the value is discarded; getBufferTime reads from the stream, not from the
     * bufferTime field.
     */
    public final void setBufferTime(double bufferTime) {
        RtmpTransport.Stream stream = this.stream;
        if(stream != null) {
            stream.setBufferTime(bufferTime);
        }
    }

    public final double getBufferTime() {
        RtmpTransport.Stream stream = this.stream;
        return (stream == null) ? 0 : stream.getBufferTime();
    }

    public final double getBufferLength() {
        RtmpTransport.Stream stream = this.stream;
        return (stream == null) ? 0 : stream.getBufferLength();
    }

    public final double getCurrentFPS() {
        // Returns a constant 0 regardless of stream state.
        return 0;
    }

    public final double getTime() {
        RtmpTransport.Stream stream = this.stream;
        return (stream == null) ? 0 : stream.getTime();
    }

    public final void registerSink(Object sink) {
        // The local copy is what the null check tests; the dispatcher itself is created when the
        // object is constructed.
        MessageDispatcher dispatcher = this.dispatcher;
        if(dispatcher != null) {
            dispatcher.registerSink(sink);
        }
    }

    public final void unregisterSink(Object sink) {
        MessageDispatcher dispatcher = this.dispatcher;
        if(dispatcher != null) {
            dispatcher.unregisterSink(sink);
        }
    }
}
