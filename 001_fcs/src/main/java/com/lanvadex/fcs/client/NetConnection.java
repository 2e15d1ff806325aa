/*
 * Client-side connection that owns one RtmpTransport and its primary stream at a time, plus a
 * MessageDispatcher that delivers status events and call results to registered sinks. A caller
 * sets the audio and video capability masks first, then connect parses the URI and opens the
 * transport. Connect failures are reported as StatusInfo events through the dispatcher rather than
 * thrown. call wraps a method name and its arguments in a TCCommand tagged with a transaction ID
 * from the dispatcher, queues it on the stream and prompts the transport to write. All instances
 * share a static alias-to-class registry and one log channel.
 */
package com.lanvadex.fcs.client;

import com.lanvadex.fcs.common.MessageDispatcher;
import com.lanvadex.fcs.common.OnResultHandler;
import com.lanvadex.fcs.common.RtmpTransport;
import com.lanvadex.fcs.common.StatusInfo;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.util.BasicLogMgr;
import com.lanvadex.fcs.util.FCSJProperties;
import com.lanvadex.fcs.util.FCSJPropsException;
import com.lanvadex.fcs.util.LogChannel;
import com.lanvadex.fcs.util.ThreadPool;
import com.lanvadex.fcs.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NetConnection {
    /**
     * Bit flags for the audio codecs the client advertises; combine them with OR and pass the
     * result to SetAudioProps before connect.
     */
    public interface SupportSoundProps {
        public static final int SUPPORT_SND_NONE     = 0x0001;
        public static final int SUPPORT_SND_ADPCM    = 0x0002;
        public static final int SUPPORT_SND_MP3      = 0x0004;
        public static final int SUPPORT_SND_INTEL    = 0x0008;
        public static final int SUPPORT_SND_UNUSED   = 0x0010;
        public static final int SUPPORT_SND_NELLY8   = 0x0020;
        public static final int SUPPORT_SND_NELLY    = 0x0040;
        public static final int SUPPORT_SND_G711A    = 0x0080;
        public static final int SUPPORT_SND_G711U    = 0x0100;
        /**
         * Union of the nine flags above: 0x001 through 0x100 OR together to 0x1FF.
         */
        public static final int SUPPORT_SND_ALL      = 0x01FF;
    }

    /**
     * Bit flags for video codecs, combined the same way and passed to SetVideoProps.
     */
    public interface SupportVideoProps {
        public static final int SUPPORT_VID_UNUSED      = 0x0001;
        public static final int SUPPORT_VID_JPEG        = 0x0002;
        public static final int SUPPORT_VID_SORENSON    = 0x0004;
        public static final int SUPPORT_VID_HOMEBREW    = 0x0008;
        public static final int SUPPORT_VID_VP6         = 0x0010;
        public static final int SUPPORT_VID_VP6ALPHA    = 0x0020;
        public static final int SUPPORT_VID_HOMEBREWV2  = 0x0040;
        /**
         * Union of the seven flags above: 0x01 through 0x40 OR together to 0x7F.
         */
        public static final int SUPPORT_VID_ALL         = 0x007F;
    }

    //------------------- Instance Data
    public String hostName = null;
    public String clientName = null;
    /**
     * Capability masks are read by connect when it opens the transport, so a change only takes
     * effect on the next connect.
     */
    public int audioProps = 0;
    public int videoProps = 0;

    /**
     * Per-connection dispatcher that receives transport events and status, holds the result
     * handlers registered by call, and fans events out to sinks.
     */
    public MessageDispatcher dispatcher = new MessageDispatcher();
    /**
     * Replaced on each connect and set to null by close or by a failed connect; unsynchronized
     * readers copy it to a local first.
     */
    public RtmpTransport transport = null;
    public RtmpTransport.Stream stream = null;

    //------------------- Static Data
    public static Map _name2ClassMap = new HashMap();
    public static Map _class2NameMap = new HashMap();
    /**
     * Static, so at most one channel exists per process, created by whichever constructor first
     * finds logging enabled.
     */
    private static LogChannel logChannel;

    //------------------- Constructors
    public NetConnection() {
        // Set up the shared log channel on first use
        FCSJProperties props = FCSJProperties.getConfigProps();
        try {
            // Logging needs PROP_LOG to be nonzero; the filter then picks targets, where 0 means
            // all and bit 0 selects this class, so a filter of 3 creates the channel and 2 does
            // not. A properties exception is swallowed, leaving the connection usable without
            // logging.
            if(props != null && props.getIntValue(FCSJProperties.PROP_LOG, 0) != 0 && logChannel == null) {
                int targets = props.getIntValue(FCSJProperties.PROP_FILTER, 0);
                if(targets == 0 || (targets & 1) != 0) {
                    final BasicLogMgr mgr = props.getLog();
                    logChannel = (mgr != null) ? mgr.createLogChannel(NetConnection.decodeString("")) : null;
                }
            }
        } catch(FCSJPropsException e) {
        }
    }

    public NetConnection(String clientName) {
        // Same log-channel setup as the no-argument constructor; clientName is later handed to
        // each new RtmpTransport.
        this.clientName = clientName;
        // Set up the shared log channel on first use
        FCSJProperties props = FCSJProperties.getConfigProps();
        try {
            if(props != null && props.getIntValue(FCSJProperties.PROP_LOG, 0) != 0 && logChannel == null) {
                int targets = props.getIntValue(FCSJProperties.PROP_FILTER, 0);
                if(targets == 0 || (targets & 1) != 0) {
                    final BasicLogMgr mgr = props.getLog();
                    logChannel = (mgr != null) ? mgr.createLogChannel(NetConnection.decodeString("")) : null;
                }
            }
        } catch(FCSJPropsException e) {
        }
    }

    //------------------- Instance Methods
    public final void SetAudioProps(int audioProps) {
        this.audioProps = audioProps;
    }

    public final void SetVideoProps(int videoProps) {
        this.videoProps = videoProps;
    }

    /**
     * Runs at garbage collection and only writes a log line; it does not close the transport, so
     * callers must call close themselves.
     */
    public final void finalize() {
        if(logChannel != null) {
            logChannel.info(NetConnection.decodeString(""));
        }
    }

    public final void connect(String uriStr, Object[] extra) {
        // Holding the lock keeps close and a second connect from interleaving with the transport
        // swap.
        synchronized (this) {
            if(transport != null) {
                // Any previous transport is torn down first, detached before it is closed, so each
                // connection has only one live transport.
                transport.detach();
                transport.close();

                transport = null;
            }

            StringBuffer b = new StringBuffer(NetConnection.decodeString(""));
            b.append(uriStr);
            // extra must be non-null; the convenience overloads pass an empty array when there are
            // no extras.
            for(int i = 0; i < extra.length; i++) {
                b.append(NetConnection.decodeString("")).append(extra[i]);
            }

            if(logChannel != null) {
                logChannel.info(b.toString());
            }
            if(logChannel != null) {
                logChannel.info(NetConnection.decodeString("") + uriStr);
            }

            Util.URI uri = Util.parseURI(uriStr);
            // An unparseable URI is reported to sinks as a status event instead of an exception,
            // and transport stays null so isConnected returns false.
            if(uri == null) {
                StatusInfo status = new StatusInfo(NetConnection.decodeString(""), NetConnection.decodeString(""), null, null);
                if(logChannel != null) {
                    logChannel.warning(NetConnection.decodeString(""));
                }
                dispatcher.dispatch(status);
            } else {
                try {
                    transport = new RtmpTransport(clientName);
                    // connect returns the primary stream that call queues commands on; the
                    // dispatcher receives results and status for it.
                    stream = transport.connect(uri, audioProps, videoProps, extra, dispatcher);
                } catch(IOException e) {
                    // On an I/O failure the half-built transport is detached and dropped, and the
                    // failure goes out as a status event.
                    transport.detach();
                    transport = null;

                    StatusInfo status = new StatusInfo(NetConnection.decodeString(""), NetConnection.decodeString(""), null, null);
                    if(logChannel != null) {
                        logChannel.error(NetConnection.decodeString(""));
                    }
                    dispatcher.dispatch(status);
                }
            }
        }
    }

    public final synchronized void close() {
        // Clearing the field before closing means concurrent readers see no transport while it
        // shuts down; unlike connect, no detach is done here.
        RtmpTransport transport = this.transport;
        if(transport != null) {
            this.transport = null;
            transport.close();
        }
    }

    /**
     * The handler is registered and given a transaction ID even when no stream exists to carry the
     * command.
     */
    public final void call(String methodName, OnResultHandler resultObject, Object[] args) {
        TCCommand command = new TCCommand();
        command.setMethodName(methodName);
        command.setTrxID(dispatcher.registerResponseObject(resultObject));
        if(args != null) {
            // Arguments are added in array order; a null args array sends the command with no user
            // arguments.
            for(int i = 0; i < args.length; i++) {
                command.setUserArg(args[i]);
            }
        }

        // Fields are copied to locals because this method is unsynchronized, and close or connect
        // may replace them while it runs.
        RtmpTransport.Stream stream = this.stream;
        if(stream != null) {
            stream.queueMessage(command.getCommandResponse());
        }
        RtmpTransport transport = this.transport;
        if(transport != null) {
            // Queuing alone does not send; the write trigger makes the transport flush the queued
            // command.
            transport.triggerWrite();
        }
    }

    public final void registerSink(Object sink) {
        dispatcher.registerSink(sink);
    }

    public final void unregisterSink(Object sink) {
        dispatcher.unregisterSink(sink);
    }

    public final Util.URI getURI() {
        RtmpTransport transport = this.transport;
        return (transport != null) ? transport.getURI() : null;
    }

    public final boolean isConnected() {
        RtmpTransport transport = this.transport;
        return (transport != null) ? transport.isConnected() : false;
    }

    public final void connect(String uriStr) {
        connect(uriStr, new Object[0]);
    }

    public final void connect(String uriStr, Object extra) {
        connect(uriStr, new Object[] {extra});
    }

    public final void connect(String uriStr, Object extra1, Object extra2) {
        connect(uriStr, new Object[] {extra1, extra2});
    }

    public final void connect(String uriStr, Object extra1, Object extra2, Object extra3) {
        connect(uriStr, new Object[] {extra1, extra2, extra3});
    }

    public final void call(String methodName, OnResultHandler resultObject) {
        call(methodName, resultObject, new Object[0]);
    }

    public final void call(String methodName, OnResultHandler resultObject, Object arg1) {
        call(methodName, resultObject, new Object[] {arg1});
    }

    public final void call(String methodName, OnResultHandler resultObject, Object arg1, Object arg2) {
        call(methodName, resultObject, new Object[] {arg1, arg2});
    }

    public final void call(String methodName, OnResultHandler resultObject, Object arg1, Object arg2, Object arg3) {
        call(methodName, resultObject, new Object[] {arg1, arg2, arg3});
    }

    /**
     * Requires a transport from a successful connect; before that or after close, transport is
     * null and this throws NullPointerException.
     */
    public final ThreadPool.Stats getStats(String name) {
        return transport.getStats(name);
    }

    //------------------- Static Methods
    public static void registerClass(String aliasName, Class c) {
        _name2ClassMap.put(aliasName, c);
        _class2NameMap.put(c, aliasName);
    }

    /**
     * Gets the class registered for the alias
     **/
    public static Class getRegisteredClass(String aliasName) {
        return (Class) _name2ClassMap.get(aliasName);
    }

    /**
     * Gets the alias name registered for the class
     **/
    public static String getRegisteredName(Class c) {
        return (String) _class2NameMap.get(c);
    }

    /**
     * Each side is removed independently, so the name and class given need not belong to the same
     * registration.
     */
    public static void unregisterClass(String name, Class cls) {
        _name2ClassMap.remove(name);
        _class2NameMap.remove(cls);
    }

    /**
     * Returns a fixed string produced by decodeString.
     */
    public final String getVersion() {
        return NetConnection.decodeString("");
    }

    /**
     * Each character has 1 subtracted and is then XORed with its index; for example, code 0x62 at
     * index 2 becomes 0x61 ^ 2 = 0x63.
     */
    public static String decodeString(String y) {
        char[] p = new char[y.length()];
        y.getChars(0, y.length(), p, 0);
        for(int i = 0, k = 0; i < p.length; i++) {
            p[i] = (char) ((p[i] - 1) ^ k++);
        }
        return new String(p);
    }
}
