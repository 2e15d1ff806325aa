/*
 * Wraps a native text-builder handle. build checks its own handle and both Buffer handles, then
 * calls TextBuilderPeer.Build with c before f; a zero native result becomes GeneratorApiException.
 * release and finalize free the handle once and zero it.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.TextBuilderPeer;

/**
* Wrapper for the Generator application modules. This class
* builds text buffers for Generator.
*/
public class TextBuilder extends GenObject {
	// Create a text builder object
	public TextBuilder ( )
		throws GeneratorApiException {
			peer = TextBuilderPeer.New ( );
			if ( peer == 0 )
				throw new GeneratorApiException ( "unable to create peer" );
	}
	
    // for TextBuilder peer creation
    protected TextBuilder ( int p )
    	throws GeneratorApiException {
    	peer = p;
    	if ( peer == 0 )
    		throw new GeneratorApiException ( "invalid peer" );
    }
    	
	
	protected void finalize ( )
		throws Throwable {
		if ( peer != 0 )
			TextBuilderPeer.Release ( peer );
		peer = 0;
	}
	
	public void release ( ) {
		if ( peer != 0 )
			TextBuilderPeer.Release ( peer );
		peer = 0;
	}
	
	public void build ( Buffer c, Buffer f )
		throws GeneratorApiException {
		if ( peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
		// A Buffer whose peer is zero fails here before any native call. A null Buffer throws
		// NullPointerException instead.
		if ( c.peer == 0 || f.peer == 0 )
			throw new GeneratorApiException ( "invalid peer" );
			
		if ( TextBuilderPeer.Build ( peer, c.peer, f.peer ) == 0 )
			throw new GeneratorApiException ( "error building the Text buffer" );
	}

}
