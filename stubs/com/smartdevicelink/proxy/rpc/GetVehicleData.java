// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

/**
 * Flags are plain stored fields; the library request keeps them in a serialized parameter table,
 * where setting null removes the key.
 */
public class GetVehicleData extends RPCRequest {

    private Boolean gps;
    private Boolean vin;
    private Boolean odometer;
    private Boolean fuelLevel;
    private Boolean fuelLevelState;
    private Boolean instantFuelConsumption;
    private Boolean speed;
    private Boolean tirePressure;

    public Boolean getGps() {
        return gps;
    }

    public void setGps(Boolean gps) {
        this.gps = gps;
    }

    public Boolean getVin() {
        return vin;
    }

    public void setVin(Boolean vin) {
        this.vin = vin;
    }

    public Boolean getOdometer() {
        return odometer;
    }

    public void setOdometer(Boolean odometer) {
        this.odometer = odometer;
    }

    public Boolean getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(Boolean fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public Boolean getFuelLevelState() {
        return fuelLevelState;
    }

    public void setFuelLevelState(Boolean fuelLevelState) {
        this.fuelLevelState = fuelLevelState;
    }

    public Boolean getInstantFuelConsumption() {
        return instantFuelConsumption;
    }

    public void setInstantFuelConsumption(Boolean instantFuelConsumption) {
        this.instantFuelConsumption = instantFuelConsumption;
    }

    public Boolean getSpeed() {
        return speed;
    }

    public void setSpeed(Boolean speed) {
        this.speed = speed;
    }

    public Boolean getTirePressure() {
        return tirePressure;
    }

    public void setTirePressure(Boolean tirePressure) {
        this.tirePressure = tirePressure;
    }
}
