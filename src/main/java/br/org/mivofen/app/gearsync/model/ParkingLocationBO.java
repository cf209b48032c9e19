/*
 * Records where the vehicle was parked: a GPS fix, address text, date text and a save state. The
 * state is one of three int constants. A new object starts in the not-saved state, whatever the
 * constructor is given. A separate last-indoor address sits beside the current address and starts
 * null. Printing appends the BusinessObject superclass's string.
 */
package br.org.mivofen.app.gearsync.model;

public final class ParkingLocationBO extends BusinessObject {
    /**
     * State values: 0 means nothing saved, 1 saved indoors, 2 saved outdoors; getState returns 0
     * until setState is called.
     */
    public static final int TYPE_STATE_NOT_SAVED = 0;
    public static final int TYPE_STATE_SAVED_INDOOR = 1;
    public static final int TYPE_STATE_SAVED_OUTDOOR = 2;
    private GPSDataBO gpsData;
    private String address;
    private String lastIndoorAddress;
    private String date;
    private int state = TYPE_STATE_NOT_SAVED;

    /**
     * Sets only GPS data, address and date; the state stays at TYPE_STATE_NOT_SAVED and
     * lastIndoorAddress stays null until their setters run.
     */
    public ParkingLocationBO(GPSDataBO gpsData, String address, String date) {
        this.gpsData = gpsData;
        this.address = address;
        this.date = date;
    }

    public
    @ParkingLocationState
    int getState() {
        return state;
    }

    /**
     * The ParkingLocationState annotation only labels the parameter; the setter stores any int,
     * not just the three constants.
     */
    public void setState(@ParkingLocationState int state) {
        this.state = state;
    }

    public GPSDataBO getGpsData() {
        return gpsData;
    }

    public void setGpsData(GPSDataBO gpsData) {
        this.gpsData = gpsData;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLastIndoorAddress() {
        return lastIndoorAddress;
    }

    public void setLastIndoorAddress(String lastIndoorAddress) {
        this.lastIndoorAddress = lastIndoorAddress;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Appends the superclass's toString after "} ", so the inherited BusinessObject fields
        // print after this class's own.
        return "ParkingLocationBO{" +
                "gpsData=" + gpsData +
                ", address='" + address + '\'' +
                ", state=" + state +
                ", lastIndoorAddress='" + lastIndoorAddress + '\'' +
                ", date='" + date + '\'' +
                "} " + super.toString();
    }

    /**
     * An empty marker annotation that declares no members and no retention, used on the state
     * getter and setter.
     */
    public @interface ParkingLocationState {
    }

}
