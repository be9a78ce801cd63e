/*
 * Stand-in for the host platform: the applications' parameters. The host keeps them as rows of
 * "bos_appparameter" (appid, name, value) in the in-memory store; a parameter with no row reads as null,
 * which a boolean parameter takes as its default, false.
 */
package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRDataStore;

public class SystemParamServiceHelper {

    /**
     * The value of the application's parameter, null when it is not set.
     */
    public static Object getAppParameter(String appId, String name) {
        List<DynamicObject> rows = HRDataStore.select("bos_appparameter", new QFilter("appid", "=", appId).and("name", "=", name).toArray());
        return rows.isEmpty() ? null : rows.get(0).get("value");
    }
}
