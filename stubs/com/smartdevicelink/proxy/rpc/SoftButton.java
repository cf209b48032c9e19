// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.enums.SystemAction;

/**
 * A plain object; the library SoftButton extends RPCStruct, storing these values in a hashtable
 * that is serialized inside a Show request.
 */
public class SoftButton {

    private Integer softButtonID;
    private SoftButtonType type;
    private String text;
    private Image image;
    private Boolean isHighlighted;
    private SystemAction systemAction;

    public Integer getSoftButtonID() {
        return softButtonID;
    }

    public void setSoftButtonID(Integer softButtonID) {
        this.softButtonID = softButtonID;
    }

    public SoftButtonType getType() {
        return type;
    }

    public void setType(SoftButtonType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Boolean getIsHighlighted() {
        return isHighlighted;
    }

    public void setIsHighlighted(Boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    public SystemAction getSystemAction() {
        return systemAction;
    }

    public void setSystemAction(SystemAction systemAction) {
        this.systemAction = systemAction;
    }
}
