/*
 * Each OnStatus pairs a connection with its index, so a status line names its connection and
 * closes it. main starts all connects without waiting, then sleeps ten minutes so the asynchronous
 * status callbacks can run.
 */
package com.lanvadex.fcs.test;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.StatusInfo;

// Hello3 app description
//
// client creates 50 connections, each of which issues
// an asynchronous connect and closes on its first status
public class Hello3
{
	public static void main(String argv[])
	{
		NetConnection connections[] = new NetConnection[50];
		for (int i=0; i < connections.length; ++i)
		{
			try
			{		
				connections[i] = new NetConnection();
				OnStatus onStatus = new OnStatus(i, connections[i]);
				
				connections[i].registerSink(onStatus);
				connections[i].connect(NetConnection.decodeString(""), new Object[] {NetConnection.decodeString("")});
			}
			catch (Exception e)
			{
				// A failure on one index is printed and the loop goes on to the next index,
				// leaving that slot possibly half set up.
				e.printStackTrace();
			}
		}
		try { Thread.sleep(600000); } catch (Exception e) {}
	}
	
	static public class OnStatus implements OnStatusHandler
	{
		public int _i;
		public NetConnection _nc;
		
		public OnStatus(int i, NetConnection nc)
		{
			_i = i;
			_nc = nc;
		}
		
		/**
		 * Closes on whatever status arrives first, whether success or failure; a later status on
		 * the same connection would call close() again.
		 */
		public final void onStatus(StatusInfo si)
		{
			System.out.println(NetConnection.decodeString("")+_i+NetConnection.decodeString("")+si);
			_nc.close();
		}
	}
}
