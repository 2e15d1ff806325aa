package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.SerialPeer;

/**
* Wrapper for the Generator application modules. This class
* provides access to the serial information used by Generator.
*/
public class Serial extends GenObject {
	// Create a serial object
	public Serial ( ) {
			peer = SerialPeer.New ( );
			if ( peer == 0 )
				throw new GeneratorApiRuntimeException ( "unable to create peer" );
	}
	
    // for Serial peer creation
	protected Serial ( int p ) {
		// A zero handle is rejected, so a constructed object always starts with a live peer.
		peer = p;
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
	}
	
	/**
	 * set the native handle this object wraps
	 */
	public void setPeer ( int p ) {
		// The new handle is stored as given, with no zero check and no release of the handle held
		// before. Passing 0 makes every later getter and setter throw "invalid peer".
		peer = p;
	}
	
	// the native peer is only released when not running offline
	protected void finalize ( )
		throws Throwable {
		// The native peer is released here only when the offline property is absent or equals "0",
		// ignoring case. With any other value the handle is left alone, so call release()
		// explicitly in that mode.
		if ( System.getProperty ( "com.lanvadex.generator.offline", "0" ).equalsIgnoreCase ( "0" ) ) {
			if ( peer != 0 )
				SerialPeer.Release ( peer );
			peer = 0;
		}
	}
	
	/**
	 * This can be called more than once. The field is zeroed after the first release, so later
	 * calls and the finalizer skip Release.
	 */
	public void release ( ) {
		if ( peer != 0 )
			SerialPeer.Release ( peer );	
		peer = 0;
	}
	
	
	
	/**
	 * This throws on a released object, unlike release(), which tolerates one.
	 */
	public void reset ( ) {
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
		
		SerialPeer.Reset ( peer );
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// get methods
	//////////////////////////////////////////////////////////////////////////////////
	
	// get the first name associated with the serial number
	public String getFirstName ( ) {
		String s[] = new String [ 1 ];
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );

		// The value comes back through a one-slot array that the peer fills. A zero status returns
		// null instead of throwing, and the same holds for every string getter below.
		if ( SerialPeer.GetFirstName ( peer, s ) == 0 )
			s[ 0 ] = null;
		return ( s [ 0 ] );
	}

	// get the middle name associated with the serial number
	public String getMiddleName ( ) {
		String s[] = new String [ 1 ];
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
	
		if ( SerialPeer.GetMiddleName ( peer, s ) == 0 )
			s[ 0 ] = null;
		return ( s [ 0 ] );
	}

	// get the last name associated with the serial number
	public String getLastName ( ) {
		String s[] = new String [ 1 ];
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );

