// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;

/**
 * The library version extends RPCNotification with its function name; here the four fields change
 * only through setters.
 */
public class OnLockScreenStatus extends RPCMessage {

    private HMILevel hmiLevel;
    private Boolean userSelected;
    private Boolean driverDistractionStatus;
    private LockScreenStatus showLockScreen;

    public OnLockScreenStatus() {
        super("notification");
    }

    public HMILevel getHMILevel() {
        return hmiLevel;
    }

    public void setHMILevel(HMILevel hmiLevel) {
        this.hmiLevel = hmiLevel;
    }

    public Boolean getUserSelected() {
        return userSelected;
    }

    public void setUserSelected(Boolean userSelected) {
        this.userSelected = userSelected;
    }

    public Boolean getDriverDistractionStatus() {
        return driverDistractionStatus;
    }

    public void setDriverDistractionStatus(Boolean driverDistractionStatus) {
        this.driverDistractionStatus = driverDistractionStatus;
    }

    public LockScreenStatus getShowLockScreen() {
        return showLockScreen;
    }

    public void setShowLockScreen(LockScreenStatus showLockScreen) {
        this.showLockScreen = showLockScreen;
    }
}
