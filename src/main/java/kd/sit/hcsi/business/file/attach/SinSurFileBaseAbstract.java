/*
 * Shares the result object, the loaded reference data and the row-building helpers between the
 * parameter and service sides of batch insurance. invokeService runs the fixed pipeline: it
 * converts the params, checks them, parses the successes, calls the pre-save hook and saves, and
 * it releases the checker's mutex on every path. It then turns the accumulated failures into
 * response rows. generateSinSurBaseDynamicObjects turns one SinSurBase into an hcsi_sinsurbase row
 * and falls back to insuranceItemMap for missing insurance items. The error helpers only append to
 * whatever result object the field holds at the time.
 */
package kd.sit.hcsi.business.file.attach;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.enums.TruncationEnum;

/**
 * Common parent of the parameter side (SinSurFileBaseParamAbstract) and the service side
 * (HisChangeSinSurBaseAbstract, SinSurFileStdAndBaseAbstract): the result, the success list, the
 * loaded reference data and the error helpers they share. The service side adds to the lists
 * below, so they start empty; the parameter side replaces them in extractParam.
 */
public abstract class SinSurFileBaseAbstract {
    private static final Log LOGGER = LogFactory.getLog(SinSurFileBaseAbstract.class);

    /**
     * 返回结果
     */
    protected SinSurFileBaseResult sinSurFileBaseResult = new SinSurFileBaseResult();

    /**
     * 参保所有核心字段是否必填
     */
    protected Map<Long, Map<Long, Boolean>> welfareTypeInsuranceTypeAttrMap;

    /**
     * 参保关系
     */
    protected List<DynamicObject> sinSurFiles = new ArrayList<>(10);

    /**
     * 社保标准
     */
    protected List<DynamicObject> sinSurStds = new ArrayList<>(10);

    /**
     * 福利事项
     */
    protected List<DynamicObject> welfareTypes = new ArrayList<>(10);

    /**
     * 社保标准维度下, 所有福利事项 对应的实体
     */
    protected Map<Long, Map<Long, DynamicObject>> insuranceItemMap;

    /**
     * 校验前的数据
     */
    protected List<SinSurFileBase> successSinSurFileBases;

    /**
     * 通过id查询福利事项
     * @param welfareTypeIds 福利事项id
     * @return 返回查询结果
     */
    protected List<DynamicObject> queryWelfareTypesByIds(Set<Long> welfareTypeIds) {
        // All three filters go to one query of sitbs_welfaretype.
        QFilter welfareTypeIdFilter = new QFilter("id", "in", welfareTypeIds);
        // 社保标准必须为已生效
        QFilter sinSurStdStatusFilter = new QFilter("status", "=", "C");
        // 社保标准必须启用
        QFilter enableFilter = new QFilter("enable", "=", "1");
        return queryWelfareTypes(new QFilter[] {welfareTypeIdFilter, sinSurStdStatusFilter, enableFilter});
    }

    /**
     * 查询福利事项
     */
    protected List<DynamicObject> queryWelfareTypes(QFilter[] qFilters) {
        // Arrays.asList returns a fixed-size view of the query array: callers may read or set
        // elements, but add or remove throws UnsupportedOperationException.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("sitbs_welfaretype");
        DynamicObject[] welfareTypes = hrBaseServiceHelper.query(qFilters);
        return Arrays.asList(welfareTypes);
    }

    /**
     * Collects insurtype.id from every stdentryentity row of every given standard into one set, so
     * a welfare type shared by two standards appears once. An empty list gives an empty set.
     */
    protected Set<Long> getSinSurStdWelfareTypeId(List<DynamicObject> sinSurStds) {
        Set<Long> allWelfareTypeIds = new HashSet<>(16);
        for (DynamicObject sinSurStd : sinSurStds) {
            DynamicObjectCollection stdentryentity = sinSurStd.getDynamicObjectCollection("stdentryentity");
            for (DynamicObject dynamicObject : stdentryentity) {
                allWelfareTypeIds.add(dynamicObject.getLong("insurtype.id"));
            }
        }
        return allWelfareTypeIds;
    }

    /**
     * 参保信息的参保项目分录总数，用于预留分录id
     */
    protected int countInsuranceItemEntries(List<SinSurBase> sinSurBases) {
        // Example: two bases with 3 and 2 item entries give 5.
        return sinSurBases.stream().mapToInt(sinSurBase -> sinSurBase.getInsuranceItemEntries().size()).sum();
    }

