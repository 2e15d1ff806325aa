/*
 * Runs a single daemon thread that owns one NIO Selector and drives Transport objects attached to
 * its keys. Other threads never touch the selector directly: add, remove and setInterestOps queue
 * the transport and call wakeup. Each pass of run applies removals, selects, hands ready keys to
 * Transport.onSelection, applies interest changes, and then registers new transports. The shared
 * instance is held weakly and created by getDefault. When the loop stops, the reference is
 * cleared, and every registered transport is unregistered and aborted before the selector closes.
 */
package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Polls the selector at the Transports and dispatches activations to Transport.
 */
public class Connector extends Thread
{
    /**
     * A weak reference lets an idle Connector be collected. getDefault then builds a new one on
     * the next call.
     */
    public static WeakReference instanceRef = new WeakReference(null);

    /**
     * Returns the shared Connector, creating and starting it if none is running.
     * 
     * @return the shared Connector, or null if its selector could not be opened.
     */
    public static synchronized Connector getDefault()
    {
        try
        {
            Connector instance = (Connector)instanceRef.get();
            if(instance == null)
            {
                instanceRef = new WeakReference(instance = new Connector());
                instance.setName(NetConnection.decodeString(""));

                // As a daemon, the selector thread does not keep the JVM running after the other
                // threads end.
                instance.setDaemon(true);
                instance.start();
            }
            return instance;
        }
        catch(IOException e)
        {
            // Callers must handle null, which is returned when Selector.open fails.
            return null;
        }
    }

    //------------------------------------------------------------------------------
    
    public volatile boolean    stopped         = false;
    public Selector            selector        = null;
    /**
     * This plain list is guarded by explicit synchronized blocks, while the other two queues are
     * synchronized lists.
     */
    public LinkedList          pendingRegistrations = new LinkedList();
    public List                pendingRemovals      = Collections.synchronizedList(new LinkedList());
    public List                pendingInterestOps   = Collections.synchronizedList(new LinkedList());

    public static final int    INITIAL_BACKOFF = 32;
    public static final int    MAX_BACKOFF     = 256;
    public static final int    IDLE_TIMEOUT    = 20000;
    /**
     * A static count changed only by the synchronized retain and release, separate from the weak
     * singleton.
     */
    public static int          referenceCount = 0;
    public long                lastWakeTime   = 0L;
    public static Class        lockClass;

    public Connector()
        throws IOException
    {
        selector = Selector.open();
    }

    public final void finalize()
    {
    }

    public final void shutdown()
    {
        // wakeup makes a blocked or upcoming select return, so the loop sees stopped without
        // waiting for the one-second timeout.
        stopped = true;
        selector.wakeup();
    }

    public final void add(Transport t)
    {
        synchronized(pendingRegistrations)
        {
            pendingRegistrations.add(t);
        }
        // Registering with a Selector from another thread can block while select runs, so the
        // transport is queued for the selector thread and select is woken to take it.
        selector.wakeup();
    }

    public final void remove(Transport t)
    {
        pendingRemovals.add(t);
        selector.wakeup();
    }

    public final void setInterestOps(Transport t)
    {
        pendingInterestOps.add(t);
        selector.wakeup();
    }

    public final boolean registerPending()
    {
        boolean activity = false;
        synchronized(pendingRegistrations)
        {
            // Each method returns true if it handled anything, which run uses to reset the
            // backoff.
            while(!pendingRegistrations.isEmpty())
            {
                ((Transport)pendingRegistrations.removeFirst()).register(selector);
                activity = true;
            }
        }
        return activity;
    }

    public final boolean unregisterPending()
    {
        boolean activity = false;
        while(!pendingRemovals.isEmpty())
        {
            ((Transport)pendingRemovals.remove(0)).unregister(selector);
            activity = true;
        }
        return activity;
    }


    public final boolean processInterestOps()
    {
        boolean activity = false;
        while(!pendingInterestOps.isEmpty())
        {
            ((Transport)pendingInterestOps.remove(0)).onInterestOps();
            activity = true;
        }
        return activity;
    }


    public final boolean dispatchSelected()
    {
        boolean activity = false;
        Iterator i = selector.selectedKeys().iterator();
        while(i.hasNext())
        {
            try
            {
                SelectionKey key = (SelectionKey)i.next();
                // The key is removed from the selected set before dispatch; otherwise the next
                // pass would handle it again.
                i.remove();
                Transport t = (Transport)key.attachment();
                t.onSelection(key);
                activity = true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return activity;
    }

    public static synchronized void retain()
    {
        referenceCount++;
    }

    public static synchronized void release()
    {
        referenceCount--;
    }

    public static synchronized int getReferenceCount()
    {
        return referenceCount;
    }

    public final void run()
    {
        int         backoff = INITIAL_BACKOFF;
        boolean     active  = true;

        while(!stopped)
        {
            // Removals run first in each pass, before the sleep and select, so a removed transport
            // gets no further selections.
            if(unregisterPending())
            {
                active = true;
            }

            try
            {
                if(active)
                {
                    backoff = INITIAL_BACKOFF;
                }
                else
                {
                    try
                    {
                        Thread.sleep(backoff);
                    }
                    catch(InterruptedException e)
                    {
                    }
                    // While nothing happens, the sleep doubles each pass, going 32, 64, 128 and
                    // then 256 ms, where it stays. Any activity resets it to 32.
                    backoff = (backoff < MAX_BACKOFF) ? (backoff<<1) : MAX_BACKOFF;
                }
                // The one-second timeout makes the loop check stopped and the queues even without
                // a wakeup.
                selector.select(1000);
            }
            catch(Exception e)
            {
                // A select failure ends the loop, and it goes through the same cleanup as a normal
                // shutdown.
                stopped = true;
                e.printStackTrace();
                break;
            }

            active = false;

            if(dispatchSelected())
            {
                active = true;
            }
            
            if(processInterestOps())
            {
                active = true;
            }

            if(registerPending())
            {
                active = true;
            }
        }
        
        // clear the singleton
        Class cls;
        // The lock Class is loaded by name on first use and cached in lockClass, in the same way
        // as BasicLogMgr.instance.
        if(lockClass == null)
        {
            cls = loadClass(NetConnection.decodeString(""));
            lockClass = cls;
        } else {
            cls = lockClass;
        }
        synchronized(cls)
        {
            // Clearing the reference makes getDefault create and start a new Connector instead of
            // returning this stopped one.
            instanceRef.clear();
        }
        
        Iterator i = selector.keys().iterator();
        while(i.hasNext())
        {
            final SelectionKey key = (SelectionKey)i.next();
            final Transport t = (Transport)key.attachment();
            // Each transport still registered is unregistered and aborted, so none waits on a
            // selector that is about to close.
            t.unregister(selector);
            t.abort();
        }
        try
        {
            selector.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public static Class loadClass(String loadedClassName)
    {
        try
        {
            try {
                return Class.forName(loadedClassName);
            }
            catch(ClassNotFoundException e) 
            {
                // The NoClassDefFoundError wrapping the lookup failure is caught by the outer
                // block and rethrown unchanged.
                throw (new NoClassDefFoundError()).initCause(e);
            }
        }
        catch(Throwable t) 
        {
            throw rethrowUnchecked(t);
        }
    }
    
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
        throws T
    {
        throw (T)throwable;
    }
}
