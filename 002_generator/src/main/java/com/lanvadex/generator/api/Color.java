package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ColorPeer;

/**
 *  Class representing a color
 */
public class Color extends GenObject {
    /**
     *  Create an color
     */
    public Color() throws GeneratorApiException {
        super();
        peer = ColorPeer.New();
        if (peer == 0)
            throw new GeneratorApiException("unable to create peer");
    }

    /**
     *  Create an Color object to access a native peer.
     */
    protected Color(int mypeer) throws GeneratorApiException {
        peer = mypeer;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
    }

    /**
     *  Release the color
     */
    protected void finalize() throws Throwable {
        if (peer != 0) {
            ColorPeer.Release(peer);
        }
        peer = 0;
    }

    /**
     * Release the underlying peer of the object
     */
    public void release() {
        if (peer != 0) {
            ColorPeer.Release(peer);
        }
        peer = 0;
    }

    /**
     *  Set the red value
     */
    public void setRed(int red) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        // Component values are passed through without any range check; any rejection comes only
        // from the native status.
        err = ColorPeer.SetRed(peer, red);
        if (err == 0)
            throw new GeneratorApiException("error setting red");
    }

    /**
     *  Get the red value
     */
    public int getRed() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = ColorPeer.GetRed(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting red");
        return out[0];
    }

    /**
     *  Set the green value
     */
    public void setGreen(int green) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = ColorPeer.SetGreen(peer, green);
        if (err == 0)
            throw new GeneratorApiException("error setting green");
    }

    /**
     *  Get the green value
     */
    public int getGreen() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = ColorPeer.GetGreen(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting green");
        return out[0];
    }

    /**
     *  Set the blue value
     */
    public void setBlue(int blue) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = ColorPeer.SetBlue(peer, blue);
        if (err == 0)
            throw new GeneratorApiException("error setting blue");
    }

    /**
     *  Get the blue value
     */
    public int getBlue() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = ColorPeer.GetBlue(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting blue");
        return out[0];
    }

    /**
     *  Set the alpha value
     */
    public void setAlpha(int alpha) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = ColorPeer.SetAlpha(peer, alpha);
        if (err == 0)
            throw new GeneratorApiException("error setting alpha");
    }

    /**
     *  Get the alpha value
     */
    public int getAlpha() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = ColorPeer.GetAlpha(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting alpha");
        return out[0];
    }

    /**
     *  Set the RGB value.
     */
    public void setRgb(int rgb) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = ColorPeer.SetRgb(peer, rgb);
        if (err == 0)
            throw new GeneratorApiException("error setting rgb");
    }

   /**
    * Set the RGB value from a string.
    */
    public void setRGBValue(String value) throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        // The string is passed through as given, including null; only the native status decides
        // whether it succeeds.
        err = ColorPeer.SetRgbValue(peer, value);
        if (err == 0)
            throw new GeneratorApiException("error setting rgb");
    }

    /**
     *  Get a string value and return an RGB value.
     */
    public static int getRGBValue(String value) throws GeneratorApiException {
        // This overload is static and needs no peer; it fails only when the native parse reports
        // an error.
        int err;
        int[] out = { 0 };
        err = ColorPeer.GetRgbValue(value, out);
        if (err == 0)
            throw new GeneratorApiException("error setting rgb");
        return out[0];
    }

    /**
     * Get the red value from an rgb value
     */
    public static int getRedValue(int rgb) {
        // These static helpers return the native result directly, with no status check and no
        // exception.
        return ColorPeer.GetRedValue(rgb);
    }

    /**
     *  Get the green value from an rgb value
     */
    public static int getGreenValue(int rgb) {
        return ColorPeer.GetGreenValue(rgb);
    }

    /**
     *  Get the blue value from an rgb value
     */
    public static int getBlueValue(int rgb) {
        return ColorPeer.GetBlueValue(rgb);
    }

    /**
     *  Compute rgb value from individual components
     */
    public static int getRGBValue(int r, int g, int b) {
        // Same name as the String overload, but this one composes the value from parts and never
        // throws.
        return ColorPeer.GetRgbValue(r, g, b);
    }

    /**
     * Return a reduced color for the given color
     */
    public static int getReducedColor(int rgb) {
        return ColorPeer.GetReducedColor(rgb);
    }

    /**
     * Make a web-safe color from the given color.
     */
    public static int makeWebSafeColor(int rgb) {
        return ColorPeer.MakeWebSafeColor(rgb);
    }

    /**
     * Get the RGB value.
     * @return RGB value
     */
    public int getRgb() throws GeneratorApiException {
        int err;
        int[] out = { 0 };
        
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        // Like the other getters, this returns out[0] only after a successful native call.
        err = ColorPeer.GetRgb(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting rgb");
        return out[0];
    }

}
