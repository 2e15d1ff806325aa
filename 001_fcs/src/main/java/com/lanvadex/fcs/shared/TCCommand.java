/*
 * Represents one command message. The message constructor decodes a method name, a transaction ID,
 * a command-data value and any number of trailing arguments from a TCMessage. getCommandResponse
 * encodes the same four parts back into a new message with ID 20 and stream 0. The method name is
 * mapped to a numeric code through the static commandCodes table, and a name not in the table
 * gives code 0. Setters let a handler build a reply in place: setResponseSuccess or
 * setResponseFailure picks the name, setResponseData fills a map held in the command data, and
 * setInfoProperty fills a map kept as the first argument.
 */
package com.lanvadex.fcs.shared;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.util.BasicLogMgr;
import com.lanvadex.fcs.util.FCSJProperties;
import com.lanvadex.fcs.util.FCSJPropsException;
import com.lanvadex.fcs.util.LogChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class TCCommand extends TCJavaSerializer {
    public static final int cmdUnknown = 0;
    public static final int cmdCloseStream = 1;
    public static final int cmdConnectRequest = 2;
    public static final int cmdCreateStream = 3;
    public static final int cmdDeleteStream = 4;
    public static final int cmdOnStatus = 5;
    public static final int cmdPause = 6;
    public static final int cmdPlay = 7;
    public static final int cmdPublish = 8;
    public static final int cmdReceiveAudio = 9;
    public static final int cmdReceiveVideo = 10;
    public static final int cmdSeek = 11;
    /**
     * Maps each method name to its command code; the static initializer fills it once with 12
     * entries for codes 0 to 11.
     */
    public static final Map commandCodes = new HashMap();
    /**
     * Shared by all instances and created by the first constructor that finds logging enabled; it
     * stays null otherwise, and every log call here is skipped while it is null.
     */
    private static LogChannel log = null;
    private int cmd;
    private Object methodName;
    private Object trxId;
    private Object cmdData;
    /**
     * Holds the values decoded after the command data, in wire order; setInfoProperty treats index
     * 0 as an info map.
     */
    private Vector args = new Vector();

    /**
     * An unknown name and a null name both yield 0, because HashMap.get returns null for them.
     */
    private final int commandCodeOf(String name) {
        Integer code = (Integer)commandCodes.get(name);
        if (code == null) {
            return 0;
        }
        return code.intValue();
    }

    public TCCommand() {
        FCSJProperties props = FCSJProperties.getConfigProps();
        try {
            // The channel is made at most once, because the log == null check stops later
            // instances from replacing it. A missing config or a property error leaves logging
            // off.
            if (props != null &&
                props.getIntValue(FCSJProperties.PROP_LOG, 0) != 0 &&
                log == null) {
                int targets = props.getIntValue(FCSJProperties.PROP_FILTER,
                                                   0);
                // A filter of 0 enables this channel, as does any filter with bit 0x10 set, e.g.
                // 0x11.
                if (targets == 0 || (targets & 0x10) != 0) {
                    BasicLogMgr mgr = props.getLog();
                    log = mgr != null
                          ? mgr.createLogChannel(NetConnection.decodeString("UCBmjihjm"))
                          : null;
                }
            }
        }
        catch (FCSJPropsException e) {}
        cmd = 0;
        // A fresh command starts as a success reply with no transaction ID, data or arguments.
        setResponseSuccess();
    }

    public TCCommand(TCMessage message) {
        super(message.getMsgBuffer(), message.getMsgLen());
        FCSJProperties props = FCSJProperties.getConfigProps();
        try {
            if (props != null &&
                props.getIntValue(FCSJProperties.PROP_LOG, 0) != 0 &&
                log == null) {
                int targets = props.getIntValue(FCSJProperties.PROP_FILTER,
                                                   0);
                // Here only a filter of exactly 0 or 16 enables the channel.
                if (targets == 0 || targets == 16) {
                    BasicLogMgr mgr = props.getLog();
                    log = mgr != null
                          ? mgr.createLogChannel(NetConnection.decodeString("UCBmjihjm"))
                          : null;
                }
            }
        }
        catch (FCSJPropsException e) {}
        cmd = 0;
        // Each part is read only while bytes remain, so a short message leaves the later parts
        // null. For example, a message holding only a name sets methodName and cmd but leaves
        // trxId and cmdData null and args empty.
        if (GetPos() < message.getMsgLen()) {
            methodName = GetVar(false);
            cmd = commandCodeOf((String)methodName);
        }
        if (log != null) {
            log.info(NetConnection.decodeString("HewTlw//)5+") + GetPos() +
                     NetConnection.decodeString("-\"pqdjdj)5+") +
                     message.getMsgLen());
            log.info(NetConnection.decodeString("n_boa&<(") + methodName +
                     NetConnection.decodeString("-\"p]nGld)5+") + cmd);
        }
        if (GetPos() < message.getMsgLen()) {
            trxId = GetVar(false);
        }
        if (log != null) {
            log.info(NetConnection.decodeString("n_wr}MC(6*") + trxId);
        }
        if (GetPos() < message.getMsgLen()) {
            cmdData = GetVar(false);
        }
        Object arg;
        // Every value left after the command data becomes an argument, in order, until the read
        // position reaches the message length.
        for (; GetPos() < message.getMsgLen(); args.add(arg)) {
            arg = GetVar(false);
        }

    }

    public final int getCmd() { return cmd; }

    public final String getMethodName() { return (String)methodName; }

    public final Object getTrxID() { return trxId; }

    public final Object getCmdData() { return cmdData; }

    public final void setCmdData(Object data) { cmdData = data; }

    /**
     * An index outside 0..size-1 makes Vector.get throw. With assertions off this becomes a logged
     * error and a null result; with assertions on, the assert raises an AssertionError instead.
     */
    public final Object getArg(int index) {
        try {
            return args.get(index);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            assert false;
            if (log != null)
                log.error(NetConnection.decodeString("Btqc~MidnrF\u007fyCiN\u0080e}xhQou~jostt"));
        }
        return null;
    }

    public final int getNumArgs() { return args.size(); }

    public final void setResponseSuccess() { methodName =
                                                   NetConnection.decodeString("`thqrjs"); }

    public final void setResponseFailure() { methodName =
                                                     NetConnection.decodeString("`eqrlx"); }

    public final void setMethodName(String name) { methodName = name; }

    public final void setTrxID(Object id) { trxId = id; }

    /**
     * Treats cmdData as a map and creates a HashMap on first use; if cmdData already holds a value
     * that is not a map, the cast throws ClassCastException.
     */
    public final void setResponseData(String key, Object value) {
        Map map = (Map)cmdData;
        if (map == null)
            cmdData = map = new HashMap();
        map.put(key, value);
    }

    public final void setUserArg(Object arg) { args.add(arg); }

    /**
     * Passes null for the byte-array property.
     */
    public final void setInfoObj(String s, String s1, String s2) { setInfoObj(s, s1,
                                                                              s2,
                                                                              null); }

    public final void setInfoObj(String s, String s1, String s2, byte[] abyte0) {
        setInfoProperty(NetConnection.decodeString("meugi"), s);
        setInfoProperty(NetConnection.decodeString("dogg"), s1);
        setInfoProperty(NetConnection.decodeString("eerawmwtbge"), s2);
        setInfoProperty(NetConnection.decodeString("eewcnjv"), abyte0);
    }

    /**
     * The first argument is reserved for the info map. It is created when there are no arguments
     * yet; otherwise args[0] is cast to a Map and the property is put into it, overwriting an
     * equal key. An argument added earlier with setUserArg would occupy that slot instead.
     */
    public final void setInfoProperty(String key, Object value) {
        Map info;
        if (args.isEmpty()) {
            info = new HashMap();
            args.add(info);
        } else { info = (Map)args.get(0); }
        info.put(key, value);
    }

    /**
     * Writes the four parts in a fixed order through this serializer's own buffer: method name,
     * transaction ID, command data, then each argument. It then copies the bytes from the start of
     * that buffer up to the current position into the new message.
     */
    public final TCMessage getCommandResponse() {
        TCMessage response = new TCMessage();
        response.setMsgID(20);
        response.setStreamID(0);
        PutVar(methodName, false);
        PutVar(trxId, false);
        PutVar(cmdData, false);
        for (Iterator iterator = args.iterator(); iterator.hasNext();
             PutVar(iterator.next(), false));
        response.write(GetBuf(), GetPos());
        return response;
    }

    static  {
        // Registers the known method names; commandCodeOf finds a code only for a name equal to
        // one of these decoded keys.
        commandCodes.put(NetConnection.decodeString("b"), new Integer(0));
        commandCodes.put(NetConnection.decodeString("dnnqbWsvnih"),
                         new Integer(1));
        commandCodes.put(NetConnection.decodeString("domnbgs"), new Integer(2));
        commandCodes.put(NetConnection.decodeString("dthcqaVt{mlg"),
                         new Integer(3));
        commandCodes.put(NetConnection.decodeString("eeogqaVt{mlg"),
                         new Integer(4));
        commandCodes.put(NetConnection.decodeString("ppRxfrtu"),
                         new Integer(5));
        commandCodes.put(NetConnection.decodeString("qaxqb"), new Integer(6));
        commandCodes.put(NetConnection.decodeString("qnd{"), new Integer(7));
        commandCodes.put(NetConnection.decodeString("quapnwo"),
                         new Integer(8));
        commandCodes.put(NetConnection.decodeString("sebgntdG~nde"),
                         new Integer(9));
        commandCodes.put(NetConnection.decodeString("sebgntdRbnpe"),
                         new Integer(10));
        commandCodes.put(NetConnection.decodeString("tehi"), new Integer(11));
    }
}
