package org.valredor.net;

import java.io.IOException;
import java.net.Socket;

public final class SocketUtil {
    private SocketUtil()
    {
    }

    public static void send(Socket socket, byte []data) throws IOException
    {
        send(socket, data, 0, data.length);
    }

    public static void send(Socket socket, byte []data, int offset, int length) throws IOException
    {
        var os = socket.getOutputStream();

        os.write(data, offset, length);
        // Flushed on every call so each message leaves at once.
        os.flush();
    }

    // Reads until data is full or the peer ends the stream, and returns how many bytes were read.
    // No bytes are buffered here, so other readers of the same stream lose none.
    public static int receive(Socket socket, byte []data) throws IOException
    {
        // A count below data.length means the stream ended early.
        return socket.getInputStream().readNBytes(data, 0, data.length);
    }
}
