/*
 * Connects a TCP socket to the given host and port on Connection's thread, reporting state 2 while
 * it blocks, and gives the link to connected with the host as the peer's name.
 */
package nl.rendavik.mobile.aed.socket;

import android.os.Handler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import nl.rendavik.mobile.aed.bt.Connection;

/**
 * Connects to the TcpServer of the Wi-Fi Direct group owner.
 */
public class TcpClient extends Connection {

    private final String mHost;
    private final int mPort;

    public TcpClient(String host, int port, Handler handler, String name) {
        super(handler);
        mHost = host;
        mPort = port;
    }

    public void connect(String name) {
        // The unconnected socket is handed to open first so disconnect can close it while connect
        // still blocks.
        final Socket socket = new Socket();
        open(2, socket, new Opener() {
            @Override
            public void open() throws IOException {
                socket.connect(new InetSocketAddress(mHost, mPort));
                connected(socket, socket.getInputStream(), socket.getOutputStream(), mHost);
            }
        });
    }
}
