/* Replacement for outside code: the salary-and-insurance collaboration-flow context helper. */
package kd.sit.sitbp.business.cloudcolla;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads the context of a collaboration flow. Keys of its commonDataMap:
 * <ul>
 * <li>"collaFields": Map&lt;String, List&lt;String&gt;&gt;, entity name -> the fields that flow for it
 * (may be absent)</li>
 * <li>"customizeResult": Map&lt;String, Object&gt;, field -> value set by the flow's customised result
 * (may be absent)</li>
 * </ul>
 */
public class CloudCollaContextHelper {

    private static final CloudCollaContextHelper INSTANCE = new CloudCollaContextHelper();

    public static CloudCollaContextHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return the fields that flow for the entity; empty when none are given
     */
    @SuppressWarnings("unchecked")
    public List<String> parseCurrentCollaFields(Map<String, Object> commonDataMap, String entityName) {
        Map<String, List<String>> collaFields = (Map<String, List<String>>) commonDataMap.get("collaFields");
        List<String> fields = collaFields == null ? null : collaFields.get(entityName);
        return fields == null ? new ArrayList<>() : fields;
    }

    /**
     * Copies each named field from source to target.
     */
    public void copyPropValue(DynamicObject source, DynamicObject target, List<String> fields) {
        for (String field : fields) {
            target.set(field, source.get(field));
        }
    }

    /**
     * Applies the customised result onto the data that flows out.
     */
    public void parseAndSetCustomizeResultOnlyFlowOutData(DynamicObject data, Map<String, Object> commonDataMap) {
        setCustomizeResult(data, commonDataMap);
    }

    /**
     * Applies the customised result onto the existing file.
     */
    public void parseAndSetCustomizeResultOnlyExistData(DynamicObject data, Map<String, Object> commonDataMap,
                                                        DynamicObject existFile) {
        setCustomizeResult(existFile, commonDataMap);
    }

    @SuppressWarnings("unchecked")
    private static void setCustomizeResult(DynamicObject target, Map<String, Object> commonDataMap) {
        Map<String, Object> customizeResult = (Map<String, Object>) commonDataMap.get("customizeResult");
        if (customizeResult != null) {
            customizeResult.forEach(target::set);
        }
    }
}
