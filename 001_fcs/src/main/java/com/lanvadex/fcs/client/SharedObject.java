/*
 * Keeps a client-side copy of a named remote shared object as a map of slots and syncs it with the
 * server over a NetConnection. getRemote hands out one cached instance per Handle (name, URI
 * ignoring protocol, has-storage flag), and connect queues an open record whose acknowledgement
 * (record 11) ends the connecting phase. Local writes mark slots changed, and sendSlot or
 * sendSlots serialize them as typed, length-prefixed records behind a common header, with at most
 * one unacknowledged update in flight. One MessageHandler per connection routes incoming messages
 * to applySyncMessage, which applies server records, dispatches sync and status events, and then
 * sends any changes held back meanwhile. An optional Storage loads slots at construction and
 * persists them on close or flush.
 */
package com.lanvadex.fcs.client;

import com.lanvadex.fcs.common.Message;
import com.lanvadex.fcs.common.MessageDispatcher;
import com.lanvadex.fcs.common.OnMessageHandler;
import com.lanvadex.fcs.common.StatusInfo;
import com.lanvadex.fcs.common.SyncInfo;
import com.lanvadex.fcs.shared.Globals;
import com.lanvadex.fcs.shared.TCJavaSerializer;
import com.lanvadex.fcs.shared.TCMessage;
import com.lanvadex.fcs.util.BasicLogMgr;
import com.lanvadex.fcs.util.FCSJProperties;
import com.lanvadex.fcs.util.FCSJPropsException;
import com.lanvadex.fcs.util.LogChannel;
import com.lanvadex.fcs.util.Util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

public class SharedObject implements Globals {
    /**
     * Sentinel storage compared by identity: it gives the object the has-storage flag and a
     * persistent Handle, but loading and persisting are skipped for it.
     */
    public static final SharedObject.Storage ON_SERVER_ONLY;
    /**
     * Flag bits: 1 is set after loading from real storage so close persists, 2 is set whenever
     * storage is non-null and is read back by MessageHandler to rebuild the Handle, and 4 makes
     * close skip the final send.
     */
    public static final int FLAG_LOADED = 1;
    public static final int FLAG_HAS_STORAGE = 2;
    public static final int FLAG_NO_SYNC = 4;
    public static final int FLAG_PERSISTENT = 1;
    public static final int FLAG_SECURE = 4;
    /**
     * Slot state bits: 1 means changed locally and not yet sent, 2 means sent and awaiting the
     * server's acknowledgement record (type 5); 3 is both, a slot changed again while its earlier
     * update is in flight.
     */
    public static final int STATE_CLEAN = 0;
    public static final int STATE_CHANGED = 1;
    public static final int STATE_PENDING = 2;
    public static final String INVALID_NAME_CHARS = "~&\\;:\"\',<>? #";
    /**
     * Handler names that dispatchRemoteEvent refuses to dispatch to sinks.
     */
    public static final Set RESERVED_NAMES;
    /**
     * Maps Handle to SharedObject; filled by getRemote, emptied by remove, and read by
     * MessageHandler to find the target of each incoming message.
     */
    public static Map OPEN_OBJECTS;
    /**
     * Weakly keyed by NetConnection, so all objects on one connection share a single
     * MessageHandler.
     */
    public static Map HANDLERS_BY_CONNECTION;
    public String objectName = null;
    public int flags = 0;
    /**
     * magic and version are overwritten from each incoming sync header and echoed back in every
     * outgoing header; version stays -1 until a load or sync sets it.
     */
    public int magic = 0;
    public long version = -1L;
    public Util.URI uri = null;
    public SharedObject.Storage storage = null;
    public NetConnection connection = null;
    public MessageDispatcher dispatcher = new MessageDispatcher();
    public Map slots = new HashMap();
    /**
     * True from connect until record 11 arrives; meanwhile other incoming records are skipped and
     * slot sends do nothing.
     */
    public boolean connecting = false;
    /**
     * True while a slot update is queued and unacknowledged; only applySyncMessage clears it, and
     * only when it also flushes pending changes.
     */
    public boolean updatePending = false;
    public boolean changed = false;
    /**
     * When false, setProperty and setProperties only mark slots; they go out on update() or on the
     * flush after the next acknowledgement.
     */
    public boolean autoUpdate = true;
    private LogChannel logChannel;
    public static Class classCache;
    public static final boolean assertionsDisabled;

