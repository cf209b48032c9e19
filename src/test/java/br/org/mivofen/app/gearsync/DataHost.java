package br.org.mivofen.app.gearsync;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CalendarContract;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Result;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import br.org.mivofen.app.gearsync.service.handler.IFordSyncReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.handler.OnSyncRPCMessageListener;
import br.org.mivofen.app.gearsync.service.handler.impl.MessageHandlerFactory;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The head unit's, the watch's and the phone's parts for the data-job tests. Watch tests declare
 * {@code @Config(shadows = {WatchLink.class, AppHost.PhoneBitmaps.class}, instrumentedPackages = "com.samsung.android.sdk.accessory")}.
 */
final class DataHost {

    private DataHost() {
    }

    /** The watch's side of the accessory link: every message the app sends over its socket. */
    @Implements(SASocket.class)
    public static class WatchLink {
        static final List<String> received = new CopyOnWriteArrayList<>();

        @Implementation
        public void send(int channel, byte[] data) {
            received.add(new String(data, StandardCharsets.UTF_8));
        }
    }


    /** The requests the app sends the head unit, as its RPC listeners see them once sent. */
    static List<RPCRequest> headUnitRequests() {
        final List<RPCRequest> sent = new CopyOnWriteArrayList<>();
        headUnit().addOnSyncRPCMessageListener(new OnSyncRPCMessageListener() {
            @Override
            public <T extends RPCMessage> void onRPCMessage(T message) {
                if (message instanceof RPCRequest) {
                    sent.add((RPCRequest) message);
                }
            }
        });
        return sent;
    }

    /** The last request of this type, or null. */
    static <T extends RPCRequest> T last(List<RPCRequest> sent, Class<T> type) {
        return sent.stream().filter(type::isInstance).map(type::cast).reduce((first, next) -> next).orElse(null);
    }

    /** The head unit's successful answer to a request. */
    static <T extends RPCResponse> T answer(T response, RPCRequest request) {
        response.setCorrelationID(request.getCorrelationID());
        response.setSuccess(true);
        response.setResultCode(Result.SUCCESS);
        return response;
    }

    /** The app's listener for the head unit (SDL's IProxyListenerALM). */
    static IFordSyncReceivedMessageHandler headUnit() {
        return MessageHandlerFactory.getInstance().getFordSyncMessageHandler();
    }

    /** The head unit reports the app's HMI level, as the first time after connecting. */
    static void headUnitShowsApp(HMILevel level) {
        OnHMIStatus status = new OnHMIStatus();
        status.setHmiLevel(level);
        status.setFirstRun(true);
        headUnit().onOnHMIStatus(status);
    }

    /** A paired device as the phone's Bluetooth reports it: a name and a major device class. */
    static BluetoothDevice device(String name, int majorClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + (10 + majorClass % 90));
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, majorClass)));
        return device;
    }

    /** Another calendar app writes straight to the provider. */
    static void insertEvent(String title, long start, long end, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /** The watch asks for a connection, which the app's provider service accepts. */
    static SASocket connectWatch() throws Exception {
        WatchLink.received.clear();
        Object service = ApplicationService.getInstance();
        Class<?> provider = Class.forName("br.org.mivofen.app.gearsync.service.system.GearProviderService");
        Method requested = provider.getDeclaredMethod("onServiceConnectionRequested", SAPeerAgent.class);
        requested.setAccessible(true);
        requested.invoke(service, new SAPeerAgent());
        AppHost.run(100);
        Field socket = provider.getDeclaredField("mSocket");
        socket.setAccessible(true);
        return (SASocket) socket.get(service);
    }

    /** Runs the main looper until done (bounded), while the app's own threads work. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The data of the last message with this context and action that the watch received. */
    static JsonObject lastWatchReply(int context, int action) {
        JsonObject found = null;
        for (String json : WatchLink.received) {
            JsonObject message = JsonParser.parseString(json).getAsJsonObject();
            if (message.get("context").getAsInt() == context && message.get("action").getAsInt() == action) {
                found = message;
            }
        }
        assertTrue("no reply " + context + "/" + action + " in " + WatchLink.received, found != null);
        return found.getAsJsonObject("data");
    }

    /** The rich notifications the watch showed (the stand-in writes them to this log tag). */
    static String watchScreen() {
        return ShadowLog.getLogsForTag("WatchScreen").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }
}
