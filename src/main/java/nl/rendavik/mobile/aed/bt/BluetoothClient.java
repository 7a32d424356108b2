/*
 * Opens an RFCOMM client socket to a device for SERVICE_UUID and hands it to Connection. Any
 * current link is dropped first, state 2 is reported while connect blocks on Connection's thread,
 * and the streams and the device's name go to connected once it succeeds.
 */
package nl.rendavik.mobile.aed.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects to a training's BluetoothServer over RFCOMM.
 */
public class BluetoothClient extends Connection {

    // The service that BluetoothServer offers and BluetoothClient asks for
    static final UUID SERVICE_UUID = UUID.fromString("5e7b2c1a-6d0f-4a8e-9b3c-2f1d4e6a8c07");

    public BluetoothClient(BluetoothDevice device, Handler handler) {
        super(handler);
    }

    public void connect(final BluetoothDevice device) {
        disconnect();
        final BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
        } catch (IOException e) {
            // A socket that cannot be created is reported as 16 without a thread being started.
            failed();
            return;
        }
        open(2, socket, new Opener() {
            @Override
            public void open() throws IOException {
                socket.connect();
                connected(socket, socket.getInputStream(), socket.getOutputStream(), device.getName());
            }
        });
    }
}
