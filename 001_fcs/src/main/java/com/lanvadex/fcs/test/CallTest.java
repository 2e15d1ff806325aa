/*
 * A test client that exercises one NetConnection together with two NetStreams on that same
 * connection. The same CallTest instance is registered as sink on the connection and on both
 * streams, so every status, remote call and message from any of them reaches these handlers.
 * test() connects, issues one call, starts a playing stream and a publishing stream, and then
 * sends three messages one second apart. It then keeps the process alive for ten minutes before
 * closing. Remote calls whose name matches none of the public methods end in onResolve, which logs
 * them and rejects them.
 */
package com.lanvadex.fcs.test;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.client.NetStream;
import com.lanvadex.fcs.common.Message;
import com.lanvadex.fcs.common.OnMessageHandler;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnResultHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.StatusInfo;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.shared.TCJavaSerializer;
import com.lanvadex.fcs.shared.TCMessage;

public class CallTest implements OnStatusHandler, OnRemoteCallHandler, OnMessageHandler
{
	/**
	 * Prints status from the connection and from both streams, since this one object is registered
	 * on all three.
	 */
	public final void onStatus(StatusInfo status)
	{
		System.out.println(status);
	}

	// Remote calls

	public final Object printMessage(String msg)
	{
		System.out.println(NetConnection.decodeString(""));
		System.out.println(NetConnection.decodeString("") + msg);
		return null;
	}

	/**
	 * args must be non-null, because args.length is read without a check; each element is printed
	 * on its own line.
	 */
	public final Object printMessageWithArgs(String msg, Object args[])
	{
		System.out.println(NetConnection.decodeString(""));
		System.out.println(NetConnection.decodeString("") + msg);
		System.out.println(NetConnection.decodeString(""));
		for (int i = 0; i < args.length; i++)
			System.out.println(NetConnection.decodeString("\n\t") + args[i]);
		return null;
	}

	/**
	 * Unlike the other remote-call targets this returns void, so it gives the caller no value.
	 */
	public final void printPair(Object a, Object b)
	{
		System.out.println
		(
			NetConnection.decodeString("") +	a + NetConnection.decodeString("") +
				b + NetConnection.decodeString("")
		);
	}

	/**
	 * Prints each argument next to its runtime class, so every element must be non-null or
	 * getClass() throws; the method always ends by throwing NoSuchMethodException.
	 */
	public final Object onResolve(String method, Object args[])
	throws NoSuchMethodException
	{
		System.out.println(NetConnection.decodeString("") + method);
		for (int i = 0; i < args.length; i++)
			System.out.println(args[i] + NetConnection.decodeString("") + args[i].getClass() + NetConnection.decodeString(""));
		throw new NoSuchMethodException();
	}

	// Client methods

	public final boolean onMessage(Message message)
	{
		// Declines every message by returning false.
		return false;
	}

	public final void onUnhandledMessage(Message msg)
	{
		// Types other than 8, 9, 18 and 20 fall through the switch and are not printed at all.
		switch (msg.getType())
		{
			case 8:
				{
					System.out.println(NetConnection.decodeString("") + msg.getTime() +
						NetConnection.decodeString("") + msg.getData().length + NetConnection.decodeString(""));
				}
				break;
			case 9:
				{
					System.out.println(NetConnection.decodeString("") + msg.getTime() +
						NetConnection.decodeString("") + msg.getData().length + NetConnection.decodeString(""));
				}
				break;
			case 18:
				{
					System.out.println(NetConnection.decodeString("") + msg.getTime() +
						NetConnection.decodeString("") + msg.getData().length + NetConnection.decodeString(""));
					// Reads values from the whole payload until the serializer yields END_MARKER,
					// which is compared by reference, printing each value.
					TCJavaSerializer jser = new TCJavaSerializer(msg.getData(), msg.getData().length);
					Object obj;

					while ((obj = jser.GetVar(false)) != TCJavaSerializer.END_MARKER)
						System.out.println(NetConnection.decodeString("\n") + obj);
				}
				break;
			case 20:
				{
					System.out.println(NetConnection.decodeString("") + msg.getTime() +
						NetConnection.decodeString("") + msg.getData().length + NetConnection.decodeString(""));
					// The cast requires the message to be a TCMessage, otherwise it throws
					// ClassCastException; getArg(0) reads only the first argument.
					TCCommand cmd = new TCCommand((TCMessage)msg);
					System.out.println(NetConnection.decodeString("") + cmd.getMethodName());
					System.out.println(NetConnection.decodeString("") + cmd.getTrxID());
					System.out.println(NetConnection.decodeString("") + cmd.getCmdData());
					System.out.println(NetConnection.decodeString("") + cmd.getNumArgs());
					System.out.println(NetConnection.decodeString("") + cmd.getArg(0));
				}
				break;
		}
	}

	// Test cases

	public class ResultHandler implements OnResultHandler
	{
		public String label;

		public ResultHandler(String label)
		{
			this.label = label;
		}

		public final void onStatus(StatusInfo status)
		{
			System.out.println(status);
		}

		public final void onResult(Object result)
		{
			System.out.println(label + NetConnection.decodeString("") + result);
		}
	}

	public final void test()
	{
		NetConnection c = new NetConnection();

		// Registered before connect so that status from the connection attempt already reaches
		// onStatus.
		c.registerSink(this);

		c.connect(NetConnection.decodeString(""), NetConnection.decodeString(""));
		c.call(NetConnection.decodeString(""), new ResultHandler(NetConnection.decodeString("")), NetConnection.decodeString(""));

		NetStream ns2 = new NetStream(c);
		ns2.registerSink(this);
		ns2.receive(9, false);
		ns2.play(NetConnection.decodeString(""));

		NetStream ns = new NetStream(c);
		ns.registerSink(this);
		ns.publish(NetConnection.decodeString(""), NetConnection.decodeString(""));
		// Each one-second pause spaces out the sends; an interrupt is swallowed and the next send
		// runs at once.
		try { Thread.sleep(1000); } catch (Exception e) {}
		ns.send(NetConnection.decodeString(""), new Object[] { NetConnection.decodeString(""), NetConnection.decodeString("") });
		try { Thread.sleep(1000); } catch (Exception e) {}
		ns.send(NetConnection.decodeString(""), new Object[] { NetConnection.decodeString(""), NetConnection.decodeString("") });
		try { Thread.sleep(1000); } catch (Exception e) {}
		ns.send(NetConnection.decodeString(""), new Object[] { NetConnection.decodeString(""), NetConnection.decodeString("") });

		// 600000 ms is ten minutes, which keeps the thread alive so callbacks can arrive before
		// close().
		try { Thread.sleep(600000); } catch (Exception e) {}

		c.close();
	}

	public static void main(String argv[])
	throws Exception
	{
		CallTest test = new CallTest();
		test.test();
	}
}