    /**
     * If parsing yields a null URI the Handle is invalid and null is returned.
     */
    public static synchronized SharedObject getRemote(String name, String uriString, SharedObject.Storage storage) {
        return getRemote(name, Util.parseURI(uriString), storage);
    }

    public static synchronized SharedObject getRemote(String name, Util.URI uri, SharedObject.Storage storage) {
        if(!isValidName(name)) {
            return null;
        } else {
            // Only the null-ness of storage enters the key, so a later call with another storage
            // instance returns the cached object still holding its original storage.
            SharedObject.Handle handle = new SharedObject.Handle(name, uri, storage != null);
            if(!handle.isValid()) {
                return null;
            } else {
                // Same name, URI and persistence returns the existing instance, so all callers
                // share slots and connection state.
                SharedObject object = (SharedObject)OPEN_OBJECTS.get(handle);
                if(object != null) {
                    return object;
                } else {
                    object = new SharedObject(name, uri, storage);
                    OPEN_OBJECTS.put(handle, object);
                    return object;
                }
            }
        }
    }

    /**
     * Deletes stored data and drops the cached instance; the object is not closed, and its
     * connection stays as it was.
     */
    public static synchronized boolean remove(String name, Util.URI uri, SharedObject.Storage storage) {
        SharedObject.Handle handle = new SharedObject.Handle(name, uri, storage != null);
        if(!handle.isValid()) {
            return false;
        } else {
            SharedObject object = (SharedObject)OPEN_OBJECTS.get(handle);
            if(object == null) {
                return false;
            } else {
                if(object.storage != null) {
                    object.storage.remove();
                }

                OPEN_OBJECTS.remove(handle);
                return true;
            }
        }
    }

    /**
     * Slots loaded from storage keep their stored states, so changes persisted unsent are still
     * marked and go out on the next flush.
     */
    public SharedObject(String objectName, Util.URI uri, SharedObject.Storage storage) {
        this.objectName = objectName;
        this.uri = uri;
        this.storage = storage;
        if(this.storage != null) {
            this.flags |= 2;
            if(this.storage != ON_SERVER_ONLY) {
                SharedObject.Data data = this.storage.load();
                if(data != null) {
                    this.magic = data.magic;
                    this.version = data.version;
                    this.slots.putAll(data.slots);
                }

                // Flag 1 is set even when load returned null, so close will persist this object
                // later.
                this.flags |= 1;
            }
        }

        FCSJProperties configProps = FCSJProperties.getConfigProps();

        try {
            // A channel is created only when logging is enabled and the filter is 0 (no filter) or
            // includes bit 2; a properties error leaves logging off.
            if(configProps != null && configProps.getIntValue(FCSJProperties.PROP_LOG, 0) != 0 && this.logChannel == null) {
                int filter = configProps.getIntValue(FCSJProperties.PROP_FILTER, 0);
                if(filter == 0 || (filter & 2) != 0) {
                    BasicLogMgr log = configProps.getLog();
                    this.logChannel = log != null?log.createLogChannel(NetConnection.decodeString("TjdrbbJfcmj\u0080")):null;
                }
            }
        } catch (FCSJPropsException e) {
            // logging stays disabled
        }

    }

    /**
     * Returns false for a null connection or a URI mismatch; any earlier connection is closed
     * first, which persists and sends its close record before this one is opened.
     */
    public final synchronized boolean connect(NetConnection netConnection) {
        if(netConnection == null) {
            return false;
        } else {
            if(this.connection != null) {
                this.close();
            }

            // Protocol is ignored, so the same host and path reached over a different protocol
            // still matches.
            if(!this.uri.equalsIgnoreProto(netConnection.getURI())) {
                return false;
            } else {
                this.connection = netConnection;
                // Handler creation is shared per connection; registering it as container sink lets
                // incoming shared-object messages reach onMessage.
                SharedObject.MessageHandler handler = (SharedObject.MessageHandler)HANDLERS_BY_CONNECTION.get(netConnection);
                if(handler == null) {
                    handler = new SharedObject.MessageHandler(netConnection.getURI());
                    HANDLERS_BY_CONNECTION.put(netConnection, handler);
                }

                this.connection.dispatcher.registerContainerSink(handler);
                TCJavaSerializer serializer = new TCJavaSerializer();
                // Open record: header, type byte 1, then a zero body length; every shared-object
                // message in this class uses message ID 19.
                this.writeHeader(serializer);
                serializer.PutByte((byte)1);
                serializer.PutDWord(0);
                TCMessage message = new TCMessage();
                message.setMsgID(19);
                message.write(serializer.GetBuf(), serializer.GetPos());
                // Set before queueing so no slot update can slip ahead of the open record.
                this.connecting = true;
                this.connection.stream.queueMessage(message);
                return true;
            }
        }
    }

