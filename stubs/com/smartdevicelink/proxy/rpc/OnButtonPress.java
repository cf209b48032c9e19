// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;

/**
 * The library class extends RPCNotification and passes its function name, not "notification",
 * upward.
 */
public class OnButtonPress extends RPCMessage {

    private ButtonName buttonName;
    private Integer customButtonName;

    public OnButtonPress() {
        super("notification");
    }

    public ButtonName getButtonName() {
        return buttonName;
    }

    public void setButtonName(ButtonName buttonName) {
        this.buttonName = buttonName;
    }

    public Integer getCustomButtonName() {
        return customButtonName;
    }

    public void setCustomButtonName(Integer customButtonName) {
        this.customButtonName = customButtonName;
    }
}
