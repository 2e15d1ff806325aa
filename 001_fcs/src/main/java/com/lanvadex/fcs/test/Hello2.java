/*
 * Runs 100 rounds of a blocking connect followed by close on a fresh SyncNetConnection, printing
 * the round number and then one marker for success or another for failure.
 */
package com.lanvadex.fcs.test;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.client.SyncNetConnection;

// Hello2 app description
//
// Use of the synchronous NetConnection to connect to server
public class Hello2
{

	public static void main(String argv[])
	{
		for (int connect_ctr = 0; connect_ctr < 100; ++connect_ctr)
		{
			System.out.print(connect_ctr + NetConnection.decodeString(""));
			SyncNetConnection client = null;
			try
			{
				client = new SyncNetConnection();
				client.connectWait(NetConnection.decodeString(""));
				client.close();
				System.out.print(NetConnection.decodeString(""));
			}
			catch (Exception e)
			{
				System.out.print(NetConnection.decodeString(""));
				// client is still null if the constructor threw; when connectWait threw, the
				// connection is closed here instead.
				if (client != null)
				{
					client.close();
				}
			}
		}
	}
	}
