/*
 * Callback a sink implements to receive each dispatched StatusInfo.
 */
package com.lanvadex.fcs.common;

public interface OnStatusHandler
{
    void onStatus(StatusInfo info);
}
