/*
 * Wraps a native text handle kept in the inherited peer field, with the same create, adopt,
 * release and finalize handling as the other peer wrappers. Each setter checks that peer is
 * nonzero, forwards one value or one object handle to TextPeer, and throws GeneratorApiException
 * when the native call returns zero. Numeric settings such as size, spacing, margins and leading
 * are passed through unchecked, so their valid ranges are set on the native side. getBounds
 * returns a Rect built from an int the peer writes back.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.TextPeer;

/**
* Wrapper for the Generator application modules. This class
* provides access to the text objects used by Generator.
*/
public class Text extends GenObject {
	// Create a text object
	public Text ( )
		throws GeneratorApiException {
			peer = TextPeer.New ( );
			if ( peer == 0 )
				throw new GeneratorApiException ( "unable to create peer" );
	}
	
    // for Text peer creation
    protected Text ( int p )
    	throws GeneratorApiException {
    	peer = p;
    	if ( peer == 0 )
    		throw new GeneratorApiException ( "invalid peer" );
    }
    	
	
	/**
	 * Releases the handle when it is nonzero, then zeroes it, so a release() call after
	 * finalization, or the reverse, frees nothing twice.
	 */
	protected void finalize ( )
		throws Throwable {
		if ( peer != 0 )
			TextPeer.Release ( peer );
		peer = 0;
	}
	
	public void release ( ) {
		if ( peer != 0 )
			TextPeer.Release ( peer );
		peer = 0;
	}
	
	public void setFont ( Font f )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		// f.peer is read without a check: a null Font throws NullPointerException, and a released
		// Font passes zero to the native call.
		if ( TextPeer.SetFont ( peer, f.peer ) == 0 )
			throw new GeneratorApiException ( "error setting font" );
	}

	public void setSize ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		// The value is forwarded as given; a zero return from TextPeer is the only failure signal,
		// and it becomes an exception.
		if ( TextPeer.SetSize ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting text size" );
	}
	
	
	public void setSpacing ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		if ( TextPeer.SetSpacing ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting text spacing" );
	}

	public void setPosition ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		if ( TextPeer.SetPosition ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting text position" );
	}

	public void setRgb ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		// The int goes to the native side unchanged, and its layout is interpreted there. setColor
		// below passes a Color object's handle instead.
		if ( TextPeer.SetRgb ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting rgb color" );
	}

	public void setColor ( Color c )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		// As with setFont, a null Color throws NullPointerException before the native call.
		if ( TextPeer.SetColor ( peer, c.peer ) == 0 )
			throw new GeneratorApiException ( "error setting color" );
	}


	public void setLineWidth ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		if ( TextPeer.SetLineWidth ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting line width" );
	}

	public void setAlignment ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		if ( TextPeer.SetAlignment ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting text alignment" );
	}

	public void setIndent ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		if ( TextPeer.SetIndent ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting text indent" );
	}

	public void setLeftMargin ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		if ( TextPeer.SetLeftMargin ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting text left margin" );
	}

	public void setRightMargin ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		if ( TextPeer.SetRightMargin ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting text right margin" );
	}

	public void setLeading ( int i )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		if ( TextPeer.SetLeading ( peer, i ) == 0 )
			throw new GeneratorApiException ( "error setting text leading" );
	}

	public void setString ( String s )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		// Null is rejected rather than replaced, so TextPeer.SetString never receives null. An
		// empty string is still passed through.
		if ( s == null )
			throw new GeneratorApiException ( "null string" );
		if ( TextPeer.SetString ( peer, s ) == 0 )
			throw new GeneratorApiException ( "error setting text string" );
	}
	

	public Rect getBounds ( )
		throws GeneratorApiException {
		// a[0] starts at zero and is filled by TextPeer.GetBounds. The Rect is then built from
		// that single int.
		int a[] = new int [ 1 ];
		a[0] = 0;
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
			
		if ( TextPeer.GetBounds ( peer, a ) == 0 )
			throw new GeneratorApiException ( "error getting bounds" );
		return ( new Rect ( a [ 0 ] ) );
	}



	public void setCenter ( int x, int y )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );

		// x and y are forwarded without the ±30000 check that Shape.setCenter applies, so any int
		// reaches TextPeer.SetCenter.
		if ( TextPeer.SetCenter ( peer, x, y ) == 0 )
			throw new GeneratorApiException ( "error setting center" );
	}

	
}
