// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.enums.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCResponse extends RPCMessage {

    private Integer correlationID;
    private Boolean success;
    private Result resultCode;

    public RPCResponse() {
        super("response");
    }

    public Integer getCorrelationID() {
        return correlationID;
    }

    public void setCorrelationID(Integer correlationID) {
        this.correlationID = correlationID;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Result getResultCode() {
        return resultCode;
    }

    public void setResultCode(Result resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public JSONObject serializeJSON() throws JSONException {
        JSONObject json = super.serializeJSON();
        // Flat here, named by class (SpeakResponse); the library nests these under "response" with
        // the function name (Speak).
        json.put("correlationID", correlationID);
        json.put("success", success);
        json.put("resultCode", resultCode != null ? resultCode.name() : null);
        return json;
    }
}
