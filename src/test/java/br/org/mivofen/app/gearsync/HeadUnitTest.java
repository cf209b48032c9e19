/*
 * Drives the app's head-unit side through SyncHeadUnit, whose received and last methods return the
 * SmartDeviceLink requests the app has sent, while press, say, hmi and answer feed the app button
 * presses, voice commands, status changes and responses. Most tests connect, open the app and
 * check the recorded AddCommand, Show, SetDisplayLayout, ListFiles, PutFile, SetAppIcon,
 * ScrollableMessage and Speak requests. Button 101, 102 and 103 open the three feature screens,
 * 104, 106 and 107 switch their features, 105 goes back to the main screen and 110 shows today's
 * schedule; voice commands 1 to 7 cover the same actions. SharedPreferencesManager is read to
 * confirm that each switch reaches the stored feature state.
 */
package br.org.mivofen.app.gearsync;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.ListFiles;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.PutFile;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessage;
import com.smartdevicelink.proxy.rpc.SetAppIcon;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.Speak;
import com.smartdevicelink.proxy.rpc.enums.FileType;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Result;
import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;

import static br.org.mivofen.app.gearsync.SyncHeadUnit.buttonIds;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.buttonTexts;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 8 and issue 3: the app's screens, voice commands, images and schedule on the head unit.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitTest {

    /**
     * Every image the app sends to the head unit, in the order the upload test expects them.
     */
    private static final List<String> IMAGES = Arrays.asList("ic_launcher_app.png", "sync_graphic.png",
            "sync_parking.png", "sync_sleeping.png", "sync_agenda.png", "inside_parking.png",
            "inside_sleeping.png", "inside_agenda.png");

    @Test
    public void firstFullStatusSendsVoiceCommandsAndTheMainScreen() {
        SyncHeadUnit car = SyncHeadUnit.connect();

        // The first full status triggers the voice commands and the main screen checked below.
        car.openApp();

        List<Integer> commandIds = new ArrayList<>();
        for (AddCommand command : car.received(AddCommand.class)) {
            commandIds.add(command.getCmdID());
        }
        // Sorted so that only the set of ids 1 to 7 is checked, not the order in which they were
        // sent.
        Collections.sort(commandIds);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), commandIds);
        // The first AddCommand received must be the parking command, matched by both its voice
        // phrase and its menu name.
        assertTrue(car.received(AddCommand.class).get(0).getVrCommands().contains("parking"));
        assertEquals(string(R.string.sync_parking_title),
                car.received(AddCommand.class).get(0).getMenuParams().getMenuName());

        Show main = car.last(Show.class);
        assertEquals("sync_graphic.png", main.getGraphic().getValue());
        assertEquals(Arrays.asList(101, 102, 103), buttonIds(main));
        assertEquals(Arrays.asList(string(R.string.sync_parking_title), string(R.string.sync_sleeping_title),
                string(R.string.sync_agenda_title)), buttonTexts(main.getSoftButtons()));
        assertEquals("sync_parking.png", main.getSoftButtons().get(0).getImage().getValue());
        // Gen3-style main screen: text buttons with a graphic.
        assertEquals("TEXTBUTTONS_WITH_GRAPHIC", car.last(SetDisplayLayout.class).getDisplayLayout());
    }

    @Test
    public void mainScreenFollowsEachEntryIntoFullAndCommandsOnlyTheFirstRun() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        car.openApp();
        // Clears what has been recorded, so the checks below see only requests caused by the
        // following status changes.
        car.forget();

        // A FULL status while the app is already in FULL sends no Show; only a new entry into FULL
        // after leaving it does.
        car.hmi(HMILevel.HMI_FULL, false);
        assertTrue(car.received(Show.class).isEmpty());

        car.hmi(HMILevel.HMI_BACKGROUND, false);
        car.hmi(HMILevel.HMI_NONE, false);
        car.hmi(HMILevel.HMI_FULL, false);
        assertEquals(Arrays.asList(101, 102, 103), buttonIds(car.last(Show.class)));
        // On later entries into FULL only the main screen is sent again; the commands and the file
        // listing belong to the first run alone.
        assertTrue(car.received(AddCommand.class).isEmpty());
        assertTrue(car.received(ListFiles.class).isEmpty());
    }

    @Test
    public void gen2HeadUnitGetsTextScreensAndNoImages() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        // Acts as a Gen2 head unit, which shows no graphics.
        car.setGraphicSupported(false);

        car.openApp();
        // The head unit lists no files, yet nothing may be uploaded because it cannot show
        // graphics.
        car.app.onListFilesResponse(filesOnHeadUnit(car.last(ListFiles.class), Collections.<String>emptyList()));

        assertTrue(car.received(PutFile.class).isEmpty());
        assertTrue(car.received(SetAppIcon.class).isEmpty());
        Show main = car.last(Show.class);
        List<RPCRequest> all = car.received();
        // On Gen2 the layout request must come before the main Show in the recorded order.
        assertTrue("layout first on Gen2", all.indexOf(car.last(SetDisplayLayout.class)) < all.indexOf(main));
        assertEquals("NON-MEDIA", car.last(SetDisplayLayout.class).getDisplayLayout());
        assertNull(main.getGraphic());
        assertEquals(Arrays.asList(101, 102, 103), buttonIds(main));
        // Without graphics the soft buttons are plain text buttons.
        assertEquals(SoftButtonType.SBT_TEXT, main.getSoftButtons().get(0).getType());

        car.press(101);
        Show parking = car.last(Show.class);
        assertNull(parking.getGraphic());
        // On Gen2 the parking description is split over two text fields instead of one.
        assertEquals(string(R.string.sync_parking_description_gen2p1), parking.getMainField1());
        assertEquals(string(R.string.sync_parking_description_gen2p2), parking.getMainField2());
    }

    @Test
    public void missingImagesAreUploadedAsPngsThenTheAppIconIsSet() throws IOException {
        SyncHeadUnit car = SyncHeadUnit.connect();
        car.openApp();

        // The listing names every image except ic_launcher_app.png.
        car.app.onListFilesResponse(filesOnHeadUnit(car.last(ListFiles.class), IMAGES.subList(1, 8)));

        List<String> uploaded = new ArrayList<>();
        PutFile icon = null;
        for (PutFile file : car.received(PutFile.class)) {
            uploaded.add(file.getSdlFileName());
            assertEquals(FileType.GRAPHIC_PNG, file.getFileType());
            assertTrue(file.getPersistentFile());
            assertFalse(file.getSystemFile());
            // Each upload must carry the drawable's exact PNG bytes; the file name is the
            // assertion's message.
            assertArrayEquals(file.getSdlFileName(), drawable(file.getSdlFileName()), file.getBulkData());
            if (file.getSdlFileName().equals("ic_launcher_app.png")) {
                icon = file;
            }
        }
        assertEquals(IMAGES, uploaded);
        // The icon is not set while its PutFile is still unanswered.
        assertTrue(car.received(SetAppIcon.class).isEmpty());

        // A successful answer to the icon's PutFile is what triggers SetAppIcon.
        car.app.onPutFileResponse(SyncHeadUnit.answer(new PutFileResponse(), icon));
        assertEquals("ic_launcher_app.png", car.last(SetAppIcon.class).getSdlFileName());
    }

    @Test
    public void imagesAlreadyOnTheHeadUnitAreNotSentAgain() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        car.openApp();

        // Every image is listed, so no PutFile is sent and the icon is set straight away.
        car.app.onListFilesResponse(filesOnHeadUnit(car.last(ListFiles.class), IMAGES));

        assertTrue(car.received(PutFile.class).isEmpty());
        assertEquals("ic_launcher_app.png", car.last(SetAppIcon.class).getSdlFileName());
    }

    @Test
    public void softButtonsOpenEachFeatureScreenAndBackReturnsToTheMainScreen() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        car.openApp();
        // The parking feature starts enabled, so its status button shows this label.
        String enabled = string(R.string.sync_feature_status_enable);

        car.press(101);
        Show parking = car.last(Show.class);
        assertEquals("inside_parking.png", parking.getGraphic().getValue());
        assertEquals(string(R.string.sync_parking_description), parking.getMainField1());
        // 104 is the parking status button and 105 the back button shared by every feature screen.
        assertEquals(Arrays.asList(104, 105), buttonIds(parking));
        assertEquals(Arrays.asList(enabled, string(R.string.sync_button_back)), buttonTexts(parking.getSoftButtons()));

        car.press(105);
        assertEquals(Arrays.asList(101, 102, 103), buttonIds(car.last(Show.class)));

        car.press(102);
        Show sleep = car.last(Show.class);
        assertEquals("inside_sleeping.png", sleep.getGraphic().getValue());
        assertEquals(Arrays.asList(106, 105), buttonIds(sleep));
        // The sleep feature starts disabled, unlike parking.
        assertEquals(string(R.string.sync_feature_status_disable), sleep.getSoftButtons().get(0).getText());

        car.press(103);
        Show schedule = car.last(Show.class);
        assertEquals("inside_agenda.png", schedule.getGraphic().getValue());
        // 107 switches the schedule feature and 110 shows today's events.
        assertEquals(Arrays.asList(107, 110, 105), buttonIds(schedule));
        assertEquals(string(R.string.sync_schedule_button_today), schedule.getSoftButtons().get(1).getText());
    }

    @Test
    public void statusButtonsTurnFeaturesOnAndOffFromTheCar() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        car.openApp();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();

        car.press(101);
        // Pressing the status button on the enabled parking screen disables feature 1 and redraws
        // the screen with the other label.
        car.press(104);
        assertFalse(prefs.isFeatureEnabled(1));
        assertEquals(string(R.string.sync_feature_status_disable), status(car.last(Show.class)));
        car.press(104);
        assertTrue(prefs.isFeatureEnabled(1));
        assertEquals(string(R.string.sync_feature_status_enable), status(car.last(Show.class)));

        car.press(103);
        car.press(107);
        assertFalse(prefs.isFeatureEnabled(3));
        assertEquals(string(R.string.sync_feature_status_disable), status(car.last(Show.class)));

        car.press(102);
        car.press(106);
        assertTrue(prefs.isFeatureEnabled(2));
        Show sleep = car.last(Show.class);
        assertEquals(string(R.string.sync_feature_status_enable), status(sleep));
        // Enabling sleep adds buttons 61 to 64 after the status and back buttons, with the first
        // of them highlighted.
        assertEquals(Arrays.asList(106, 105, 61, 62, 63, 64), buttonIds(sleep));
        assertTrue(sleep.getSoftButtons().get(2).getIsHighlighted());
    }

    @Test
    public void voiceCommandsOpenScreensAndSwitchTheOpenScreensFeature() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        car.openApp();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();

        car.forget();
        // Commands 4 and 5 enable and disable the open screen's feature; on the main screen there
        // is none, so both do nothing.
        car.say(4);
        car.say(5);
        assertTrue("enable and disable are ignored on the main screen", car.received(Show.class).isEmpty());
        assertTrue(prefs.isFeatureEnabled(1));

        car.say(1);
        assertEquals(Arrays.asList(104, 105), buttonIds(car.last(Show.class)));
        assertEquals("a Gen3 screen, as by button", "inside_parking.png", car.last(Show.class).getGraphic().getValue());
        car.say(5);
        assertFalse(prefs.isFeatureEnabled(1));
        assertEquals(string(R.string.sync_feature_status_disable), status(car.last(Show.class)));
        car.forget();
        // Disabling an already disabled feature sends no Show.
        car.say(5);
        assertTrue("disable on a disabled feature sends nothing", car.received(Show.class).isEmpty());
        car.say(4);
        assertTrue(prefs.isFeatureEnabled(1));

        car.say(2);
        assertEquals(Arrays.asList(106, 105), buttonIds(car.last(Show.class)));
        car.say(4);
        assertTrue(prefs.isFeatureEnabled(2));

        // Command 6 returns to the main screen and 3 opens the schedule screen.
        car.say(6);
        assertEquals(Arrays.asList(101, 102, 103), buttonIds(car.last(Show.class)));
        car.say(3);
        assertEquals(Arrays.asList(107, 110, 105), buttonIds(car.last(Show.class)));
    }

    @Test
    public void todaysCalendarEventsAreShownAndSpokenOnTheHeadUnit() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        SharedPreferencesManager.getInstance().setFeatureEnabled(5, false, "ANDROID"); // no kids prompt
        long now = System.currentTimeMillis();
        // Began 10 minutes ago and ends in 30, so it is among today's events and already under
        // way.
        CalendarEventManager.getInstance().addEvent("Dentist", now - 600000L, now + 1800000L, false);

        car.openApp();
        // Three seconds of looper time let the schedule reach the head unit after the app opens.
        AppHost.run(3000);

        ScrollableMessage opened = car.last(ScrollableMessage.class);
        // %1$tH:%1$tM formats the start as hour and minute, for example 11:50 when now is 12:00.
        assertTrue(opened.getScrollableMessageBody(), opened.getScrollableMessageBody().contains(
                String.format(Locale.getDefault(), "%1$tH:%1$tM Dentist", now - 600000L)));
        assertTrue(car.last(Speak.class).getTtsChunks().get(0).getText().contains("Dentist"));
        // Completes the open ScrollableMessage before the next one is asked for.
        car.answer(opened, Result.SUCCESS);

        car.press(103);
        car.forget();
        // Command 7 on the schedule screen shows today's events again after the looper runs.
        car.say(7);
        AppHost.run(3000);
        assertTrue(car.last(ScrollableMessage.class).getScrollableMessageBody().contains("Dentist"));
        car.answer(car.last(ScrollableMessage.class), Result.SUCCESS);

        car.forget();
        car.press(110);
        // The 110 button sends its ScrollableMessage with no looper run in between; its timeout is
        // 60000 ms, one minute.
        assertEquals("Today shows without delay", 1, car.received(ScrollableMessage.class).size());
        assertEquals(Integer.valueOf(60000), car.last(ScrollableMessage.class).getTimeout());
    }

    private static String status(Show screen) {
        // The first soft button of a feature screen carries the feature's status label.
        return screen.getSoftButtons().get(0).getText();
    }

    private static ListFilesResponse filesOnHeadUnit(ListFiles request, List<String> names) {
        // Built through SyncHeadUnit.answer so the response matches the given request.
        ListFilesResponse response = SyncHeadUnit.answer(new ListFilesResponse(), request);
        response.setFilenames(new ArrayList<>(names));
        return response;
    }

    private static byte[] drawable(String fileName) throws IOException {
        // The drawable is found by the file name without its .png extension.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(
                fileName.replace(".png", ""), "drawable", RuntimeEnvironment.getApplication().getPackageName());
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            byte[] png = bytes.toByteArray();
            // A PNG file starts with one signature byte followed by the letters PNG, so bytes 1 to
            // 3 confirm the resource is a PNG.
            assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
            return png;
        }
    }
}
