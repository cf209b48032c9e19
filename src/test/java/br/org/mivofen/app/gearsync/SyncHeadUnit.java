package br.org.mivofen.app.gearsync;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.ScrollableMessage;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Result;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.service.handler.IFordSyncReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.handler.OnSyncRPCMessageListener;
import br.org.mivofen.app.gearsync.service.handler.impl.MessageHandlerFactory;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;
import br.org.mivofen.app.gearsync.service.system.IFordSyncService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the car's SYNC head unit: its Bluetooth link, the HMI statuses, presses, voice commands
 * and responses it sends to the app's IProxyListenerALM, and the requests it receives. The static
 * part serves every test that reaches the head unit: {@link #app()}, {@link #record()},
 * {@link #last(List, Class)}, {@link #answer(RPCResponse, RPCRequest)}.
 * <p>
 * The app keeps its handler, facades and preferences in static singletons, so later test methods
 * of a class talk to the handler built by the first one, which sends through the first service's
 * SdlProxyALM. {@link #connect()} therefore starts every test as a new drive: stored settings back
 * to their defaults, the car's Bluetooth disconnected and connected again.
 */
public final class SyncHeadUnit {

    /** The service whose proxy the app's handler sends through: the first one started. */
    private static IFordSyncService sCarLink;

    final IFordSyncReceivedMessageHandler app = app();
    private final List<RPCRequest> mReceived = record();

    private SyncHeadUnit() {
    }

    /** The app's listener for the head unit (SDL's IProxyListenerALM). */
    public static IFordSyncReceivedMessageHandler app() {
        return MessageHandlerFactory.getInstance().getFordSyncMessageHandler();
    }

    /** From now on, every request the app sends the head unit, as its RPC listeners see it once sent. */
    public static List<RPCRequest> record() {
        final List<RPCRequest> sent = new CopyOnWriteArrayList<>();
        app().addOnSyncRPCMessageListener(new OnSyncRPCMessageListener() {
            @Override
            public <T extends RPCMessage> void onRPCMessage(T message) {
                if (message instanceof RPCRequest) {
                    sent.add((RPCRequest) message);
                }
            }
        });
        return sent;
    }

    /** The requests of this type, oldest first. */
    public static <T extends RPCRequest> List<T> ofType(List<RPCRequest> requests, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (RPCRequest request : requests) {
            if (type.isInstance(request)) {
                found.add(type.cast(request));
            }
        }
        return found;
    }

    /** The latest request of this type, or null. */
    public static <T extends RPCRequest> T last(List<RPCRequest> requests, Class<T> type) {
        List<T> found = ofType(requests, type);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The head unit's successful answer to a request. */
    public static <T extends RPCResponse> T answer(T response, RPCRequest request) {
        return answer(response, request, Result.SUCCESS);
    }

    public static <T extends RPCResponse> T answer(T response, RPCRequest request, Result result) {
        response.setCorrelationID(request.getCorrelationID());
        response.setSuccess(result == Result.SUCCESS);
        response.setResultCode(result);
        return response;
    }

    /** The head unit reports the app's HMI level. */
    static void showsApp(HMILevel level, boolean firstRun) {
        OnHMIStatus status = new OnHMIStatus();
        status.setHmiLevel(level);
        status.setFirstRun(firstRun);
        app().onOnHMIStatus(status);
    }

    /**
     * A Samsung phone with Bluetooth on and calendar access granted, the app started, default
     * settings, and a Gen3 SYNC (graphics) that has just connected by Bluetooth.
     */
    static SyncHeadUnit connect() {
        AppHost.phone();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AppHost.run(1000);
        if (sCarLink == null) {
            sCarLink = ApplicationService.getInstance().asFordSyncService();
        }
        SyncHeadUnit car = new SyncHeadUnit();
        car.setGraphicSupported(true);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        prefs.setFeatureEnabled(5, false, "ANDROID"); // no watch notification on the disconnect below
        car.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        prefs.setFeatureEnabled(1, true, "ANDROID");
        prefs.setFeatureEnabled(3, true, "ANDROID");
        prefs.setFeatureEnabled(5, true, "ANDROID");
        prefs.setSleepAlertInterval(1);
        car.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED);
        car.mReceived.clear();
        return car;
    }

    void setGraphicSupported(boolean supported) {
        try {
            sCarLink.getSyncProxy().getDisplayCapabilities().setGraphicSupported(supported);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The car's Bluetooth link ("SYNC", audio/video class) connects or disconnects. */
    void bluetooth(String action) {
        bluetooth(action, "SYNC");
    }

    /** An audio/video Bluetooth device with this name connects or disconnects. */
    void bluetooth(String action, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                name.equals("SYNC") ? "00:11:22:33:44:55" : "00:11:22:33:44:66");
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.Major.AUDIO_VIDEO)));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    /** The driver selects the app on the head unit: HMI_NONE, then HMI_FULL, both first run. */
    void openApp() {
        hmi(HMILevel.HMI_NONE, true);
        hmi(HMILevel.HMI_FULL, true);
    }

    void hmi(HMILevel level, boolean firstRun) {
        showsApp(level, firstRun);
        idle();
    }

    void press(int softButtonId) {
        OnButtonPress press = new OnButtonPress();
        press.setButtonName(ButtonName.CUSTOM_BUTTON);
        press.setCustomButtonName(softButtonId);
        app.onOnButtonPress(press);
        idle();
    }

    void say(int commandId) {
        OnCommand command = new OnCommand();
        command.setCmdID(commandId);
        app.onOnCommand(command);
        idle();
    }

    /** The alert closes on the head unit, which answers it. */
    void answer(Alert alert) {
        app.onAlertResponse(answer(new AlertResponse(), alert));
        idle();
    }

    void answer(ScrollableMessage message, Result result) {
        app.onScrollableMessageResponse(answer(new ScrollableMessageResponse(), message, result));
        idle();
    }

    /** Requests of this type the head unit received, oldest first. */
    <T extends RPCRequest> List<T> received(Class<T> type) {
        return ofType(mReceived, type);
    }

    /** The latest request of this type, or null. */
    <T extends RPCRequest> T last(Class<T> type) {
        return last(mReceived, type);
    }

    List<RPCRequest> received() {
        return mReceived;
    }

    void forget() {
        mReceived.clear();
    }

    static List<Integer> buttonIds(List<SoftButton> buttons) {
        List<Integer> ids = new ArrayList<>();
        for (SoftButton button : buttons) {
            ids.add(button.getSoftButtonID());
        }
        return ids;
    }

    static List<Integer> buttonIds(Show show) {
        return buttonIds(show.getSoftButtons());
    }

    static List<String> buttonTexts(List<SoftButton> buttons) {
        List<String> texts = new ArrayList<>();
        for (SoftButton button : buttons) {
            texts.add(button.getText());
        }
        return texts;
    }

    static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
