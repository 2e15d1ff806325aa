package com.lanvadex.generator.api;

/**
 *  Class providing a sound found in a script
 */
public class Sound extends GenObject {
    /**
     *  Create a Sound object to access a native peer.
     */
    protected Sound(int mypeer) {
        peer = mypeer;
        if (peer == 0)
            throw new GeneratorApiRuntimeException("invalid peer");
    }

    /**
     * Release the reference to the peer; the script that holds the sound owns it.
     */
    public void release() {
        // After this, peer is 0, the value the constructor rejects.
        peer = 0;
    }
}
