// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class DeleteSubMenuResponse extends RPCResponse {
}
