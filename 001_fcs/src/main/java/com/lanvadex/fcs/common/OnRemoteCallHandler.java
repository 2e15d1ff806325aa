package com.lanvadex.fcs.common;

/**
 * A sink that answers calls from the server through its public methods; a call that
 * matches none of them goes to <code>onResolve</code>
 */
public interface OnRemoteCallHandler
{
    /**
     * If this throws and no other sink answers, the caller gets a failure reply.
     */
    Object onResolve(String method, Object[] args) throws NoSuchMethodException;
}
