/*
 * Mutable holder for one Instances row, filled by getEventDetail and read by getTodayEvents
 * through its package-private fields. Its string form is logged for each row.
 */
package br.org.mivofen.app.gearsync.manager.calendar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@SuppressWarnings("ALL")
class EventDetail {
    /**
     * Set this flag to false if you want to see the properties listed line by line
     */
    private static final boolean USE_GSON_FORMAT = true;

    /**
     * Pretty printing spreads each field onto its own line in the log output.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    String title;
    long startDate;
    long endDate;
    String formattedStartDate;
    String formattedEndDate;
    boolean allDay;
    String address;
    double latitude;
    double longitude;

    @Override
    public String toString() {
        // Gson serializes the instance fields by reflection and skips the static flags, so the
        // JSON shows only event data.
        return USE_GSON_FORMAT ? GSON.toJson(this) : toStringDefault();
    }

    private String toStringDefault() {
        return "EventDetail{" +
                "title='" + title + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", formattedStartDate='" + formattedStartDate + '\'' +
                ", formattedEndDate='" + formattedEndDate + '\'' +
                ", allDay=" + allDay +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