    /**
     * Persists first, then unless flag 4 is set flushes state-1 slots and queues close record type
     * 2; the slot flush is a no-op while connecting or with an update pending.
     */
    public final synchronized void close() {
        if((this.flags & 1) != 0) {
            this.persist();
        }

        if((this.flags & 4) == 0) {
            this.sendChangedSlots();
            if(this.connection != null) {
                TCJavaSerializer serializer = new TCJavaSerializer();
                this.writeHeader(serializer);
                serializer.PutByte((byte)2);
                serializer.PutDWord(0);
                TCMessage message = new TCMessage();
                message.setMsgID(19);
                message.write(serializer.GetBuf(), serializer.GetPos());
                this.connection.stream.queueMessage(message);
            }
        }

        // Cleared even when no close record was sent, so a later connect starts fresh.
        this.connecting = false;
        this.connection = null;
    }

    public final synchronized int getSize() {
        return 0;
    }

    /**
     * Stores the current state through storage if one is set; the result is false in every case.
     */
    public final synchronized boolean flush() {
        this.persist();
        return false;
    }

    /**
     * Queues a type 6 record carrying the handler name and args; unlike slot sends it is not held
     * back by connecting or updatePending. args must not be null; an empty array sends only the
     * name.
     */
    public final boolean send(String handlerName, Object[] args) {
        if(this.connection == null) {
            return false;
        }

        TCJavaSerializer serializer = new TCJavaSerializer();
        this.writeHeader(serializer);
        serializer.PutByte((byte)6);
        // reserve the length field and patch it once the body is written
        int lengthPos = serializer.GetPos();
        serializer.PutDWord(0);
        serializer.PutVar(handlerName, false);

        int pos;
        for(pos = 0; pos < args.length; ++pos) {
            serializer.PutVar(args[pos], false);
        }

        pos = serializer.GetPos();
        serializer.SetPos(lengthPos);
        // Body length excludes the DWord itself: with the length field at 20 and the body ending
        // at 50, 50 - 20 - 4 = 26 is written.
        serializer.PutDWord(pos - lengthPos - 4);
        serializer.SetPos(pos);
        TCMessage message = new TCMessage();
        message.setMsgID(19);
        message.write(serializer.GetBuf(), serializer.GetPos());
        this.connection.stream.queueMessage(message);
        return true;
    }

    public final synchronized void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public final boolean isAutoUpdate() {
        return this.autoUpdate;
    }

    /**
     * Sends only slots in state exactly 1, so one already in flight (bit 2 set) waits for its
     * acknowledgement.
     */
    public final synchronized void update() {
        this.sendChangedSlots();
    }

    public final void registerSink(Object sink) {
        this.dispatcher.registerSink(sink);
    }

    public final void unregisterSink(Object sink) {
        this.dispatcher.unregisterSink(sink);
    }

    public final synchronized Object getProperty(String name) {
        SharedObject.Slot slot = (SharedObject.Slot)this.slots.get(name);
        return slot == null?null:slot.value;
    }

    /**
     * Trace: a new slot starts in state 1; a slot in state 2 becomes 3, writeSlotUpdate refuses
     * it, and once acknowledgement clears bit 2 it is state 1 and is picked up by the
     * post-acknowledgement flush. A null value marks the slot for deletion.
     */
    public final synchronized void setProperty(String name, Object value) {
        SharedObject.Slot slot = (SharedObject.Slot)this.slots.get(name);
        if(slot == null) {
            slot = new SharedObject.Slot(1, value);
            this.slots.put(name, slot);
        }

        slot.state |= 1;
        slot.value = value;
        if(this.autoUpdate) {
            this.sendSlot(name, slot);
        }

    }