		if ( SerialPeer.GetLastName ( peer, s ) == 0 )
			s[ 0 ] = null;
		return ( s [ 0 ] );
	}
	
	// get the organization associated with the serial number
	public String getOrganization ( ) {
		String s[] = new String [ 1 ];
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );

		if ( SerialPeer.GetOrganization ( peer, s ) == 0 )
			s[ 0 ] = null;
		return ( s [ 0 ] );	
	}

	// get the server number associated with the serial number
	public String getServerNumber ( ) {
		String s[] = new String [ 1 ];
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
	
		if ( SerialPeer.GetServerNumber ( peer, s ) == 0 )
			s[ 0 ] = null;
		return ( s [ 0 ] );
	}

	// get the serial number
	public String getSerialNumber ( ) {
		String s[] = new String [ 1 ];
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
	
		if ( SerialPeer.GetSerialNumber ( peer, s ) == 0 )
			s[ 0 ] = null;
		return ( s [ 0 ] );
	}


	// get the serial publish setting
	public boolean getPublished ( ) {
		boolean b[] = new boolean [ 1 ] ;
		// The seed value true is overwritten by the peer on success. On failure the method throws,
		// so the seed is never returned.
		b[ 0 ] = true;
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
	
		if ( SerialPeer.GetPublished ( peer, b ) == 0 )
			throw new GeneratorApiRuntimeException ( "error getting serial publish setting" );
		return( b [ 0 ] );
	}

	// get the serial number limited setting
	public boolean getLimited ( ) {
		boolean b[] = new boolean [ 1 ] ;
		// As in getPublished, the seed true is never returned, because a zero status throws.
		b[ 0 ] = true;
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
	
		if ( SerialPeer.GetLimited ( peer, b ) == 0 )
			throw new GeneratorApiRuntimeException ( "error getting limited setting" );
		return ( b [ 0 ] );
	}


	//////////////////////////////////////////////////////////////////////////////////
	// set methods
	//////////////////////////////////////////////////////////////////////////////////

	// set the first name for client's serial number
	public void setFirstName ( String s ) {
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
		// Null is sent to the peer as an empty string, so clearing a field and setting it to ""
		// look the same. All string setters here do this.
		if ( s == null )
			s = "";

		if ( SerialPeer.SetFirstName ( peer, s ) == 0 )
			throw new GeneratorApiRuntimeException ( "error setting first name value" );
	}


	// set the middle name for client's serial number
	public void setMiddleName ( String s ) {
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
			if ( s == null )
				s = "";

		if ( SerialPeer.SetMiddleName ( peer, s ) == 0 )
			throw new GeneratorApiRuntimeException ( "error setting middle name value" );
	}


	// set the last name for client's serial number
	public void setLastName ( String s ) {
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
		if ( s == null )
			s = "";

		if ( SerialPeer.SetLastName ( peer, s ) == 0 )
			throw new GeneratorApiRuntimeException ( "error setting last name value" );
	}


	// set the organization for client's serial number
	public void setOrganization ( String s ) {
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
		if ( s == null )
			s = "";
		
		if ( SerialPeer.SetOrganization ( peer, s ) == 0 )
			throw new GeneratorApiRuntimeException ( "error setting organization value" );
	}


	// set the from-the-server serial number for client's serial number
	public void setServerNumber ( String s ) {
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
		if ( s == null )
			s = "";
	
		if ( SerialPeer.SetServerNumber ( peer, s ) == 0 )	
			throw new GeneratorApiRuntimeException ( "error setting server number value" );
	}


	// set the serial number for client's serial number
	public void setSerialNumber ( String s ) {
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
		if ( s == null )
			s = "";
	
		if ( SerialPeer.SetSerialNumber ( peer, s ) == 0 )
			throw new GeneratorApiRuntimeException ( "error setting serial number value" );
	}
	

	// set the serial publish value to TRUE/FALSE
	public void setPublished ( boolean b ) {
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
	
		if ( SerialPeer.SetPublished ( peer, b ) == 0 )
			throw new GeneratorApiRuntimeException ( "error setting serial publish settings" );
	}


	//////////////////////////////////////////////////////////////////////////////////
	// respond to serial number change
	//////////////////////////////////////////////////////////////////////////////////

	public boolean getSerialNumberOK ( ) {
		boolean b[] = new boolean [ 1 ] ;
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
	
		// A failed peer call reads as "not OK" rather than throwing, so callers cannot tell a
		// failure from a real negative.
		if ( SerialPeer.GetSerialNumberOK ( peer, b ) == 0 )
			b [ 0 ] = false;
		return ( b [ 0 ] );
	}


	
	/**
	 * The result comes from GetSerialNumberExpires, and publish is passed through unchanged. A
	 * zero status from the peer gives 0 rather than an exception, so callers cannot tell a failure
	 * from a real value of 0.
	 */
	public int getAPICall ( boolean publish ) {
		int a [ ] = new int [ 1 ] ;
		if ( peer == 0 )
			throw new GeneratorApiRuntimeException ( "invalid peer" );
	
		if ( SerialPeer.GetSerialNumberExpires ( peer, a, publish ) == 0 )
			a [ 0 ] = 0;
		return ( a [ 0 ] );
	}


	/**
	 * This is only a pass-through to getAPICall with the same argument and result.
	 */
	public int flush ( boolean publish ) {
		return ( getAPICall ( publish ) );			
	}

}
