// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc.enums;

/**
 * The app only compares with OFF; REQUIRED lets a head unit that shows the app ask for the lock
 * screen.
 */
public enum LockScreenStatus {
    REQUIRED,
    OFF
}
