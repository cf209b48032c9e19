/*
 * Plain mutable holder of one position fix, filled either through the four-argument constructor or
 * through the setters after the no-argument constructor. Only latitude and longitude can be read
 * back; date and source appear only in toString, which quotes both.
 */
package br.org.mivofen.app.gearsync.model;

/**
 * A GPS position, the date it was taken and where it came from ("SYNC" or "ANDROID_REQUESTED").
 */
public class GPSDataBO {

    private double latitude;
    private double longitude;
    private String date;
    private String source;

    public GPSDataBO() {
    }

    /**
     * Date and source are stored exactly as given, with no parsing or check of the strings.
     */
    public GPSDataBO(double latitude, double longitude, String date, String source) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
        this.source = source;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "GPSDataBO{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", date='" + date + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}
