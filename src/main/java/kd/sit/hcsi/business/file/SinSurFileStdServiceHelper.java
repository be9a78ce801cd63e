/*
 * Rules and lookups for keeping file ledgers and insured info as dated versions. They cover
 * welfare-type property settings, truncation codes from a social insurance standard version,
 * picking the source version for a change date, and finding the same welfare type insured on
 * another of the person's files over an overlapping period. Other methods copy a current version
 * into a new non-current one, save versions through the save operation, and pass import extension
 * events to the event or to a default service. Several methods read maps built in bulk by
 * SinSurFileStdImportServiceHelper.
 */
package kd.sit.hcsi.business.file;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sit.hcsi.common.entity.sinsurbase.InsuranceItemDto;
import kd.sdk.sit.hcsi.common.entity.sinsurbase.SinSurFileBaseEntDto;
import kd.sdk.sit.hcsi.common.events.sinsurfilebase.SinSurFileBaseAddAttributeEvent;
import kd.sdk.sit.hcsi.common.events.sinsurfilebase.SinSurFileBaseReplaceNumValueEvent;
import kd.sit.hcsi.business.file.attach.DefaultSinSurFileBaseReplaceNumValueService;
import kd.sit.hcsi.business.file.attach.SinSurFileBaseParamAbstract;

/**
 * 管理台账及参保信息的服务帮助类
 */
public class SinSurFileStdServiceHelper {

    /**
     * 字段 -> 参保属性id（1010 个人缴费基数，1020 单位缴费基数）
     */
    public static final Map<String, Long> FILED_INSURANCE_TYPE_ATTR_MAP = SinSurFileBaseParamAbstract.COLUMN_INSURANCE_TYPE_ATTR_MAP;

    /**
     * 系统最大日期
     */
    private static final long MAX_BSLED = new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTimeInMillis();

    /**
     * @return 系统最大日期（每次同一时刻，不含时间）
     */
    public static Date generateBsledDate() {
        // MAX_BSLED is fixed once, at class load, as midnight in the JVM default time zone. A new
        // Date is built on each call, so a caller that changes its copy cannot alter what later
        // callers get.
        return new Date(MAX_BSLED);
    }

    /**
     * 查询险种的参保属性设置：险种有该参保属性的社保项目时为true
     *
     * @param welfareTypeIds 险种id
     * @param insurancePropIds 参保属性id
     * @return map<险种id, map<参保属性id, 是否启用>>，每个险种每个参保属性都有值
     */
    public static Map<Long, Map<Long, Boolean>> queryInsuranceTypeAttrSetting(Set<Long> welfareTypeIds, Collection<Long> insurancePropIds) {
        // Example: welfare type A has items for properties P and R; asking for properties {P, Q}
        // gives A -> {P: true, Q: false}. A requested welfare type with no items still gets an
        // entry, with every property false.
        Map<Long, Map<Long, DynamicObject>> insuranceItemMap = SinSurFileStdImportServiceHelper.queryInsuranceItem(welfareTypeIds);
        Map<Long, Map<Long, Boolean>> insuranceTypeAttrMap = new HashMap<>(welfareTypeIds.size());
        for (Long welfareTypeId : welfareTypeIds) {
            Map<Long, DynamicObject> insuranceItems = insuranceItemMap.getOrDefault(welfareTypeId, Collections.emptyMap());
            Map<Long, Boolean> insuranceTypeAttr = new HashMap<>(insurancePropIds.size());
            for (Long insurancePropId : insurancePropIds) {
                insuranceTypeAttr.put(insurancePropId, insuranceItems.containsKey(insurancePropId));
            }
            insuranceTypeAttrMap.put(welfareTypeId, insuranceTypeAttr);
        }
        return insuranceTypeAttrMap;
    }

    /**
     * @param welfarePayerIds 福利发放单位id
     * @return map<福利发放单位id, 社保登记地id>
     */
    public static Map<Long, Long> queryPlaceOfWelfareIds(Set<Long> welfarePayerIds) {
        DynamicObject[] welfarePayers = new HRBaseServiceHelper("sitbs_welfarepayer").query("id,placeofwelfare",
            new QFilter[] {new QFilter("id", "in", welfarePayerIds)});
        Map<Long, Long> placeOfWelfareIds = new HashMap<>(welfarePayers.length);
        for (DynamicObject welfarePayer : welfarePayers) {
            placeOfWelfareIds.put(welfarePayer.getLong("id"), welfarePayer.getLong("placeofwelfare.id"));
        }
        return placeOfWelfareIds;
    }

    /**
     * @param sinSurStdIds 社保标准id
     * @return map<社保标准id, 社保标准版本>
     */
    public static Map<Long, List<DynamicObject>> querySinSurStdVersions(Set<Long> sinSurStdIds) {
        DynamicObject[] versions = new HRBaseServiceHelper("sitbs_sinsurstd").query(
            new QFilter[] {new QFilter("boid", "in", sinSurStdIds)});
        // Every version is grouped by its boid; ids with no versions are absent, and within a
        // group the versions keep the query's order.
        return Arrays.stream(versions).collect(Collectors.groupingBy(version -> version.getLong("boid")));
    }

