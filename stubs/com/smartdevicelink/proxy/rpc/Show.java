// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import java.util.List;

/**
 * Plain fields only; the library Show keeps them in a serialized table, dropping null keys.
 */
public class Show extends RPCRequest {

    private String mainField1;
    private String mainField2;
    private Image graphic;
    private List<SoftButton> softButtons;

    public String getMainField1() {
        return mainField1;
    }

    public void setMainField1(String mainField1) {
        this.mainField1 = mainField1;
    }

    public String getMainField2() {
        return mainField2;
    }

    public void setMainField2(String mainField2) {
        this.mainField2 = mainField2;
    }

    public Image getGraphic() {
        return graphic;
    }

    public void setGraphic(Image graphic) {
        this.graphic = graphic;
    }

    public List<SoftButton> getSoftButtons() {
        return softButtons;
    }

    public void setSoftButtons(List<SoftButton> softButtons) {
        this.softButtons = softButtons;
    }
}
