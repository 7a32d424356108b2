/*
 * Keeps one shared link to a peer device, over Bluetooth or over Wi-Fi Direct carrying TCP, and
 * routes the messages that link produces. The single instance registers two receivers when it is
 * built. A Bluetooth scan-mode change starts the Bluetooth server. A Wi-Fi Direct connection
 * change either asks for group info or tears everything down. When group info arrives, the group
 * owner starts a TCP server on port 8080 and the other side connects a TCP client to the owner.
 * Every transport reports to mBtHandler, which dispatches by message code to SoundManager, to the
 * activity handler and to the local broadcasts "Connected" and "Lost Connection". sendMessage
 * writes to the first ready transport, and disconnect closes them all.
 */
package nl.rendavik.mobile.aed.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

import nl.rendavik.mobile.aed.R;
import nl.rendavik.mobile.aed.socket.TcpClient;
import nl.rendavik.mobile.aed.socket.TcpServer;
import nl.rendavik.mobile.aed.sound.SoundManager;

public class CommunicationManager {

    /**
     * Each mode carries the drawable resource id of its selection image.
     */
    public enum ConnectionMode {
        BLUETOOTH(R.drawable.select_bluetooth),
        WIFI(R.drawable.select_wifi),
        NONE(R.drawable.select_none);

        public int imageResId;

        ConnectionMode(int imageResId) {
            this.imageResId = imageResId;
        }
    }
    
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static CommunicationManager mInstance;
    /**
     * Comes from the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context mContext;

    /**
     * Passed to every transport as its callback target; the no-argument Handler constructor binds
     * it to the looper of the thread that builds the manager, so each case below runs on that
     * thread.
     */
    private final Handler mBtHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The object is a BluetoothMessages. Category 0 goes to SoundManager, category 1
                // becomes the what of a new activity message, and category 3 also passes getDetail
                // as obj. Any other category is dropped.
                case 12:
                    BluetoothMessages bluetoothMessages = (BluetoothMessages) msg.obj;
                    switch (bluetoothMessages.getCategory()) {
                        case 0:
                            SoundManager.getInstance(mContext).handleBtMessage(bluetoothMessages);
                            break;

                        case 1:
                            // The activity handler may not be set yet; in that case the message is
                            // silently lost.
                            if (mActivityHandler != null)
                                mActivityHandler.obtainMessage(bluetoothMessages.getMessage()).sendToTarget();
                            break;

                        case 3:
                            if (mActivityHandler != null)
                                mActivityHandler.obtainMessage(bluetoothMessages.getMessage(), bluetoothMessages.getDetail()).sendToTarget();
                            break;
                    }
                    break;

                case 11:
                    switch (msg.arg1) {
                        // Only arg1 3 has an effect here: it broadcasts "Connected" and is the
                        // only place that sets connected to true.
                        case 3:
                            Intent messageIntent = new Intent("Connected");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(messageIntent);
                            connected = true;
                            break;
                    }
                    break;

