/*
 * Stand-in for the host platform: a property that refers to a row of another entity (base data).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.DataEntityProperty;

public class BasedataProp extends DataEntityProperty {

    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    /**
     * The entity name of the referred rows.
     */
    public String getBaseEntityId() {
        return baseEntityId;
    }
}
