package com.lanvadex.generator.utils;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *
 * utility class to parse HTML query strings
 * query string = http://location.html?key=value&key=value&...
 *
 */

public class QueryStringParser {

	/**
	 * 
	 * Parse a HTML query string
	 *
	 * key=value pairs will be returned as strings in a Hashtable
	 *
	 * @param queryString	the query string
	 *
	 * @return the hashtable of key=value pairs
	 *
	 * @throws IllegalArgumentException if queryString is null
	 *
	 */
	public Hashtable parse(String queryString) {
		String qs;
		String pair;

		if (queryString == null) {
			// a null query string indicates an error upstream,
			// so fail loudly instead of returning an empty table
			throw new IllegalArgumentException();
		}

		Hashtable nameValuePairs = new Hashtable();
		// Anything before the first '?' is ignored. Without a '?', the result is an empty table.
		int queryStart = queryString.indexOf('?');
		if (queryStart > -1) {
			qs = queryString.substring(queryStart+1, queryString.length());
			StringBuffer buffer = new StringBuffer();
			StringTokenizer st = new StringTokenizer(qs, "&");
			while (st.hasMoreTokens()) {
				pair = st.nextToken();
				int delim = pair.indexOf('=');
				// Pairs with no '=' or with an empty key are dropped silently. When a key repeats,
				// the later value replaces the earlier one.
				if (delim > 0)
					nameValuePairs.put(decode(pair.substring(0,delim), buffer), 
						decode(pair.substring(delim+1, pair.length()), buffer));
			}
		}
		return nameValuePairs;
	}

	/**
	 * 
	 * Decode a single parameter value (ie, key or value)
	 *
	 * Supported substitutions:
	 *	+ (an automatic substitution for space)
	 *  %xx (the character with the given hex code)
	 *
	 * All other characters are copied unchanged.
	 *
	 */
	private String decode(String param, StringBuffer buffer) {
		char c;
		buffer.setLength(0);
		for (int i = 0; i < param.length(); i++) {
			c = param.charAt(i);
			switch (c) {
				// get back the illegal characters
				// to the buffer
				case '+': {
					buffer.append(' ');
					break;
				}

				case '%': {
					try {
						// A '%' with fewer than two characters after it throws
						// StringIndexOutOfBoundsException, which is not caught here. Each escape
						// decodes one char, not a multibyte sequence.
						String hex = param.substring(i+1, i+3);
						c = (char) Integer.parseInt(hex, 16);
						buffer.append(c);
						// Skips the two hex digits. The loop increment then moves past the last
						// one.
						i += 2;
					}
					catch (NumberFormatException e) {
						// if the hex is illegal for any reason, then just bail out
						throw new IllegalArgumentException();
					}
					break;
				}

				default:
					buffer.append(c);
					break;

			}
		}
		return buffer.toString();
	}

}
