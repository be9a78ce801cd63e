/*
 * Stand-in for the host platform: the properties of a row's type.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.DataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<DataEntityProperty> {

    private static final long serialVersionUID = 1L;
}
