/*
 * Wraps a native matrix handle exposing rotation angle, x and y scale and offset, and per-channel
 * red, green and blue scale and offset, plus brightness and tint settings that can only be
 * written. Every accessor first rejects a zero handle, then calls the matching MatrixPeer function
 * and treats a zero status as failure, raising GeneratorApiException. Getters receive their value
 * through a one-element array that the native call fills. The handle is created or adopted at
 * construction and freed once by release() or finalization, after which every accessor throws.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.MatrixPeer;

public class Matrix extends GenObject
{
    public Matrix() throws GeneratorApiException
    {   super();

		// New() returns 0 when no native matrix could be made, and the constructor throws rather
		// than leave an object that every accessor would reject.
		peer = MatrixPeer.New();
        if (peer == 0)
        {   throw new GeneratorApiException("unable to create peer");
        }
    }

	protected Matrix(int peer) throws GeneratorApiException
    {   super();
        // Adopts an existing handle. This object releases it later through release() or
        // finalize(), so the caller must not release it separately.
        if ((this.peer = peer) == 0)
        {	throw new GeneratorApiException("invalid peer");
        }
    }

	/**
	 * Runs at garbage collection if release() was never called. The zero check keeps a handle that
	 * release() already freed from being passed to Release a second time.
	 */
	protected void finalize() throws Throwable
	{	if (peer != 0)
       {   MatrixPeer.Release(peer);
        }
        peer = 0;
    }

	public void release()
    {   if (peer != 0)
        {   MatrixPeer.Release(peer);
        }
        // After this, peer is 0, so every getter and setter below throws "invalid peer" instead of
        // reaching the native layer.
        peer = 0;
    }

	public void setAngle(float angle) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        // The native status is tested, not a value: a return of 0 means the angle was not applied,
        // and the caller gets an exception.
        if (MatrixPeer.SetAngle(peer, angle) == 0)
        {
            throw new GeneratorApiException("error setting angle");
        }
	}
	public float getAngle() throws GeneratorApiException
	{
        // Java cannot pass a float by reference, so the native call writes the angle into fa[0].
        // The 0.0f start value is never returned, because a failed call throws first.
        float[] fa = {0.0f};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetAngle(peer, fa) == 0)
        {
            throw new GeneratorApiException("error getting angle");
        }
        return fa[0];
	}
	/**
	 * Scale setters take floats while the offset setters below take ints. Each setter passes its
	 * argument straight through, with no range check on the Java side.
	 */
	public void setXScale(float xScale) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetXScale(peer, xScale) == 0)
        {
            throw new GeneratorApiException("error setting x scale");
        }
    }
	public float getXScale() throws GeneratorApiException
	{
        float[] fa = {0.0f};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetXScale(peer, fa) == 0)
        {
            throw new GeneratorApiException("error getting x scale");
        }
        return fa[0];
	}
	public void setYScale(float yScale) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetYScale(peer, yScale) == 0)
        {
            throw new GeneratorApiException("error setting y scale");
        }
    }
	public float getYScale() throws GeneratorApiException
	{
        float[] fa = {0.0f};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetYScale(peer, fa) == 0)
        {
            throw new GeneratorApiException("error getting y scale");
        }
        return fa[0];
	}
	/**
	 * Offsets take an int, unlike the float scales. No bounds are enforced here, so any int,
	 * negative included, reaches SetXOffset.
	 */
	public void setXOffset(int xOffset) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetXOffset(peer, xOffset) == 0)
        {
            throw new GeneratorApiException("error setting x offset");
        }
    }
	public int getXOffset() throws GeneratorApiException
	{
        // Uses the same out-parameter pattern as the float getters, with an int array. ia[0] is
        // returned only after GetXOffset reports a nonzero status.
        int[] ia = {0};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetXOffset(peer, ia) == 0)
        {
            throw new GeneratorApiException("error getting x offset");
        }
        return ia[0];
	}
	public void setYOffset(int yOffset) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetYOffset(peer, yOffset) == 0)
        {
            throw new GeneratorApiException("error setting y offset");
        }
    }
	public int getYOffset() throws GeneratorApiException
	{
        int[] ia = {0};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetYOffset(peer, ia) == 0)
        {
            throw new GeneratorApiException("error getting y offset");
        }
        return ia[0];
	}
    

	/**
	 * The red, green and blue scale and offset pairs mirror the x and y pairs above, each channel
	 * with its own native setter and getter, one channel per call.
	 */
	public void setRedScale(float redScale) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetRedScale(peer, redScale) == 0)
        {
            throw new GeneratorApiException("error setting red scale");
        }
    }

	public float getRedScale() throws GeneratorApiException
	{
        float[] fa = {0.0f};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetRedScale(peer, fa) == 0)
        {
            throw new GeneratorApiException("error getting red scale");
        }
        return fa[0];
	}

	public void setGreenScale(float greenScale) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetGreenScale(peer, greenScale) == 0)
        {
            throw new GeneratorApiException("error setting green scale");
        }
    }

	public float getGreenScale() throws GeneratorApiException
	{
        float[] fa = {0.0f};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetGreenScale(peer, fa) == 0)
        {
            throw new GeneratorApiException("error getting green scale");
        }
        return fa[0];
	}

	public void setBlueScale(float blueScale) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetBlueScale(peer, blueScale) == 0)
        {
            throw new GeneratorApiException("error setting blue scale");
        }
    }

	public float getBlueScale() throws GeneratorApiException
	{
        float[] fa = {0.0f};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetBlueScale(peer, fa) == 0)
        {
            throw new GeneratorApiException("error getting blue scale");
        }
        return fa[0];
	}

	public void setRedOffset(int redOffset) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetRedOffset(peer, redOffset) == 0)
        {
            throw new GeneratorApiException("error setting red offset");
        }
    }

    /**
     * When GetRedOffset returns 0 the exception is raised, so a caller never sees the initial 0 as
     * if it were a stored offset.
     */
    public int getRedOffset() throws GeneratorApiException
	{
        int[] ia = {0};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetRedOffset(peer, ia) == 0)
        {
            throw new GeneratorApiException("error getting red offset");
        }
        return ia[0];
	}

	public void setGreenOffset(int greenOffset) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetGreenOffset(peer, greenOffset) == 0)
        {
            throw new GeneratorApiException("error setting green offset");
        }
    }

	public int getGreenOffset() throws GeneratorApiException
	{
        int[] ia = {0};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetGreenOffset(peer, ia) == 0)
        {
            throw new GeneratorApiException("error getting green offset");
        }
        return ia[0];
	}

	public void setBlueOffset(int blueOffset) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetBlueOffset(peer, blueOffset) == 0)
        {
            throw new GeneratorApiException("error setting blue offset");
        }
    }

	public int getBlueOffset() throws GeneratorApiException
	{
        int[] ia = {0};

        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.GetBlueOffset(peer, ia) == 0)
        {
            throw new GeneratorApiException("error getting blue offset");
        }
        return ia[0];
	}

    /**
     * Unlike the scale and offset values, brightness has no matching getter in this class.
     */
    public void setBrightness(float brightness) throws GeneratorApiException
    {
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetBrightness(peer, brightness) == 0)
        {
            throw new GeneratorApiException("error setting brightness");
        }
    }

	/**
	 * Passes the int colour and the float ratio together in a single SetRgbTint call. There is no
	 * getter for the tint.
	 */
	public void setRgbTint(int rgbColor, float ratio) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetRgbTint(peer, rgbColor, ratio) == 0)
        {
            throw new GeneratorApiException("error setting rgb tint");
        }
    }

	/**
	 * Works like setRgbTint but takes a Color object. color must not be null, since its peer field
	 * is read directly. A released Color's zero handle is forwarded as it stands, and only a zero
	 * status from SetColorTint raises an exception.
	 */
	public void setColorTint(Color color, float ratio) throws GeneratorApiException
	{
        if (peer == 0)
        {
            throw new GeneratorApiException("invalid peer");
        }
        if (MatrixPeer.SetColorTint(peer, color.peer, ratio) == 0)
        {
            throw new GeneratorApiException("error setting color tint");
        }
	}
}
