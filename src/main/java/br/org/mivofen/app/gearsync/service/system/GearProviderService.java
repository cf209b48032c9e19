/*
 * Provider-side accessory agent that accepts the watch's service connection, keeps the resulting
 * socket and exchanges JSON-encoded Message objects over it. Incoming bytes are decoded with Gson
 * and handed to the message handler fetched in onBind, each message on its own thread. Outgoing
 * helpers build a Message with a context, an action, the status "success" and optional data, then
 * pass it to sendMessage. The stored socket reference is the connection state: it is set when a
 * connection succeeds and cleared when the link is lost or closed, and sendMessage drops messages
 * while it is null. When a connection succeeds and the application reports it is not running, its
 * launch activity is started.
 */
package br.org.mivofen.app.gearsync.service.system;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import br.org.mivofen.app.gearsync.FordApplication;
import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.Feature;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.handler.IGearReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.handler.impl.MessageHandlerFactory;
import br.org.mivofen.app.gearsync.service.protocol.Action;
import br.org.mivofen.app.gearsync.service.protocol.Context;
import br.org.mivofen.app.gearsync.service.protocol.Message;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Provider service is a service class which acts as a service provider upon a
 * service consumer application request. The class handles the peer agent status
 * and service connections upon a service consumer application request. provider
 * service enables users to communicate with the acessory application using
 * Socket.
 */
class GearProviderService extends SAAgent implements IGearProviderService {
    protected static final String TAG = GearProviderService.class.getSimpleName();
    /**
     * Channel used for every outgoing message; the value is passed unchanged to SASocket.send.
     */
    private static final int CHANNEL_ID = 104;
    private static final Class<ServiceSocket> SA_SOCKET_CLASS = ServiceSocket.class;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Sole connection state: non-null from a successful connection response until the link is
     * lost, closed or fails to close.
     */
    private ServiceSocket mSocket = null;
    private Handler mHandler = new Handler();
    /**
     * Pretty printing puts line breaks and indentation into both the logged and the sent JSON; the
     * same instance parses incoming data.
     */
    private Gson mGson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Set on each bind from the factory; until the first bind it is null, and received messages
     * are only logged and toasted.
     */
    private IGearReceivedMessageHandler mOnMessageReceivedListener;
    /**
     * Overwritten by every received message and shared across callbacks, so each handler thread
     * gets its own captured copy.
     */
    private Message mLastReceivedMessage;

