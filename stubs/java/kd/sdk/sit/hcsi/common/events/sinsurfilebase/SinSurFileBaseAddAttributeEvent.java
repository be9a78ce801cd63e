/* Replacement for outside code: the social-insurance extension SDK's add-attribute event. */
package kd.sdk.sit.hcsi.common.events.sinsurfilebase;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Asks an extension to set extra attributes on a base row. The extension may refuse by setting the
 * status to false with a message.
 */
public class SinSurFileBaseAddAttributeEvent {

    private final DynamicObject sinSurBase;
    private final Map attribute;
    private boolean status = true;
    private String message;

    public SinSurFileBaseAddAttributeEvent(DynamicObject sinSurBase, Map attribute) {
        this.sinSurBase = sinSurBase;
        this.attribute = attribute;
    }

    public DynamicObject getSinSurBase() {
        return sinSurBase;
    }

    public Map getAttribute() {
        return attribute;
    }

    /** @return true (the default) when the attributes were accepted */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
