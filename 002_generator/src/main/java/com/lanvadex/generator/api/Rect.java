/*
 * Wraps a native rectangle handle with int minimum and maximum x and y bounds, each with a setter
 * and a getter over RectPeer. Failures raise GeneratorApiRuntimeException. These methods declare
 * no throws clause, so that exception is unchecked and callers need not declare or catch it. Each
 * accessor rejects a zero handle first, and the handle is freed once by release() or finalization.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.RectPeer;

public class Rect extends GenObject
{
	public Rect() {
		super();

		peer = RectPeer.New();
		if (peer == 0)
			throw new GeneratorApiRuntimeException("unable to create peer");
	}

	protected Rect(int peer) {
		super();
		// Adopts an existing handle, which this object will later pass to Release, so it must not
		// be released elsewhere.
		if ((this.peer = peer) == 0)
			throw new GeneratorApiRuntimeException("invalid peer");
	}
    
	protected void finalize() throws Throwable
	{
		if (peer != 0)
			RectPeer.Release(peer);
		peer = 0;
	}
    
	public void release()
	{
		if (peer != 0)
			RectPeer.Release(peer);
		// With the handle zeroed, every later setter and getter throws "invalid peer".
		peer = 0;
	}


	/**
	 * Bounds are set one at a time and this class compares none of them, so setXMin(10) followed
	 * by setXMax(5) sends both values unchanged.
	 */
	public void setXMin(int value) {
		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (RectPeer.SetXMin(peer, value) == 0)
			throw new GeneratorApiRuntimeException("error setting minimum x value");
	}	
	public int getXMin() {
		// The native call writes the bound into ia[0]. The initial 0 is never returned as a real
		// value, because a failed GetXMin throws first.
		int[] ia = {0};
		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (RectPeer.GetXMin(peer, ia) == 0)
			throw new GeneratorApiRuntimeException("error getting minimum x value");
		return ia[0];
	}	
	public void setXMax(int value) {
		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (RectPeer.SetXMax(peer, value) == 0)
			throw new GeneratorApiRuntimeException("error setting maximum x value");
	}	
	public int getXMax() {
		int[] ia = {0};
		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (RectPeer.GetXMax(peer, ia) == 0)
			throw new GeneratorApiRuntimeException("error getting maximum x value");
		return ia[0];
	}	
	public void setYMin(int value) {
		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (RectPeer.SetYMin(peer, value) == 0)
			throw new GeneratorApiRuntimeException("error setting minimum y value");
	}	
	public int getYMin() {
		int[] ia = {0};
		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (RectPeer.GetYMin(peer, ia) == 0)
			throw new GeneratorApiRuntimeException("error getting minimum y value");
		return ia[0];
	}	
	public void setYMax(int value) {
		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (RectPeer.SetYMax(peer, value) == 0)
			throw new GeneratorApiRuntimeException("error setting maximum y value");
	}	
	public int getYMax() {
		int[] ia = {0};
		if (peer == 0)
			throw new GeneratorApiRuntimeException("invalid peer");
		if (RectPeer.GetYMax(peer, ia) == 0)
			throw new GeneratorApiRuntimeException("error getting maximum y value");
		return ia[0];
	}	
}
