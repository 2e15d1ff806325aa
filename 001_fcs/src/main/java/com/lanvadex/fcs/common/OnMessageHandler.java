package com.lanvadex.fcs.common;

public interface OnMessageHandler
{
    /**
     * @return true if the message was taken
     */
    boolean onMessage(Message message);

    /**
     * Called only when no sink's onMessage returned true for the message.
     */
    void onUnhandledMessage(Message message);
}
