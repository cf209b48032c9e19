/*
 * Holds one calendar event's start time, title, two preset renderings of that start, all-day flag
 * and location, and builds display and speech strings from them. Equality and hashing look only at
 * the title, ignoring case. Two events with the same title but different times or places therefore
 * count as equal. A hash set keeps only one of them.
 */
package br.org.mivofen.app.gearsync.model;

public class CalendarEventBO {
    /**
     * Kept as a raw long and never read by the formatting methods, which use the two preset
     * strings below instead.
     */
    private long startDate;
    private String title;
    private String startDateToDisplay;
    private String startDateToSpeak;
    private boolean allDay;

    private String locationAddress;

    /**
     * Latitude and longitude default to 0.0 when never set, so an event without a location is
     * indistinguishable from one at 0,0.
     */
    private double locationLatitude;
    private double locationLongitude;

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDateToDisplay() {
        return startDateToDisplay;
    }

    public void setStartDateToDisplay(String startDateToDisplay) {
        this.startDateToDisplay = startDateToDisplay;
    }

    public String getStartDateToSpeak() {
        return startDateToSpeak;
    }

    public void setStartDateToSpeak(String startDateToSpeak) {
        this.startDateToSpeak = startDateToSpeak;
    }

    /**
     * All-day events show only the title; otherwise the display date and title are joined by a
     * space, so "10:30" and "Dentist" give "10:30 Dentist". An unset display date concatenates as
     * "null Dentist".
     */
    public String getFormattedToDisplay() {
        return allDay ? title : startDateToDisplay + " " + title;
    }

    /**
     * Same choice as the display form, but joined by a colon with no space: "10:30" and "Dentist"
     * give "10:30:Dentist".
     */
    public String getFormattedToSpeak() {
        return allDay ? title : startDateToSpeak + ":" + title;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    @Override
    public String toString() {
        return "CalendarEventBO{" +
                "title='" + title + '\'' +
                ", startDate=" + startDate +
                ", startDateToDisplay='" + startDateToDisplay + '\'' +
                ", startDateToSpeak='" + startDateToSpeak + '\'' +
                ", allDay=" + allDay +
                ", locationAddress='" + locationAddress + '\'' +
                ", locationLatitude=" + locationLatitude +
                ", locationLongitude=" + locationLongitude +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain CalendarEventBO.
        if (o == null || getClass() != o.getClass()) return false;

        CalendarEventBO that = (CalendarEventBO) o;

        // Only the title decides: "Dentist" equals "DENTIST", two null titles are equal, and start
        // date, all-day flag and location are ignored.
        return title != null ? title.equalsIgnoreCase(that.title) : that.title == null;

    }

    @Override
    public int hashCode() {
        // Depends only on title, folded per character as equalsIgnoreCase compares, so titles that
        // differ only in case hash alike; a null title hashes to 0.
        int hash = 0;
        if (title != null) {
            for (int i = 0; i < title.length(); i++) {
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(title.charAt(i)));
            }
        }
        return hash;
    }
}
