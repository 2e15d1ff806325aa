/*
 * Drives native PNG building through a handle. Callers set options such as type, dimensions,
 * interlace, smoothing, dithering, palette, colour limits, gradient, exact fit and background
 * colour, and call build() with two Buffer objects. Every setter except setSerial checks the
 * handle, forwards one value to PngBuilderPeer and throws GeneratorApiException on a zero status.
 * The handle is freed once, by release() or by finalization.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.PngBuilderPeer;

public class PngBuilder extends GenObject
{
    public PngBuilder() throws GeneratorApiException
    {   super();
        
        // A zero from New() means no native builder exists, so construction fails instead of
        // producing an object whose every call would throw.
        peer = PngBuilderPeer.New();
        if (peer == 0)
        {   throw new GeneratorApiException("unable to create peer");
        }
    }

    protected PngBuilder(int peer) throws GeneratorApiException
    {   super();
        // Adopts an existing handle. release() or finalize() will later pass it to Release, so it
        // must not be released elsewhere.
        if ((this.peer = peer) == 0)
        {   throw new GeneratorApiException("invalid peer");
        }
    }
    
    protected void finalize() throws Throwable
    {   if (peer != 0)
        {   PngBuilderPeer.Release(peer);
        }
        // Clearing the handle after Release keeps a finalizer that runs later from releasing it a
        // second time.
        peer = 0;
    }
    
    public void release()
    {   if (peer != 0)
        {   PngBuilderPeer.Release(peer);
        }
        peer = 0;
    }

    public void setSerial(Serial serial) throws GeneratorApiException
    {
        // Starts at 0, so a null serial sends a zero handle to SetSerial instead of failing on
        // serial.peer.
        int serialPeer = 0;

        if (peer == 0)
        {   throw new GeneratorApiException("invalid peer");
        }
        if (serial != null)
        {
            serialPeer = serial.peer;
        }
        // The status from SetSerial is not examined, so unlike the other setters this one raises
        // no exception when the native call reports 0.
        PngBuilderPeer.SetSerial(peer, serialPeer);
    }
    
    public void setType(int type) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetType(peer, type) == 0)
        {
            throw new GeneratorApiException("error setting PNG type");
        }
    }

    public void setOption(int option) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetOption(peer, option) == 0)
        {
            throw new GeneratorApiException("error setting PNG option");
        }
    }

    public void setInterlace(boolean interlace) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetInterlace(peer, interlace) == 0)
        {
            throw new GeneratorApiException("error setting PNG interlace");
        }
    }

    public void setSmooth(boolean smooth) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetSmooth(peer, smooth) == 0)
        {
            throw new GeneratorApiException("error setting PNG smooth");
        }
    }

    public void setDither(boolean dither) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetDither(peer, dither) == 0)
        {
            throw new GeneratorApiException("error setting PNG dither");
        }
    }

    public void setDitherType(int ditherType) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetDitherType(peer, ditherType) == 0)
        {
            throw new GeneratorApiException("error setting dither type flag");
        }
    }

    public void setDimensions(int width, int height) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        // Width and height go in one call. Any int, zero or negative included, is forwarded
        // without a Java-side range check, and only a zero status raises.
        if (PngBuilderPeer.SetDimensions(peer, width, height) == 0)
        {
            throw new GeneratorApiException("error setting dimensions for png");
        }
    }

    public void build(Buffer buffer, Buffer pngBuffer) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        // Both buffers must be non-null and still hold live handles. A released Buffer (peer 0) is
        // rejected here with the same "invalid peer" message as a released builder.
        if ((buffer.peer == 0) || (pngBuffer.peer == 0))
        {
            throw new GeneratorApiException("invalid peer");
        }
        // Build receives the builder handle first, then buffer, then pngBuffer, in parameter
        // order. A zero status becomes an exception.
        if (PngBuilderPeer.Build(peer, buffer.peer, pngBuffer.peer) == 0)
        {
            throw new GeneratorApiException("error building the PNG buffer");
        }
    }

    public void setColorOptimization(boolean fastOptimization) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetColorOptimization(peer, fastOptimization) == 0)
        {
            throw new GeneratorApiException("error setting color optimization flag");
        }
    }

    public void setPaletteType(int paletteType) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetPaletteType(peer, paletteType) == 0)
        {
            throw new GeneratorApiException("error setting palette type");
        }
    }

    public void setMaxColors(int maxColors) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetMaxColors(peer, maxColors) == 0)
        {
            throw new GeneratorApiException("error setting max number of colors");
        }
    }

    /**
     * filename is passed to the native side unaltered, with no null or existence check in Java. A
     * zero status, whatever its cause, surfaces as "error setting the custom palette".
     */
    public void setFilePalette(String filename) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetFilePalette(peer, filename) == 0)
        {
            throw new GeneratorApiException("error setting the custom palette");
        }
    }

    public void setGradient(boolean gradient) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetGradient(peer, gradient) == 0)
        {
            throw new GeneratorApiException("error setting gradient flag");
        }
    }

    public void setExactFit(boolean exactFit) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetExactFit(peer, exactFit) == 0)
        {
            throw new GeneratorApiException("error setting exact fit flag");
        }
    }

    /**
     * The colour is a String here, unlike the int and Color forms taken by LineStyle and Matrix.
     * Its format is interpreted only by the native SetBackgroundColor.
     */
    public void setBackgroundColor(String color) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (PngBuilderPeer.SetBackgroundColor(peer, color) == 0)
        {
            throw new GeneratorApiException("error setting background color");
        }
    }
}
