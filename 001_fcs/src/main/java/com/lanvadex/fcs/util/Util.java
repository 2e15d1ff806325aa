package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

public class Util
{

	public Util()
	{
	}

	public static URI parseURI(String uriString)
	{
		String parts[] = split(uriString, NetConnection.decodeString(";"));
		if (parts == null)
			return null;
		if (!parts[0].equals(NetConnection.decodeString("svpt")) && !parts[0].equals(NetConnection.decodeString("svptq")))
			return null;
		URI uri = new URI();
		uri.proto = parts[0];
		String rest = parts[1].substring(1);
		if (rest.startsWith(NetConnection.decodeString("0/")))
		{
			String hostParts[];
			if ((hostParts = split(rest, NetConnection.decodeString(";"))) != null)
			{
				uri.host = hostParts[0].substring(2);
				rest = hostParts[1];
			} else
			if ((hostParts = split(rest.substring(2), NetConnection.decodeString("0"))) != null)
			{
				uri.host = hostParts[0];
				rest = hostParts[1];
			}
		}
		if (rest.startsWith(NetConnection.decodeString(";")))
		{
			String portParts[];
			if ((portParts = split(rest.substring(1), NetConnection.decodeString("0"))) != null)
			{
				try
				{
					uri.port = Integer.parseInt(portParts[0]);
				}
				catch (NumberFormatException ignored) { }
				rest = portParts[1];
			}
		}
		if (!rest.startsWith(NetConnection.decodeString("0")))
			return null;
		uri.app = rest.substring(1);
		return uri;
	}

	// Splits at the first separator; the second part still starts with the separator.
	public static String[] split(String text, String separator)
	{
		int index = text.indexOf(separator);
		if (index < 0)
		{
			return null;
		} else
		{
			String result[] = new String[2];
			result[0] = text.substring(0, index);
			result[1] = text.substring(index);
			return result;
		}
	}

	public static void dump(byte bytes[], int length)
	{
		int bytesPerLine = 16;
		StringBuffer buffer = new StringBuffer(2 * bytes.length);
lineLoop:
		for (int index = 0; index < length; index++)
		{
			String hex = Integer.toString(bytes[index] & 0xff, 16);
			if (hex.length() < 2)
				hex = new StringBuffer().append(NetConnection.decodeString("1")).append(hex).toString();
			buffer.append(new StringBuffer().append(hex).append(NetConnection.decodeString("!")).toString());
			if (index <= 0 || index % bytesPerLine != bytesPerLine - 1 && index != length - 1)
				continue;
			int lineStart = (index / bytesPerLine) * bytesPerLine;
			if (lineStart < 0)
				continue;
			int pad = 0;
			do
			{
				if (pad >= bytesPerLine - index % bytesPerLine)
				{
					// After padding, append the printable text of the current line
					buffer.append(new StringBuffer().append(NetConnection.decodeString("!~")).append(toText(bytes, lineStart, (index - lineStart) + 1)).append(NetConnection.decodeString("\u000b")).toString());
					continue lineLoop;
				}
				buffer.append(NetConnection.decodeString("!\"#"));
				pad++;
			} while (true);
		}

		System.out.println(buffer);
	}

	public static String toText(byte bytes[], int offset, int length)
	{
		StringBuffer buffer = new StringBuffer(length);
		for (int pos = offset; pos < offset + length; pos++)
		{
			char c = '.';
			try
			{
				char chars[] = (new String(bytes, pos, 1, NetConnection.decodeString("VS0CXGPO"))).toCharArray();
				if (Character.isJavaIdentifierStart(chars[0]) || Character.isDigit(chars[0]))
					c = chars[0];
			}
			catch (Exception e)
			{
				c = '?';
			}
			buffer.append(c);
		}

		return buffer.toString();
	}

	public static class URI
		implements Cloneable
	{

		public String proto;
		public String host;
		public int port;
		public String app;

		public final String toString()
		{
			String text = new StringBuffer().append(proto).append(NetConnection.decodeString(";")).toString();
			text = new StringBuffer().append(text).append(host != null ? new StringBuffer().append(NetConnection.decodeString("0/")).append(host).toString() : NetConnection.decodeString("")).toString();
			text = new StringBuffer().append(text).append(port != -1 ? new StringBuffer().append(NetConnection.decodeString(";")).append(port).toString() : NetConnection.decodeString("")).toString();
			text = new StringBuffer().append(text).append(NetConnection.decodeString("0")).append(app).toString();
			return text;
		}

		public final boolean equals(Object obj)
		{
			if (!(obj instanceof URI))
			{
				return false;
			} else
			{
				URI uri = (URI)obj;
				if (proto != null && uri.proto != null)
				{
					if (!proto.equals(uri.proto))
						return false;
				} else
				if (proto != null || uri.proto != null)
					return false;
				return equalsIgnoreProto(uri);
			}
		}

		public final boolean equalsIgnoreProto(URI uri)
		{
			if (host != null && uri.host != null)
			{
				if (!host.equals(uri.host))
					return false;
			} else
			if (host != null || uri.host != null)
				return false;
			if (port != uri.port)
				return false;
			if (app != null && uri.app != null)
			{
				if (!app.equals(uri.app))
					return false;
			} else
			if (app != null || uri.app != null)
				return false;
			return true;
		}

		public URI()
		{
			port = -1;
		}
	}

}
