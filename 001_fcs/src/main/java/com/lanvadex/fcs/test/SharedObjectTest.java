/*
 * A console client that connects a NetConnection and attaches to a shared object held on the
 * server. It sets two properties and reads two back, then stays connected while printing the
 * status, remote-call, unhandled-message and sync events it receives. Finally it closes the shared
 * object and then the connection. The same instance is registered as sink on both the connection
 * and the shared object, so every callback below serves both. The shared object is looked up by
 * nc.getURI(), which is read after nc.connect has been called.
 */
package com.lanvadex.fcs.test;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.client.SharedObject;
import com.lanvadex.fcs.common.Message;
import com.lanvadex.fcs.common.OnMessageHandler;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.OnSyncHandler;
import com.lanvadex.fcs.common.StatusInfo;
import com.lanvadex.fcs.common.SyncInfo;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.shared.TCJavaSerializer;
import com.lanvadex.fcs.shared.TCMessage;

import java.util.Iterator;
import java.util.List;

public class SharedObjectTest implements OnStatusHandler, OnRemoteCallHandler, OnMessageHandler, OnSyncHandler
{
    public final void onStatus( StatusInfo info ) {
        System.out.println(info);
    }

    /**
     * Prints the function name and each argument with its class, then always throws
     * NoSuchMethodException, so no incoming call is resolved here. A null argument makes getClass
     * throw NullPointerException.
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

    public final boolean onMessage( Message message ) {
        // Returns false for every message without inspecting it.
        return false;
    }

    public final void onUnhandledMessage( Message message ) {
        // Only type codes 8, 9, 18 and 20 print the timestamp and payload length; any other type
        // prints nothing.
        switch (message.getType()) {
        case 8:
            System.out.println(NetConnection.decodeString("")+message.getTime()+NetConnection.decodeString("")+message.getData().length+NetConnection.decodeString(""));
            break;
        case 9:
            System.out.println(NetConnection.decodeString("")+message.getTime()+NetConnection.decodeString("")+message.getData().length+NetConnection.decodeString(""));
            break;
        case 18:
            {
                System.out.println(NetConnection.decodeString("")+message.getTime()+NetConnection.decodeString("")+message.getData().length+NetConnection.decodeString(""));
                TCJavaSerializer des = new TCJavaSerializer(message.getData(),message.getData().length);
                Object data;
                // Reads values one at a time until GetVar returns the END_MARKER sentinel, which
                // is compared by identity, not equals.
                while((data=des.GetVar(false))!=TCJavaSerializer.END_MARKER) {
                    System.out.println(NetConnection.decodeString("")+data);
                }
            }
            break;
        case 20:
            {
                System.out.println(NetConnection.decodeString("")+message.getTime()+NetConnection.decodeString("")+message.getData().length+NetConnection.decodeString(""));
                // The cast throws ClassCastException when the message is not a TCMessage.
                TCCommand cmd = new TCCommand((TCMessage)message);
                System.out.println(NetConnection.decodeString("")+cmd.getMethodName());
                System.out.println(NetConnection.decodeString("")+cmd.getTrxID());
                System.out.println(NetConnection.decodeString("")+cmd.getCmdData());
                System.out.println(NetConnection.decodeString("")+cmd.getNumArgs());
                System.out.println(NetConnection.decodeString("")+cmd.getArg(0));
            }
            break;
        }
    }

    /**
     * Prints the list size, then each entry cast to SyncInfo; any other element type throws
     * ClassCastException.
     */
    public final void onSync( List list ) {
        System.out.println(NetConnection.decodeString("")+list.size());
        for (Iterator it = list.iterator(); it.hasNext();) {
            SyncInfo event = (SyncInfo)it.next();
            System.out.println(NetConnection.decodeString("")+event);
        }
    }

    public final void test() {
        final NetConnection nc = new NetConnection();
        nc.registerSink( this );
        nc.connect(NetConnection.decodeString(""),NetConnection.decodeString(""));

        SharedObject so = SharedObject.getRemote(NetConnection.decodeString(""),nc.getURI(),SharedObject.ON_SERVER_ONLY);
        so.registerSink( this );
        so.connect( nc );

        // Waits 3 seconds before touching properties; an interrupt only ends the wait early.
        try {
            Thread.sleep(3000);
        }
        catch (Exception ignored) {
        }

        so.setProperty( NetConnection.decodeString(""), NetConnection.decodeString("") );
        so.setProperty( NetConnection.decodeString(""), NetConnection.decodeString("") );
        System.out.println(NetConnection.decodeString("")+so.getProperty( NetConnection.decodeString("") ));
        System.out.println(NetConnection.decodeString("")+so.getProperty( NetConnection.decodeString("") ));

        // Keeps both connections open for 600000 ms, ten minutes, so that remote updates arrive
        // through the callbacks above.
        try {
            Thread.sleep(600000);
        }
        catch (Exception ignored) {
        }

        // The shared object is closed before the NetConnection it was connected through.
        so.close();
        System.out.println(NetConnection.decodeString("")+so);

        nc.close();
    }

    public static void main( String[] args )
    throws Exception
    {
        SharedObjectTest t = new SharedObjectTest();
        t.test();
    }

}
