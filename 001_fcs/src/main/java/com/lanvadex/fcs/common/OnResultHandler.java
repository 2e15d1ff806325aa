package com.lanvadex.fcs.common;

/**
 * Receives the result of a call, or its failure status
 */
public interface OnResultHandler
{
    /**
     * Called at most once per transaction, because the dispatcher removes the handler first.
     */
    void onResult(Object result);

    /**
     * Receives the info object of a failed reply.
     */
    void onStatus(StatusInfo info);
}
