/*
 * A service client whose constructor does all the work. It connects two SyncNetConnections,
 * registers itself only on nc, makes two blocking calls on nc and prints their results, then
 * closes nc. While connected, incoming calls can reach Welcome, onRequest and onResolve. onRequest
 * splits a request into a method name and a class name and opens a new blocking connection built
 * from them. onResolve returns null instead of throwing, so unmatched calls are accepted.
 */
package com.lanvadex.fcs.test;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.client.SyncNetConnection;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.StatusInfo;

public class ServiceTest implements OnStatusHandler, OnRemoteCallHandler
{
	public final void onStatus(StatusInfo status)
	{
		System.out.println(status);
	}

	public final String Welcome(String context)
	{
		System.out.println(NetConnection.decodeString("")+context+NetConnection.decodeString(""));
		return NetConnection.decodeString("");
	}

	public final Object onRequest(String context, String request)
	{
		System.out.println(NetConnection.decodeString("")+context+NetConnection.decodeString("")+request);
		SyncNetConnection nc = new SyncNetConnection(NetConnection.decodeString(""));
		
		// request must contain the separator: if it does not, i is -1, method becomes the whole
		// string and substring(0, -1) throws StringIndexOutOfBoundsException.
		int i = request.lastIndexOf(NetConnection.decodeString(""));
		String method = request.substring(i+1);
		String typeName = request.substring(0, i);
		// If typeName lacks the separator, lastIndexOf gives -1, so the +1 yields 0 and clazz is
		// the whole typeName.
		String clazz = typeName.substring(typeName.lastIndexOf(NetConnection.decodeString("")) + 1);
		try
		{
			// A failed connect is only printed; the method returns the same value whether or not
			// it succeeded.
			nc.connectWait(NetConnection.decodeString("")+clazz+NetConnection.decodeString("")+method);
		}
		catch(Exception e)
		{
			System.out.println(NetConnection.decodeString("")+e);
		}
		return NetConnection.decodeString("");
	}

	public final Object onResolve(String method, Object args[])
		throws NoSuchMethodException
	{
		System.out.println(NetConnection.decodeString("")+method+NetConnection.decodeString(""));
		// Returns null for any unmatched method instead of throwing NoSuchMethodException as the
		// other test clients do.
		return null;
	}

	public ServiceTest()
	{
		try
		{
			SyncNetConnection nc =
				new SyncNetConnection(NetConnection.decodeString(""));
	
			SyncNetConnection osr =
				new SyncNetConnection(NetConnection.decodeString(""));

			// Only nc gets this as sink, so remote calls and status from osr are not routed to
			// these handlers.
			nc.registerSink(this);
			nc.connectWait(NetConnection.decodeString(""));
			osr.connectWait(NetConnection.decodeString(""));
			
			// callWait blocks until a result comes back or an exception jumps to the catch, which
			// skips the close() below.
			Object result = nc.callWait(NetConnection.decodeString(""), NetConnection.decodeString(""));
				
			System.out.println(NetConnection.decodeString("")+result);
			
			Object result2 = nc.callWait(NetConnection.decodeString(""), NetConnection.decodeString(""));
				
			System.out.println(NetConnection.decodeString("")+result2);
			
			nc.close();
		}
		catch (Exception e)
		{
			System.out.println(NetConnection.decodeString("")+e);
		}
	}

	public static void main(String argv[])
	{
		ServiceTest test = new ServiceTest();
	}

}
