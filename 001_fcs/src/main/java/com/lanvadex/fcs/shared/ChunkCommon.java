/*
 * Static helpers that the chunk stream classes inherit: elapsed time, min and max, and big-endian
 * integer packing into byte arrays. None of them check bounds, so an offset too close to the
 * array's end throws ArrayIndexOutOfBoundsException.
 */
package com.lanvadex.fcs.shared;

/*
 * Helpers shared by the chunk stream classes: time, min/max and big-endian integers
 */
public class ChunkCommon
{
    /**
     * Fixed when the class is initialized, so GETTIME counts from then.
     */
    private static final long startTime = System.currentTimeMillis();

    // milliseconds since this class was loaded
    public static long GETTIME()
    {
        return System.currentTimeMillis() - startTime;
    }

    public static int CoreMin(int a, int b)
    {
        return (a < b) ? a : b;
    }

    public static int CoreMax(int a, int b)
    {
        return (a > b) ? a : b;
    }

    public static long CoreMax(long a, long b)
    {
        return (a > b) ? a : b;
    }

    // the unsigned value of a 32-bit int
    public static long S2U(int value)
    {
        // The mask keeps the low 32 bits without sign extension: -1 becomes 4294967295.
        return value & 0xffffffffL;
    }

    public static int Get3ByteInt(byte[] data, int offset)
    {
        // Reads a 24-bit unsigned value with the high byte first; bytes 01 02 03 give 66051.
        return ((data[offset] & 0xff) << 16) | ((data[offset + 1] & 0xff) << 8) | (data[offset + 2] & 0xff);
    }

    public static void Set3ByteInt(byte[] data, int offset, int value)
    {
        // Bits above the low 24 are dropped.
        data[offset] = (byte)(value >> 16);
        data[offset + 1] = (byte)(value >> 8);
        data[offset + 2] = (byte)value;
    }

    public static int Get4ByteInt(byte[] data, int offset)
    {
        return Get4ByteInt(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
    }

    public static int Get4ByteInt(byte b0, byte b1, byte b2, byte b3)
    {
        // Masking each byte with 0xff stops sign extension; the result is negative when b0 is 0x80
        // or above.
        return ((b0 & 0xff) << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
    }

    public static void Set4ByteInt(byte[] data, int offset, int value)
    {
        data[offset] = (byte)(value >> 24);
        data[offset + 1] = (byte)(value >> 16);
        data[offset + 2] = (byte)(value >> 8);
        data[offset + 3] = (byte)value;
    }
}