    /**
     * @return 社保标准版本是否为该险种的社保项目设置了取整方式（版本为空时为false）
     */
    public static boolean isContainsTruncation(DynamicObject sinSurStdVersion, Long welfareTypeId, Long insuranceItemId) {
        return sinSurStdVersion != null && !getTruncations(sinSurStdVersion, welfareTypeId, insuranceItemId).isEmpty();
    }

    /**
     * @return 该险种的取整维度是否为社保标准（按参保人员的户籍类型和人员类别取取整方式）
     */
    public static boolean isStdDim(DynamicObject sinSurStdVersion, Long welfareTypeId) {
        // Only the first standard entry for the welfare type is used; with no such entry the
        // result is false.
        for (DynamicObject stdEntry : sinSurStdVersion.getDynamicObjectCollection("stdentryentity")) {
            if (stdEntry.getLong("insurtype.id") == welfareTypeId) {
                return stdEntry.getBoolean("isstddim");
            }
        }
        return false;
    }

    /**
     * 获取取整方式：维度为社保标准时取与参保人员版本户籍类型、人员类别相同的一行
     *
     * @return 取整方式，没有时为null
     */
    public static String getTruncationCode(DynamicObject sinSurPersonVersion, DynamicObject sinSurStdVersion, boolean isStdDim,
        Long welfareTypeId, Long insuranceItemId) {
        // Without the standard dimension, the first truncation row for the welfare type and item
        // is used whatever the person. With it, the row must also match the person version's
        // register type and category, and a person with no matching row gets null.
        for (DynamicObject truncation : getTruncations(sinSurStdVersion, welfareTypeId, insuranceItemId)) {
            if (!isStdDim || (truncation.getLong("registertype.id") == sinSurPersonVersion.getLong("registertype.id")
                && truncation.getLong("category.id") == sinSurPersonVersion.getLong("category.id"))) {
                return truncation.getString("truncationcode");
            }
        }
        return null;
    }

    private static List<DynamicObject> getTruncations(DynamicObject sinSurStdVersion, Long welfareTypeId, Long insuranceItemId) {
        // Keeps, in entry order, the truncation rows whose welfare type and insurance item both
        // equal the given ids; callers test the list for emptiness or take the first match.
        return sinSurStdVersion.getDynamicObjectCollection("truncationentity").stream()
            .filter(truncation -> truncation.getLong("insurtype.id") == welfareTypeId
                && truncation.getLong("insuranceitem.id") == insuranceItemId)
            .collect(Collectors.toList());
    }

    /**
     * 历史变更保存（同一boid的新版本），操作结果的错误信息带每行的主键
     */
    public static OperationResult hisChangeSinSurBase(List<DynamicObject> dynamicObjects) {
        return new OperationServiceImpl().localInvokeOperation("save", dynamicObjects.toArray(new DynamicObject[0]),
            OperateOption.create());
    }

    /**
     * 校验同一人员身份下的险种是否已在其他档案参保
     *
     * @param bsed          开始日期
     * @param sinSurFile    当前档案
     * @param personIndexSinSurBases map<人员索引id, {hcsi_sinsurfile: 档案, hcsi_sinsurbase: 参保信息}>
     * @param welfareTypeId 险种id
     * @param bsled         结束日期
     * @return 期间重叠且已参保该险种的其他档案，没有时为null
     */
    public static DynamicObject validateWelfareTypeInsuredFile(Date bsed, DynamicObject sinSurFile,
        Map<Long, Map<String, List<DynamicObject>>> personIndexSinSurBases, long welfareTypeId, Date bsled) {
        // A person absent from the bulk map has no other files that could clash, so there is
        // nothing to report.
        Map<String, List<DynamicObject>> personSinSurBases = personIndexSinSurBases.get(sinSurFile.getLong("personindexid"));
        if (personSinSurBases == null) {
            return null;
        }
        List<DynamicObject> sinSurBases = personSinSurBases.getOrDefault("hcsi_sinsurbase", Collections.emptyList());
        for (DynamicObject otherFile : personSinSurBases.getOrDefault("hcsi_sinsurfile", Collections.emptyList())) {
            // The file being checked is skipped by id, so its own insured rows never count as a
            // clash.
            if (otherFile.getLong("id") == sinSurFile.getLong("id")) {
                continue;
            }
            for (DynamicObject sinSurBase : sinSurBases) {
                // Periods overlap when the row starts no later than bsled and ends no earlier than
                // bsed, with both ends inclusive. Example: a row covering days 10–20 clashes with
                // a request for days 20–30 because day 20 is shared, but it does not clash with
                // days 21–30. Only rows marked insured count, and the first clashing file in list
                // order is returned.
                if (sinSurBase.getLong("sinsurfile.id") == otherFile.getLong("id") && sinSurBase.getLong("welfaretype.id") == welfareTypeId
                    && sinSurBase.getBoolean("insured") && !sinSurBase.getDate("bsed").after(bsled)
                    && !sinSurBase.getDate("bsled").before(bsed)) {
                    return otherFile;
                }
            }
        }
        return null;
    }

