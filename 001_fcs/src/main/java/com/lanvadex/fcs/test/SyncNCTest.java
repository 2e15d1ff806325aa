/*
 * A console client for the blocking SyncNetConnection. It waits for the connection, waits for the
 * reply to one remote call, prints that reply and closes. Any exception from these steps is
 * printed, and close is then skipped.
 */
package com.lanvadex.fcs.test;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.client.SyncNetConnection;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.StatusInfo;

public class SyncNCTest implements OnStatusHandler, OnRemoteCallHandler
{
    public final void onStatus( StatusInfo info ) {
        System.out.println(info);
    }

    /**
     * Prints the call and its argument types, then always throws NoSuchMethodException.
     */
    public final Object onResolve( String function, Object[] args)
    throws NoSuchMethodException
    {
        System.out.println(NetConnection.decodeString("")+function);
        for (int i=0; i < args.length; i += 1)
        {
            System.out.println(args[i]+NetConnection.decodeString("")+args[i].getClass()+NetConnection.decodeString(""));
        }
        throw new NoSuchMethodException();
    }

    public final void test() {
        try {
            final SyncNetConnection nc = new SyncNetConnection();
            nc.registerSink( this );

            System.out.println(NetConnection.decodeString(""));
            nc.connectWait(NetConnection.decodeString(""),NetConnection.decodeString(""),NetConnection.decodeString(""));

            System.out.println(NetConnection.decodeString(""));
            System.out.println(NetConnection.decodeString(""));
            Object reply = nc.callWait( NetConnection.decodeString("") );
            System.out.println(NetConnection.decodeString("")+reply);
            // Reached only when connectWait and callWait both returned without throwing.
            nc.close();
        }

        catch (Exception e) {
            System.out.println(e);
        }
    }

    public static void main( String[] args )
    throws Exception
    {
        SyncNCTest t = new SyncNCTest();
        t.test();
    }

}
