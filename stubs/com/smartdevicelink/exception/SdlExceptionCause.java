// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.exception;

public enum SdlExceptionCause {
    BLUETOOTH_DISABLED,
    SDL_PROXY_CYCLED
}
