/*
 * Stand-in for the host platform: one data row, an entity name and a property map.
 * Reads and writes follow dotted paths through nested rows.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hbp.business.servicehelper.HRDataStore;

public class DynamicObject extends DataEntityBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entityName;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The value under the exact key if held (a flat row keyed "insurtype.id"), otherwise the value found by
     * walking the dotted path through nested rows; null when a step is missing.
     */
    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = values.get(path.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    /**
     * Sets a property; a dotted path whose first step holds a nested row sets the rest of the path there,
     * any other key is stored as given.
     */
    public void set(String prop, Object value) {
        int dot = prop.indexOf('.');
        if (dot > 0 && !values.containsKey(prop)) {
            Object head = values.get(prop.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(prop.substring(dot + 1), value);
                return;
            }
        }
        values.put(prop, value);
    }

    /**
     * 0 when unset; a nested row gives its id.
     */
    public long getLong(String path) {
        Object value = get(path);
        Long result = ObjectConverter.convert(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value, Long.class, true);
        return result == null ? 0L : result;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    /**
     * False when unset; true for {@code Boolean.TRUE}, "true" or "1".
     */
    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return "true".equals(String.valueOf(value)) || "1".equals(String.valueOf(value));
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    /**
     * The collection under the path; an empty one is created and stored on first use.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value == null) {
            value = new DynamicObjectCollection();
            set(path, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    /**
     * The entity name and the properties that any stored row of the entity or this row holds; a key
     * holding a nested row is a {@link BasedataProp} whose base entity is that row's entity name.
     */
    public DataEntityType getDataEntityType() {
        Map<String, DataEntityProperty> properties = new LinkedHashMap<>(HRDataStore.storedProperties(entityName));
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() instanceof DynamicObject) {
                properties.put(entry.getKey(), new BasedataProp(entry.getKey(), ((DynamicObject) entry.getValue()).entityName));
            } else {
                properties.putIfAbsent(entry.getKey(), new DataEntityProperty(entry.getKey()));
            }
        }
        DataEntityPropertyCollection propertyCollection = new DataEntityPropertyCollection();
        propertyCollection.addAll(properties.values());
        return new DataEntityType(entityName, propertyCollection);
    }

    /**
     * The entity name and the property map, for a reader of printed results; a nested row shows
     * its entity name and id only.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(entityName).append('{');
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ").append(entry.getKey()).append('=')
                .append(value instanceof DynamicObject ? ((DynamicObject) value).entityName + "#" + ((DynamicObject) value).getPkValue() : value);
        }
        return text.append('}').toString();
    }
}
