package br.org.mivofen.app.gearsync.service.system;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Plays the Gear watch against the running app. The Socket and Agent shadows take the place of
 * the watch's side of the Samsung stand-in (stubs/ untouched): every SASocket.send is recorded as
 * what the watch receives, a requestServiceConnection is recorded before the stand-in answers it,
 * and findPeerAgents waits for the test to answer as the watch would (a found peer, 1793 not
 * connected, 1794 app not installed). Test classes that read what the watch received declare
 * {@code @Config(shadows = Watch.Socket.class, instrumentedPackages = Watch.SDK)}; only those that
 * answer the peer lookups themselves add Watch.Agent, the others leave the stand-in answering 1793
 * (no watch in reach) by itself. Add AppHost.PhoneBitmaps when the watch gets a notification.
 */
public final class Watch {

    public static final String SDK = "com.samsung.android.sdk.accessory";

    private static final List<String> sReceived = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Integer> sChannels = Collections.synchronizedList(new ArrayList<Integer>());
    private static final List<SAAgent> sLookups = Collections.synchronizedList(new ArrayList<SAAgent>());
    private static final List<SAPeerAgent> sConnectionRequests = Collections.synchronizedList(new ArrayList<SAPeerAgent>());

    private Watch() {
    }

    @Implements(SASocket.class)
    public static class Socket {
        @RealObject
        private SASocket mReal;

        @Implementation
        public void send(int channel, byte[] data) throws IOException {
            if (!mReal.isConnected()) {
                throw new IOException("socket closed");
            }
            sReceived.add(new String(data, StandardCharsets.UTF_8));
            sChannels.add(channel);
        }
    }

    @Implements(SAAgent.class)
    public static class Agent {
        @RealObject
        private SAAgent mReal;

        @Implementation
        protected void findPeerAgents() {
            sLookups.add(mReal);
        }

        /** Recorded as what the watch receives, then handled by the stand-in as before. */
        @Implementation
        protected void requestServiceConnection(SAPeerAgent peerAgent) {
            sConnectionRequests.add(peerAgent);
            reflector(AgentReflector.class, mReal).requestServiceConnection(peerAgent);
        }
    }


    @ForType(SAAgent.class)
    interface AgentReflector {
        @Direct
        void requestServiceConnection(SAPeerAgent peerAgent);
    }

    /** Forgets what earlier methods of the class left: Robolectric runs no resetter of these shadows. */
    public static void reset() {
        sReceived.clear();
        sChannels.clear();
        sLookups.clear();
        sConnectionRequests.clear();
        if (provider().isConnected()) {
            disconnect();
        }
    }

    /** The provider agent of the running app. */
    static GearProviderService provider() {
        return (GearProviderService) ApplicationService.getInstance();
    }

    /** The watch app connects to the provider; returns the socket the SDK handed it. */
    public static SASocket connect() {
        provider().onServiceConnectionRequested(new SAPeerAgent());
        idle();
        SASocket socket = ReflectionHelpers.getField(provider(), "mSocket");
        assertTrue(socket != null && socket.isConnected());
        return socket;
    }

    /**
     * The watch sends a message; waits (bounded) for the app's handler thread to hand it to the
     * main looper, then runs the looper.
     */
    static void send(SASocket socket, String json) {
        idle();
        socket.onReceive(0, json.getBytes(StandardCharsets.UTF_8));
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > deadline) {
                fail("message never reached the main looper: " + json);
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The link between the watch app and the provider is lost. */
    static void disconnect() {
        GearProviderService.ServiceSocket socket = ReflectionHelpers.getField(provider(), "mSocket");
        socket.onServiceConnectionLost(0);
        idle();
    }

    /** The watch answers the Gear launcher's peer lookup at once, as the accessory framework would. */
    public static void answerLookup(SAPeerAgent peer, int result) {
        ((GearLaunchService) GearLaunchService.getInstance()).onFindPeerAgentResponse(peer, result);
    }

    /** Answers every pending peer lookup as the watch would. */
    static void answerLookups(SAPeerAgent peer, int result) {
        List<SAAgent> lookups;
        synchronized (sLookups) {
            lookups = new ArrayList<>(sLookups);
            sLookups.clear();
        }
        assertFalse("no peer lookup to answer", lookups.isEmpty());
        for (SAAgent agent : lookups) {
            ((GearLaunchService) agent).onFindPeerAgentResponse(peer, result);
        }
        idle();
    }

    static int pendingLookups() {
        return sLookups.size();
    }

    /** The peers the app asked to connect to (which opens the watch app), and forgets them. */
    static List<SAPeerAgent> connectionRequests() {
        synchronized (sConnectionRequests) {
            List<SAPeerAgent> requests = new ArrayList<>(sConnectionRequests);
            sConnectionRequests.clear();
            return requests;
        }
    }

    /** The channels the app sent on since reset(). */
    static List<Integer> channels() {
        synchronized (sChannels) {
            return new ArrayList<>(sChannels);
        }
    }

    /** Every message the watch received so far, parsed, and forgets them. */
    public static List<JsonObject> received() {
        synchronized (sReceived) {
            List<JsonObject> messages = parsed();
            sReceived.clear();
            return messages;
        }
    }

    /**
     * What the watch received since reset() or the last received(), as "context/action", in
     * order; nothing is forgotten.
     */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (JsonObject message : parsed()) {
            messages.add(message.get("context").getAsInt() + "/" + message.get("action").getAsInt());
        }
        return messages;
    }

    /** The data of the last message with this context and action that the watch received (see messages()). */
    public static JsonObject reply(int context, int action) {
        return message(context, action).getAsJsonObject("data");
    }

    /** The last message with this context and action that the watch received, whole. */
    public static JsonObject message(int context, int action) {
        JsonObject found = null;
        for (JsonObject message : parsed()) {
            if (message.get("context").getAsInt() == context && message.get("action").getAsInt() == action) {
                found = message;
            }
        }
        assertTrue("no reply " + context + "/" + action + " in " + sReceived, found != null);
        return found;
    }

    /** The lines of the rich notifications the watch showed (the stand-in writes them to this log tag). */
    public static List<String> screen() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WatchScreen")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The watch's screen() as one text, a line each. */
    public static String screenText() {
        return String.join("\n", screen());
    }

    private static List<JsonObject> parsed() {
        List<JsonObject> messages = new ArrayList<>();
        synchronized (sReceived) {
            for (String text : sReceived) {
                messages.add(JsonParser.parseString(text).getAsJsonObject());
            }
        }
        return messages;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