    /**
     * 设置错误内容
     * @param sinSurFileBase 错误的批量参保记录
     * @param errorMsg       错误信息
     * @param errorCode      错误code
     */
    protected void setErrorSinSurFileBaseResult(SinSurFileBase sinSurFileBase, String errorMsg, int errorCode) {
        // Only appends, with no deduplication, so a file that fails twice yields two response
        // rows.
        FailSinSurFileBase failSinSurFileBase = new FailSinSurFileBase(sinSurFileBase, errorMsg, errorCode);
        sinSurFileBaseResult.addFailSinSurFileBase(failSinSurFileBase);
    }

    /**
     * 设置错误内容
     * @param sinSurFileBase            错误的批量参保记录
     * @param sinSurBaseErrorResultEnum 错误枚举
     */
    protected void setErrorSinSurFileBaseResult(SinSurFileBase sinSurFileBase, SinSurBaseErrorResultEnum sinSurBaseErrorResultEnum) {
        // The template is used unformatted, so this fits only entries without {n} placeholders.
        setErrorSinSurFileBaseResult(sinSurFileBase, sinSurBaseErrorResultEnum.getErrorMessage().loadKDString(), sinSurBaseErrorResultEnum.getErrorCode());
    }

    protected void setErrorSinSurFileBaseResult(SinSurFileBase sinSurFileBase, SinSurBaseErrorResultEnum sinSurBaseErrorResultEnum, Object... values) {
        // Fills placeholders in argument order. Example: REPEAT_INSURED with ("F001", "W1",
        // "F002") gives 档案编码F001：险种W1已在档案F002中参保。.
        setErrorSinSurFileBaseResult(sinSurFileBase, MessageFormat.format(sinSurBaseErrorResultEnum.getErrorMessage().loadKDString(), values), sinSurBaseErrorResultEnum.getErrorCode());
    }

    /**
     * 生成一条 hcsi_sinsurbase：boid 未设置时取主键（新的参保信息，即当前版本，首次生效日期为开始日期；否则沿用源版本的首次生效日期），每条参保属性一行分录，
     * 分录的值按取整方式取整，未指定社保项目时取该险种该参保属性的社保项目。
     *
     * @param sinSurBase 参保信息
     * @return 参保信息
     */
    protected DynamicObject generateSinSurBaseDynamicObjects(SinSurBase sinSurBase) {
        DynamicObject sinSurBaseDynamicObject = new HRBaseServiceHelper("hcsi_sinsurbase").generateEmptyDynamicObject();
        Long pkValue = sinSurBase.getPkValue();
        // Without a boid the base becomes its own business object (boid = pk), so iscurrentversion
        // is true. With a boid, the row is current only when boid equals pk: pk 200 with boid 100
        // gives a non-current version. If both are null, iscurrentversion is false.
        Long boId = sinSurBase.getBoId() == null ? pkValue : sinSurBase.getBoId();
        sinSurBaseDynamicObject.set("id", pkValue);
        sinSurBaseDynamicObject.set("boid", boId);
        sinSurBaseDynamicObject.set("iscurrentversion", boId != null && boId.equals(pkValue));
        // With a boid set but no loaded version, firstbsed keeps the empty object's default.
        if (sinSurBase.getBoId() == null) {
            sinSurBaseDynamicObject.set("firstbsed", sinSurBase.getBsed());
        } else if (sinSurBase.getSinSurFileBaseVersion() != null) {
            sinSurBaseDynamicObject.set("firstbsed", sinSurBase.getSinSurFileBaseVersion().getDate("firstbsed"));
        }
        sinSurBaseDynamicObject.set("sinsurfile", sinSurBase.getSinSurFile());
        sinSurBaseDynamicObject.set("sinsurfilestd", sinSurBase.getSinSurFileStd());
        sinSurBaseDynamicObject.set("sinsurstd", sinSurBase.getSinSurStd());
        sinSurBaseDynamicObject.set("welfaretype", sinSurBase.getWelfareType());
        sinSurBaseDynamicObject.set("bsed", sinSurBase.getBsed());
        sinSurBaseDynamicObject.set("bsled", sinSurBase.getBsled());
        sinSurBaseDynamicObject.set("insured", sinSurBase.isInsured());
        sinSurBaseDynamicObject.set("description", sinSurBase.getDescription());
        // insuranceItemMap may be unset; then only items already set on each entry are used.
        Map<Long, DynamicObject> insuranceItems = insuranceItemMap == null ? null : insuranceItemMap.get(sinSurBase.getWelfareTypeId());
        DynamicObjectCollection entryEntity = sinSurBaseDynamicObject.getDynamicObjectCollection("entryentity");
        for (InsuranceItemEntry insuranceItemEntry : sinSurBase.getInsuranceItemEntries()) {
            // Entry ids come from getEntryBoId, which the subclass allocates beforehand. The
            // insuranceprop object carries only its id, which is enough to reference it.
            DynamicObject entry = new DynamicObject("entryentity");
            entry.set("id", insuranceItemEntry.getEntryBoId());
            DynamicObject insuranceProp = new DynamicObject("sitbs_insuranceprop");
            insuranceProp.set("id", insuranceItemEntry.getInsurancePropId());
            entry.set("insuranceprop", insuranceProp);
            DynamicObject insuranceItem = insuranceItemEntry.getInsuranceItem();
            // An explicit item takes precedence. Otherwise the item is looked up by welfare type
            // and then by prop id, and it stays null if neither source has one.
            if (insuranceItem == null && insuranceItems != null) {
                insuranceItem = insuranceItems.get(insuranceItemEntry.getInsurancePropId());
            }
            entry.set("insuranceitem", insuranceItem);
            String truncationCode = insuranceItemEntry.getTruncationCode();
            entry.set("truncationcode", truncationCode);
            BigDecimal value = null;
            // A null or empty value is stored as null, not zero. A non-numeric string makes new
            // BigDecimal throw NumberFormatException, which propagates to the caller. Rounding is
            // skipped when no truncation code is set.
            if (HRStringUtils.isNotEmpty(insuranceItemEntry.getInsurancePropValue())) {
                value = new BigDecimal(insuranceItemEntry.getInsurancePropValue());
                if (HRStringUtils.isNotEmpty(truncationCode)) {
                    value = TruncationEnum.getBigDecimalValue(value, truncationCode);
                }
            }
            entry.set("insurancepropvalue", value);
            entryEntity.add(entry);
        }
        return sinSurBaseDynamicObject;
    }

