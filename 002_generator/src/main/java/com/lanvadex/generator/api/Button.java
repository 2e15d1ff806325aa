package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ButtonPeer;

/**
 * Class that handles Buttons in documents
 */
public class Button extends GenObject {

    /**
     * Create a button
     */
    public Button() throws GeneratorApiException {
        super();
        peer = ButtonPeer.New();
        if (peer == 0) {
            throw new GeneratorApiException("unable to create peer");
        }
    }

    /**
     * Create a button, using the alternate peer type when swf4 is set
     */
    public Button(boolean swf4) throws GeneratorApiException {
        // When swf4 is true the peer comes from New2, otherwise from New; both paths reject a zero
        // handle.
        if (swf4) {
            peer = ButtonPeer.New2();
        } else {
            peer = ButtonPeer.New();
        }
        if (peer == 0) {
            throw new GeneratorApiException("unable to create peer");
        }
    }

    /**
     * Create a Button object to access a native peer.
     */
     protected Button(int mypeer) throws GeneratorApiException {
        peer = mypeer;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
    }


    // Constants for button state
    public static final int buttonStateNone     = 0x0000;
    /**
     * State values are single bits, so they can be OR'd to place a child in several states. For
     * example, Up|Down = 0x0005.
     */
    public static final int buttonStateUp       = 0x0001;
    public static final int buttonStateOver     = 0x0002;
    public static final int buttonStateDown     = 0x0004;
    public static final int buttonStateTest     = 0x0008;

    // Constants for button tracking
    public static final int buttonTrackAsButton = 0;
    /**
     * These are the values to pass to setTracking.
     */
    public static final int buttonTrackAsMenu   = 1;


    /**
     *  Invoked when ready to clean up
     */
    protected void finalize()
        throws Throwable
    {
        if (peer != 0) {
            ButtonPeer.Release(peer);
        }
        peer = 0;
    }

    /**
     * Release the underlying peer of the object
     */
    public void release()
    {
        if (peer != 0) {
            ButtonPeer.Release(peer);
        }
        peer = 0;
    }

// Adds a shape as a child of this button
//
//  @param  shape   shape to add
//  @param  mat  Positioning information
//  @param  stateflag   Flags which state to place this shape, one or
//          more of the button state constants
//  @param  order   Ordering index, used for Z order control
    public void addShape(Shape shape, Matrix mat, int stateflag, int order)
        throws GeneratorApiException
    {
        int err;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        int retidx = 1;

        // A null shape or matrix throws NullPointerException when its peer is read. Their handles
        // are passed without a zero check.
        err = ButtonPeer.AddShape(peer, shape.peer, mat.peer, stateflag, order);
        if (err == 0) {
            throw new GeneratorApiException("error adding shape");
        }
    }

// Adds a script as a child of this button
//
// @param  script  script to add
// @param  mat     Positioning information
// @param  stateflag   Flags which state to place this script, one or
//          more of the button state constants
//  @param  order   Ordering index, used for Z order control
//
    public void addScript(Script script, Matrix mat, int stateflag, int order)
        throws GeneratorApiException
    {
        int err;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        err = ButtonPeer.AddScript(peer, script.peer, mat.peer, stateflag,
                                   order);
        if (err == 0) {
            throw new GeneratorApiException("error adding script");
        }
    }

// Adds a text shape as a child of this button
//
//  @param  text   text shape to add
    public void addText(Text text, Matrix mat, int stateflag, int order)
        throws GeneratorApiException
    {
        int err;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        // Text is added through the same native AddShape call used for shapes; only the error
        // message differs.
        err = ButtonPeer.AddShape(peer, text.peer, mat.peer, stateflag, order);
        if (err == 0) {
            throw new GeneratorApiException("error adding text");
        }
    }

// Add an action to the button
//
// @param action Action to add
//
    public void addAction(Action action)
        throws GeneratorApiException
    {
        int err;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        // A null action throws NullPointerException; its handle is passed without a zero check.
        err = ButtonPeer.AddAction(peer, action.peer);
        if (err == 0) {
            throw new GeneratorApiException("error adding action");
        }
    }

    /**
     * Get the bounds of this button
     */
    public Rect getBounds()
        throws GeneratorApiException
    {
        int err;
        int[] mypeer = { 0 };
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        err = ButtonPeer.GetBounds(peer, mypeer);
        if (err == 0) {
            throw new GeneratorApiException("error getting bounds");
        }
        // The Rect wraps the native handle written to mypeer; Rect(int) throws if that handle is
        // zero.
        Rect ret = new Rect(mypeer[0]);
        return ret;
    }

    /**
     * Set the center of the button
     */
    public void setCenter(int x, int y)
        throws GeneratorApiException
    {
        int err;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        // Coordinates go straight to the native peer without any range check.
        err = ButtonPeer.SetCenter(peer, x, y);
        if (err == 0) {
            throw new GeneratorApiException("error setting center");
        }
    }

    // Set the tracking mode of this button
    public void setTracking(int track)
        throws GeneratorApiException
    {
        int err;
        if (peer == 0) {
            throw new GeneratorApiException("invalid peer");
        }
        // Expects buttonTrackAsButton or buttonTrackAsMenu; other values go straight to the native
        // call.
        err = ButtonPeer.SetTracking(peer, track);
        if (err == 0) {
            throw new GeneratorApiException("error setting tracking");
        }
    }
};
