/*
 * Wraps a native projector builder handle. setOS and setPlayerFile configure it, and build()
 * passes two Buffer handles to ProjectorBuilderPeer.Build. Unlike build(), these two setters do
 * nothing when the handle is 0 and ignore the native status, so they never throw.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ProjectorBuilderPeer;
import com.lanvadex.generator.platform.Mac;

public class ProjectorBuilder extends GenObject
{
    public ProjectorBuilder() throws GeneratorApiException
    {   super();
        
        peer = ProjectorBuilderPeer.New();
        if (peer == 0)
        {   throw new GeneratorApiException("unable to create peer");
        }
    }

    protected ProjectorBuilder(int peer) throws GeneratorApiException
    {   super();
        if ((this.peer = peer) == 0)
        {   throw new GeneratorApiException("invalid peer");
        }
    }
    
    protected void finalize() throws Throwable
    {   if (peer != 0)
        {   ProjectorBuilderPeer.Release(peer);
        }
        peer = 0;
    }
    
    public void release()
    {   if (peer != 0)
        {   ProjectorBuilderPeer.Release(peer);
        }
        peer = 0;
    }

    public void build(Buffer buffer, Buffer projBuffer) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        // Both buffers must be non-null, and a released Buffer with peer 0 is rejected before the
        // native call.
        if ((buffer.peer == 0) || (projBuffer.peer == 0))
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (ProjectorBuilderPeer.Build(peer, buffer.peer, projBuffer.peer) == 0)
        {
            throw new GeneratorApiException("error building the Proj buffer");
        }
    }

    public void setOS(int os)
    {
	if (peer != 0)
        {
            ProjectorBuilderPeer.SetOS(peer, os);
        }
    }


    public void setPlayerFile(String filename)
    {
	String pretty;
	// When Mac.getMac() yields an object, the filename is first converted by makeSystemPretty and
	// that result is sent. When it yields null, the filename goes through unchanged.
	Mac mac = Mac.getMac();
	if (mac != null)
	{	pretty = mac.makeSystemPretty(filename);
		// The conversion runs even when peer is 0, though its result is then not used.
		if (peer != 0)
        	{	ProjectorBuilderPeer.SetPlayerFile(peer, pretty);
		}
	}
        else if (peer != 0)
        {
            ProjectorBuilderPeer.SetPlayerFile(peer, filename);
        }
    }
}
