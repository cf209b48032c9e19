// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.callbacks;

public class OnServiceEnded {
}
