/*
 * Starts a sender thread that connects to a loopback server socket and writes args[2] as a string
 * and then the file at path args[0], while the main thread accepts that connection and reads the
 * string and then the file into path args[1]. Both sides pass the same 4096 value.
 */
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.valredor.netx.SocketUtilX;

// Sends TEXT and the file SOURCE to itself over the loopback address and receives the file into TARGET.
public final class Transfer {
    private Transfer()
    {
    }

    public static void main(String []args) throws Exception
    {
        // Port 0 lets the system pick a free port, and the backlog of 1 is enough for the single
        // client.
        try (var server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            var sender = new Thread(() -> {
                try (var socket = new Socket(server.getInetAddress(), server.getLocalPort())) {
                    SocketUtilX.sendString(socket, args[2]);
                    SocketUtilX.sendFile(socket, args[0], 4096);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            sender.start();

            // Reads must follow the sender's order, string first and then file, or the receiver
            // would read file data as the string.
            try (var socket = server.accept()) {
                System.out.println("Text: " + SocketUtilX.receiveString(socket));
                SocketUtilX.receiveFile(socket, args[1], 4096);
            }
            // Joining before printing the length means the sender is done. A failure in the sender
            // is only printed, so the program still reports whatever size the target reached.
            sender.join();
            System.out.println("Target holds " + new File(args[1]).length() + " bytes");
        }
    }
}