                case 14:
                    // The peer name is read from the "device_name" key of the message bundle,
                    // shown in a toast and then signalled to the activity as code 14.
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(mContext, "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    if (mActivityHandler != null)
                        mActivityHandler.obtainMessage(14).sendToTarget();
                    break;
                case 15:
                    Toast.makeText(mContext, "Connection lost", Toast.LENGTH_LONG).show();
                    Intent lostConnectionIntent = new Intent("Lost Connection");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(lostConnectionIntent);
                    connected = false;
                    // Restarting the server lets the peer reconnect, but startServer only does so
                    // in BLUETOOTH mode, so a lost Wi-Fi link is not re-served here.
                    startServer();
                    if (mActivityHandler != null)
                        mActivityHandler.obtainMessage(15).sendToTarget();
                    break;
                // Unlike code 15, a failure only clears the flag; no broadcast is sent and no
                // server is restarted.
                case 16:
                    connected = false;
                    Toast.makeText(mContext, "Connection failed", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // Local Bluetooth Adapter
    private BluetoothAdapter mBtAdapter;

    // Bluetooth connections
    private BluetoothServer mServer;
    private BluetoothClient mClient;
    /**
     * Defaults to BLUETOOTH and is forced to NONE by the constructor when the device has no
     * Bluetooth adapter.
     */
    private ConnectionMode requestedConnectionMode = ConnectionMode.BLUETOOTH;
    private Handler mActivityHandler;
    /**
     * True only between a code 11 / arg1 3 message and the next lost, failed or disconnect event.
     */
    private boolean connected;
    private TcpClient mTcpClient;
    private TcpServer mTcpServer;
    private WifiP2pManager mManager;
    private WifiP2pManager.Channel channel;
    private String mConnectedDeviceName;

    private CommunicationManager() {}

    private CommunicationManager(Context context) {
        mContext = context;
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            requestedConnectionMode = ConnectionMode.NONE;
        }

        // mManager can be null, leaving channel null; the Wi-Fi paths check mManager before they
        // use channel.
        mManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        if (mManager != null) {
            channel = mManager.initialize(mContext, mContext.getMainLooper(), null);
        }

        // Register for broadcasts on Bluetooth scan mode change
        IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        mContext.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Digitalizing AED", "Scan mode" + intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE));
                // Called on every scan-mode change; startBtServer leaves an existing server alone
                // unless its state is 0.
                startBtServer();
            }
        }, filter);

        final WifiP2pManager.ConnectionInfoListener connectionListener = new WifiP2pManager.ConnectionInfoListener() {
            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
                // Nothing is done until a group has formed.
                if (p2pInfo.groupFormed) {
                    if (p2pInfo.isGroupOwner) {
                        // The group owner runs the server and accepts incoming connections.
                        startWifiServer();
                    } else {
                        // The old client is closed before it is replaced, so only one TCP client
                        // talks to the owner at a time.
                        if (mTcpClient != null) {
                            mTcpClient.disconnect();
                        }
                        // Port 8080 must match the port used by startWifiServer on the group
                        // owner.
                        mTcpClient = new TcpClient(p2pInfo.groupOwnerAddress.getHostAddress(), 8080, mBtHandler, "");
                        mTcpClient.connect("");
                    }
                }
            }
        };

        IntentFilter p2pFilter = new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {

                    // Respond to new connection or disconnections
                    if (mManager == null) {
                        return;
                    }

                    NetworkInfo networkInfo = intent
                            .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    // A connected state fetches group info through connectionListener; any other
                    // state calls disconnect, which also removes the P2P group.
                    if (networkInfo.isConnected()) {

                        // We are connected with the other device, request connection
                        // info to find group owner IP

                        mManager.requestConnectionInfo(channel, connectionListener);
                    } else {

                        // It's a disconnect
                        disconnect();

                    }
                }
            }
        }, p2pFilter);

    }

    public ConnectionMode getRequestedConnectionMode() {
        return requestedConnectionMode;
    }

    /**
     * Only NONE acts at once, by dropping all links; choosing another mode starts nothing by
     * itself.
     */
    public void setRequestedConnectionMode(ConnectionMode requestedConnectionMode) {
        this.requestedConnectionMode = requestedConnectionMode;
        if (this.requestedConnectionMode == ConnectionMode.NONE) {
            disconnect();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public static CommunicationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CommunicationManager(context);
        }
        return mInstance;
    }

    /**
     * mBtAdapter is used unchecked, so callers should first check deviceHasBtCapabilities. The
     * client is created once and then reused for whichever device is passed later.
     */
    public void connectBt (String address) {
        BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        if (mClient == null) {
            mClient = new BluetoothClient(device, mBtHandler);
        }
        mClient.connect(device);
    }

    public void connectWifi(String address) {

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = address;
        config.wps.setup = WpsInfo.PBC;
        // A group owner intent of 0 is the lowest preference, so the peer is asked to become
        // owner; this side then runs the TCP client. PBC selects push-button WPS setup.
        config.groupOwnerIntent = 0;

        if (mManager != null) {
            mManager.connect(channel, config, new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                    // Success needs no action here, because the connection-change receiver carries
                    // on once the link is up.
                    Toast.makeText(mContext, "Connect failed. Retry.",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Every transport is closed and set to null, so the next connect or start call builds fresh
     * objects. Discovery is cancelled only when a link was marked connected. The device name is
     * cleared to an empty string.
     */
    public void disconnect() {
        if (mBtAdapter != null && isConnected()) {
            mBtAdapter.cancelDiscovery();
        }
        if (mClient != null) {
            mClient.disconnect();
            mClient = null;
        }
        if (mManager != null) {
            mManager.removeGroup(channel, null);
        }
        if (mServer != null) {
            mServer.disconnect();
            mServer = null;

        }
        if (mTcpClient != null) {
            mTcpClient.disconnect();
            mTcpClient = null;
        }
        if (mTcpServer != null) {
            mTcpServer.disconnect();
            mTcpServer = null;
        }
        mConnectedDeviceName = "";
        connected = false;
    }

    /**
     * Transports are tried in a fixed order: Bluetooth client, Bluetooth server, TCP client, TCP
     * server. The first three are used only when getState returns 3, while the TCP server is used
     * whenever it exists. With none available, a not-connected toast is shown.
     */
    public void sendMessage(BluetoothMessages message) {
        if (mClient != null && mClient.getState() == 3) {
            mClient.write(message.toByteArray());
        } else if (mServer != null && mServer.getState() == 3) {
            mServer.write(message.toByteArray());
        } else if (mTcpClient != null && mTcpClient.getState() == 3) {
            mTcpClient.write(message.toByteArray());
        } else if (mTcpServer != null) {
            mTcpServer.write(message.toByteArray());
        } else {
            Toast.makeText(mContext, R.string.title_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean deviceHasBtCapabilities() {
        return mBtAdapter != null;
    }

    /**
     * The answer reaches the activity's onActivityResult with request code 0. Nothing happens when
     * Bluetooth is absent or already on.
     */
    public void enableBluetooth(Activity activity) {
        /* Check if Bluetooth is supported on the device */
        if (mBtAdapter != null) {
            /* Ask user to turn on Bluetooth if it is currently disabled */
            if (!mBtAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, 0);
            }
        }
    }

    public boolean isBtOn() {
        if (mBtAdapter != null) {
            return mBtAdapter.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * Returns false in NONE mode or when a discoverability request had to be launched, and true
     * when no request was needed; the Wi-Fi path always returns true.
     */
    public boolean makeDiscoverableIfNeeded() {
        if (requestedConnectionMode == ConnectionMode.BLUETOOTH) {
            return makeBtDiscoverable();
        } else if (requestedConnectionMode == ConnectionMode.WIFI) {
            return makeWifiDiscoverable();
        } else {
            return false;
        }
    }

    /**
     * A request is launched only when the device is not already connectable and discoverable and
     * no link is marked connected. NEW_TASK is needed because mContext need not be an Activity.
     */
    private boolean makeBtDiscoverable() {
        if (mBtAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE && !isConnected()) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
            discoverableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(discoverableIntent);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Uses its own manager and channel, separate from mManager and channel. Every outcome,
     * including a failed reflection call, returns true.
     */
    private boolean makeWifiDiscoverable() {
        WifiP2pManager wifiManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        if (wifiManager == null) {
            return true;
        }
        WifiP2pManager.Channel channel = wifiManager.initialize(mContext, mContext.getMainLooper(), null);
        try {
            // enableP2p is hidden, so it is called through reflection
            Class c = wifiManager.getClass();
            Method m = c.getMethod("enableP2p", new Class[]{WifiP2pManager.Channel.class});
            m.invoke(wifiManager, channel);
        } catch (Exception e) {
            return true;
        }

        return true;
    }

    /**
     * Only BLUETOOTH mode starts a server here; the TCP server is started from the group-owner
     * branch of the connection-info listener.
     */
    public void startServer() {
        if (requestedConnectionMode == ConnectionMode.BLUETOOTH) {
            startBtServer();
        }
    }

    /**
     * The server is created once; start is called only while its state is 0, and any other state
     * is just logged.
     */
    private void startBtServer() {
        if (mServer == null) {
            mServer = new BluetoothServer(mContext, mBtHandler);
        }
        if (mServer.getState() == 0) {
            // Start the Bluetooth server
            mServer.start();
        } else {
            Log.d("Digitalizing AED", "Did not start bt server because of state" + mServer.getState());
        }
    }

    /**
     * Same scheme as startBtServer, listening on port 8080.
     */
    private void startWifiServer() {
        if (mTcpServer == null) {
            mTcpServer = new TcpServer(8080, mBtHandler);
        }
        if (mTcpServer.getState() == 0) {
            mTcpServer.start();
        } else {
            Log.d("Digitalizing AED", "Did not start server because of state" + mTcpServer.getState());
        }
    }

    /**
     * This handler receives the forwarded codes 14 and 15 and the category 1 and 3 messages;
     * passing null stops the forwarding.
     */
    public void setmActivityHandler(Handler mActivityHandler) {
        this.mActivityHandler = mActivityHandler;
    }
}
