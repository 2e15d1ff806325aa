/*
 * Wraps a native line-style handle held in the inherited peer field. A constructor creates or
 * adopts a nonzero handle. Each setter forwards one value to LineStylePeer and turns a zero status
 * into GeneratorApiException. The handle is freed once, by release() or by finalization.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.LineStylePeer;

public class LineStyle extends GenObject
{
    public LineStyle() throws GeneratorApiException
    {	super();

		peer = LineStylePeer.New();
        if (peer == 0)
        {	throw new GeneratorApiException("unable to create peer");
        }
    }
    
    protected LineStyle(int peer) throws GeneratorApiException
    {   super();
        // Stores the adopted handle before testing it. This object now owns the handle, since
        // release() and finalize() both pass it to Release.
        if ((this.peer = peer) == 0)
        {	throw new GeneratorApiException("invalid peer");
        }
    }
    
	protected void finalize() throws Throwable
	{	if (peer != 0)
		{	LineStylePeer.Release(peer);
		}
		peer = 0;
	}

    public void release()
    {	if (peer != 0)
        {   LineStylePeer.Release(peer);
        }
        // Zeroing the handle makes a repeat release() or a later finalize() skip Release, and
        // makes each setter throw "invalid peer".
        peer = 0;
    }

    public void setRgb(int rgb) throws GeneratorApiException
	{
		if (peer == 0)
		{
			throw new GeneratorApiException("invalid peer");
		}
		if (LineStylePeer.SetRgb(peer, rgb) == 0)
		{
			throw new GeneratorApiException("error setting rgb");
		}
	}

	public void setColor(Color color) throws GeneratorApiException
	{
		if (peer == 0)
		{	throw new GeneratorApiException("invalid peer");
		}
		if (LineStylePeer.SetColor(peer, color.peer) == 0)
		{	throw new GeneratorApiException("error setting color");
		}
	}

	public void setWidth(int width) throws GeneratorApiException
	{	if (peer == 0)
		{	throw new GeneratorApiException("invalid peer");
		}
		if (LineStylePeer.SetWidth(peer, width) == 0)
		{	throw new GeneratorApiException("error setting width");
		}
	}
}
