package com.lanvadex.fcs.test;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.client.SyncNetConnection;
import com.lanvadex.fcs.common.StatusInfo;

// Hello4 app description
//
// client issues 100 synchronous connects, one after
// the other, closing each connection again
public class Hello4
{
	public final void onStatus(StatusInfo si)
	{
		System.out.println(si);
	}

	public static void main(String argv[])
	{
		for (int i=0; i < 100; ++i)
		{
			try
			{
				SyncNetConnection c = new SyncNetConnection();
				c.connectWait
				(
					NetConnection.decodeString("")
				);
				
				System.out.println(NetConnection.decodeString("")+i);
				c.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
