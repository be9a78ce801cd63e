/* Replacement for outside code: the salary-and-insurance base library's base-data helper. */
package kd.sit.sitbp.business.servicehelper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Select lists of an entity.
 */
public class SITBaseDataHelper {

    /**
     * @return the names of the properties held by the entity's stored rows, comma-joined; "id" when
     *         there are none
     */
    public static String getSelectProperties(String entityName) {
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject row : new HRBaseServiceHelper(entityName).query(new QFilter[0])) {
            for (DataEntityProperty property : row.getDataEntityType().getProperties()) {
                names.add(property.getName());
            }
        }
        return names.isEmpty() ? "id" : String.join(",", names);
    }
}
