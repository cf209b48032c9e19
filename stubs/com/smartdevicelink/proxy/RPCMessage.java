// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCMessage {

    private final String messageType;

    protected RPCMessage(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public JSONObject serializeJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Flat here; the library nests under the messageType key.
        json.put("name", getClass().getSimpleName());
        json.put("messageType", messageType);
        return json;
    }
}