    /**
     * 把事件的扩展属性写到参保信息上；写入失败时事件状态为false并带错误信息
     */
    public static void addImportAttribute(SinSurFileBaseAddAttributeEvent sinSurFileBaseAddAttributeEvent) {
        Map<Object, Object> attribute = sinSurFileBaseAddAttributeEvent.getAttribute();
        // With no attribute map there is nothing to copy, and the event's status is left as it
        // was.
        if (attribute == null) {
            return;
        }
        try {
            // Each key is cast to String and set as a field on the event's insured row. A
            // non-String key or a failing set stops the loop, keeps the values already set and
            // records the failure on the event.
            for (Map.Entry<Object, Object> entry : attribute.entrySet()) {
                sinSurFileBaseAddAttributeEvent.getSinSurBase().set((String) entry.getKey(), entry.getValue());
            }
        } catch (Exception exception) {
            sinSurFileBaseAddAttributeEvent.setStatus(false);
            sinSurFileBaseAddAttributeEvent.setMessage(exception.getMessage());
        }
    }

    /**
     * 替换参保信息的数值（扩展），默认不替换
     */
    public static void replaceSinSurBaseNumValue(SinSurFileBaseReplaceNumValueEvent sinSurFileBaseReplaceNumValueEvent) {
        new DefaultSinSurFileBaseReplaceNumValueService().replaceSinSurBaseNumValue(sinSurFileBaseReplaceNumValueEvent);
    }

    /**
     * 获取变更的源版本：包含开始日期的版本；开始日期早于所有版本时为最早的版本
     *
     * @return 源版本，没有时为null
     */
    public static DynamicObject getSourceVersion(Date bsed, List<DynamicObject> sinSurFileStdVersions) {
        DynamicObject earliestVersion = null;
        for (DynamicObject version : sinSurFileStdVersions) {
            // Both range ends are inclusive, and the first covering version in list order is
            // returned, so list order decides when versions overlap. Example: with versions
            // covering days 10–20 and 30–40, day 15 returns the first; day 5 comes before both and
            // returns the one that starts earlier; day 25 or day 45 returns null.
            if (!bsed.before(version.getDate("bsed")) && !bsed.after(version.getDate("bsled"))) {
                return version;
            }
            // When two versions start on the same date, the one seen first is kept, because only a
            // strictly earlier start replaces it.
            if (earliestVersion == null || version.getDate("bsed").before(earliestVersion.getDate("bsed"))) {
                earliestVersion = version;
            }
        }
        // An empty list, or a date after the earliest start that no version covers, gives null.
        return earliestVersion != null && bsed.before(earliestVersion.getDate("bsed")) ? earliestVersion : null;
    }

    /**
     * @return 替换后该险种该参保属性的值；参保属性未启用或没有值时为null
     */
    public static String parseSinSurFileBaseEntEvent(Map<Long, SinSurFileBaseEntDto> sinSurFileBaseEntDtoByWelfareTypeId,
        Long welfareTypeId, Boolean insured, Long insurancePropId, Map<Long, Map<Long, Boolean>> welfareTypeInsuranceTypeAttrMap) {
        SinSurFileBaseEntDto sinSurFileBaseEntDto = sinSurFileBaseEntDtoByWelfareTypeId.get(welfareTypeId);
        // As a precondition, the attribute map must hold an entry for this welfare type and
        // property, as queryInsuranceTypeAttrSetting builds for every requested pair, because the
        // Boolean is unboxed directly.
        if (sinSurFileBaseEntDto == null || !welfareTypeInsuranceTypeAttrMap.get(welfareTypeId).get(insurancePropId)) {
            return null;
        }
        // The value of the first item whose property id equals the requested one is returned; if
        // no item matches, the result is null.
        for (InsuranceItemDto insuranceItemDto : sinSurFileBaseEntDto.getInsuranceItemDtos()) {
            if (insurancePropId.equals(insuranceItemDto.getInsurancePropId())) {
                return insuranceItemDto.getInsurancePropValue();
            }
        }
        return null;
    }

    /**
     * 由当前版本复制一条新版本（同一boid，非当前版本）
     */
    public static DynamicObject createChangedDynamicObject(HRBaseServiceHelper helper, DynamicObject current) {
        DynamicObject changed = helper.generateEmptyDynamicObject();
        // Each property of the current object's type is copied by name into the empty object the
        // helper generates, so the helper is expected to be for the same entity; the copy is then
        // marked as not the current version.
        for (DataEntityProperty property : current.getDataEntityType().getProperties()) {
            changed.set(property.getName(), current.get(property.getName()));
        }
        changed.set("iscurrentversion", Boolean.FALSE);
        return changed;
    }
}
