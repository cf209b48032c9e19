// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.exception;

public class SdlException extends Exception {

    private final SdlExceptionCause sdlExceptionCause;

    public SdlException(String message, SdlExceptionCause sdlExceptionCause) {
        super(message);
        this.sdlExceptionCause = sdlExceptionCause;
    }

    public SdlExceptionCause getSdlExceptionCause() {
        return sdlExceptionCause;
    }
}
