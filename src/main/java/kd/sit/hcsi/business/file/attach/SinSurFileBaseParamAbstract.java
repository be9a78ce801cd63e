/*
 * Validates batches of social-insurance file base records and keeps the ones that pass. checkParam
 * runs the subclass hooks in a fixed order: required-field checks, then preloading of relations
 * into the shared maps, then business rules. For imports it then drops records whose file could
 * not get a base-calculation mutex, and hands the rest to the result. extractParam fills
 * personVersions, sinSurStdVersions, placeOfWelfareIds and welfarePayerSinSurStd, and the
 * protected validators and version lookups below read them, so they only work after extractParam
 * has run. Mutex rows added during checkMutex are released later through removeMutex.
 */
package kd.sit.hcsi.business.file.attach;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;
import kd.sit.sitbp.business.basecal.BaseCalMutexUtils;
import kd.sit.sitbp.business.servicehelper.SITPermissionServiceHelper;
import kd.sit.sitbp.common.constants.SITBaseConstants;
import kd.sit.sitbp.common.enums.TruncationEnum;
import kd.sit.sitbp.common.util.SITStringUtils;

public abstract class SinSurFileBaseParamAbstract extends SinSurFileBaseAbstract implements SinSurFileBaseParamService, SITBaseConstants {
    private static final Log LOGGER = LogFactory.getLog(SinSurFileBaseAbstract.class);

    /**
     * Maps grid column keys to insurance property ids: personalcontribution to 1010 and
     * companycontribution to 1020, the same ids the message branches below test against 1010L.
     */
    public static final Map<String, Long> COLUMN_INSURANCE_TYPE_ATTR_MAP = new HashMap<>(16);
    static {
        COLUMN_INSURANCE_TYPE_ATTR_MAP.put("personalcontribution", 1010L);
        COLUMN_INSURANCE_TYPE_ATTR_MAP.put("companycontribution", 1020L);

    }

    /**
     * 参保人员信息集合, 第一层map<人员id,map<登记地id,List<人员信息>>>
     */
    protected Map<Long, Map<Long, List<DynamicObject>>> personVersions;

    /**
     * 社保标准版本
     */
    protected Map<Long, List<DynamicObject>> sinSurStdVersions;

    /**
     * 社保登记地
     */
    protected Map<Long, Long> placeOfWelfareIds;

    /**
     * 社保标准维度
     */
    protected Map<Long, List<DynamicObject>> welfarePayerSinSurStd;

    /**
     * 批据检验
     *
     * @param sinSurFileBases 待检验数据
     * @return 结果
     */
    @Override
    public SinSurFileBaseResult checkParam(List<SinSurFileBase> sinSurFileBases) {
        //校验必填信息
        validateMustInput(sinSurFileBases);
        //提取关系
        extractParam();
        //对数据合法性和规则进行校验
        validateBusiness();
        // Runs after validateBusiness, so only records that passed every earlier rule get a mutex
        // row and can still be moved to the fail list here.
        checkMutex();
        //合格的参保批量记录
        sinSurFileBaseResult.addSuccessSinSurFileBases(successSinSurFileBases);
        return sinSurFileBaseResult;
    }

    /**
     * Person index ids returned when mutex rows were added; removeMutex hands them back for
     * deletion, and the field stays unset when checkMutex returns before adding anything.
     */
    private Collection<Long> personIndexIds;
    /**
     * Acts only for source type import: it locks the subclass's file objects, then rebuilds the
     * success list, moving each record whose file id has an error message into the fail list with
     * the BASE_CAL_MUTEX code.
     */
    private void checkMutex() {
        if (!SITStringUtils.equals(getSourceType(), "import")) {
            return;
        }

        List<DynamicObject> fileObjs = getFileObjs();

        Map<Long, String> errMap = new HashMap<>(fileObjs.size());
        // errMap is passed in and afterwards read by file id, so any file that came back with a
        // message there is treated as blocked by the mutex.
        this.personIndexIds = BaseCalMutexUtils.addCalMutexData(fileObjs, errMap, "import", 0L);

        List<SinSurFileBase> successSinSurFileBases = new ArrayList<>(this.successSinSurFileBases.size());
        for (SinSurFileBase sinSurFileBase : this.successSinSurFileBases) {
            Long fileId = sinSurFileBase.getSinSurFileId();
            // A record without its own file id falls back to the id on its first base entry, so
            // such a record must carry at least one base entry.
            if (fileId == null || fileId == 0) {
                fileId = sinSurFileBase.getSinSurBases().get(0).getSinSurFileId();
            }
            String errMsg = errMap.get(fileId);
            if (errMsg != null) {
                FailSinSurFileBase failSinSurFileBase = new FailSinSurFileBase(sinSurFileBase, errMsg,
                        SinSurBaseErrorResultEnum.BASE_CAL_MUTEX.getErrorCode());
                sinSurFileBaseResult.addFailSinSurFileBase(failSinSurFileBase);
                continue;
            }
            successSinSurFileBases.add(sinSurFileBase);
        }
        // Replaces the inherited list so that addSuccessSinSurFileBases in checkParam sees only
        // the records that were not blocked.
        this.successSinSurFileBases = successSinSurFileBases;
    }

