/*
 * Base for the SDL proxy callback handler: every callback writes a tagged log line, and most then
 * pass the received RPC message to registered listeners. Each instance keeps two synchronized
 * listener lists. General listeners receive responses and notifications, while DID listeners
 * receive only ReadDID responses and are pruned when they report themselves expired. Outgoing
 * requests go through sendRequest, which hands them to the proxy held by the application service
 * and then echoes them to the general listeners. Correlation IDs come from one static counter
 * shared by all instances, and adding a listener twice keeps a single entry moved to the end of
 * the notification order.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import android.support.annotation.CallSuper;

import br.org.mivofen.app.gearsync.service.handler.IFordSyncReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.handler.OnDIDSyncRPCMessageListener;
import br.org.mivofen.app.gearsync.service.handler.OnSyncRPCMessageListener;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;
import br.org.mivofen.app.gearsync.service.system.IFordSyncService;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.callbacks.OnServiceEnded;
import com.smartdevicelink.proxy.callbacks.OnServiceNACKed;
import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AddSubMenuResponse;
import com.smartdevicelink.proxy.rpc.AlertManeuverResponse;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.ChangeRegistrationResponse;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DIDResult;
import com.smartdevicelink.proxy.rpc.DeleteCommandResponse;
import com.smartdevicelink.proxy.rpc.DeleteFileResponse;
import com.smartdevicelink.proxy.rpc.DeleteInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DeleteSubMenuResponse;
import com.smartdevicelink.proxy.rpc.DiagnosticMessageResponse;
import com.smartdevicelink.proxy.rpc.DialNumberResponse;
import com.smartdevicelink.proxy.rpc.EndAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.GenericResponse;
import com.smartdevicelink.proxy.rpc.GetDTCsResponse;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.OnAudioPassThru;
import com.smartdevicelink.proxy.rpc.OnButtonEvent;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnHashChange;
import com.smartdevicelink.proxy.rpc.OnKeyboardInput;
import com.smartdevicelink.proxy.rpc.OnLanguageChange;
import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.OnPermissionsChange;
import com.smartdevicelink.proxy.rpc.OnStreamRPC;
import com.smartdevicelink.proxy.rpc.OnSystemRequest;
import com.smartdevicelink.proxy.rpc.OnTBTClientState;
import com.smartdevicelink.proxy.rpc.OnTouchEvent;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.PerformAudioPassThruResponse;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ReadDIDResponse;
import com.smartdevicelink.proxy.rpc.ResetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.SendLocationResponse;
import com.smartdevicelink.proxy.rpc.SetAppIconResponse;
import com.smartdevicelink.proxy.rpc.SetDisplayLayoutResponse;
import com.smartdevicelink.proxy.rpc.SetGlobalPropertiesResponse;
import com.smartdevicelink.proxy.rpc.SetMediaClockTimerResponse;
import com.smartdevicelink.proxy.rpc.ShowConstantTbtResponse;
import com.smartdevicelink.proxy.rpc.ShowResponse;
import com.smartdevicelink.proxy.rpc.SliderResponse;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.StreamRPCResponse;
import com.smartdevicelink.proxy.rpc.SubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.SubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.SystemRequestResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeButtonResponse;
import com.smartdevicelink.proxy.rpc.UnsubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.UpdateTurnListResponse;
import com.smartdevicelink.proxy.rpc.enums.SdlDisconnectedReason;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <b>FordSyncReceivedMessageHandler</b> groups generic SDL callback methods: each callback is logged
 * and, where applicable, forwarded to the registered RPC message listeners.
 */
abstract class FordSyncReceivedMessageHandler implements IFordSyncReceivedMessageHandler {

    /**
     * Counter holding the correlation ID for RPC commands.
     */
    private static int mNextCorrelationID = 0;

    /**
     * List of {@link OnSyncRPCMessageListener}.
     */
    private List<OnSyncRPCMessageListener> mOnSyncRPCMessageListeners = Collections
            .synchronizedList(new ArrayList<OnSyncRPCMessageListener>());

