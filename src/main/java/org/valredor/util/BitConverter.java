/*
 * Each getBytes returns a new array sized exactly for its type (2 bytes for short and char, 4 for
 * int and float, 8 for long and double), with the most significant byte first. For example,
 * getBytes(0x01020304) yields {1, 2, 3, 4}. Each toX reads from index 0, so extra trailing bytes
 * are ignored and a shorter array throws BufferUnderflowException. Strings carry no length, so
 * callers must know how many bytes to pass back.
 */
package org.valredor.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

// Converts values to and from bytes in network (big-endian) order; strings are UTF-8.
public final class BitConverter {
    private BitConverter()
    {
    }

    public static byte []getBytes(short val)
    {
        return ByteBuffer.allocate(Short.BYTES).putShort(val).array();
    }

    public static byte []getBytes(int val)
    {
        return ByteBuffer.allocate(Integer.BYTES).putInt(val).array();
    }

    public static byte []getBytes(long val)
    {
        return ByteBuffer.allocate(Long.BYTES).putLong(val).array();
    }

    public static byte []getBytes(float val)
    {
        return ByteBuffer.allocate(Float.BYTES).putFloat(val).array();
    }

    public static byte []getBytes(double val)
    {
        return ByteBuffer.allocate(Double.BYTES).putDouble(val).array();
    }

    public static byte []getBytes(char val)
    {
        return ByteBuffer.allocate(Character.BYTES).putChar(val).array();
    }

    public static byte []getBytes(String str)
    {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static short toShort(byte []data)
    {
        return ByteBuffer.wrap(data).getShort();
    }

    public static int toInt(byte []data)
    {
        return ByteBuffer.wrap(data).getInt();
    }

    public static long toLong(byte []data)
    {
        return ByteBuffer.wrap(data).getLong();
    }

    public static float toFloat(byte []data)
    {
        return ByteBuffer.wrap(data).getFloat();
    }

    public static double toDouble(byte []data)
    {
        return ByteBuffer.wrap(data).getDouble();
    }

    public static char toChar(byte []data)
    {
        return ByteBuffer.wrap(data).getChar();
    }

    /**
     * Malformed UTF-8 is replaced with U+FFFD rather than rejected.
     */
    public static String toString(byte []data)
    {
        return new String(data, StandardCharsets.UTF_8);
    }
}
