/*
 * Holds the serializable state for the adjusted values of one calculation task: the toolbar search
 * text, an ordered set of matched person ids, an ordered map from each dynamic field key to its
 * attribute map, and two Guava tables keyed by person id and field key, one for cell values and
 * one for Boolean source flags. updateInstance fills in the containers that the default
 * constructor or the setters can leave null, so code that reads them can skip null checks.
 */
package kd.sit.hcsi.business.caladjust.dto;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * 异动和手动调整取值数据的 传输对象
 *
 */
public class AdjustDataDTO implements Serializable {
    /**
     * Java checks this fixed id when reading a serialized instance, so changing it makes earlier
     * serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String searchText; //工具栏人员搜索
    private Long calTaskId;
    private LinkedHashSet<Object> searchedCalPersonIdLinkedSet; //备份搜索
    private LinkedHashMap<String, Map<String, Object>> dynamicFieldIdAndAttrMap; //动态属性 与 动态属性字段key 与 属性含义 键值对应
    /**
     * Row keys are typed Object, while the flag table below uses Long rows, so one person matches
     * in both tables only when the key here is a boxed Long; an Integer of equal value is a
     * different key.
     */
    private HashBasedTable<Object, String, Object> calPersonIdAndDetailInfoBasedTable; //人员id，人员动态属性字段key， 相应值
    /**
     * Declared as the Table interface, so any implementation may be set; updateInstance supplies a
     * HashBasedTable only when this is null.
     */
    private Table<Long, String, Boolean> calPersonIdAndItemAndSrcTable; //是否来自导入，或异动，人员id,动态属性字段key, true/false

    /**
     * Returns the given instance with every null container (a null attribute map inside the
     * attribute map too) replaced by an empty one, or a new
     * instance when given null. Existing containers are kept, so repeated calls lose no data.
     */
    public static AdjustDataDTO updateInstance(AdjustDataDTO adjustDataVO) {
        if (adjustDataVO == null) {
            adjustDataVO = new AdjustDataDTO();
        }

        if (adjustDataVO.getSearchedCalPersonIdLinkedSet() == null) {
            // The 16 here and in the table factories below is only an initial sizing hint, and
            // each container grows past it.
            adjustDataVO.setSearchedCalPersonIdLinkedSet(new LinkedHashSet<>(16));
        }

        if (adjustDataVO.getDynamicFieldIdAndAttrMap() == null) {
            adjustDataVO.setDynamicFieldIdAndAttrMap(new LinkedHashMap<>(16));
        }

        // Entry.setValue changes no keys, so the map can be changed during this loop without a
        // ConcurrentModificationException, and the field key order is kept.
        for (Map.Entry<String, Map<String, Object>> mapEntry : adjustDataVO.getDynamicFieldIdAndAttrMap().entrySet()) {
            if (mapEntry.getValue() == null) {
                mapEntry.setValue(new HashMap<>(16));
            }
        }

        if (adjustDataVO.getCalPersonIdAndDetailInfoBasedTable() == null) {
            adjustDataVO.setCalPersonIdAndDetailInfoBasedTable(HashBasedTable.create(16, 16));
        }

        if (adjustDataVO.getCalPersonIdAndItemAndSrcTable() == null) {
            adjustDataVO.setCalPersonIdAndItemAndSrcTable(HashBasedTable.create(16, 16));
        }

        // This is the argument's own reference unless the argument was null, so a caller that
        // passed null must keep the returned object.
        return adjustDataVO;
    }

    public Long getCalTaskId() {
        return calTaskId;
    }

    public void setCalTaskId(Long calTaskId) {
        this.calTaskId = calTaskId;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public LinkedHashSet<Object> getSearchedCalPersonIdLinkedSet() {
        return searchedCalPersonIdLinkedSet;
    }

    public void setSearchedCalPersonIdLinkedSet(LinkedHashSet<Object> searchedCalPersonIdLinkedSet) {
        this.searchedCalPersonIdLinkedSet = searchedCalPersonIdLinkedSet;
    }

    public LinkedHashMap<String, Map<String, Object>> getDynamicFieldIdAndAttrMap() {
        return dynamicFieldIdAndAttrMap;
    }

    public void setDynamicFieldIdAndAttrMap(LinkedHashMap<String, Map<String, Object>> dynamicFieldIdAndAttrMap) {
        this.dynamicFieldIdAndAttrMap = dynamicFieldIdAndAttrMap;
    }

    public HashBasedTable<Object, String, Object> getCalPersonIdAndDetailInfoBasedTable() {
        return calPersonIdAndDetailInfoBasedTable;
    }

    public void setCalPersonIdAndDetailInfoBasedTable(HashBasedTable<Object, String, Object> calPersonIdAndDetailInfoBasedTable) {
        this.calPersonIdAndDetailInfoBasedTable = calPersonIdAndDetailInfoBasedTable;
    }

    public Table<Long, String, Boolean> getCalPersonIdAndItemAndSrcTable() {
        return calPersonIdAndItemAndSrcTable;
    }

    public void setCalPersonIdAndItemAndSrcTable(Table<Long, String, Boolean> calPersonIdAndItemAndSrcTable) {
        this.calPersonIdAndItemAndSrcTable = calPersonIdAndItemAndSrcTable;
    }

}
