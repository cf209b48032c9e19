// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import java.util.List;

public class Alert extends RPCRequest {

    private String alertText1;
    private String alertText2;
    private String alertText3;
    private List<SoftButton> softButtons;
    private List<TTSChunk> ttsChunks;
    private Boolean playTone;

    public String getAlertText1() {
        return alertText1;
    }

    public void setAlertText1(String alertText1) {
        this.alertText1 = alertText1;
    }

    public String getAlertText2() {
        return alertText2;
    }

    public void setAlertText2(String alertText2) {
        this.alertText2 = alertText2;
    }

    public String getAlertText3() {
        return alertText3;
    }

    public void setAlertText3(String alertText3) {
        this.alertText3 = alertText3;
    }

    public List<SoftButton> getSoftButtons() {
        return softButtons;
    }

    public void setSoftButtons(List<SoftButton> softButtons) {
        this.softButtons = softButtons;
    }

    public List<TTSChunk> getTtsChunks() {
        return ttsChunks;
    }

    public void setTtsChunks(List<TTSChunk> ttsChunks) {
        this.ttsChunks = ttsChunks;
    }

    public Boolean getPlayTone() {
        return playTone;
    }

    public void setPlayTone(Boolean playTone) {
        this.playTone = playTone;
    }
}