    /**
     * List of {@link OnDIDSyncRPCMessageListener}.
     */
    private List<OnDIDSyncRPCMessageListener> mOnDIDSyncRPCMessageListeners = Collections
            .synchronizedList(new ArrayList<OnDIDSyncRPCMessageListener>());

    /**
     * The {@link IFordSyncService} instance.
     */
    IFordSyncService mFordSyncService = ApplicationService.getInstance().asFordSyncService();

    /**
     * Logs SDL callback messages.
     *
     * @param text
     *            the info text that describes the log.
     */
    protected final void log(final String text) {
        // Every callback line shares the "SYNC CALLBACK: " prefix so they can be filtered
        // together; the send-failure and listener-management messages below call LogUtils directly
        // and so lack it.
        LogUtils.log("SYNC CALLBACK: " + text);
    }

    /**
     * Get the next correlation id for the RPC Requests.
     */
    static synchronized int _getNextCorrelationID() {
        // Post-increment returns the current value and then advances it, so the first call yields
        // 0, the next 1, and so on. The counter is static and the method is static synchronized,
        // so all handler instances draw from one sequence under the class lock and two threads
        // cannot receive the same number. Past Integer.MAX_VALUE the int wraps to
        // Integer.MIN_VALUE.
        return mNextCorrelationID++;
    }

    /**
     * Send a {@link RPCRequest} and notify all registered {@link OnSyncRPCMessageListener}.
     *
     * @param request
     *          the RPC message.
     */
    boolean sendRequest(final RPCRequest request) {

        // Stays false unless the proxy accepted the request and the listeners were notified
        // without throwing; callers get false both when no proxy exists and when sending failed.
        boolean sent = false;

        try {
            // The proxy is looked up on each call rather than cached, so a proxy created or
            // dropped after this handler was built is seen here.
            if (mFordSyncService.getSyncProxy() != null) {
                mFordSyncService.getSyncProxy().sendRPCRequest(request);
                // Listeners are told only after sendRPCRequest returned normally, so a request
                // that threw is never echoed to them.
                this.notifySyncRPCMessage(request);
                sent = true;
            } else {
                // With no proxy the request is dropped, only this line is logged, no listener
                // hears of it and false is returned.
                LogUtils.log("Unable to access SYNC. SDL proxy not initialized.");
            }
        } catch (Exception e) {
            // Any exception from the proxy or from a listener ends up here; because sent is set
            // after notification, a listener that throws makes this method return false even
            // though the request already went out.
            LogUtils.log(e.getMessage());
        }

        return sent;
    }

    /**
     * CallSuper makes lint flag a subclass override that skips super, which would drop both the
     * log line and the listener forwarding for that callback; the same holds for every callback
     * below.
     */
    @CallSuper
    @Override
    public void onOnHMIStatus(OnHMIStatus onHMIStatus) {
        // name() is called on the HMI level directly, so this callback expects the notification to
        // carry one.
        log("onOnHMIStatus: " + "\ngetHmiLevel = " + onHMIStatus.getHmiLevel().name() + "\ngetFirstRun = "
                + onHMIStatus.getFirstRun());
        this.notifySyncRPCMessage(onHMIStatus);
    }

    @CallSuper
    @Override
    public void onProxyClosed(String info, Exception e, SdlDisconnectedReason reason) {
        // Only the reason is logged; info and the exception are not used here, and nothing is
        // forwarded because this callback has no RPC message to pass on. name() expects reason to
        // be non-null.
        log("onProxyClosed: " + "\nreason = " + reason.name());
    }

    @CallSuper
    @Override
    public void onServiceEnded(OnServiceEnded serviceEnded) {
        // Log only; the service object is not an RPC message, so there is nothing to pass to
        // listeners.
        log("onServiceEnded");
    }

