// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

/**
 * Plain fields here; the library stores them as serialized request parameters.
 */
public class ScrollableMessage extends RPCRequest {

    private String scrollableMessageBody;
    private Integer timeout;

    public String getScrollableMessageBody() {
        return scrollableMessageBody;
    }

    public void setScrollableMessageBody(String scrollableMessageBody) {
        this.scrollableMessageBody = scrollableMessageBody;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
}