    /**
     * 保存前的钩子，默认不处理
     */
    protected void beforedoInvokeOp() {
    }

    /**
     * 服务模板：参数转换、参数校验（沿用其结果对象和成功列表）、解析、保存前钩子、保存，最后释放互斥。
     *
     * @param sinSurFileBaseParamService 参数服务
     * @param params                     参数
     * @param parser                     解析为待保存的数据
     * @param invoker                    保存
     * @return {status, message, data}，data 为每条失败一行
     */
    protected Map<String, Object> invokeService(SinSurFileBaseParamService sinSurFileBaseParamService,
            List<Map<String, Object>> params, Consumer<List<SinSurFileBase>> parser, Runnable invoker) {
        Map<String, Object> result = new HashMap<>(16);
        try {
            // Conversion, checking, parsing, the hook and the save all run inside the try. An
            // exception from any of them yields status 500 with the exception message and no data
            // list.
            List<SinSurFileBase> sinSurFileBases = sinSurFileBaseParamService.paramConvert(params);
            // Replaces the field with the checker's result, so failures recorded later by parsing
            // or saving are appended to the same object. The response then lists validation and
            // save failures together.
            this.sinSurFileBaseResult = sinSurFileBaseParamService.checkParam(sinSurFileBases);
            // This is the result's own list, so changes to it also change the result.
            this.successSinSurFileBases = sinSurFileBaseResult.getSuccessSinSurFileBases();
            parser.accept(this.successSinSurFileBases);
            beforedoInvokeOp();
            invoker.run();
        } catch (Exception exception) {
            LOGGER.error("invokeService error, msg: ", exception);
            result.put("status", SinSurBaseErrorResultEnum.EXCEPTION.getErrorCode());
            result.put("message", exception.getMessage());
            return result;
        } finally {
            // Runs after success, after the early return in catch, and on any other exit.
            sinSurFileBaseParamService.removeMutex();
        }
        // The type of the parameter service alone decides the row shape. Import services get file
        // number and row index; every other service gets unique code and error code.
        boolean isExcel = sinSurFileBaseParamService instanceof SinSurFileBaseExcelService;
        // Each failure becomes its own row, even when several failures belong to the same file.
        List<Map<Object, Object>> data = new ArrayList<>(sinSurFileBaseResult.getFailSinSurFileBases().size());
        for (FailSinSurFileBase failSinSurFileBase : sinSurFileBaseResult.getFailSinSurFileBases()) {
            SinSurFileBase sinSurFileBase = failSinSurFileBase.getSinSurFileBase();
            Map<Object, Object> row = new HashMap<>(4);
            row.put("message", failSinSurFileBase.getErrorMsg());
            if (isExcel) {
                row.put("fileNumber", sinSurFileBase.getSinSurFileNumber());
                row.put("dataIndex", sinSurFileBase.getRowIndex());
            } else {
                row.put("uniqueCode", sinSurFileBase.getUniqueCode());
                row.put("errorCode", failSinSurFileBase.getErrorCode());
            }
            data.add(row);
        }
        result.put("status", 200);
        // Status stays 200 when some files fail. Example: 3 failures out of 10 files give status
        // 200, message fail and 3 data rows.
        result.put("message", data.isEmpty() ? "success" : "fail");
        result.put("data", data);
        return result;
    }
}
