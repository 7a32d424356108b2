/*
 * Listens for SERVICE_UUID on the default adapter, reports state 1 and waits on Connection's
 * thread for a single peer, whose streams and device name go to connected.
 */
package nl.rendavik.mobile.aed.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;

/**
 * Listens with an RFCOMM server socket of the default adapter and accepts one remote controller.
 */
public class BluetoothServer extends Connection {

    public BluetoothServer(Context context, Handler handler) {
        super(handler);
    }

    public void start() {
        final BluetoothServerSocket serverSocket;
        try {
            serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("AED trainer", BluetoothClient.SERVICE_UUID);
        } catch (IOException e) {
            failed();
            return;
        }
        open(1, serverSocket, new Opener() {
            @Override
            public void open() throws IOException {
                BluetoothSocket socket = serverSocket.accept();
                // The listening socket is closed once a peer is accepted, so a second controller
                // cannot join while the first is connected.
                serverSocket.close();
                connected(socket, socket.getInputStream(), socket.getOutputStream(), socket.getRemoteDevice().getName());
            }
        });
    }
}
