// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class UnsubscribeVehicleData extends RPCRequest {

    private Boolean odometer;
    private Boolean fuelLevel;
    private Boolean instantFuelConsumption;
    private Boolean tirePressure;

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

    public Boolean getInstantFuelConsumption() {
        return instantFuelConsumption;
    }

    public void setInstantFuelConsumption(Boolean instantFuelConsumption) {
        this.instantFuelConsumption = instantFuelConsumption;
    }

    public Boolean getTirePressure() {
        return tirePressure;
    }

    public void setTirePressure(Boolean tirePressure) {
        this.tirePressure = tirePressure;
    }
}
