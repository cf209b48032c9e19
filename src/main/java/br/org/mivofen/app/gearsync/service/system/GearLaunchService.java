/*
 * Consumer-side accessory agent that answers two requests: checking the watch app's status, and
 * opening that app. Both run a peer-agent search and act on its single response. checkGearStatus
 * queues a callback and either answers at once (provider socket already up, or Bluetooth off) or
 * starts a search. openGearApplication starts a search and, when a peer is found, requests a
 * connection that is closed as soon as it succeeds. Two synchronized flags mark which request is
 * pending, and every search response, error or connection close clears both. A static instance,
 * set in onCreate and cleared in onDestroy, lets other code reach the service without binding.
 */
package br.org.mivofen.app.gearsync.service.system;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import br.org.mivofen.app.gearsync.manager.bluetooth.BluetoothManager;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Consumer service that looks up the Gear peer agent, reports the Gear
 * status to registered callbacks and requests the Gear application to open.
 */
public final class GearLaunchService extends SAAgent implements IGearLaunchService {
    /**
     * Static handle read through getInstance; it is null before onCreate publishes it and after
     * onDestroy clears it, which isStarted relies on.
     */
    private static volatile IGearLaunchService mInstance;
    private static final String TAG = GearLaunchService.class.getSimpleName();
    private static final Class<ServiceConnection> SOCKET_CLASS = ServiceConnection.class;
    private final IBinder mBinder = new LocalBinder();
    private ServiceConnection mSocket = null;
    /**
     * Set in onStartCommand and never reset in this class; isStarted needs it together with a
     * non-null instance.
     */
    private boolean mStarted;

    /**
     * Bound to the looper of the thread that constructs the service; uninstall notifications are
     * posted through it.
     */
    private final Handler mHandler = new Handler();

    /**
     * Callbacks waiting for the next status result; every call to notifyCheckGearStatusResult
     * empties this list, whether or not a check was pending.
     */
    private final List<CheckGearStatusCallback> mCheckGearConnectionCallbacks = Collections.synchronizedList(new ArrayList<CheckGearStatusCallback>());
    private List<OnGearAppUninstalledListener> mOnGearAppUninstalledListeners = Collections.synchronizedList(new ArrayList<OnGearAppUninstalledListener>());
    /**
     * Last status passed to notifyCheckGearStatusResult, even when no callback was waiting; null
     * until the first result.
     */
    private CheckGearStatusCallback.Status mLastCheckedGearStatus;
    /**
     * Pending-request flags, read and written only through the synchronized accessors below.
     */
    private boolean mRequestOpenGearApplicationRequested;
    private boolean mCheckGearStatusRequested;

    private static void setInstance(final IGearLaunchService instance) {
        synchronized (IGearLaunchService.class) {
            mInstance = instance;
        }
    }

    public static IGearLaunchService getInstance() {
        synchronized (IGearLaunchService.class) {
            return mInstance;
        }
    }

    @Override
    public synchronized void addOnGearAppUninstalledListener(OnGearAppUninstalledListener listener) {
        // Removing first keeps each listener in the list at most once; re-adding an existing one
        // moves it to the end of the notification order.
        mOnGearAppUninstalledListeners.remove(listener);
        mOnGearAppUninstalledListeners.add(listener);
    }

    private void notifyGearAppUninstalled() {
        // Reached only from the runnable posted in onPeerAgentUpdated, so listeners run on the
        // handler's thread.
        for (final OnGearAppUninstalledListener listener : mOnGearAppUninstalledListeners)
            listener.onUninstalled();
    }

    private synchronized boolean isOpenGearApplicationRequested() {
        return mRequestOpenGearApplicationRequested;
    }

    private synchronized void setOpenGearApplicationRequested(boolean requested) {
        mRequestOpenGearApplicationRequested = requested;
    }

    private synchronized boolean isCheckGearStatusRequested() {
        return mCheckGearStatusRequested;
    }

    private synchronized void setCheckGearStatusRequested(boolean requested) {
        mCheckGearStatusRequested = requested;
    }

    /**
     * Socket for the connection to the Gear peer agent.
     */
    public class ServiceConnection extends SASocket {
        public ServiceConnection() {
            super(ServiceConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            // Losing the link goes through closeConnection, which also clears both pending flags.
            closeConnection();
        }
    }