    /**
     * All entries go out in one message when autoUpdate is on; keys must be Strings or the cast
     * fails.
     */
    public final synchronized void setProperties(Map properties) {
        HashMap updated = new HashMap();

        for(Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
            Entry entry = (Entry)it.next();
            String key = (String)entry.getKey();
            SharedObject.Slot slot = (SharedObject.Slot)this.slots.get(key);
            if(slot == null) {
                slot = new SharedObject.Slot(1, entry.getValue());
                this.slots.put(key, slot);
            }

            slot.state |= 1;
            slot.value = entry.getValue();
            updated.put(key, slot);
        }

        if(this.autoUpdate) {
            this.sendSlots(updated.entrySet());
        }

    }

    /**
     * Rejects null, empty, ISO control characters, any character in a decoded set, any name
     * containing one decoded sequence, and a second decoded sequence at index 0 or right after
     * '/'.
     */
    public static boolean isValidName(String name) {
        if(name != null && name.length() != 0) {
            for(int index = 0; index < name.length(); ++index) {
                char ch = name.charAt(index);
                if(Character.isISOControl(ch)) {
                    return false;
                }

                if(NetConnection.decodeString("\u007f(_9?(\",586,0").indexOf(ch) >= 0) {
                    return false;
                }
            }

            if(name.indexOf(NetConnection.decodeString("0/")) >= 0) {
                return false;
            } else {
                // Only the first occurrence is examined.
                int found = name.indexOf(NetConnection.decodeString("/0."));
                if(found == 0) {
                    return false;
                } else if(found > 0 && name.charAt(found - 1) == '/') {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Applies one incoming message: the header (version, skipped flags, magic), then records of
     * type byte, DWord length and body until end. Returns false without a connection.
     */
    public final synchronized boolean applySyncMessage(TCMessage message, TCJavaSerializer serializer, int end) {
        if(this.logChannel != null) {
            this.logChannel.info(this + NetConnection.decodeString(";\"srlgdu|Epy\u0080mjk1st\u0080yqs"));
        }

        if(this.connection == null) {
            return false;
        } else {
            // Masking reads the DWord as unsigned: 0xFFFFFFFF becomes 4294967295 rather than -1.
            long sequence = (long)serializer.GetDWord() & 4294967295L;
            this.version = sequence;
            serializer.GetDWord();
            int newMagic = serializer.GetDWord();
            serializer.GetPos();
            this.magic = newMagic;
            String[] nameOut = new String[1];
            LinkedList syncList = new LinkedList();
            boolean flushChanges = false;
            boolean forceSync = false;

            // Runs once: the inner loop either consumes the message or stops at a bad length, then
            // events are dispatched and true is returned.
            while(true) {
                while(serializer.GetPos() < end) {
                    int type = serializer.GetByte() & 255;
                    int length = serializer.GetDWord();
                    // Stops parsing on a negative or overlong length, e.g. end 100, position 95,
                    // length 10; records already applied are still dispatched below.
                    if(length < 0 || length > end - serializer.GetPos()) {
                        break;
                    }

                    // During connect only record 11 is honoured; other records are skipped by
                    // their length.
                    if(this.connecting && type != 11) {
                        serializer.SetPos(serializer.GetPos() + length);
                    } else {
                        switch(type) {
                        // Server value for one slot: it overwrites any local value and resets the
                        // state to 0, and if the slot had an update in flight the post-loop flush
                        // is requested.
                        case 4: {
                            if(this.logChannel != null) {
                                this.logChannel.info(NetConnection.decodeString("fxhnqR\u0080xn4+aJ|lbeS{s{st"));
                            }

                            Object value = serializer.GetVar(nameOut, true);
                            String name = nameOut[0];
                            SharedObject.Slot slot = (SharedObject.Slot)this.slots.get(name);
                            SharedObject.SyncInfoImpl info = new SharedObject.SyncInfoImpl(NetConnection.decodeString("djdnda"), name, (Object)null);
                            if(slot != null) {
                                info._oldValue = slot.value;
                                slot.value = value;
                                if(slot.state != 0) {
                                    info._code = NetConnection.decodeString("seighr");
                                    if((slot.state & 2) != 0) {
                                        flushChanges = true;
                                    }

                                    slot.state = 0;
                                }
                            } else {
                                // A slot new to this client gets state 0 and an event whose old
                                // value is null.
                                slot = new SharedObject.Slot(0, value);
                            }

                            syncList.add(info);
                            this.slots.put(name, slot);
                            this.changed = true;
                            break;
                        }
                        // Acknowledgement: lists slot names the server accepted; it always
                        // requests a flush, and forceSync is true only for an empty body (length
                        // 0).
                        case 5: {
                            if(this.logChannel != null) {
                                this.logChannel.info(NetConnection.decodeString("fxhnqR\u0080xn4+aJ|lbeChqxqfe"));
                            }

                            int start = serializer.GetPos();
                            forceSync = serializer.GetPos() == start + length;
                            flushChanges = true;

                            this.changed = true;
                            while(serializer.GetPos() < start + length) {
                                String name = serializer.GetString(2);
                                SharedObject.Slot slot = (SharedObject.Slot)this.slots.get(name);
                                if(slot != null) {
                                    // An acknowledged slot is expected to be in state 2 exactly;
                                    // these checks run only with assertions enabled.
                                    if(!assertionsDisabled && slot.state == 0)
                                        throw new AssertionError();
                                    if(!assertionsDisabled && (slot.state & 1) != 0)
                                        throw new AssertionError();
                                    // A slot still in state 2 gets an event; a null value here
                                    // means an acknowledged deletion, so it is dropped. A slot in
                                    // state 3 keeps bit 1 and is resent by the flush.
                                    if(slot.state == 2) {
                                        syncList.add(new SharedObject.SyncInfoImpl(NetConnection.decodeString("tubabwv"), name, (Object)null));
                                        if(slot.value == null) {
                                            this.slots.remove(name);
                                        }
                                    }

                                    slot.state &= ~2;
                                }
                            }
                            break;
                        }
                        // Remote handler call: the body is parsed separately and the position
                        // advanced by length whatever it consumed.
                        case 6:
                            if(this.logChannel != null) {
                                this.logChannel.info(NetConnection.decodeString("fxhnqR\u0080xn4+aJ|lbeCx~qYfq"));
                            }

                            this.dispatchRemoteEvent(serializer.GetBuf(), serializer.GetPos(), length);
                            serializer.SetPos(serializer.GetPos() + length);
                            break;
                        // Status record: code then level strings, dispatched as a StatusInfo.
                        case 7: {
                            if(this.logChannel != null) {
                                this.logChannel.info(NetConnection.decodeString("fxhnqR\u0080xn4+aJ|lbeCgsaaf"));
                            }

                            flushChanges = true;
                            String code = serializer.GetString(2);
                            String level = serializer.GetString(2);
                            this.dispatcher.dispatch(new StatusInfo(level, code, (Object)null, (Object)null));
                            break;
                        }
                        // Clears every slot, including unsent local changes, and forces a sync
                        // event even with no names listed.
                        case 8: {
                            if(this.logChannel != null) {
                                this.logChannel.info(NetConnection.decodeString("fxhnqR\u0080xn4+aJ|lbeS\u007fwvh"));
                            }

                            this.slots.clear();
                            flushChanges = true;
                            forceSync = true;
                            syncList.add(new SharedObject.SyncInfoImpl(NetConnection.decodeString("dnhcw"), (String)null, (Object)null));
                            this.changed = true;
                            break;
                        }
                        // Server-side deletion; the removed slot's value is reported as old value.
                        case 9: {
                            if(this.logChannel != null) {
                                this.logChannel.info(NetConnection.decodeString("fxhnqR\u0080xn4+aJ|lbeDx\u007f|dt"));
                            }

                            String name = serializer.GetString(2);
                            SharedObject.Slot slot = (SharedObject.Slot)this.slots.get(name);
                            if(slot != null) {
                                syncList.add(new SharedObject.SyncInfoImpl(NetConnection.decodeString("eeogqa"), name, slot.value));
                                this.slots.remove(name);
                                if((slot.state & 2) != 0) {
                                    flushChanges = true;
                                }
                            }

                            this.changed = true;
                            break;
                        }
                        // Ends the connecting phase; the forced flush sends slots changed before
                        // the server answered.
                        case 11:
                            if(this.logChannel != null) {
                                this.logChannel.info(NetConnection.decodeString("fxhnqR\u0080xn4+aJ|lbeEbwHavu~kj"));
                            }

                            this.connecting = false;
                            forceSync = true;
                            flushChanges = true;
                            break;
                        // Unknown types fail only with assertions on; otherwise they are skipped
                        // by length.
                        default:
                            if(this.logChannel != null) {
                                this.logChannel.warning(NetConnection.decodeString("fxhnqR\u0080xn4+_cgaah\u00803wcqyd9") + type);
                            }

                            if(!assertionsDisabled)
                                throw new AssertionError();
                            serializer.SetPos(serializer.GetPos() + length);
                        }
                    }
                }

                // Sync listeners get all collected events in one call, after every record is
                // applied.
                if(!syncList.isEmpty() || forceSync) {
                    this.dispatcher.dispatchSync(syncList);
                    this.changed = true;
                }

                // updatePending is cleared before flushing so the next batch of state-1 slots can
                // go out.
                if(flushChanges) {
                    this.updatePending = false;
                    this.sendChangedSlots();
                }

                return true;
            }
        }
    }

    /**
     * Body layout: handler name, then arguments until offset+length; the serializer is bounded at
     * that end, so reads cannot run into following records.
     */
    public final void dispatchRemoteEvent(byte[] buffer, int offset, int length) {
        TCJavaSerializer serializer = new TCJavaSerializer(buffer, offset + length);
        serializer.SetPos(offset);
        String[] nameOut = new String[1];
        Object handlerName = serializer.GetVar(false);
        LinkedList args = new LinkedList();

        while(serializer.GetPos() < offset + length) {
            args.add(serializer.GetVar(false));
        }

        args.toArray();
        // Requires a live connection; only a String name not in RESERVED_NAMES reaches the sinks.
        if(handlerName != null && handlerName instanceof String && !RESERVED_NAMES.contains(handlerName)) {
            this.dispatcher.dispatch(this.connection.transport, (String)handlerName, null, args.toArray());
        }

    }

    /**
     * Data receives the live slots map itself, since Data keeps the reference it is given.
     */
    public final void persist() {
        if(this.storage != null && this.storage != ON_SERVER_ONLY) {
            this.storage.store(new SharedObject.Data(this.objectName, this.uri.toString(), this.magic, this.version, this.slots));
        }

    }

    /**
     * Version is cut to 32 bits, so the initial -1L goes out as 0xFFFFFFFF; applySyncMessage reads
     * the same layout back after the name.
     */
    public final void writeHeader(TCJavaSerializer serializer) {
        serializer.PutString(this.objectName);
        serializer.PutDWord((int)this.version);
        serializer.PutDWord(this.flags);
        serializer.PutDWord(this.magic);
    }

    /**
     * Returns false, writing nothing, for a null slot or one already in flight; state 1 or 3
     * becomes 2, and a slot in state 0 is written without a state change.
     */
    public final boolean writeSlotUpdate(TCJavaSerializer serializer, String name, SharedObject.Slot slot) {
        if(slot == null) {
            return false;
        } else if((slot.state & 2) != 0) {
            return false;
        } else {
            if((slot.state & 1) != 0) {
                slot.state = 2;
            }

            // 10 deletes the slot, 3 sets its value
            int type = slot.value == null?10:3;
            // Record layout: type byte, DWord body length patched after writing, then the name
            // alone for a deletion or the name and value for a set.
            serializer.PutByte((byte)type);
            int lengthPos = serializer.GetPos();
            serializer.PutDWord(0);
            if(type == 10) {
                serializer.PutString(name);
            } else {
                serializer.PutVar(name, slot.value, false);
            }

            int pos = serializer.GetPos();
            serializer.SetPos(lengthPos);
            serializer.PutDWord(pos - lengthPos - 4);
            serializer.SetPos(pos);
            return true;
        }
    }

    /**
     * Every entry is processed because |= does not short-circuit; true if at least one record was
     * written. Entries must be Map entries with String keys and Slot values.
     */
    public final boolean writeSlots(TCJavaSerializer serializer, Collection entries) {
        boolean written = false;

        Entry entry;
        for(Iterator it = entries.iterator(); it.hasNext(); written |= this.writeSlotUpdate(serializer, (String)entry.getKey(), (SharedObject.Slot)entry.getValue())) {
            entry = (Entry)it.next();
        }

        return written;
    }

    /**
     * Only state exactly 1 qualifies; states 2 and 3 wait for the acknowledgement that clears bit
     * 2.
     */
    public final void sendChangedSlots() {
        LinkedList changedEntries = new LinkedList();
        Iterator it = this.slots.entrySet().iterator();

        while(it.hasNext()) {
            Entry entry = (Entry)it.next();
            if(((SharedObject.Slot)entry.getValue()).state == 1) {
                changedEntries.add(entry);
            }
        }

        this.sendSlots(changedEntries);
    }

    /**
     * Silently does nothing while unconnected, connecting, or awaiting acknowledgement; the slots
     * stay marked and a later flush sends them.
     */
    public final void sendSlots(Collection entries) {
        if(this.connection == null || this.connecting || this.updatePending) {
            return;
        }

        TCJavaSerializer serializer = new TCJavaSerializer();
        this.writeHeader(serializer);
        if(this.writeSlots(serializer, entries)) {
            TCMessage message = new TCMessage();
            message.setMsgID(19);
            message.write(serializer.GetBuf(), serializer.GetPos());
            // Set only if a record was written, so an empty batch does not block later sends.
            this.updatePending = true;
            this.connection.stream.queueMessage(message);
        }

    }

    /**
     * Single-slot form of sendSlots with the same guards and pending rule.
     */
    public final void sendSlot(String name, SharedObject.Slot slot) {
        if(this.connection != null && !this.connecting && !this.updatePending) {
            TCJavaSerializer serializer = new TCJavaSerializer();
            this.writeHeader(serializer);
            if(this.writeSlotUpdate(serializer, name, slot)) {
                TCMessage message = new TCMessage();
                message.setMsgID(19);
                message.write(serializer.GetBuf(), serializer.GetPos());
                this.updatePending = true;
                this.connection.stream.queueMessage(message);
            }

        }
    }

    /**
     * Returns null instead of throwing when the class is absent.
     */
    public static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static {
        // The class found here provides the assertion status used by the assert checks in
        // applySyncMessage; without it they stay off.
        if(classCache == null) {
            classCache = class$(NetConnection.decodeString("dop.jefvheppfm!jtc=qy}tzm8Jt~p||pDIGHR"));
        }

        // With no class found, assertions count as disabled; otherwise the JVM's -ea settings for
        // that class decide.
        assertionsDisabled = classCache == null || !classCache.desiredAssertionStatus();

        // Anonymous no-op storage; its identity, not its behaviour, is what the constructor and
        // persist test.
        ON_SERVER_ONLY = new SharedObject.Storage() {
            public final SharedObject.Data load() {
                return null;
            }

            public final void store(SharedObject.Data data) {
            }

            public final void remove() {
            }
        };
        RESERVED_NAMES = new HashSet();
        RESERVED_NAMES.add(NetConnection.decodeString("domnbgs"));
        RESERVED_NAMES.add(NetConnection.decodeString("temh"));
        RESERVED_NAMES.add(NetConnection.decodeString("gnxqm"));
        RESERVED_NAMES.add(NetConnection.decodeString("dnnqb"));
        RESERVED_NAMES.add(NetConnection.decodeString("hewQn\u0080d"));
        RESERVED_NAMES.add(NetConnection.decodeString("tewFuw"));
        RESERVED_NAMES.add(NetConnection.decodeString("ppR{kg"));
        RESERVED_NAMES.add(NetConnection.decodeString("ppRxfrtu"));
        RESERVED_NAMES.add(NetConnection.decodeString("eawc"));
        RESERVED_NAMES.add(NetConnection.decodeString("eeogqaHle"));
        RESERVED_NAMES.add(NetConnection.decodeString("hewHnwnS|ino"));
        OPEN_OBJECTS = new HashMap();
        HANDLERS_BY_CONNECTION = new WeakHashMap();
    }

    /**
     * Routes one connection's incoming shared-object messages to the cached object with the
     * matching name, URI and storage flag.
     */
    static class MessageHandler implements OnMessageHandler {
        public Util.URI uri;
        private static LogChannel logChannel;

        public MessageHandler(Util.URI uri) {
            this.uri = uri;
            FCSJProperties configProps = FCSJProperties.getConfigProps();

            try {
                // The channel is static, so the first handler that creates it serves all later
                // ones.
                if(configProps != null && configProps.getIntValue(FCSJProperties.PROP_LOG, 0) != 0 && logChannel == null) {
                    int filter = configProps.getIntValue(FCSJProperties.PROP_FILTER, 0);
                    if(filter == 0 || (filter & 2) != 0) {
                        BasicLogMgr log = configProps.getLog();
                        logChannel = log != null?log.createLogChannel(NetConnection.decodeString("NerqfcdPjhohj\u0080")):null;
                    }
                }
            } catch (FCSJPropsException e) {
                // logging stays disabled
            }

        }

        /**
         * Always reports the message handled, even when no open object matches it.
         */
        public final boolean onMessage(Message message) {
            if(logChannel != null) {
                logChannel.info(NetConnection.decodeString("How$hkitjaeo\u007f.d}x"));
            }

            TCMessage tcMessage = (TCMessage)message;
            TCJavaSerializer serializer = new TCJavaSerializer(tcMessage.getMsgBuffer(), tcMessage.getMsgLen());
            // end marks where applySyncMessage must stop reading records.
            int end = serializer.GetPos() + tcMessage.getMsgLen();
            String name = serializer.GetString(2);
            int headerPos = serializer.GetPos();
            serializer.GetDWord();
            int objectFlags = serializer.GetDWord();
            // Flags are peeked then the position rewound, so applySyncMessage reads the header
            // DWords itself.
            serializer.SetPos(headerPos);
            // Flag bit 2 mirrors FLAG_HAS_STORAGE, matching Handles built by getRemote with
            // non-null storage.
            SharedObject.Handle handle = new SharedObject.Handle(name, this.uri, (objectFlags & 2) != 0);
            SharedObject object = (SharedObject)SharedObject.OPEN_OBJECTS.get(handle);
            if(object != null) {
                object.applySyncMessage((TCMessage)message, serializer, end);
            }

            return true;
        }

        public final void onUnhandledMessage(Message message) {
        }
    }

    /**
     * Persistence hook: load at construction (null means nothing stored), store on persist, remove
     * from SharedObject.remove.
     */
    public interface Storage {
        SharedObject.Data load();

        void store(SharedObject.Data data);

        void remove();
    }

    /**
     * Cache key for OPEN_OBJECTS; name and uri must be non-null (isValid) before use, since
     * hashCode and equals dereference them.
     */
    static class Handle {
        public String name = null;
        public Util.URI uri = null;
        public boolean persistent = false;

        public Handle(String name, Util.URI uri, boolean persistent) {
            this.name = name;
            this.uri = uri;
            this.persistent = persistent;
        }

        public final boolean isValid() {
            return this.name != null && this.uri != null;
        }

        /**
         * Hashes on name only; equals also compares URI ignoring protocol and the persistence
         * flag, so one name on several URIs shares a bucket but stays distinct.
         */
        public final int hashCode() {
            return this.name.hashCode();
        }

        public final boolean equals(Object other) {
            if(!(other instanceof SharedObject.Handle)) {
                return false;
            } else {
                SharedObject.Handle handle = (SharedObject.Handle)other;
                return this.name.equals(handle.name)?(!this.uri.equalsIgnoreProto(handle.uri)?false:this.persistent == handle.persistent):false;
            }
        }

        public final String toString() {
            return NetConnection.decodeString("|") + this.name + NetConnection.decodeString("-\"") + this.uri + NetConnection.decodeString("-\"") + this.persistent + NetConnection.decodeString("~");
        }
    }

    /**
     * Snapshot handed to Storage; path is the URI's string form and slots is the map passed in,
     * not a copy.
     */
    public static class Data {
        public String name;
        public String path;
        public int magic;
        public long version;
        public Map slots;

        public Data(String name, String path, int magic, long version, Map slots) {
            this.name = name;
            this.path = path;
            this.magic = magic;
            this.version = version;
            this.slots = slots;
        }
    }

    /**
     * Event entry for dispatchSync: a code chosen per record type, the slot name (null for a
     * clear) and the value before the change.
     */
    class SyncInfoImpl implements SyncInfo {
        public String _name;
        public String _code;
        public Object _oldValue;
        private final SharedObject owner;

        public final String getCode() {
            return this._code;
        }

        public final String getName() {
            return this._name;
        }

        public final Object getOldValue() {
            return this._oldValue;
        }

        public SyncInfoImpl(String code, String name, Object oldValue) {
            this.owner = SharedObject.this;
            this._code = code;
            this._name = name;
            this._oldValue = oldValue;
        }

        public final String toString() {
            return NetConnection.decodeString("|") + this._code + NetConnection.decodeString("-\"") + this._name + NetConnection.decodeString("-\"") + this._oldValue + NetConnection.decodeString("~");
        }
    }

    /**
     * Serializable so a slot map can be kept by a Storage; state uses the STATE_ bits above.
     */
    public static class Slot implements Cloneable, Serializable {
        public int state = 0;
        public Object value = null;

        public Slot(int state, Object value) {
            this.state = state;
            this.value = value;
        }
    }
}
