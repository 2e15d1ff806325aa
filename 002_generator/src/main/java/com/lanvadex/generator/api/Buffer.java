package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.BufferPeer;

/**
 *  Class providing a buffer
 */
public class Buffer extends GenObject {
    /**
     *  Create an buffer
     */
    public Buffer() throws GeneratorApiException {
        super();
        // A zero handle means the native object was not created; every method below treats peer 0
        // as unusable.
        peer = BufferPeer.New();
        if (peer == 0)
            throw new GeneratorApiException("unable to create peer");
    }

    /**
     *  Create an Buffer object to access a native peer.
     */
    protected Buffer(int mypeer) throws GeneratorApiException {
        peer = mypeer;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
    }

    /**
     *  Release the peer reference.
     */
    protected void finalize() throws Throwable {
        if (peer != 0) {
            BufferPeer.Release(peer);
        }
        // Zeroing the handle makes finalize and release safe to call in any order; whichever runs
        // second skips Release.
        peer = 0;
    }

    /**
     * Release the underlying peer of the object
     */
    public void release() {
        if (peer != 0) {
            BufferPeer.Release(peer);
        }
        // After release every other method throws "invalid peer", because they all test for a zero
        // handle first.
        peer = 0;
    }

    /**
     *  Reset the buffer
     */
    public void reset() throws GeneratorApiException {
        int err;
        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = BufferPeer.Reset(peer);
        if (err == 0)
            throw new GeneratorApiException("error resetting buffer");
    }

    /**
     *  Read from buffer at current position
     *
     *  @param  size    Number of bytes to read
     *
     *  @return read bytes
     */
    public byte[] read(int size) throws GeneratorApiException {
        int err;
        int[] actualRead = { 0 };

        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        // A negative size throws NegativeArraySizeException before the native call; a size of 0
        // asks for an empty read.
        byte[] buffer = new byte[size];
        err = BufferPeer.Read(peer, buffer, size, actualRead);
        // A short read is a failure, not a partial result. Asking for 10 bytes and getting 7
        // throws, and the 7 bytes are discarded.
        if (actualRead[0] != size)
            throw new GeneratorApiException("error reading from buffer");
        if (err == 0)
            throw new GeneratorApiException("error reading from buffer");
        return buffer;
    }

    /**
     *  Write to buffer at current position
     *
     *  @param buffer   Buffer to write
     */
    public void write(byte[] buffer) throws GeneratorApiException {
        int err;
        // A null array throws NullPointerException here, before the peer check.
        int size = buffer.length;
        int[] actualWrite = {0};

        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = BufferPeer.Write(peer, buffer, size, actualWrite);
        // As with read, writing fewer bytes than the array length throws, even if the native call
        // reported success.
        if (actualWrite[0] != size)
            throw new GeneratorApiException("error writing to buffer");
        if (err == 0)
            throw new GeneratorApiException("error writing to buffer");
    }

    /**
     *  Seek to a particular location in the buffer
     *
     *  @param  pos Position to seek to
     */
    public void seek(int pos) throws GeneratorApiException {
        int err;

        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = BufferPeer.Seek(peer, pos);
        if (err == 0)
            throw new GeneratorApiException("error seeking in buffer");
    }

    /**
     *  Get size of buffer data
     *
     *  @return size of buffer data
     */
    public int getSize() throws GeneratorApiException {
        int err;
        // The out value is returned only when the native call reports success.
        int[] out = { 0 };

        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = BufferPeer.GetSize(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting buffer size");
        return out[0];
    }

    /**
     *  Get current position in buffer data
     *
     *  @return current position
     */
    public int getPos() throws GeneratorApiException {
        int err;
        int[] out = { 0 };

        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = BufferPeer.GetPos(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting buffer position");
        return out[0];
    }

    /**
     *  Get current buffer count.
     *
     *  @return number of buffers
     */
    public int getBufferCount() throws GeneratorApiException {
        int err;
        int[] out = { 0 };

        if (peer == 0)
            throw new GeneratorApiException("invalid peer");
        err = BufferPeer.GetBufferCount(peer, out);
        if (err == 0)
            throw new GeneratorApiException("error getting buffer count");
        return out[0];
    }

    /**
     *  Get a particular buffer.
     *
     *  @param  index   Index of buffer to get
     *
     *  @return buffer data
     */
    public byte[] getBuffer(int index) throws GeneratorApiException {
        int[] bufferSize = new int[1];

        if (peer == 0)
            throw new GeneratorApiException("invalid peer");

        // The status returned here is not checked. Only a size below 1 signals trouble, so a bad
        // index and an empty buffer both end in "invalid buffer".
        BufferPeer.GetBufferSize(peer, index, bufferSize);

        if (bufferSize[0]  < 1)
            throw new GeneratorApiException("invalid buffer");

        byte[] getBuf = new byte[bufferSize[0]];
        // The array is sized from the reported buffer size, and the status of this call is not
        // checked.
        BufferPeer.GetBuffer(peer, index, getBuf);

        return getBuf;
    }

}
