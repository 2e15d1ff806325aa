package com.lanvadex.fcs.common;

/**
 *
* <code>Message</code> is an interface that encapsulates an RTMP format interface
*
 */

public interface Message {
    public static int TYPE_AUDIO = 8; //Audio Data
    public static int TYPE_VIDEO = 9; //Video Data
    public static int TYPE_DATA = 18; //Meta data
    public static int TYPE_COMMAND = 20; //Command

    /**
     * Get the message type
     * 
     * @return Message type
     */
    public int getType();

    /**
     * Get the time stamp of the message
     * 
     * @return   Message time stamp
     */
    public double getTime();

    /**
     * Get the message data
     * 
     * @return message data
     */
    public byte[] getData();

    /**
     * Set the message type
     *
     * @param type Message type
     */
    void setType(int type);

    /**
     * Set the message time stamp
     *
     * @param time Message time stamp
     */
    public void setTime(double time);

    /**
     * Set the message data
     *
     * @param data Message data
     */
    public void setData(byte[] data);
}
