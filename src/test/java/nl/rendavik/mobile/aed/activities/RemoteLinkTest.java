/*
 * Plays the remote controller against the training app over each transport: Bluetooth with the app
 * listening or connecting, and TCP with the app as Wi-Fi Direct group owner or member. The Adapter
 * shadow records the server socket the app listens on, so the test can connect a peer to it. The
 * P2p shadow answers connection-info requests with the group that joinGroup describes. setUp
 * resets the managers and the recorded socket before each test. The two server tests share
 * peerDrivesTheTraining, which checks the link through the controller layout's visibility and
 * CommunicationManager.
 */
package nl.rendavik.mobile.aed.activities;

import static nl.rendavik.mobile.aed.TestSupport.await;
import static nl.rendavik.mobile.aed.TestSupport.finishPrompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

import nl.rendavik.mobile.aed.R;
import nl.rendavik.mobile.aed.TestSupport;
import nl.rendavik.mobile.aed.activities.AbstractTrainingActivity.TrainingState;
import nl.rendavik.mobile.aed.bt.BluetoothMessages;
import nl.rendavik.mobile.aed.bt.CommunicationManager;
import nl.rendavik.mobile.aed.business.TrainingManager;

/**
 * A remote controller on the other end of each transport, played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = {RemoteLinkTest.Adapter.class, RemoteLinkTest.P2p.class})
public class RemoteLinkTest {

    /** The host's Bluetooth, which lets the test reach the server socket that the app listens on. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        /**
         * Static so the test can read it after the app calls the adapter; null means the app has
         * not started listening.
         */
        static BluetoothServerSocket listening;

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            return listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }

    /** The host's Wi-Fi Direct, in a group that the test describes. */
    @Implements(WifiP2pManager.class)
    public static class P2p extends ShadowWifiP2pManager {
        static WifiP2pInfo group;

        @Implementation
        protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
            // The group is set as the channel's connection info before the call reaches the
            // shadow, so the listener receives it.
            setConnectionInfo(channel, group);
            super.requestConnectionInfo(channel, listener);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
    private TrainAEDActivity activity;
    private View controller;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Adapter.listening = null;
        shadowOf(adapter).setEnabled(true);
        shadowOf(peer).setName("Controller");
        // TrainAEDActivity reads the selected device in onCreate, so one must be chosen before it
        // is built.
        TrainingManager.getInstance(null).setSelectedDevice(0);
    }

    private void startTraining() {
        activity = Robolectric.buildActivity(TrainAEDActivity.class).setup().get();
        controller = activity.findViewById(R.id.controller_layout);
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 is the known starting point, so one step up can be checked as 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.findViewById(R.id.coverImage).performClick();
        // After the apply-pads prompt runs to its end the state is WaitingForScenario, ready for
        // the peer's scenario message.
        finishPrompt();
    }

    private void joinGroup(boolean owner) throws Exception {
        P2p.group = new WifiP2pInfo();
        P2p.group.groupFormed = true;
        P2p.group.isGroupOwner = owner;
        // The owner's address is loopback, so the app and the test's socket meet on this host.
        P2p.group.groupOwnerAddress = InetAddress.getLoopbackAddress();
        Intent changed = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        changed.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(changed);
        // Idling the main looper delivers the broadcast to the app's receivers before the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The peer hears the AED's name, drives a no-shock scenario and the volume with two messages
     * sent back to back, then goes away.
     */
    private void peerDrivesTheTraining(InputStream fromApp, OutputStream toApp) throws Exception {
        // The controller layout turns invisible once the link is up, so its visibility marks the
        // connection here and its loss below.
        await(() -> controller.getVisibility() == View.INVISIBLE);
        assertTrue(CommunicationManager.getInstance(app).isConnected());
        // The app's first message carries category 3 and the AED's name as its detail.
        BluetoothMessages reply = BluetoothMessages.read(new DataInputStream(fromApp));
        assertEquals(3, reply.getCategory());
        assertEquals("Train AED", reply.getDetail());
        toApp.write(new BluetoothMessages((byte) 1, (byte) 2).toByteArray());
        // Each message is four bytes on the wire: two bytes and a zero length for the empty
        // detail. Both are written before either is read, so the app's reader has to split them at
        // the message boundary.
        toApp.write(new BluetoothMessages((byte) 0, (byte) 1).toByteArray());
        toApp.flush();
        // The state is still NoShockScenario while the no-shock prompt plays.
        await(() -> activity.state == TrainingState.NoShockScenario && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 6);
        // Closing the stream ends the app's reader, which reports the lost link.
        toApp.close();
        await(() -> controller.getVisibility() == View.VISIBLE);
        assertFalse(CommunicationManager.getInstance(app).isConnected());
    }

    @Test
    public void bluetoothPeerDrivesTheTrainingAndTheServerListensAgainAfterLoss() throws Exception {
        // With the adapter already discoverable, the app starts the server in onCreate, unlike in
        // the next test.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        startTraining();
        BluetoothServerSocket first = Adapter.listening;
        // deviceConnected lets the pending accept return a socket linked to peer; its sink holds
        // what the app writes and its feeder what the app reads.
        ShadowBluetoothSocket link = shadowOf(shadowOf(first).deviceConnected(peer));
        peerDrivesTheTraining(link.getOutputStreamSink(), link.getInputStreamFeeder());
        assertEquals("Connection lost", ShadowToast.getTextOfLatestToast());
        // A new server socket shows that the app listens again after the loss.
        assertNotSame(first, Adapter.listening);
    }

    @Test
    public void bluetoothServerWaitsUntilTheDeviceIsDiscoverable() {
        startTraining();
        // Without discoverability the app first asks the user for it and holds back the server
        // until the scan mode changes.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(Adapter.listening);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Adapter.listening != null);
    }

    @Test
    public void tcpPeerDrivesTheTrainingOfTheWifiDirectGroupOwner() throws Exception {
        // Wi-Fi mode with an owner group makes the app listen on TCP port 8080 of this host.
        CommunicationManager.getInstance(app).setRequestedConnectionMode(CommunicationManager.ConnectionMode.WIFI);
        startTraining();
        joinGroup(true);
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8080)) {
            // A five-second read timeout ends the test with an error instead of blocking forever.
            socket.setSoTimeout(5000);
            peerDrivesTheTraining(socket.getInputStream(), socket.getOutputStream());
        }
    }

    @Test
    public void connectBtReachesTheBluetoothPeer() throws Exception {
        CommunicationManager manager = CommunicationManager.getInstance(app);
        manager.connectBt(peer.getAddress());
        await(manager::isConnected);
        manager.sendMessage(new BluetoothMessages((byte) 1, (byte) 4));
        // The app's bytes are read from the peer's RFCOMM socket that the shadow hands back.
        ShadowBluetoothSocket link = shadowOf(peer.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        BluetoothMessages received = BluetoothMessages.read(new DataInputStream(link.getOutputStreamSink()));
        assertEquals(4, received.getMessage());
    }

    @Test
    public void wifiDirectGroupMemberReachesTheOwner() throws Exception {
        // The test acts as group owner on loopback port 8080 with a backlog of 1; the timeout
        // makes accept fail rather than hang if the app never connects.
        try (ServerSocket owner = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress())) {
            owner.setSoTimeout(5000);
            CommunicationManager manager = CommunicationManager.getInstance(app);
            joinGroup(false);
            try (Socket socket = owner.accept()) {
                await(manager::isConnected);
                manager.sendMessage(new BluetoothMessages((byte) 3, (byte) 3, "Trainer"));
                assertEquals("Trainer", BluetoothMessages.read(new DataInputStream(socket.getInputStream())).getDetail());
            }
        }
    }

    @Test
    public void failedOrMissingLinksAreReported() throws Exception {
        CommunicationManager.getInstance(app).sendMessage(new BluetoothMessages((byte) 1, (byte) 0));
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
        // Joining as a member with nothing listening on the owner's port makes the connect fail,
        // which shows the Connection failed toast.
        joinGroup(false);
        await(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
