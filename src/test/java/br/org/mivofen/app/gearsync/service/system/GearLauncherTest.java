/*
 * Tests the Gear service facade's status check, app opening and uninstall notifications against
 * the Watch helper. That helper holds peer lookups until the test answers them and records
 * connection requests and the messages the watch received. Before each test the app starts with
 * Bluetooth on, and Watch.reset then clears the watch state. Each test answers lookups with a peer
 * and a result code, then asserts on callback results, pending lookups and received messages. The
 * two check helpers collect callback results in mResults and return the single one expected.
 */
package br.org.mivofen.app.gearsync.service.system;

import android.bluetooth.BluetoothAdapter;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.org.mivofen.app.gearsync.AppHost;
import br.org.mivofen.app.gearsync.service.facade.IGearServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;
import br.org.mivofen.app.gearsync.service.system.CheckGearStatusCallback.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Gear launcher (job 7): the Gear status as the watch answers the peer lookup, opening the
 * Gear app, and the app-uninstalled listeners. The methods share the app's services within this
 * JVM; each starts with no watch linked and leaves no lookup pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Socket.class, Watch.Agent.class}, instrumentedPackages = Watch.SDK)
public class GearLauncherTest {

    // Results handed to checkGearStatus callbacks; each check helper clears it before use.
    private final List<Status> mResults = new ArrayList<>();

    @Before
    public void startAppWithBluetoothOn() {
        AppHost.phone();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A second of run time lets the app's startup work finish before Watch.reset, so each test
        // begins with no link and no pending lookup.
        AppHost.run(1000);
        Watch.reset();
    }

    @Test
    public void statusFollowsTheWatchAnswer() {
        // A null peer with 1794 gives not installed, a peer with 0 gives installed, and a null
        // peer with 1793 gives not connected. The last answer is kept as the last checked status.
        assertEquals(Status.GEAR_STATUS_APP_NOT_INSTALLED, check(null, 1794));
        assertEquals(Status.GEAR_STATUS_APP_INSTALLED, check(new SAPeerAgent(), 0));
        assertEquals(Status.GEAR_STATUS_NOT_CONNECTED, check(null, 1793));
        assertEquals(Status.GEAR_STATUS_NOT_CONNECTED, gear().getLastCheckedGearStatus());
    }

    @Test
    public void statusCheckWaitsForOneLookupOrAnswersAtOnce() {
        // Two checks made before any answer share one lookup, and both callbacks receive its
        // single answer.
        gear().checkGearStatus(mResults::add);
        gear().checkGearStatus(mResults::add);
        assertEquals("callbacks join the pending lookup", 1, Watch.pendingLookups());
        Watch.answerLookups(new SAPeerAgent(), 0);
        assertEquals(Arrays.asList(Status.GEAR_STATUS_APP_INSTALLED, Status.GEAR_STATUS_APP_INSTALLED), mResults);

        // With a watch linked, the status is connected and comes without a lookup. With the link
        // down and Bluetooth off, not connected also comes at once, and no lookup is left pending.
        Watch.connect();
        assertEquals(Status.GEAR_STATUS_APP_CONNECTED, check());
        Watch.disconnect();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(Status.GEAR_STATUS_NOT_CONNECTED, check());
        assertEquals(0, Watch.pendingLookups());
    }

    @Test
    public void openingTheGearAppConnectsToTheFoundWatchAppWhichThenShowsParking() {
        // Two opens also share one lookup. The found peer gets exactly one connection request, and
        // the user-open flag stays false.
        gear().openGearApplication();
        gear().openGearApplication();
        assertEquals(1, Watch.pendingLookups());
        SAPeerAgent peer = new SAPeerAgent();
        Watch.answerLookups(peer, 0);

        assertEquals(Collections.singletonList(peer), Watch.connectionRequests());
        assertFalse(ServiceHelper.isGearAppOpenByUser());
        SASocket watch = Watch.connect();
        // The watch's message with context 0 and action 7 must draw a first reply whose action is
        // 6.
        Watch.send(watch, "{\"context\":0,\"action\":7}");
        assertEquals(6, Watch.received().get(0).get("action").getAsInt());
    }

    @Test
    public void gearAppIsNotOpenedWithoutWatchOrShowsParkingWhenAlreadyLinked() {
        // With result 1793, no connection is requested. Once a watch is linked, opening needs no
        // lookup and sends context 2 with action 6 at once.
        gear().openGearApplication();
        Watch.answerLookups(null, 1793);
        assertTrue(Watch.connectionRequests().isEmpty());

        Watch.connect();
        gear().openGearApplication();

        assertEquals(0, Watch.pendingLookups());
        List<JsonObject> received = Watch.received();
        assertEquals(2, received.get(0).get("context").getAsInt());
        assertEquals(6, received.get(0).get("action").getAsInt());
    }

    @Test
    public void uninstalledWatchAppIsReportedToEachListenerOnce() {
        List<String> calls = new ArrayList<>();
        OnGearAppUninstalledListener listener = () -> calls.add("uninstalled");
        gear().addOnGearAppUninstalledListener(listener);
        // The same listener is added twice but must be called only once.
        gear().addOnGearAppUninstalledListener(listener);
        GearLaunchService launcher = (GearLaunchService) GearLaunchService.getInstance();

        // An update with result 1, or with result 2 and a null peer, notifies nobody; only a peer
        // with result 2 does. Watch.idle lets posted work run before each check.
        launcher.onPeerAgentUpdated(new SAPeerAgent(), 1);
        launcher.onPeerAgentUpdated(null, 2);
        Watch.idle();
        assertTrue(calls.isEmpty());

        launcher.onPeerAgentUpdated(new SAPeerAgent(), 2);
        Watch.idle();
        assertEquals(Collections.singletonList("uninstalled"), calls);
    }

    /** Checks the status and lets the watch answer the lookup. */
    private Status check(SAPeerAgent peer, int result) {
        // Expects exactly one lookup to open and exactly one result after it is answered. A second
        // result would mean the callback ran twice.
        mResults.clear();
        gear().checkGearStatus(mResults::add);
        assertEquals(1, Watch.pendingLookups());
        Watch.answerLookups(peer, result);
        assertEquals(1, mResults.size());
        return mResults.get(0);
    }

    /** Checks the status when it needs no lookup. */
    private Status check() {
        // For states known without asking the watch: the callback must have run before
        // checkGearStatus returns.
        mResults.clear();
        gear().checkGearStatus(mResults::add);
        assertEquals(1, mResults.size());
        return mResults.get(0);
    }

    private static IGearServiceFacade gear() {
        return ServiceFacadeFactory.getInstance().getGearServiceFacade();
    }
}