    /**
     * LocalBinder Class
     *
     */
    public class LocalBinder extends Binder {
        public GearLaunchService getService() {
            return GearLaunchService.this;
        }
    }

    /**
     * Constructor of Consumer Service
     */
    public GearLaunchService() {
        super(TAG, SOCKET_CLASS);
    }

    @Override
    public void onCreate() {

        try {
            super.onCreate();

            // The instance is published only after super.onCreate returns; if that call throws,
            // getInstance stays null.
            setInstance(this);

            SA mAccessory = new SA();
            mAccessory.initialize(this);

        } catch (SsdkUnsupportedException e) {
            // Types 0 and 1 stop the service inside the helper; the other listed types only log.
            processUnsupportedException(e);
        } catch (Exception e1) {
            LogUtils.log(e1);
            /*
             * Your application can not use Samsung Accessory SDK. Your
			 * application should work smoothly without using this SDK, or you
			 * may want to notify user and close your application gracefully
			 * (release resources, stop Service threads, close UI thread, etc.)
			 */
            stopSelf();
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; this
            // path only toasts and leaves the service running.
            LogUtils.logAndToast("ERROR: ACCESSORY FRAMEWORK NOT INSTALLED");
        }

        LogUtils.log("Consumer service created.");
    }

    @Override
    public void onDestroy() {
        // Both flags and the static handle are cleared before super.onDestroy, so isStarted
        // reports false from here on.
        setCheckGearStatusRequested(false);
        setOpenGearApplicationRequested(false);
        LogUtils.log("Destroying consumer service...");
        setInstance(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Records the status and delivers it to every queued callback only when a check is pending,
     * then clears the flag and the queue. Example: a search is running for callback A when
     * checkGearStatus(B) finds the provider connected. A and B both get GEAR_STATUS_APP_CONNECTED
     * and the flag drops, so the later search response at most updates the last status.
     */
    private synchronized void notifyCheckGearStatusResult(CheckGearStatusCallback.Status status) {
        mLastCheckedGearStatus = status;
        if (isCheckGearStatusRequested()) {
            for (CheckGearStatusCallback callback : mCheckGearConnectionCallbacks) {
                callback.onResult(status);
            }
            setCheckGearStatusRequested(false);
        }
        mCheckGearConnectionCallbacks.clear();
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
        // Stays NO_PEER_FOUND when result is 0 but no peer agent was passed.
        String message = "NO_PEER_FOUND";
        switch (result) {
            case 0: // peer agent found
                if (peerAgent == null)
                    break;

                message = "PEER_AGENT_FOUND: {AppName: " + peerAgent.getAppName() + ", PeerID: " + peerAgent.getPeerId() + "}";

                // Only a pending check is answered here; the open request is tested separately, so
                // one search can serve both.
                if (isCheckGearStatusRequested())
                    notifyCheckGearStatusResult(CheckGearStatusCallback.Status.GEAR_STATUS_APP_INSTALLED);

                if (isOpenGearApplicationRequested()) {
                    ServiceHelper.setGearAppOpenByUser(false);
                    // This connection request is what opens the watch app;
                    // onServiceConnectionResponse closes the socket as soon as it succeeds.
                    requestServiceConnection(peerAgent);
                }
                break;

            case 1793: // device not connected
                message = "FINDPEER_DEVICE_NOT_CONNECTED";
                // This runs even with no check pending; it then only records the status and
                // empties the queue.
                notifyCheckGearStatusResult(CheckGearStatusCallback.Status.GEAR_STATUS_NOT_CONNECTED);
                break;

            case 1794: // service not found on the device
                notifyCheckGearStatusResult(CheckGearStatusCallback.Status.GEAR_STATUS_APP_NOT_INSTALLED);
                message = "FINDPEER_SERVICE_NOT_FOUND";
                break;

            // Unknown codes mean no watch app was reached, so a pending check gets that status.
            default:
                LogUtils.log("Unknown result: " + result);
                notifyCheckGearStatusResult(CheckGearStatusCallback.Status.GEAR_STATUS_NOT_CONNECTED);
                break;
        }

        // Any response ends both requests. The open flag is therefore clear before the connection
        // requested above answers, and a new openGearApplication call can start another search.
        setOpenGearApplicationRequested(false);
        setCheckGearStatusRequested(false);

        LogUtils.log(message);
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        if (peerAgent != null) {
            // Incoming connection requests from any non-null peer are accepted as they arrive.
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        // Connecting is enough to open the Gear app; the connection is closed right away
        if (result == 0) {
            // Stored only so closeConnection can close it; no data is sent or read on this socket.
            mSocket = (ServiceConnection) socket;
            closeConnection();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.log("Starting consumer service...");
        int returnValue = super.onStartCommand(intent, flags, startId);
        synchronized (this) {
            // Written under this instance's lock, matching the synchronized isStarted.
            mStarted = true;
        }
        return returnValue;
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        super.onError(peerAgent, errorMessage, errorCode);

        // An error drops both pending flags so later calls can start a new search; queued
        // callbacks are neither called nor removed here.
        setCheckGearStatusRequested(false);
        setOpenGearApplicationRequested(false);
    }

    @Override
    protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
        // Copied into finals for the anonymous runnable, which checks them later on the handler's
        // thread.
        final SAPeerAgent peer = peerAgent;
        final int status = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (peer == null)
                    return;
                // status 2: the peer agent went away, treated as the Gear app being uninstalled
                if (status == 2) {
                    notifyGearAppUninstalled();
                }
            }
        });
    }

