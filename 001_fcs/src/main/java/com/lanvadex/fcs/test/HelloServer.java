/*
 * A client that connects to a server, issues two calls and also exposes RemoteMethods so the
 * server can call back into it. Two separate sinks are registered: RemoteMethods for incoming
 * calls and an anonymous handler for status. Both outgoing calls share one responder, so a printed
 * result does not show which call produced it. The test waits six seconds for replies and then
 * closes the connection.
 */
package com.lanvadex.fcs.test;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnResultHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.StatusInfo;

public class HelloServer
{
	public class RemoteMethods implements OnRemoteCallHandler
	{
		public final Object GoodMorning(String greeting)
		{
			System.out.println(NetConnection.decodeString("")+greeting+NetConnection.decodeString(""));
			return NetConnection.decodeString("");
		}
		
		public final Object GoodEvening(String greeting)
		{
			System.out.println(NetConnection.decodeString("")+greeting+NetConnection.decodeString(""));
			return NetConnection.decodeString("");
		}
		
		public final Object onResolve(String method, Object args[])
		throws NoSuchMethodException
		{
			// args is concatenated directly, so the array's default toString is printed rather
			// than its elements; the call is then rejected with NoSuchMethodException.
			System.out.println(NetConnection.decodeString("")+method+NetConnection.decodeString("")+args);
			throw new NoSuchMethodException();
		}

	}
	
	public final void runTest()
	{
		// A single handler reused for both calls below; it prints results in arrival order.
		OnResultHandler responder =
			new OnResultHandler()
			{
				public final void onStatus(StatusInfo status)
				{
					System.out.println(NetConnection.decodeString("")+status);
				}
				
				public final void onResult(Object result)
				{
					System.out.println(NetConnection.decodeString("")+result);
				}
			};
	
		NetConnection nc = new NetConnection();
		// Remote calls are resolved against RemoteMethods; status goes to the separate anonymous
		// sink registered next.
		nc.registerSink(new RemoteMethods());
		nc.registerSink
		(
			new OnStatusHandler()
			{
				public final void onStatus(StatusInfo si)
				{
					System.out.println(NetConnection.decodeString("")+si);
				}
			}
		);
		
		nc.connect
		(
			NetConnection.decodeString(""),
			NetConnection.decodeString("")
		);
	
		System.out.println(NetConnection.decodeString(""));
		nc.call
		(
			NetConnection.decodeString(""),
			responder,
			NetConnection.decodeString("")
		);
		
		System.out.println(NetConnection.decodeString(""));
		nc.call
		(
			NetConnection.decodeString(""),
			responder,
			NetConnection.decodeString("")
		);
		
		// Six seconds for both replies and any server callbacks before the connection is closed.
		try { Thread.sleep(6000); } catch (Exception e) {}
		nc.close();
	}
	
	public static void main(String argv[])
	throws Exception
	{
		// Any Throwable from the test, including Errors, is printed here rather than propagated
		// out of main.
		try
		{
			HelloServer hs = new HelloServer();
			hs.runTest();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
