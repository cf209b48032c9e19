// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc.enums;

/**
 * The head unit's lock screen advice, with SDL's values: the app only compares with OFF, but a
 * head unit showing the app sends REQUIRED (while driving) or OPTIONAL.
 */
public enum LockScreenStatus {
    REQUIRED,
    OPTIONAL,
    OFF
}
