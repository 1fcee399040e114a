/*
 * Moves single primitive values, strings and whole files across a socket so both ends can exchange
 * typed data with matching send and receive calls. Multi-byte numbers are turned into bytes by
 * BitConverter and moved by SocketUtil, while bytes and booleans go straight through a data stream
 * as one byte each. Strings carry an int length prefix before their bytes; files carry none and
 * are streamed in caller-sized blocks. Nothing on the wire marks a value's type, so receives must
 * follow the peer's sends in the same order.
 */
package org.valredor.netx;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.valredor.net.SocketUtil;
import org.valredor.util.BitConverter;

public final class SocketUtilX {
    /**
     * Prevents instances; every member is static.
     */
    private SocketUtilX()
    {
    }

    public static byte receiveByte(Socket socket) throws IOException
    {
        // A new DataInputStream per call is harmless because it adds no buffer, so it consumes
        // only the one byte read.
        return new DataInputStream(socket.getInputStream()).readByte();
    }

    public static short receiveShort(Socket socket) throws IOException
    {
        // The buffer is sized to the type's width (2 bytes here), and BitConverter decodes it with
        // the same layout sendShort produces through getBytes.
        byte []data = new byte[Short.BYTES];

        SocketUtil.receive(socket, data);

        return BitConverter.toShort(data);
    }

    public static int receiveInt(Socket socket) throws IOException
    {
        byte []data = new byte[Integer.BYTES];

        SocketUtil.receive(socket, data);

        return BitConverter.toInt(data);
    }

    public static long receiveLong(Socket socket) throws IOException
    {
        byte []data = new byte[Long.BYTES];

        SocketUtil.receive(socket, data);

        return BitConverter.toLong(data);
    }

    public static float receiveFloat(Socket socket) throws IOException
    {
        byte []data = new byte[Float.BYTES];

        SocketUtil.receive(socket, data);

        return BitConverter.toFloat(data);
    }

    public static double receiveDouble(Socket socket) throws IOException
    {
        byte []data = new byte[Double.BYTES];

        SocketUtil.receive(socket, data);

        return BitConverter.toDouble(data);
    }

    public static char receiveChar(Socket socket) throws IOException
    {
        byte []data = new byte[Character.BYTES];

        SocketUtil.receive(socket, data);

        return BitConverter.toChar(data);
    }

    public static boolean receiveBoolean(Socket socket) throws IOException
    {
        // Any nonzero byte counts as true, although sendBoolean writes only 1 or 0.
        return new DataInputStream(socket.getInputStream()).readByte() != 0;
    }

    public static String receiveString(Socket socket) throws IOException
    {
        byte []lendata = new byte[Integer.BYTES];

        SocketUtil.receive(socket, lendata);

        int len = BitConverter.toInt(lendata);

        // A negative prefix cannot be a byte count, so it is rejected before any buffer is sized
        // from it.
        if (len < 0)
            throw new IOException("Invalid string length: " + len);

        var dis = new DataInputStream(socket.getInputStream());
        // The scratch buffer is capped at 8192 bytes; for len 20000 the loop reads 8192, 8192,
        // then 3616, and for len 0 it skips the loop and converts an empty array.
        var chunk = new byte[Math.min(len, 8192)];
        var baos = new ByteArrayOutputStream(chunk.length);
        int remaining = len;

        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);

            // readFully blocks until all n bytes arrive and throws EOFException if the stream ends
            // first.
            dis.readFully(chunk, 0, n);
            baos.write(chunk, 0, n);
            remaining -= n;
        }

        return BitConverter.toString(baos.toByteArray());
    }

    public static void receiveFile(Socket socket, File file, int blockSize) throws IOException
    {
        receiveFile(socket, file.getAbsolutePath(), blockSize);
    }

    public static void receiveFile(Socket socket, String path, int blockSize) throws IOException
    {
        var data = new byte[blockSize];

        // Opening the stream creates or truncates the target before any data arrives.
        try (var fos = new FileOutputStream(path)) {
            int res;
            // The loop ends only when SocketUtil.receive returns zero or less, since the sender
            // writes no length.
            while ((res =  SocketUtil.receive(socket, data)) > 0)
                fos.write(data, 0, res);
        }
        catch (Throwable ex) {
            // Remove the partially received file
            new File(path).delete();
            throw ex;
        }
    }

    public static void sendByte(Socket socket, byte val) throws IOException
    {
        var dos = new DataOutputStream(socket.getOutputStream());

        dos.writeByte(val);
        dos.flush();
    }

    public static void sendShort(Socket socket, short val) throws IOException
    {
        SocketUtil.send(socket, BitConverter.getBytes(val));
    }

    public static void sendInt(Socket socket, int val) throws IOException
    {
        SocketUtil.send(socket, BitConverter.getBytes(val));
    }

    public static void sendLong(Socket socket, long val) throws IOException
    {
        SocketUtil.send(socket, BitConverter.getBytes(val));
    }

    public static void sendFloat(Socket socket, float val) throws IOException
    {
        SocketUtil.send(socket, BitConverter.getBytes(val));
    }

    public static void sendDouble(Socket socket, double val) throws IOException
    {
        SocketUtil.send(socket, BitConverter.getBytes(val));
    }

    public static void sendChar(Socket socket, char val) throws IOException
    {
        SocketUtil.send(socket, BitConverter.getBytes(val));
    }

    public static void sendBoolean(Socket socket, boolean val) throws IOException
    {
        var dos = new DataOutputStream(socket.getOutputStream());

        // Booleans travel as a single byte, 1 for true and 0 for false.
        dos.writeByte(val ? 1 : 0);
        dos.flush();
    }

    public static void sendString(Socket socket, String str) throws IOException
    {
        byte []data = BitConverter.getBytes(str);
        // The prefix is the encoded byte count, which receiveString uses to know how many bytes to
        // read.
        byte []lendata = BitConverter.getBytes(data.length);

        // The length must go first because receiveString reads it before the body.
        SocketUtil.send(socket, lendata);
        SocketUtil.send(socket, data);
    }

    public static void sendFile(Socket socket, File file, int blockSize) throws IOException
    {
        sendFile(socket, file.getAbsolutePath(), blockSize);
    }


    public static void sendFile(Socket socket, String path, int blockSize) throws IOException
    {
        var data = new byte[blockSize];

        try (var fis = new FileInputStream(path)) {
            int res;
            // With a blockSize of 0, read returns 0 at once and nothing is sent.
            while ((res =  fis.read(data)) > 0)
                SocketUtil.send(socket, data, 0, res);
        }

    }
}
