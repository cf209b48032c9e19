/*
 * Fixed settings for the in-vehicle side: the name and id the app presents, three boolean
 * behaviour switches, and asset file names for icons and a graphic.
 */
package br.org.mivofen.app.gearsync.constants;

public interface FordSyncConstants {
    public static final String SYNC_APP_NAME = "Gear Auto Link";
    public static final String SYNC_APP_ID = "YOUR_SYNC_APP_ID";

    public static final boolean SYNC_ALLOW_VEHICLE_DID_REPLACEMENT = false;
    public static final boolean SYNC_SHOW_SCHEDULE_ON_APP_CONNECTED = true;
    public static final boolean SYNC_PROMPT_KIDS_REMINDER_ON_APP_CONNECTED = false;

    /**
     * Icon names come in pairs, a sync_ file and an inside_ file for each of sleeping, agenda and
     * parking, plus one launcher icon and one graphic.
     */
    public static final String SYNC_ICON_FILE_NAME = "ic_launcher_app.png";
    public static final String SYNC_ICON_FILE_SLEEPING = "sync_sleeping.png";
    public static final String SYNC_ICON_FILE_INSIDE_SLEEPING = "inside_sleeping.png";
    public static final String SYNC_ICON_FILE_AGENDA = "sync_agenda.png";
    public static final String SYNC_ICON_FILE_INSIDE_AGENDA = "inside_agenda.png";
    public static final String SYNC_ICON_FILE_PARKING = "sync_parking.png";
    public static final String SYNC_ICON_FILE_INSIDE_PARKING = "inside_parking.png";
    public static final String SYNC_GRAPHIC = "sync_graphic.png";
}
