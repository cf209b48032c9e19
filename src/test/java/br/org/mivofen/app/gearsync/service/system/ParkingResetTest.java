package br.org.mivofen.app.gearsync.service.system;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.accessory.SASocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.org.mivofen.app.gearsync.AppHost;
import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.service.facade.IAndroidServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Parking resets (job 5) from the simulator panel and by turning feature 1 off from the watch:
 * each clears the saved location, tells the watch, and cancels the opening still waiting its
 * 5 s; with feature 1 off a car disconnect saves nothing. One method: the app keeps the first
 * activity for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Socket.class, Watch.Agent.class, AppHost.PhoneBitmaps.class}, instrumentedPackages = Watch.SDK)
public class ParkingResetTest {

    @Test
    public void panelResetAndParkingFeatureOffClearTheLocationAndCancelTheOpening() {
        AppHost.phone();
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        AppHost.run(3000);
        SASocket watch = Watch.connect();

        Car.disconnects();
        assertNotNull(android().retrieveParkingLocation());
        AppHost.run(2000);
        activity.findViewById(R.id.emulator_reset_parking).performClick();
        assertNull(android().retrieveParkingLocation());
        AppHost.run(3000);
        assertEquals("reset told, parking not shown", "2/13", parkingMessages());

        Car.disconnects();
        Watch.send(watch, "{\"context\":2,\"action\":10}");
        assertNull(android().retrieveParkingLocation());
        Car.disconnects();
        AppHost.run(5000);
        assertNull(android().retrieveParkingLocation());
        assertEquals("reset told, parking not shown", "2/13", parkingMessages());
    }

    /** The parking-context messages the watch received, as "context/action" in order. */
    private static String parkingMessages() {
        StringBuilder found = new StringBuilder();
        for (JsonObject message : Watch.received()) {
            if (message.get("context").getAsInt() == 2) {
                found.append(found.length() == 0 ? "" : " ").append("2/").append(message.get("action").getAsInt());
            }
        }
        return found.toString();
    }

    private static IAndroidServiceFacade android() {
        return ServiceFacadeFactory.getInstance().getAndroidServiceFacade();
    }
}