    @CallSuper
    @Override
    public void onServiceNACKed(OnServiceNACKed serviceNACKed) {
        // Log only, for the same reason as onServiceEnded.
        log("onServiceNACKed");
    }

    @CallSuper
    @Override
    public void onOnStreamRPC(OnStreamRPC notification) {
        log("onOnStreamRPC");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onStreamRPCResponse(StreamRPCResponse response) {
        log("onStreamRPCResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onError(String info, Exception e) {
        // Neither the info string nor the exception is written to the log, only the callback name,
        // and no listener is notified.
        log("onError");
    }

    @CallSuper
    @Override
    public void onGenericResponse(GenericResponse response) {
        log("onGenericResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onOnCommand(OnCommand notification) {
        log("onOnCommand");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onAddCommandResponse(AddCommandResponse response) {
        log("onAddCommandResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onAddSubMenuResponse(AddSubMenuResponse response) {
        log("onAddSubMenuResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response) {
        log("onCreateInteractionChoiceSetResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onAlertResponse(AlertResponse response) {
        log("onAlertResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onDeleteCommandResponse(DeleteCommandResponse response) {
        log("onDeleteCommandResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onDeleteInteractionChoiceSetResponse(DeleteInteractionChoiceSetResponse response) {
        log("onDeleteInteractionChoiceSetResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onDeleteSubMenuResponse(DeleteSubMenuResponse response) {
        log("onDeleteSubMenuResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onPerformInteractionResponse(PerformInteractionResponse response) {
        log("onPerformInteractionResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onResetGlobalPropertiesResponse(ResetGlobalPropertiesResponse response) {
        log("onResetGlobalPropertiesResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onSetGlobalPropertiesResponse(SetGlobalPropertiesResponse response) {
        log("onSetGlobalPropertiesResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onSetMediaClockTimerResponse(SetMediaClockTimerResponse response) {
        log("onSetMediaClockTimerResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onShowResponse(ShowResponse response) {
        // The result code is included so a failed Show is visible in the log even when no listener
        // is registered.
        log("onShowResponse: " + response.getResultCode());
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onSpeakResponse(SpeakResponse response) {
        log("onSpeakResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onOnButtonEvent(OnButtonEvent notification) {
        log("onOnButtonEvent");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onOnButtonPress(OnButtonPress notification) {
        // Unlike onOnButtonEvent above, button presses are only logged and never reach the
        // listeners.
        log("onOnButtonPress");
    }

    @CallSuper
    @Override
    public void onSubscribeButtonResponse(SubscribeButtonResponse response) {
        log("onSubscribeButtonResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onUnsubscribeButtonResponse(UnsubscribeButtonResponse response) {
        log("onUnsubscribeButtonResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onOnPermissionsChange(OnPermissionsChange notification) {
        log("onPermissionsChange");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onSubscribeVehicleDataResponse(SubscribeVehicleDataResponse response) {
        // Success flag and result code are both logged, showing whether the vehicle-data
        // subscription took effect before listeners react.
        log("onSubscribeVehicleDataResponse: " + "\ngetSuccess = "
                + response.getSuccess() + "\ngetResultCode = " + response.getResultCode());
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onUnsubscribeVehicleDataResponse(UnsubscribeVehicleDataResponse response) {
        log("onUnsubscribeVehicleDataResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onGetVehicleDataResponse(GetVehicleDataResponse response) {
        log("onGetVehicleDataResponse: " + "\ngetResultCode = " + response.getResultCode());
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onOnVehicleData(OnVehicleData notification) {
        log("onOnVehicleData");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onPerformAudioPassThruResponse(PerformAudioPassThruResponse response) {
        log("onPerformAudioPassThruResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onEndAudioPassThruResponse(EndAudioPassThruResponse response) {
        log("onEndAudioPassThruResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onOnAudioPassThru(OnAudioPassThru notification) {
        log("onOnAudioPassThru");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onPutFileResponse(PutFileResponse response) {
        log("onPutFileResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onDeleteFileResponse(DeleteFileResponse response) {
        log("onDeleteFileResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onListFilesResponse(ListFilesResponse response) {
        log("onListFilesResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onSetAppIconResponse(SetAppIconResponse response) {
        log("onSetAppIconResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onScrollableMessageResponse(ScrollableMessageResponse response) {
        log("onScrollableMessageResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onChangeRegistrationResponse(ChangeRegistrationResponse response) {
        log("onChangeRegistrationResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onSetDisplayLayoutResponse(SetDisplayLayoutResponse response) {
        log("onSetDisplayLayoutResponse: " + response.getResultCode());
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onOnLanguageChange(OnLanguageChange notification) {
        log("onOnLanguageChange");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onOnHashChange(OnHashChange notification) {
        log("onOnHashChange");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onSliderResponse(SliderResponse response) {
        log("onSliderResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onOnDriverDistraction(OnDriverDistraction notification) {
        // name() is called on the state directly, so the notification is expected to carry a
        // distraction state.
        log("onOnDriverDistraction: " + "\ngetState = " + notification.getState().name());
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onOnTBTClientState(OnTBTClientState notification) {
        log("onOnTBTClientState");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onOnSystemRequest(OnSystemRequest notification) {
        log("onOnSystemRequest");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onSystemRequestResponse(SystemRequestResponse response) {
        log("onSystemRequestResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onOnKeyboardInput(OnKeyboardInput notification) {
        log("onOnKeyboardInput");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onOnTouchEvent(OnTouchEvent notification) {
        log("onOnTouchEvent");
        this.notifySyncRPCMessage(notification);
    }

    @CallSuper
    @Override
    public void onDiagnosticMessageResponse(DiagnosticMessageResponse response) {
        log("onDiagnosticMessageResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onReadDIDResponse(ReadDIDResponse response) {
        // getDidResult may be null; that case is logged as "data: null" through string
        // concatenation instead of looping, and each present entry gets its own log line.
        if (response.getDidResult() != null) {
            for (DIDResult entry : response.getDidResult()) {
                log("onReadDIDResponse: data: " + entry.getData());
            }
        } else {
            log("onReadDIDResponse: data: " + null);
        }

        // ReadDID responses go only to the DID listeners, never to the general ones, and expired
        // DID listeners are dropped before delivery.
        this.notifyDIDSyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onGetDTCsResponse(GetDTCsResponse response) {
        log("onGetDTCsResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onOnLockScreenNotification(OnLockScreenStatus notification) {
        // Lock-screen status is logged in detail but not forwarded; getShowLockScreen().name()
        // expects a non-null value, while the other fields are concatenated as they are and print
        // null when absent.
        log("onOnLockScreenNotification: " + "\ngetHMILevel = " + notification.getHMILevel()
                + "\ngetUserSelected = " + notification.getUserSelected()
                + "\ngetDriverDistractionStatus = " + notification.getDriverDistractionStatus()
                + "\ngetShowLockScreen = " + notification.getShowLockScreen().name());
    }

    @CallSuper
    @Override
    public void onDialNumberResponse(DialNumberResponse response) {
        log("onDialNumberResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onSendLocationResponse(SendLocationResponse response) {
        log("onSendLocationResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onShowConstantTbtResponse(ShowConstantTbtResponse response) {
        log("onShowConstantTbtResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onAlertManeuverResponse(AlertManeuverResponse response) {
        log("onAlertManeuverResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onUpdateTurnListResponse(UpdateTurnListResponse response) {
        log("onUpdateTurnListResponse");
        this.notifySyncRPCMessage(response);
    }

    @CallSuper
    @Override
    public void onServiceDataACK() {
        // Log only; no message object comes with this callback.
        log("onServiceDataACK");
    }

    //
    // Private Methods
    //

    /**
     * Loops trough {@link FordSyncReceivedMessageHandler#mOnSyncRPCMessageListeners} in order to notify the
     * listeners.
     *
     * @param message
     *            {@link RPCMessage}.
     */
    private void notifySyncRPCMessage(final RPCMessage message) {
        // Listeners run on the thread that delivered the callback, in registration order, and the
        // size is re-read on each pass. An empty list makes this a no-op.
        for (int i = 0; i < mOnSyncRPCMessageListeners.size(); i++) {
            mOnSyncRPCMessageListeners.get(i).onRPCMessage(message);
        }
    }

    /**
     * Iterates all DID message listeners and removes expired ones.
     */
    private void removeAllExpiredDIDListeners() {
        // Trace with [A expired, B expired, C]: i=0 removes A giving [B, C], i drops to -1 and the
        // loop raises it to 0, B is removed giving [C], then C stays and the loop ends at size 1.
        for (int i = 0; i < mOnDIDSyncRPCMessageListeners.size(); i++) {
            if (mOnDIDSyncRPCMessageListeners.get(i).isExpired()) {
                // Removal is by object, which hits the entry at index i because the add methods
                // keep each listener only once.
                mOnDIDSyncRPCMessageListeners.remove(mOnDIDSyncRPCMessageListeners.get(i));
                // the next listener moved into this index, check it again
                i--;
            }
        }
    }

    /**
     * Loops trough {@link FordSyncReceivedMessageHandler#mOnDIDSyncRPCMessageListeners} in order to notify the
     * listeners.
     *
     * @param message
     *            {@link RPCMessage}.
     */
    private void notifyDIDSyncRPCMessage(final RPCMessage message) {
        // Pruning first means a listener that reports itself expired never receives this response,
        // even though it is still registered when the response arrives.
        this.removeAllExpiredDIDListeners();
        for (int i = 0; i < mOnDIDSyncRPCMessageListeners.size(); i++) {
            // Each DID listener gets the same response object in registration order; an empty list
            // after pruning makes this a no-op.
            mOnDIDSyncRPCMessageListeners.get(i).onRPCMessage(message);
        }
    }

    @Override
    public final void addOnSyncRPCMessageListener(final OnSyncRPCMessageListener listener) {
        // Removing before adding keeps each listener at most once (by equals) and moves a re-added
        // one to the end: with [A, B], adding A gives [B, A]. For a listener not yet present,
        // remove returns false and only the add line is logged.
        if (mOnSyncRPCMessageListeners.remove(listener)) {
            LogUtils.log("RPC message listener removed: " + listener);
        }
        LogUtils.log("RPC message listener added: " + listener);
        mOnSyncRPCMessageListeners.add(listener);
    }

    @Override
    public final void removeOnSyncRPCMessageListener(final OnSyncRPCMessageListener listener) {
        // Removing an absent listener is silent: remove returns false and nothing is logged.
        if (mOnSyncRPCMessageListeners.remove(listener)) {
            LogUtils.log("RPC message listener removed: " + listener);
        }
    }

    @Override
    public final void addOnDIDSyncRPCMessageListener(final OnDIDSyncRPCMessageListener listener) {
        // Same remove-then-add rule as for general listeners, so a DID listener appears once and a
        // re-added one moves to the end of the delivery order.
        if (mOnDIDSyncRPCMessageListeners.remove(listener)) {
            LogUtils.log("DID RPC message listener removed: " + listener);
        }
        LogUtils.log("DID RPC message listener added: " + listener);
        mOnDIDSyncRPCMessageListeners.add(listener);
    }

    @Override
    public final void removeOnDIDSyncRPCMessageListener(final OnDIDSyncRPCMessageListener listener) {
        // An absent DID listener is ignored without logging; expired ones are also removed
        // automatically before each ReadDID delivery.
        if (mOnDIDSyncRPCMessageListeners.remove(listener)) {
            LogUtils.log("DID RPC message listener removed: " + listener);
        }
    }
}
