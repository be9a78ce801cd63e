/*
 * Stand-in for the host platform: the database, one in-memory table per entity name.
 * Rows go in and come out as deep copies (nested rows, collections and dates copied).
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.orm.query.QFilter;

public final class HRDataStore {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    private static final Map<String, Map<String, DataEntityProperty>> PROPERTIES = new HashMap<>();

    private HRDataStore() {
    }

    /**
     * Writes a copy of the row into its entity's table: it replaces the row with the same id, else it is appended.
     */
    public static synchronized void save(DynamicObject row) {
        DataEntityType type = row.getDataEntityType();
        List<DynamicObject> table = TABLES.computeIfAbsent(type.getName(), name -> new ArrayList<>());
        Map<String, DataEntityProperty> storedProperties = PROPERTIES.computeIfAbsent(type.getName(), name -> new LinkedHashMap<>());
        for (DataEntityProperty property : type.getProperties()) {
            storedProperties.put(property.getName(), property);
        }
        QFilter sameId = new QFilter("id", "=", row.getPkValue());
        for (int i = 0; i < table.size(); i++) {
            if (sameId.test(table.get(i))) {
                table.set(i, (DynamicObject) copy(row));
                return;
            }
        }
        table.add((DynamicObject) copy(row));
    }

    /** The properties that the stored rows of the entity hold. */
    public static synchronized Map<String, DataEntityProperty> storedProperties(String entityName) {
        return PROPERTIES.getOrDefault(entityName, new HashMap<>());
    }

    /**
     * Copies of the entity's rows that meet every filter, in insertion order; a null or empty array matches all.
     */
    public static synchronized List<DynamicObject> select(String entityName, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        rows:
        for (DynamicObject row : TABLES.getOrDefault(entityName, new ArrayList<>())) {
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (!filter.test(row)) {
                        continue rows;
                    }
                }
            }
            result.add((DynamicObject) copy(row));
        }
        return result;
    }

    private static Object copy(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            DataEntityType type = row.getDataEntityType();
            DynamicObject copy = new DynamicObject(type.getName());
            for (DataEntityProperty property : type.getProperties()) {
                if (row.get(property.getName()) != null) {
                    copy.set(property.getName(), copy(row.get(property.getName())));
                }
            }
            return copy;
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection copy = new DynamicObjectCollection();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                copy.add((DynamicObject) copy(row));
            }
            return copy;
        }
        return value instanceof Date ? ((Date) value).clone() : value;
    }
}
