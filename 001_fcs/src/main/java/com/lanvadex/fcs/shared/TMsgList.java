/*
 * Singly linked list node holding one message; Release drops both the message and the link.
 */
package com.lanvadex.fcs.shared;

public class TMsgList
{
    // public
    public TMsgList fpNext;
    public TCMessage fpMsg;

    // constructor
    public TMsgList(TCMessage aMsg)
    {
        this.fpNext = null;
        this.fpMsg = aMsg;
    }

    public final void Release()
    {
        this.fpMsg = null;
        this.fpNext = null;
    }
}
