/*
 * Stand-in for the host platform: the type of a row, its entity name and the properties it holds.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DataEntityType {

    private final String name;

    private final DataEntityPropertyCollection properties;

    public DataEntityType(String name, DataEntityPropertyCollection properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
