/*
 * Stand-in for the host platform: the base of every data row; it only carries the primary key read.
 */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    /**
     * The row's primary key; {@link DynamicObject} answers its {@code id}.
     */
    public abstract Object getPkValue();
}
