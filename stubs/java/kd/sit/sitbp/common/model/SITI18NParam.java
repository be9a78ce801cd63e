/* Replacement for outside code: the salary-and-insurance base library's localisable text. */
package kd.sit.sitbp.common.model;

import kd.bos.dataentity.resource.ResManager;

/**
 * A text in the default language with its resource key and resource group, loaded through ResManager.
 */
public class SITI18NParam {

    private final String description;
    private final String resourceID;
    private final String systemType;

    public SITI18NParam(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * @param args fill {0}, {1}, ... in order
     * @return the text in the current language
     */
    public String loadKDString(Object... args) {
        return ResManager.loadKDString(description, resourceID, systemType, args);
    }

    /** @return the default-language text */
    public String getDescription() {
        return description;
    }

    /** @return the resource key */
    public String getResourceID() {
        return resourceID;
    }

    /** @return the resource group */
    public String getSystemType() {
        return systemType;
    }

    /** @return the text in the current language, placeholders left as they are */
    @Override
    public String toString() {
        return loadKDString();
    }
}
