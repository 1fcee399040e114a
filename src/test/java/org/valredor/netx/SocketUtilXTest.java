/*
 * Each test gets a fresh pair of connected loopback sockets, writing on out and reading on in.
 * Everything is sent before anything is read, which relies on the socket buffers holding these
 * small payloads. Some values are written with one call and read back with another, so the
 * assertions check the byte layout on the wire as well as the round trip.
 */
package org.valredor.netx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocketUtilXTest {
    private Socket out;
    private Socket in;

    @BeforeEach
    void connect() throws IOException
    {
        // The server is needed only to create the pair, and closing it leaves the accepted socket
        // open.
        try (var server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            out = new Socket(server.getInetAddress(), server.getLocalPort());
            in = server.accept();
        }
    }

    @AfterEach
    void close() throws IOException
    {
        // The file test closes in itself, and closing an already closed socket has no effect.
        out.close();
        in.close();
    }

    @Test
    void fixedSizeValuesCrossInNetworkOrder() throws IOException
    {
        SocketUtilX.sendByte(out, (byte)-7);
        SocketUtilX.sendBoolean(out, true);
        SocketUtilX.sendBoolean(out, false);
        SocketUtilX.sendShort(out, (short)-12345);
        SocketUtilX.sendInt(out, -123456789);
        SocketUtilX.sendLong(out, -1234567890123456789L);
        SocketUtilX.sendFloat(out, -1.5e-3f);
        SocketUtilX.sendDouble(out, -2.718281828459045);
        SocketUtilX.sendChar(out, '\u20ac');
        // Read back at the loop below as the bytes 1, 2, 3, 4, which proves big-endian order. The
        // final byte 2 then reads as true, so receiveBoolean accepts more than exactly 1.
        SocketUtilX.sendInt(out, 0x01020304);
        SocketUtilX.sendByte(out, (byte)2);

        assertEquals(-7, SocketUtilX.receiveByte(in));
        assertTrue(SocketUtilX.receiveBoolean(in));
        assertFalse(SocketUtilX.receiveBoolean(in));
        assertEquals(-12345, SocketUtilX.receiveShort(in));
        assertEquals(-123456789, SocketUtilX.receiveInt(in));
        assertEquals(-1234567890123456789L, SocketUtilX.receiveLong(in));
        assertEquals(-1.5e-3f, SocketUtilX.receiveFloat(in));
        assertEquals(-2.718281828459045, SocketUtilX.receiveDouble(in));
        assertEquals('\u20ac', SocketUtilX.receiveChar(in));
        for (int i = 1; i <= 4; i++)
            assertEquals(i, SocketUtilX.receiveByte(in));
        assertTrue(SocketUtilX.receiveBoolean(in));
    }

    @Test
    void stringsCrossAndBadPrefixesFail() throws IOException
    {
        SocketUtilX.sendString(out, "Grüße, 世界 €");
        SocketUtilX.sendString(out, "");
        // A length prefix of -1 must raise IOException. A prefix of 10 followed by one byte and
        // then end of stream must raise EOFException.
        SocketUtilX.sendInt(out, -1);
        SocketUtilX.sendInt(out, 10);
        SocketUtilX.sendByte(out, (byte)'a');
        // Ending the stream makes the short string fail with end of file instead of blocking.
        out.shutdownOutput();

        assertEquals("Grüße, 世界 €", SocketUtilX.receiveString(in));
        assertEquals("", SocketUtilX.receiveString(in));
        assertThrows(IOException.class, () -> SocketUtilX.receiveString(in));
        assertThrows(EOFException.class, () -> SocketUtilX.receiveString(in));
    }

    @Test
    void fileCrossesInBlocksAndFailureLeavesNoFile(@TempDir Path dir) throws IOException
    {
        var source = dir.resolve("source");
        var target = dir.resolve("target");
        // With 4096-byte blocks, 10000 bytes split into 4096 + 4096 + 1808. Seed 1 keeps the
        // content the same on every run.
        var content = new byte[10000];
        new Random(1).nextBytes(content);
        Files.write(source, content);

        SocketUtilX.sendFile(out, source.toFile(), 4096);
        out.shutdownOutput();
        SocketUtilX.receiveFile(in, target.toString(), 4096);
        assertArrayEquals(content, Files.readAllBytes(target));

        // Closing in makes the second receive fail. Target existed from the first receive, so the
        // assertion below requires that a failed receive leaves no file at target.
        in.close();
        assertThrows(IOException.class, () -> SocketUtilX.receiveFile(in, target.toFile(), 4096));
        assertFalse(Files.exists(target));
    }
}
