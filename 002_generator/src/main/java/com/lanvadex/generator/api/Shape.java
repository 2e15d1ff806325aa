/*
 * Wraps a native shape handle kept in the inherited peer field. The public constructor asks
 * ShapePeer.New for a new handle, and the protected one adopts an existing handle; both reject
 * zero. Every operation first checks that peer is nonzero, then forwards to ShapePeer, and turns a
 * zero return into GeneratorApiException. moveTo, lineTo, curveTo and setCenter check each
 * coordinate against ±30000 before the native call. release() and finalize() both set peer to zero
 * after releasing, so a second call does nothing.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ShapePeer;

/**
* Wrapper for the Generator application modules. This class
* provides access to the shapes used by Generator.
*/
public class Shape extends GenObject {
	// Create a shape object
	public Shape ( )
		throws GeneratorApiException {
			peer = ShapePeer.New ( );
			if ( peer == 0 )
				throw new GeneratorApiException ( "unable to create peer" );
	}
	
    // for Shape peer creation
    protected Shape ( int p )
    	throws GeneratorApiException {
    	peer = p;
    	if ( peer == 0 )
    		throw new GeneratorApiException ( "invalid peer" );
    }
    	
	
	/**
	 * Releases whenever the handle is nonzero, with no property check. Setting peer to zero
	 * afterwards keeps a later release() from freeing the same handle twice.
	 */
	protected void finalize ( )
		throws Throwable {
		if ( peer != 0 )
			ShapePeer.Release ( peer );
		peer = 0;
	}
	
	public void release ( ) {
		if ( peer != 0 )
			ShapePeer.Release ( peer );
		peer = 0;
	}
	

	public void setLineStyle ( LineStyle l )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		// The LineStyle's handle is read directly, so a null argument throws NullPointerException
		// before the native call is made.
		if ( ShapePeer.SetLineStyle ( peer, l.peer ) == 0 )
			throw new GeneratorApiException ( "error setting the line style" );
	}
	
	
	public void setFillStyle ( FillStyle l, FillStyle r )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		// Both fill style handles are passed in argument order, l then r; either being null throws
		// NullPointerException here.
		if ( ShapePeer.SetFillStyle ( peer, l.peer, r.peer ) == 0 )
			throw new GeneratorApiException ( "error setting the fill style" );
	}
	
	
	public void moveTo ( int x, int y )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );

		// The bounds are inclusive: 30000 and -30000 pass, 30001 is rejected. Because the check
		// comes first, an out-of-range point leaves the native outline untouched.
		if ( x > 30000 || y > 30000 || x < -30000 || y < -30000 )
			throw new GeneratorApiException ( "Shape outline range error" );

		if ( ShapePeer.MoveTo ( peer, x, y ) == 0 )
			throw new GeneratorApiException ( "error moving to a position" );
	}


	public void lineTo ( int x, int y )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );

		if ( x > 30000 || y > 30000 || x < -30000 || y < -30000 )
			throw new GeneratorApiException ( "Shape outline range error" );

		if ( ShapePeer.LineTo ( peer, x, y ) == 0 )
			throw new GeneratorApiException ( "error adding a line" );
	}


	public void curveTo ( int x, int y, int ptx, int pty )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );

		if ( x > 30000 || y > 30000 || x < -30000 || y < -30000 )
			throw new GeneratorApiException ( "Shape outline range error" );

		// The second pair is checked the same way, so one bad value in either pair rejects the
		// whole curve before anything reaches ShapePeer.CurveTo.
		if ( ptx > 30000 || pty > 30000 || ptx < -30000 || pty < -30000 )
			throw new GeneratorApiException ( "Shape outline range error" );
		if ( ShapePeer.CurveTo ( peer, x, y, ptx, pty ) == 0 )
			throw new GeneratorApiException ( "error adding a curve" );
	}
	
	
	public Rect getBounds ( )
		throws GeneratorApiException {
		// The native call writes a single int into a[0], and that value alone becomes the Rect.
		// a[0] starts at zero so the slot is set even before the call.
		int a[] = new int [ 1 ];
		a[0] = 0;
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
			
		if ( ShapePeer.GetBounds ( peer, a ) == 0 )
			throw new GeneratorApiException ( "error getting bounds" );
		return ( new Rect ( a [ 0 ] ) );
	}
	
	// this sets the nominal center of the shape
	public void setCenter ( int x, int y )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		if ( x > 30000 || y > 30000 || x < -30000 || y < -30000 )
			throw new GeneratorApiException ( "Shape outline range error" );

		if ( ShapePeer.SetCenter ( peer, x, y ) == 0 )
			throw new GeneratorApiException ( "error setting center" );
	}
	
	public void append ( Shape s )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		// Only this shape's handle is checked; s.peer is forwarded as it stands, so for a released
		// s the native result decides the outcome.
		if ( ShapePeer.Append ( peer, s.peer ) == 0 )
			throw new GeneratorApiException ( "error appending shape" );
	}

}
