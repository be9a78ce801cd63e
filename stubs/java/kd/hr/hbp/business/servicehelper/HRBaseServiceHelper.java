/*
 * Stand-in for the host platform: reads one entity's rows from the in-memory store ({@link HRDataStore}).
 * Every read hands back copies; select lists are accepted, not used.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The row whose id equals the key (compared by number value), null when absent.
     */
    public DynamicObject queryOne(Object pk) {
        return queryOne(new QFilter("id", "=", pk).toArray());
    }

    public DynamicObject queryOne(String selectProps, QFilter[] filters) {
        return queryOne(filters);
    }

    /**
     * The first matching row, null when none.
     */
    public DynamicObject queryOne(QFilter[] filters) {
        List<DynamicObject> rows = HRDataStore.select(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] query(String selectProps, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return HRDataStore.select(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    /**
     * One flat row per match, keyed by each select name as written (e.g. "insurtype.id").
     */
    public DynamicObjectCollection queryOriginalCollection(String selectProps, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : HRDataStore.select(entityName, filters)) {
            DynamicObject flat = new DynamicObject(entityName);
            for (String name : selectProps.split(",")) {
                flat.set(name.trim(), row.get(name.trim()));
            }
            result.add(flat);
        }
        return result;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
