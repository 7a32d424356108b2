package nl.rendavik.mobile.aed.bt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What the four transports share. Each reports to its handler: 11 with arg1 the new state
 * (0 none, 1 listening, 2 connecting, 3 connected), 12 with a message from the peer, 14 with the
 * peer's "device_name", 15 when an established link is lost and 16 when connecting fails.
 */
public abstract class Connection {

    private final Handler mHandler;
    private int mState;
    // The socket that disconnect closes: the listening or connecting one, then the connected one
    private Closeable mSocket;
    private OutputStream mOut;

    protected Connection(Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(11, state, -1).sendToTarget();
    }

    /**
     * Keeps the socket that listens or connects, then runs the opener's blocking work off the main
     * thread; the opener hands the link to connected once it is up.
     */
    protected void open(final int state, final Closeable socket, final Opener opener) {
        synchronized (this) {
            mSocket = socket;
            setState(state);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    opener.open();
                } catch (IOException e) {
                    if (end(socket)) {
                        failed();
                    }
                }
            }
        }.start();
    }

    /**
     * Called from the opener's thread with the link once it is up; returns when the link ends.
     */
    protected void connected(Closeable socket, InputStream in, OutputStream out, String name) {
        synchronized (this) {
            if (mSocket == null) {
                close(socket);
                return;
            }
            mSocket = socket;
            mOut = out;
            setState(3);
        }
        Message msg = mHandler.obtainMessage(14);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", name);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        DataInputStream data = new DataInputStream(in);
        try {
            while (true) {
                mHandler.obtainMessage(12, BluetoothMessages.read(data)).sendToTarget();
            }
        } catch (IOException e) {
            if (end(socket)) {
                mHandler.obtainMessage(15).sendToTarget();
            }
        }
    }

    /**
     * Reports that the link could not be opened.
     */
    protected void failed() {
        mHandler.obtainMessage(16).sendToTarget();
    }

    /**
     * Closes the socket and goes back to state 0, unless disconnect did so first.
     */
    private synchronized boolean end(Closeable socket) {
        close(socket);
        if (mSocket != socket) {
            return false;
        }
        mSocket = null;
        mOut = null;
        setState(0);
        return true;
    }

    public synchronized void write(byte[] buffer) {
        if (mOut == null) {
            return;
        }
        try {
            mOut.write(buffer);
            mOut.flush();
        } catch (IOException e) {
            close(mSocket);
        }
    }

    public synchronized void disconnect() {
        if (mSocket != null) {
            close(mSocket);
            mSocket = null;
        }
        mOut = null;
        if (mState != 0) {
            setState(0);
        }
    }

    private static void close(Closeable socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // Closed already
        }
    }

    protected interface Opener {
        void open() throws IOException;
    }
}
