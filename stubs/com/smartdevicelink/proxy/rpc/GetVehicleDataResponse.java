// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.enums.ComponentVolumeStatus;

/**
 * Values here exist only after a setter runs, unlike the library response, whose getters read a
 * parameter table built from the head unit's JSON reply.
 */
public class GetVehicleDataResponse extends RPCResponse {

    private GPSData gps;
    private String vin;
    private Integer odometer;
    private Double fuelLevel;
    private ComponentVolumeStatus fuelLevelState;
    private Double instantFuelConsumption;
    private Double speed;
    private TireStatus tirePressure;

    public GPSData getGps() {
        return gps;
    }

    public void setGps(GPSData gps) {
        this.gps = gps;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public Double getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(Double fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public ComponentVolumeStatus getFuelLevelState() {
        return fuelLevelState;
    }

    public void setFuelLevelState(ComponentVolumeStatus fuelLevelState) {
        this.fuelLevelState = fuelLevelState;
    }

    public Double getInstantFuelConsumption() {
        return instantFuelConsumption;
    }

    public void setInstantFuelConsumption(Double instantFuelConsumption) {
        this.instantFuelConsumption = instantFuelConsumption;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public TireStatus getTirePressure() {
        return tirePressure;
    }

    public void setTirePressure(TireStatus tirePressure) {
        this.tirePressure = tirePressure;
    }
}
