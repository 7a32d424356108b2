/*
 * Binds a server socket on the port, reports state 1, accepts one peer on Connection's thread,
 * closes the listener and names the peer by its IP address.
 */
package nl.rendavik.mobile.aed.socket;

import android.os.Handler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import nl.rendavik.mobile.aed.bt.Connection;

/**
 * Accepts one remote controller on a TCP port, for the Wi-Fi Direct group owner.
 */
public class TcpServer extends Connection {

    private final int mPort;

    public TcpServer(int port, Handler handler) {
        super(handler);
        mPort = port;
    }

    public void start() {
        final ServerSocket serverSocket;
        try {
            // A bind that fails, such as on a port already in use, is reported as 16 without a
            // change of state.
            serverSocket = new ServerSocket(mPort);
        } catch (IOException e) {
            failed();
            return;
        }
        open(1, serverSocket, new Opener() {
            @Override
            public void open() throws IOException {
                Socket socket = serverSocket.accept();
                serverSocket.close();
                connected(socket, socket.getInputStream(), socket.getOutputStream(), socket.getInetAddress().getHostAddress());
            }
        });
    }
}