    /**
     * Tries to find peer agents.
     */
    public void findPeers() {
        findPeerAgents();
    }

    /**
     * Closes socket
     */
    public boolean closeConnection() {
        // Both flags are cleared even when no socket is held, which is the false return.
        setCheckGearStatusRequested(false);
        setOpenGearApplicationRequested(false);
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
            return true;
        }
        return false;
    }

    /**
     * @param e Logs the exception and handles it based on its type. Returns
     *          false when a library update is only recommended.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        // Types other than 0 to 4 fall through the switch and return true without further action.
        LogUtils.log(e);
        boolean isExceptionHandled = true;
        switch (e.getType()) {
            case 0: // vendor not supported
            case 1: // device not supported
                stopSelf();
            /*
             * Your application can not use Samsung Accessory SDK. You
			 * application should work smoothly without using this SDK, or you
			 * may want to notify user and close your app gracefully (release
			 * resources, stop Service threads, close UI thread, etc.)
			 */
                LogUtils.logAndToast("ACCESSORY FRAMEWORK NOT INSTALLED");
                break;
            case 2: // library not installed
                LogUtils.log("You need to install Samsung Accessory SDK to use this application.");
                break;
            case 3: // library update required
                LogUtils.log("You need to update Samsung Accessory SDK to use this application.");
                break;
            case 4: // library update recommended
                LogUtils.log("We recommend that you update your Samsung Accessory SDK before using this application.");
                isExceptionHandled = false;
                break;
        }
        return isExceptionHandled;
    }

    @Override
    public synchronized void openGearApplication() {
        // A second call while a search is pending is ignored; the running search serves it.
        if (isOpenGearApplicationRequested()) {
            return;
        }

        setOpenGearApplicationRequested(true);
        findPeers();
    }

    @Override
    public synchronized void checkGearStatus(CheckGearStatusCallback callback) {
        // Queued before any branch, so every path either answers this callback now or leaves it
        // for the search result.
        mCheckGearConnectionCallbacks.add(callback);

        // The flag is set first because notifyCheckGearStatusResult only calls back when a check
        // is pending.
        if (ApplicationService.getInstance().asGearProviderService().isConnected()) {
            setCheckGearStatusRequested(true);
            notifyCheckGearStatusResult(CheckGearStatusCallback.Status.GEAR_STATUS_APP_CONNECTED);
            return;
        }

        // With Bluetooth off no search is made and the answer is GEAR_STATUS_NOT_CONNECTED.
        if (!BluetoothManager.isBluetoothEnabled()) {
            setCheckGearStatusRequested(true);
            notifyCheckGearStatusResult(CheckGearStatusCallback.Status.GEAR_STATUS_NOT_CONNECTED);
            return;
        }

        // A search is already running; its result reaches the callback queued above.
        if (isCheckGearStatusRequested()) {
            return;
        }

        setCheckGearStatusRequested(true);
        findPeers();

    }

    @Override
    public synchronized CheckGearStatusCallback.Status getLastCheckedGearStatus() {
        return mLastCheckedGearStatus;
    }

    @Override
    public synchronized boolean isStarted() {
        // After onDestroy the cleared instance makes this false, even though mStarted stays true.
        return getInstance() != null && mStarted;
    }
}
