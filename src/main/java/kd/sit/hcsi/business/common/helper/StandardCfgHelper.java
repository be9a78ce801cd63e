/*
 * Reads the social insurance standard configuration records and returns the distinct insurance
 * type ids of the active, current-version ones that allow payment in more than one area.
 */
package kd.sit.hcsi.business.common.helper;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StandardCfgHelper {

    /**
     * 查询允许跨地区缴纳的险种
     *
     * @return java.util.Set<java.lang.Long>
     */
    public static Set<Long> filterInsurTypeIdsInMultipleArea() {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("sitbs_sinsurstdcfg");
        // The conditions are chained onto this one filter with and, so a record must meet all
        // four.
        QFilter statusQFilter = new QFilter("status", "=", "C");
        statusQFilter.and("enable", "=", "1");
        statusQFilter.and("iscurrentversion", "=", Boolean.TRUE);
        statusQFilter.and("ispayinmultiplearea", "=", Boolean.TRUE);
        DynamicObjectCollection stdCfgDys = baseServiceHelper.queryOriginalCollection("insurtype.id",
                statusQFilter.toArray());
        // When nothing matches, the method returns an empty set and never null, so callers can
        // iterate the result directly.
        if (stdCfgDys == null || stdCfgDys.size() == 0) {
            return new HashSet<>(0);
        }
        // Collecting into a set drops repeats when several configuration records share one
        // insurance type.
        return stdCfgDys.stream().map(stdCfgDy -> stdCfgDy.getLong("insurtype.id")).collect(Collectors.toSet());
    }



}
