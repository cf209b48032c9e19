// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCRequest extends RPCMessage {

    private Integer correlationID;

    public RPCRequest() {
        super("request");
    }

    public Integer getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(Integer correlationID) {
        this.correlationID = correlationID;
    }

    @Override
    public JSONObject serializeJSON() throws JSONException {
        JSONObject json = super.serializeJSON();
        // Top level here; the library nests it with name.
        json.put("correlationID", correlationID);
        return json;
    }
}
