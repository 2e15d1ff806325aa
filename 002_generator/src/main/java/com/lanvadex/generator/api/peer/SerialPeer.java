/*
 * Binds static native methods for a native record of name, organization, server-number and
 * serial-number Strings with published and limited flags. Each String field has a setter that
 * passes a String and a getter that passes a String array native code can store into.
 */
package com.lanvadex.generator.api.peer;

public class SerialPeer
{
	public static native int New();
	public static native int Release(int hndl);

	public static native int Reset(int hndl);
	public static native int GetFirstName(int hndl, String[] firstName);
	public static native int GetMiddleName(int hndl, String[] middleName);
	public static native int GetLastName(int hndl, String[] lastName);
	public static native int GetOrganization(int hndl, String[] organization);
	public static native int GetServerNumber(int hndl, String[] serial);
	public static native int GetSerialNumber(int hndl, String[] serial);
	public static native int GetPublished(int hndl, boolean[] published);
	/**
	 * GetLimited has no matching setter here, so that flag can only be read through this class.
	 */
	public static native int GetLimited(int hndl, boolean[] limited);
	public static native int SetFirstName(int hndl, java.lang.String firstName);
	public static native int SetMiddleName(int hndl, java.lang.String middleName);
	public static native int SetLastName(int hndl, java.lang.String lastName);
	public static native int SetOrganization(int hndl, java.lang.String organization);
	public static native int SetServerNumber(int hndl, java.lang.String serverNumber);
	public static native int SetSerialNumber(int hndl, java.lang.String serialNumber);
	public static native int SetPublished(int hndl, boolean published);
	public static native int GetSerialNumberOK(int hndl, boolean[] valid);
	/**
	 * Takes its int array second and a boolean third, unlike the other getters here, whose array
	 * comes last.
	 */
	public static native int GetSerialNumberExpires(int hndl,  int[] yVal, boolean publishOK);

	static {
		System.loadLibrary("jflashgen");
	}
}
