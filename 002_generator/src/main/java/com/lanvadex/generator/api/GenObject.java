/*
 * Base class for the native wrappers; it holds the peer pointer, with zero meaning none.
 */
package com.lanvadex.generator.api;

public abstract class GenObject
{
    public GenObject() {
    }

    public void release() {
    }

    public int getPeer() {
       return peer;
    }
   
    protected int peer = 0; /* native pointer */
}
