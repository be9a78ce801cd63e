/*
 * Stand-in for the host platform: one property of a row's type, known by its name.
 */
package kd.bos.dataentity.metadata;

public class DataEntityProperty {

    private final String name;

    public DataEntityProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