    /**
     * Supplies the file objects that checkMutex locks; it is only called for imports.
     */
    protected abstract List<DynamicObject> getFileObjs();

    /**
     * 检验业务
     */
    protected abstract void validateBusiness();
    /**
     * 校验必填信息
     */
    protected abstract void validateMustInput(List<SinSurFileBase> sinSurFileBases);
    /**
     * 业务数据和关系数据预加载
     */
    protected abstract void extractParam();

    /**
     * 校验社保标准
     *
     * @param bsed                      生效日期
     * @param sinSurStdId               社保标准id
     * @param welfarePayerId            福利发放主体id
     * @param welfarePayerSinSurStd     福利发放主体-标准关系
     * @return                          是否合法
     */
    protected boolean validateSinSurStd(Date bsed, Long sinSurStdId, long welfarePayerId, Map<Long, List<DynamicObject>> welfarePayerSinSurStd) {
        // No relation versions for the welfare payer means the standard cannot be confirmed, so
        // the check fails.
        List<DynamicObject> coandDimRefVersions = welfarePayerSinSurStd.get(welfarePayerId);
        if (coandDimRefVersions == null) {
            return false;
        }
        for (DynamicObject coandDimRefVersion : coandDimRefVersions) {
            // Both bounds are inclusive, and only the first version whose range covers bsed
            // decides the result; if that version does not list the standard, the method returns
            // false without looking at later versions.
            if (bsed.compareTo(coandDimRefVersion.getDate("bsed")) >= 0 && bsed.compareTo(coandDimRefVersion.getDate("bsled")) <= 0) {
                DynamicObjectCollection mulSinSurStds = coandDimRefVersion.getDynamicObjectCollection("mulsinsurstd");
                List<Long> sinSurStdIds = new ArrayList<>(mulSinSurStds.size());
                for (DynamicObject mulSinSurStd : mulSinSurStds) {
                    // Collects the ids of the standards chosen in the multi-select field of the
                    // matching version, which are then searched for sinSurStdId.
                    sinSurStdIds.add(mulSinSurStd.getLong("fbasedataid.id"));
                }
                return sinSurStdIds.contains(sinSurStdId);
            }
        }

        return false;
    }

