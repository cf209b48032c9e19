package br.org.mivofen.app.gearsync;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.smartdevicelink.proxy.RPCMessage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.service.handler.IFordSyncReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.handler.OnSyncRPCMessageListener;
import br.org.mivofen.app.gearsync.service.handler.impl.MessageHandlerFactory;
import br.org.mivofen.app.gearsync.service.protocol.Message;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared moves of the phone-screen tests: start the tutorial screen, play the watch (connect a
 * peer, read what the app sent it) and the head unit (record the requests the app sends it).
 * The app's singletons outlive a test method, so every start sets the stored flags it relies on.
 */
final class ScreenRig {

    private ScreenRig() {
    }

    /** Bluetooth on: the head unit link and the watch lookup need it. */
    static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Starts the tutorial screen as a first use or a later start and runs past the splash. */
    static ActivityController<TutorialActivity> start(boolean firstUse) {
        SharedPreferencesManager.getInstance().setFirstUse(firstUse);
        SharedPreferencesManager.getInstance().setWasS3DeviceRebootAlerted(false);
        ActivityController<TutorialActivity> controller =
                Robolectric.buildActivity(TutorialActivity.class).setup();
        AppHost.run(3000);
        return controller;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A watch asks the app's provider service for a connection, as the Gear app does. */
    static void connectWatch() {
        callAgent(ApplicationService.getInstance(), "onServiceConnectionRequested",
                new Class<?>[] {SAPeerAgent.class}, new SAPeerAgent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls one of a Samsung agent's protected callbacks, as the accessory framework would. */
    static void callAgent(Object agent, String name, Class<?>[] types, Object... args) {
        for (Class<?> c = agent.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                method.invoke(agent, args);
                return;
            } catch (NoSuchMethodException e) {
                // declared further up
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * What went out to the connected watch, as "context/action", in order. The provider service
     * logs each message it writes to the socket; the socket stand-in keeps nothing.
     */
    static List<String> watchMessages() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtils")) {
            int start = item.msg.indexOf("\"sendMessage: {");
            if (start >= 0) {
                String json = item.msg.substring(start + "\"sendMessage: ".length(), item.msg.length() - 1);
                Message message = new Gson().fromJson(json, Message.class);
                sent.add(message.getContext() + "/" + message.getAction());
            }
        }
        return sent;
    }

    static IFordSyncReceivedMessageHandler headUnitLink() {
        return MessageHandlerFactory.getInstance().getFordSyncMessageHandler();
    }

    /** Records every request the app sends to the head unit (and every callback it gets) from now on. */
    static List<RPCMessage> recordHeadUnit() {
        final List<RPCMessage> messages = Collections.synchronizedList(new ArrayList<RPCMessage>());
        headUnitLink().addOnSyncRPCMessageListener(new OnSyncRPCMessageListener() {
            @Override
            public <T extends RPCMessage> void onRPCMessage(T message) {
                messages.add(message);
            }
        });
        return messages;
    }

    static <T> List<T> ofType(List<RPCMessage> messages, Class<T> type) {
        List<T> found = new ArrayList<>();
        synchronized (messages) {
            for (RPCMessage message : messages) {
                if (type.isInstance(message)) {
                    found.add(type.cast(message));
                }
            }
        }
        return found;
    }
}
