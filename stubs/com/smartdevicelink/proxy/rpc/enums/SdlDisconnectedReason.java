// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc.enums;

public enum SdlDisconnectedReason {
}