    /**
     * 校验参保属性
     *
     * @param sinSurBase     参保记录
     * @param sinSurFileBase 批量参保对象
     * @return 是否校验失败
     */
    protected boolean validateInSurAnceProp(SinSurBase sinSurBase, SinSurFileBase sinSurFileBase) {
        // Per welfare type, maps an insurance property id to a flag that says whether the property
        // applies; returns true when validation fails, not when it passes.
        Map<Long, Boolean> insuranceTypeAttr = welfareTypeInsuranceTypeAttrMap.get(sinSurBase.getWelfareTypeId());
        List<InsuranceItemEntry> insuranceItemEntries = sinSurBase.getInsuranceItemEntries();
        // For every property that is flagged for the welfare type, the record must contain an
        // entry with that property id; for example, with 1010 and 1020 both flagged and entries
        // only for 1010, the record fails with PARAMS_DEFICIENCY.
        for (Map.Entry<String, Long> entrySet : SinSurFileStdServiceHelper.FILED_INSURANCE_TYPE_ATTR_MAP.entrySet()) {
            Long insurancePropId = entrySet.getValue();
            if (insuranceTypeAttr.get(insurancePropId)) {
                boolean flag = false;
                for (InsuranceItemEntry insuranceItemEntry : insuranceItemEntries) {
                    if (insurancePropId.equals(insuranceItemEntry.getInsurancePropId())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    setErrorSinSurFileBaseResult(sinSurFileBase,
                        SinSurBaseErrorResultEnum.PARAMS_DEFICIENCY);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 校验必填参保属性
     *
     * @param sinSurBase     参保记录
     * @param sinSurFileBase 批量参保对象
     * @return 是否校验失败
     */
    protected boolean validateMustInputInSurAnceProp(SinSurBase sinSurBase, SinSurFileBase sinSurFileBase) {
        Map<Long, Boolean> insuranceTypeAttr = welfareTypeInsuranceTypeAttrMap.get(sinSurBase.getWelfareTypeId());
        List<InsuranceItemEntry> insuranceItemEntries = sinSurBase.getInsuranceItemEntries();
        for (InsuranceItemEntry insuranceItemEntry : insuranceItemEntries) {
            Long insurancePropId = insuranceItemEntry.getInsurancePropId();
            // Uninsured records and properties not flagged for the welfare type are skipped, so an
            // empty value only fails when the record is insured and the property applies.
            if (!sinSurBase.isInsured() || !insuranceTypeAttr.get(insurancePropId)) {
                continue;
            }
            if (HRStringUtils.isEmpty(insuranceItemEntry.getInsurancePropValue())) {
                String insuranceTypeName;
                // Any property id other than 1010 is labelled as the company base in the error
                // message.
                if (insurancePropId == 1010L) {
                    insuranceTypeName = ResManager.loadKDString("个人缴费基数", "SinSurFileBaseParamAbstract_0", "sit-hcsi-business");
                } else {
                    insuranceTypeName = ResManager.loadKDString("单位缴费基数", "SinSurFileBaseParamAbstract_1", "sit-hcsi-business");
                }

                setErrorSinSurFileBaseResult(sinSurFileBase,
                    SinSurBaseErrorResultEnum.INSURANCE_PROP_MUST_INPUT,
                    sinSurBase.getWelfareTypeName(), insuranceTypeName);
                return true;
            }
        }
        return false;
    }

    /**
     * 校验参保属性取整
     *
     * @param sinSurBase     参保记录
     * @param sinSurFileBase 批量参保对象
     * @return 是否校验失败
     */
    protected boolean getHisSinSurBaseTruncationCode(SinSurBase sinSurBase, SinSurFileBase sinSurFileBase) {
        // Takes the file, start date and standard from the existing record itself, whereas the
        // overload below takes them from the batch object.
        DynamicObject sinSurFile = sinSurBase.getSinSurFile();
        Date bsed = sinSurBase.getBsed();
        return getTruncationCode(sinSurBase, sinSurFileBase, sinSurBase.getSinSurStd(), sinSurFile, bsed);
    }

    /**
     * 校验参保属性取整
     *
     * @param sinSurBase     参保记录
     * @param sinSurFileBase 批量参保对象
     * @return 是否校验失败
     */
    protected boolean getTruncationCode(SinSurBase sinSurBase, SinSurFileBase sinSurFileBase) {
        DynamicObject sinSurFile = sinSurFileBase.getSinSurFile();
        Date bsed = sinSurFileBase.getBsed();
        return getTruncationCode(sinSurBase, sinSurFileBase, sinSurFileBase.getSinSurStd(), sinSurFile, bsed);
    }

    /**
     * Resolves the standard version and the person version valid at bsed, the person version being
     * chosen by the place of welfare linked to the file's welfare payer, then sets a truncation
     * code on each insurance entry; returns true on the first failure, leaving codes already set
     * on earlier entries in place.
     */
    private boolean getTruncationCode(SinSurBase sinSurBase, SinSurFileBase sinSurFileBase, DynamicObject sinSurStd,
        DynamicObject sinSurFile, Date bsed) {
        DynamicObject sinSurStdVersion = getSinSurStdVersion(sinSurStd, bsed);
        long welfarePayerId = sinSurFile.getLong("welfarepayer.id");
        Long placeOfWelfareId = placeOfWelfareIds.get(welfarePayerId);
        DynamicObject sinSurPersonVersion = getSinSurPersonVersion(bsed, placeOfWelfareId,
            personVersions.get(sinSurFile.getLong("person.id")));
        Long welfareTypeId = sinSurBase.getWelfareTypeId();
        List<InsuranceItemEntry> insuranceItemEntries = sinSurBase.getInsuranceItemEntries();
        for (InsuranceItemEntry insuranceItemEntry : insuranceItemEntries) {
            Long insuranceTypeId = insuranceItemEntry.getInsurancePropId();
            // 获取社保项目
            Map<Long, DynamicObject> insuranceItemMaps = insuranceItemMap.get(welfareTypeId);
            DynamicObject insuranceItemDynamicObject = null;
            if(insuranceItemMaps != null) {
                insuranceItemDynamicObject = insuranceItemMaps.get(insuranceTypeId);
            }

            String truncationCode = null;
            if (insuranceItemDynamicObject != null) {
                // 获取社保项目
                Long insuranceItemId = insuranceItemDynamicObject.getLong("id");
                // 判断是否存在
                if (SinSurFileStdServiceHelper.isContainsTruncation(sinSurStdVersion, welfareTypeId, insuranceItemId)) {
                    // 判断维度是否是社保标准
                    if (SinSurFileStdServiceHelper.isStdDim(sinSurStdVersion, welfareTypeId)) {
                        // For the standard dimension the code is looked up through the person
                        // version, so a missing person version fails the record with
                        // NOT_UNIQUENESS, naming the file number and welfare type.
                        if (sinSurPersonVersion == null) {
                            LOGGER.error("找不到社保人员信息版本");
                            setErrorSinSurFileBaseResult(sinSurFileBase,
                                SinSurBaseErrorResultEnum.NOT_UNIQUENESS,
                                sinSurFile.getString("number"), sinSurBase.getWelfareTypeName());
                            return true;
                        }
                        truncationCode = SinSurFileStdServiceHelper.getTruncationCode(sinSurPersonVersion, sinSurStdVersion,
                            true, welfareTypeId, insuranceItemId);
                        // An empty code from the standard-dimension lookup is reported with the
                        // same NOT_UNIQUENESS error.
                        if (HRStringUtils.isEmpty(truncationCode)) {
                            setErrorSinSurFileBaseResult(sinSurFileBase,
                                SinSurBaseErrorResultEnum.NOT_UNIQUENESS,
                                sinSurFile.getString("number"), sinSurBase.getWelfareTypeName());
                            return true;
                        }
                    } else {
                        // Outside the standard dimension the person version may be null and is
                        // passed on with the flag false.
                        truncationCode = SinSurFileStdServiceHelper.getTruncationCode(sinSurPersonVersion, sinSurStdVersion, false,
                            welfareTypeId, insuranceItemId);
                    }
                }
            }
            // Entries with no matching item or no configured truncation get null, which overwrites
            // any code set earlier.
            insuranceItemEntry.setTruncationCode(truncationCode);
        }
        return false;
    }

    /**
     * 校验缴费基数属性值长度
     *
     * @param sinSurBase     参保记录
     * @param sinSurFileBase 批量参保对象
     * @return 是否校验失败
     */
    protected boolean validateInsurancePropValueLength(SinSurBase sinSurBase, SinSurFileBase sinSurFileBase) {
        // Uninsured records skip the value checks entirely; empty values are skipped per entry
        // below.
        if (!sinSurBase.isInsured()) {
            return false;
        }
        // 获取福利事项
        DynamicObject welfareType = sinSurBase.getWelfareType();
        List<InsuranceItemEntry> insuranceItemEntries = sinSurBase.getInsuranceItemEntries();
        for (InsuranceItemEntry insuranceItemEntry : insuranceItemEntries) {
            Long insuranceTypeId = insuranceItemEntry.getInsurancePropId();
            // 获取取整
            String truncationCode = insuranceItemEntry.getTruncationCode();
            // 获取参保属性值
            String insurancePropValue = insuranceItemEntry.getInsurancePropValue();
            if (HRStringUtils.isEmpty(insurancePropValue)) {
                continue;
            }
            BigDecimal bigDecimalValue;
            try {
                // Any parse failure, such as text with letters, fails the record with
                // NUMBER_FORMAT_EXCEPTION.
                bigDecimalValue = new BigDecimal(insurancePropValue);
            } catch (Exception exception) {
                LOGGER.error("NUMBER_FORMAT_EXCEPTION：{}", insurancePropValue);
                setErrorSinSurFileBaseResult(sinSurFileBase,
                    SinSurBaseErrorResultEnum.NUMBER_FORMAT_EXCEPTION);
                return true;
            }
            // 缴费基数不能为负数
            if (bigDecimalValue.compareTo(BigDecimal.ZERO) < 0) {
                setErrorSinSurFileBaseResult(sinSurFileBase,
                    SinSurBaseErrorResultEnum.NUMBER_LARGE_ZERO);
                return true;
            }
            // 如果取整不为空，枚举取值
            if (HRStringUtils.isNotEmpty(truncationCode)) {
                // Truncation is applied before the length check, so the digit count is measured on
                // the value after truncation.
                bigDecimalValue = TruncationEnum.getBigDecimalValue(bigDecimalValue, truncationCode);
            }
            // toPlainString avoids exponent notation, so 1E+12 becomes 1000000000000; the integer
            // part before the dot may have at most 11 digits, so 99999999999 passes while
            // 123456789012.5 (12 digits) fails with INSURANCE_PROP_VALUE_OVER_SIZE.
            String[] split = bigDecimalValue.toPlainString().split("\\.");
            if (split[0].length() > 11) {
                String insuranceTypeName;
                if (insuranceTypeId == 1010L) {
                    insuranceTypeName = ResManager.loadKDString("个人缴费基数", "SinSurFileBaseHelper_9",
                        "sit-hcsi-business");
                } else {
                    insuranceTypeName = ResManager.loadKDString("单位缴费基数", "SinSurFileBaseHelper_10",
                        "sit-hcsi-business");
                }
                setErrorSinSurFileBaseResult(sinSurFileBase,
                    SinSurBaseErrorResultEnum.INSURANCE_PROP_VALUE_OVER_SIZE,
                    welfareType.getString("name"),
                    insuranceTypeName);
                return true;
            }
        }
        return false;
    }

    /**
     * 通过id查询批量参保信息
     *
     * @param sinSurFileIds 批量参保id
     * @return 返回查询结果
     */
    protected List<DynamicObject> querySinSurFileByIds(Set<Long> sinSurFileIds) {
        // Looks files up by id, keeping enabled files whose status is not E; unlike the number
        // lookup it does not restrict to the current version or apply data permissions.
        QFilter sinSurFileIdFilter = new QFilter("id", "in", sinSurFileIds);
        // 查询批量参保关系
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "!=", "E");
        return querySinSurFiles(new QFilter[] {sinSurFileIdFilter, enableFilter, statusFilter});
    }

    /**
     * 通过编号查询批量参保信息
     *
     * @param sinSurFileNumbers 编号
     * @return 返回查询结果
     */
    protected List<DynamicObject> querySinSurFileByNumbers(Set<String> sinSurFileNumbers) {
        return querySinSurFileByNumbers(sinSurFileNumbers, null);
    }

    /**
     * ANDs the number, enabled, current-version and status filters into one filter, adding the
     * welfare payer filter only when it is given.
     */
    protected List<DynamicObject> querySinSurFileByNumbers(Set<String> sinSurFileNumbers, QFilter welfarePayerIdFilter) {
        QFilter sinSurFileNumberFilter = new QFilter("number", "in", sinSurFileNumbers);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter versionFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        QFilter statusFilter = new QFilter("status", "!=", "E");
        sinSurFileNumberFilter.and(enableFilter);
        sinSurFileNumberFilter.and(versionFilter);
        sinSurFileNumberFilter.and(statusFilter);
        if (welfarePayerIdFilter != null) {
            sinSurFileNumberFilter.and(welfarePayerIdFilter);
        }

        // 权限
        List<QFilter> authorizedDataRuleQFilters = SITPermissionServiceHelper
            .getAuthorizedDataRuleQFilter("hcsi", "hcsi_sinsurfile",
                "47150e89000000ac");
        // A null permission result returns an empty list without querying; an empty list adds no
        // restriction; otherwise every non-null permission filter is ANDed in.
        if (authorizedDataRuleQFilters == null) {
            return Lists.newArrayListWithCapacity(10);
        } else if (authorizedDataRuleQFilters.size() > 0) {
            for (QFilter filter : authorizedDataRuleQFilters) {
                if (filter != null) {
                    sinSurFileNumberFilter.and(filter);
                }
            }
        }

        return querySinSurFiles(new QFilter[] {sinSurFileNumberFilter});
    }

    /**
     * 查询批量参保信息
     *
     * @param qFilters 施加的过滤器
     * @return 返回查询结果
     */
    protected List<DynamicObject> querySinSurFiles(QFilter[] qFilters) {
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hcsi_sinsurfile");
        // Only these properties are loaded, so callers reading any other field from the returned
        // files will not find it loaded.
        DynamicObject[] sinSurFiles = fileHelper.query("id,number,person,personindexid,empgroup,welfarepayer,sinsurstatus,boid,bsed,bsled,iscurrentversion,status", qFilters);
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove elements.
        return Arrays.asList(sinSurFiles);
    }

    /**
     * 查询社保标准
     *
     * @param sinSurStdIds  社保标准ids
     * @return 返回查询结果
     */
    protected List<DynamicObject> querySinSurStdByIds(Set<Long> sinSurStdIds) {
        QFilter sinSurStdIdFilter = new QFilter("id", "in", sinSurStdIds);
        // 社保标准必须为已生效
        QFilter sinSurStdStatusFilter = new QFilter("status", "=", "C");
        // 社保标准必须启用
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // 查询社保标准
        HRBaseServiceHelper sinSurStdHelper = new HRBaseServiceHelper("sitbs_sinsurstd");
        // Only effective (status C) and enabled standards are returned, carrying just bsed and the
        // entries with their insurance type.
        DynamicObject[] sinSurStds = sinSurStdHelper.query("bsed,stdentryentity,stdentryentity.insurtype",
            new QFilter[] {sinSurStdIdFilter, sinSurStdStatusFilter, enableFilter});
        return Arrays.asList(sinSurStds);
    }

    /**
     * -查询福利发放维度关系
     * @return 返回查询结果
     */
    protected List<DynamicObject> queryCoandDimrefByIds(Set<Long> coandDimrefIds) {
        QFilter coandDimrefIdFilter = new QFilter("id", "in", coandDimrefIds);
        HRBaseServiceHelper coandDimrefHelper = new HRBaseServiceHelper("sitbs_coanddimref");
        // Loads only id and the date range of each relation, the fields a range check by date
        // needs.
        DynamicObject[] coandDimrefs = coandDimrefHelper.query("id,bsed,bsled",
            new QFilter[] {coandDimrefIdFilter});
        return Arrays.asList(coandDimrefs);
    }

    /**
     * 通过名称查询福利事项
     * @param welfareTypeNames 福利事项名称
     * @return 返回查询结果
     */
    protected List<DynamicObject> queryWelfareTypesByNames(Set<String> welfareTypeNames) {
        QFilter welfareTypeNameFilter = new QFilter("name", "in", welfareTypeNames);
        // 社保标准必须为已生效
        QFilter sinSurStdStatusFilter = new QFilter("status", "=", "C");
        // 社保标准必须启用
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Applies the same status C and enabled filters to welfare types, delegating to the
        // inherited queryWelfareTypes.
        return queryWelfareTypes(new QFilter[] {welfareTypeNameFilter, sinSurStdStatusFilter, enableFilter});
    }

    /**
     * 查询社保人员信息
     * @param personIds 人员id
     * @return 返回查询结果
     */
    protected Map<Long, Map<Long, List<DynamicObject>>> querySinSurPersonVersions(Set<Long> personIds) {
        // Depends on placeOfWelfareIds being filled first; with no places it returns an empty map
        // without querying.
        Collection<Long> placeIds = placeOfWelfareIds.values();
        if (CollectionUtils.isEmpty(placeIds)) {
            return Maps.newHashMapWithExpectedSize(16);
        } else {
            return querySinSurPersonVersions(personIds, placeIds);
        }
    }

    /**
     * 查询社保人员信息
     * @param personIds 人员id
     * @param placeIds 登记地id
     * @return 返回查询结果
     */
    protected Map<Long, Map<Long, List<DynamicObject>>> querySinSurPersonVersions(Set<Long> personIds, Collection<Long> placeIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hcsi_sinsurperson");
        QFilter personIdFilter = new QFilter("person", "in", personIds);
        QFilter placeOfWelfareIdFilter = new QFilter("placeofwelfare", "in", placeIds);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", SITBaseConstants.getEffectStatus());
        personIdFilter.and(dataStatusFilter);
        personIdFilter.and(placeOfWelfareIdFilter);
        // Only records whose data status is among the effective statuses and whose place of
        // welfare is in placeIds are fetched.
        DynamicObject[] sinSurPersons = hrBaseServiceHelper.query("person.id,placeofwelfare,bsed,bsled,registertype,category", new QFilter[] {personIdFilter});
        // Groups by person id, then by place of welfare id; for example two versions of one person
        // in one place and one in another give a map with one outer key whose value has two place
        // keys, one holding a list of two versions.
        return Arrays.stream(sinSurPersons).collect(
            Collectors.groupingBy(p -> p.getLong("person.id"), Collectors.groupingBy(g -> g.getLong("placeofwelfare.id"))));
    }

    /**
     * 获取当前社保标准-版本
     *
     * @param sinSurStd 社保标准
     * @param bsed      开始时间
     * @return 结果
     */
    protected DynamicObject getSinSurStdVersion(DynamicObject sinSurStd, Date bsed) {
        // A standard with no preloaded versions yields a null list, so the method returns null.
        List<DynamicObject> dynamicObjects = sinSurStdVersions.get(sinSurStd.getLong("id"));
        return getDynamicObjectVersion(dynamicObjects, bsed);
    }

    /**
     * 获取当前社保人员版本
     *
     * @param bsed                开始时间
     * @param placeOfWelfareId    登记地
     * @param personVersions      按登记地分组的人员版本，人员没有参保人员版本时为空
     * @return 结果
     */
    protected DynamicObject getSinSurPersonVersion(Date bsed, Long placeOfWelfareId, Map<Long, List<DynamicObject>> personVersions) {
        // Persons without any person version pass a null map, and the lookup then returns null
        // instead of failing.
        List<DynamicObject> dynamicObjects = personVersions == null ? null : personVersions.get(placeOfWelfareId);
        return getDynamicObjectVersion(dynamicObjects, bsed);
    }

    /**
     * 获取当前动态对象版本
     * @param dynamicObjects    同一个对象下的多个版本集合
     * @param bsed              生效日期
     * @return                  符合生效日期的版本
     */
    protected DynamicObject getDynamicObjectVersion(List<DynamicObject> dynamicObjects, Date bsed) {
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                Date sinSurPersonBsed = dynamicObject.getDate("bsed");
                Date sinSurPersonBsled = dynamicObject.getDate("bsled");
                // Bounds are inclusive and list order decides ties: a version starting or ending
                // exactly on bsed matches, the first match is returned, and null is returned when
                // none covers bsed or the list is null.
                if (sinSurPersonBsed.compareTo(bsed) <= 0 && sinSurPersonBsled.compareTo(bsed) >= 0) {
                    return dynamicObject;
                }
            }
        }
        return null;
    }

    /**
     * 在参保关系中获取对应福利事项的参保记录
     * @param welfareTypeId              福利事项id
     * @param currentSinSurFileBases     当前参保关系
     */
    protected DynamicObject getSinSurBase(Long welfareTypeId, List<DynamicObject> currentSinSurFileBases) {
        for (DynamicObject currentSinSurFileBase : currentSinSurFileBases) {
            // Compares primitive values and returns the first record with that welfare type, or
            // null; welfareTypeId must not be null.
            if (currentSinSurFileBase.getLong("welfaretype.id") == welfareTypeId.longValue()) {
                return currentSinSurFileBase;
            }
        }
        return null;
    }

    /**
     * 判断是否为空或为0
     * @param param 参数
     * @return 是否为空或为0
     */
    protected boolean longIsEmpty(Long param) {
        return param == null || param == 0L;
    }

    @Override
    public void removeMutex() {
        // Releases the mutex rows added by checkMutex; call it once the checked batch has been
        // processed.
        BaseCalMutexUtils.deleteCalMutexData(personIndexIds);
    }
}