    /**
     * The Service Socket Class.
     *
     */
    public class ServiceSocket extends SASocket {
        public ServiceSocket() {
            super(ServiceSocket.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            // Data that arrives after the link was lost or closed is dropped.
            if (mSocket == null)
                return;

            // Bytes are decoded with the platform default charset, the same one sendMessage
            // encodes with.
            String messageAsString = new String(data, Charset.defaultCharset());
            // Gson throws on malformed JSON, and that exception is not caught in this method.
            mLastReceivedMessage = mGson.fromJson(messageAsString, Message.class);
            LogUtils.log("onReceive:" + mGson.toJson(mLastReceivedMessage));

            if (mOnMessageReceivedListener != null) {
                // Each message is handled on its own new thread, which hands on the message it was
                // started for; the handler runs off the main thread and no ordering across messages
                // is guaranteed.
                final Message receivedMessage = mLastReceivedMessage;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mOnMessageReceivedListener.onMessageReceived(receivedMessage);
                    }
                }).start();
            } else {
                LogUtils.logAndToast("Listener not registered: " + IGearReceivedMessageHandler.class.getSimpleName());
            }
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            // Cleared first so that isConnected turns false and sendMessage stops writing at once;
            // the toast is posted to the handler's thread.
            mSocket = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logAndToast(R.string.ConnectionTerminatedMsg);
                }
            });
        }
    }

    /**
     * LocalBinder Class
     *
     */
    public class LocalBinder extends Binder {
        public GearProviderService getService() {
            return GearProviderService.this;
        }
    }

    /**
     * Constructor of Provider Service
     */
    public GearProviderService() {
        super(TAG, SA_SOCKET_CLASS);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            SA mAccessory = new SA();
            mAccessory.initialize(this);

        } catch (SsdkUnsupportedException e) {
            // Types 0 and 1 stop the service inside the helper; the other listed types only log.
            processUnsupportedException(e);
        } catch (Exception e1) {
            LogUtils.log(e1);
			/*
			 * Your application can not use Samsung Accessory SDK. Your
			 * application should work smoothly without using this SDK or you
			 * may want to notify user and close your application gracefully
			 * (release resources, stop Service threads, close UI thread, etc.)
			 */
            stopSelf();
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError needs its own catch because it is an Error; the service keeps
            // running on this path.
            LogUtils.logAndToast("ERROR: ACCESSORY FRAMEWORK NOT INSTALLED");
        }

        LogUtils.log("Service created.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.log("Service started.");
        super.onStartCommand(intent, flags, startId);
        // The superclass result is ignored; START_STICKY asks the system to recreate the service
        // after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The socket is closed before the agent itself is torn down.
        closeSocket();

        LogUtils.log("Service destroyed.");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The handler is fetched anew on every bind, so a rebind picks up whatever the factory
        // returns at that time.
        mOnMessageReceivedListener = MessageHandlerFactory.getInstance().getGearMessageHandler();
        return mBinder;
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
        Log.d(TAG, "onFindPeerAgentResponse : result =" + result);
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        if (peerAgent != null) {
            // Any non-null peer is accepted, and the toast shows before the accept call.
            LogUtils.logAndToast(R.string.ConnectionAcceptedMsg);
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    private void launchApplication() {
        // Starts this package's own launch intent with ACTION_MAIN from the service context.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent,
                                               SASocket socket, int result) {
        // The socket is stored only for result 0 with a non-null socket; any other result leaves
        // the previous state as it was.
        if (result == 0) { // connection succeeded
            if (socket != null) {
                LogUtils.log("================================================\n" +
                        "Gear app connected: " +
                        "Accessory info: \n" +
                        "Name:" + peerAgent.getAccessory().getName() + "\n" +
                        "Address: " + peerAgent.getAccessory().getAddress() + "\n" +
                        "AccessoryID: " + peerAgent.getAccessory().getAccessoryId() + "\n" +
                        "ProductID: " + peerAgent.getAccessory().getProductId() + "\n" +
                        "VendorID: " + peerAgent.getAccessory().getVendorId() + "\n" +
                        "================================================");
                mSocket = (ServiceSocket) socket;

                // The launch screen is opened only when the application object reports it is not
                // already running.
                if (!FordApplication.getInstance().isRunning()) {
                    launchApplication();
                }
            }
        } else if (result == 1029) { // connection already exists
            LogUtils.log("onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
        }
    }

    @Override
    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error) {
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage,
                           int errorCode) {
        super.onError(peerAgent, errorMessage, errorCode);
    }

    /**
     * @param e Handles the exception based on its type. Returns false when a
     *          library update is only recommended.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        // Unlike the consumer's version, this one does not log the exception; types outside 0 to 4
        // return true with no action.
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

    /**
     * Sends the message to the Gear as JSON.
     */
    @Override
    public void sendMessage(Message message) {
        // While no socket is held, the message is dropped with a log line and the caller is not
        // told.
        if (mSocket == null) {
            LogUtils.log("sendMessage: Unable to send message to gear. Gear not connected.");
        } else {
            try {
                String data = mGson.toJson(message);
                LogUtils.log("sendMessage: " + data);

                // An IOException from send is logged and not rethrown; there is no retry.
                mSocket.send(CHANNEL_ID, data.getBytes(Charset.defaultCharset()));
            } catch (IOException e) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * Closes the ServiceSocket.
     */
    public void closeSocket() {
        try {
            // Only a socket that reports itself connected is closed; a non-null socket that
            // reports not connected keeps its reference.
            if (mSocket != null && mSocket.isConnected()) {
                mSocket.close();
                mSocket = null;
                LogUtils.log("Gear socket closed.");
            }
        } catch (Exception e) {
            // A failing close still drops the reference, so isConnected reports false afterwards.
            mSocket = null;
            LogUtils.log(e);
        }
    }

    @Override
    public boolean isConnected() {
        // Reflects only whether a socket reference is held, not the socket's own isConnected
        // state.
        return mSocket != null;
    }

    @Override
    public void setFeatureEnabled(int feature, boolean enabled) {
        // -1 marks an unmapped feature; such a call logs and sends nothing.
        int messageContext = -1;

        // Maps the feature to the message context used on the Gear
        switch (feature) {
            case Feature.FEATURE_PARKING:
                messageContext = Context.CONTEXT_PARKING;
                break;
            case Feature.FEATURE_SLEEP_ALERT:
                messageContext = Context.CONTEXT_SLEEP_ALERT;
                break;
            case Feature.FEATURE_SCHEDULE:
                messageContext = Context.CONTEXT_SCHEDULE;
                break;
            case Feature.FEATURE_KIDS_REMINDER:
                messageContext = Context.CONTEXT_KIDS_REMINDER;
                break;
            default:
                LogUtils.log("Unknown feature: " + feature);
                break;
        }

        if (messageContext == -1) {
            return;
        }

        // Example: setFeatureEnabled(FEATURE_SLEEP_ALERT, false) sends context CONTEXT_SLEEP_ALERT
        // with ACTION_DISABLE_FEATURE and status success.
        Message message = new Message();
        message.setContext(messageContext);
        message.setAction(enabled ? Action.ACTION_ENABLE_FEATURE : Action.ACTION_DISABLE_FEATURE);
        // Every message built in this class carries the status string success.
        message.setStatus("success");
        sendMessage(message);
    }

    @Override
    public void showParkingChooseScreen() {
        Message message = new Message();
        message.setContext(Context.CONTEXT_PARKING);
        message.setAction(Action.ACTION_PARKING_CHOOSE);
        message.setStatus("success");
        // The parking location from the facade becomes the data field and is serialized into the
        // JSON with the rest.
        message.setData(ServiceFacadeFactory.getInstance().getAndroidServiceFacade().retrieveParkingLocation());
        sendMessage(message);
    }

    @Override
    public void notifyParkingLocationReset() {
        Message message = new Message();
        message.setContext(Context.CONTEXT_PARKING);
        message.setAction(Action.ACTION_PARKING_RESET_LOCATION);
        message.setStatus("success");
        sendMessage(message);
    }

    @Override
    public void showSleepAlertOnGear() {
        Message message = new Message();
        message.setContext(Context.CONTEXT_SLEEP_ALERT);
        message.setAction(Action.ACTION_SHOW_SLEEP_ALERT);
        message.setStatus("success");
        sendMessage(message);
    }

    @Override
    public void notifySyncAppOpen() {
        Message message = new Message();
        // Unlike the feature messages, this one uses CONTEXT_ANY and carries no data.
        message.setContext(Context.CONTEXT_ANY);
        message.setAction(Action.ACTION_NOTIFY_SYNC_APP_OPEN);
        message.setStatus("success");
        sendMessage(message);
    }

    @Override
    public void notifySleepIntervalChanged() {
        Message message = new Message();
        message.setContext(Context.CONTEXT_SLEEP_ALERT);
        message.setAction(Action.ACTION_SLEEP_ALERT_SET_INTERVAL);
        message.setStatus("success");
        // The current interval from shared preferences travels as the data field, so the watch
        // receives the value and not just a change signal.
        message.setData(SharedPreferencesManager.getInstance().getSleepAlertInterval());
        sendMessage(message);
    }
}
