/*
 * A client that sends several calls over one NetConnection and also serves calls from the server
 * through GoodMorning, GoodEvening and onResolve. Each ResultHandler carries its own label and
 * argument list, so the output shows which call a result belongs to. EchoResult starts a chain:
 * each result it receives triggers a new call that sends the result back, doubled, with itself as
 * the handler again. hello() waits three seconds, closes the connection, drops it and requests
 * garbage collection, then sleeps for a long time to keep the JVM running.
 */
package com.lanvadex.fcs.test;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnResultHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.StatusInfo;

// Hello1 app description
//
// Client shows a callback method 'onResolve' for remote calls that
// don't have a matching Java method
public class Hello1 implements OnStatusHandler, OnRemoteCallHandler
{
	public final void onStatus(StatusInfo status)
	{
		System.out.println(status);
	}
	
	// Test cases

	public class ResultHandler implements OnResultHandler
	{
		public String label;
		public Object args[];

		public ResultHandler(String label, Object args[])
		{
			this.label = label;
			this.args = args;
		}

		public final void onStatus(StatusInfo status)
		{
			System.out.println(status);
		}

		public final void onResult(Object result)
		{
			// argsToString is evaluated here for the printed line; the call on the next line
			// builds the same string again and discards it.
			System.out.println(NetConnection.decodeString("")+ label + argsToString(args) +
				NetConnection.decodeString("") + result);
			argsToString(args);
		}
	}
	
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
		System.out.println(NetConnection.decodeString("")+method+argsToString(args)+
			NetConnection.decodeString(""));
		throw new NoSuchMethodException();
	}
	
	/**
	 * Joins args with a separator after every element except the last, wrapped in a prefix and
	 * suffix. For three args the loop appends a0+sep and a1+sep, and then a2 is appended alone.
	 * For an empty array the loop runs zero times (0 < -1 is false) and the if is skipped, leaving
	 * only prefix and suffix.
	 */
	public final String argsToString(Object []args)
	{
		StringBuffer sb = new StringBuffer(NetConnection.decodeString(""));
		for (int i=0; i < args.length -1; i++)
		{
			sb.append(args[i]+NetConnection.decodeString(""));
		}
		if (args.length > 0)
			sb.append(args[args.length-1]);
		sb.append(NetConnection.decodeString(""));
		return sb.toString();
	}

	public final void hello()
	{
		// Connect once; call multiple times using same connection

		NetConnection c = new NetConnection();
		// Printed before connecting, so it does not depend on the connection state.
		System.out.println(c.getVersion());

		c.registerSink(this);

		c.connect(NetConnection.decodeString(""), NetConnection.decodeString(""));

		ResultHandler handler = new ResultHandler(NetConnection.decodeString(""), new Object[] { NetConnection.decodeString("") });

		c.call
		(
			NetConnection.decodeString(""),
			handler,
			NetConnection.decodeString("")
		);

		ResultHandler handler2 = new ResultHandler(NetConnection.decodeString(""), new Object[] { NetConnection.decodeString("") });
		c.call
		(
			NetConnection.decodeString(""),
			handler2,
			NetConnection.decodeString("")
		);
		
		// Gets the connection so that onResult can issue the next call itself.
		EchoResult echoHandler = new EchoResult(c);
		c.call(NetConnection.decodeString(""), echoHandler, NetConnection.decodeString(""));
		
		// Allows three seconds for results before close(); afterwards c is nulled and System.gc()
		// is requested. The final sleep of 6000*1000 ms is 100 minutes.
		try { Thread.sleep(3000); } catch (Exception e) {}
		c.close();
		try { Thread.sleep(2000); } catch (Exception e) {}
		c = null;
		System.gc();

		try { Thread.sleep(6000*1000); } catch (Exception e) {}
	}

	public class EchoResult implements OnResultHandler
	{
		public NetConnection c;
		public EchoResult(NetConnection c)
		{
			this.c = c;
		}
		
		public final void onStatus(StatusInfo status)
		{
			System.out.println(status);
		}
		
		public final void onResult(Object result)
		{
			// A non-String result throws ClassCastException, and a null result throws
			// NullPointerException at length().
			String str = (String)result;
			System.out.println(NetConnection.decodeString("")+str.length());
			// A result of length n produces a next argument of length 2n plus the separator's
			// length, so the payload roughly doubles each round; this class has no stop condition
			// for the chain.
			c.call(NetConnection.decodeString(""), this, str + NetConnection.decodeString("")+str);
		}
	}
	
	public static void main(String argv[])
	{
		Hello1 test = new Hello1();
		test.hello();
	}
}
