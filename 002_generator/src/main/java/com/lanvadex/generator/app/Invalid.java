package com.lanvadex.generator.app;

/**
 * Defines the movie returned when the serial number is invalid
 */
public class Invalid
{
	/**
	 * Defines the invalid data as a SWF movie: a blank placeholder of one empty frame.
	 */
	public static final byte[] invalidData =
	{
		70,87,83,3,17,0,0,0,0,0,12,1,0,64,0,0,0
	};
}
