/*
 * Turns validated batch-insurance requests into hcsi_sinsurfilestd and hcsi_sinsurbase rows and
 * saves them. saveSinSurFileStdAndBases runs the inherited template with the subclass's
 * parseDynamicObject and doInvokeOp. The helpers below are the building blocks for those two
 * steps. They check whether a person's welfare types are already insured in another file, generate
 * new or update current file-std versions, add default bases for standard welfare types not
 * supplied, and reuse current base ids. They also allocate new ids, find reduced welfare types,
 * save, and map operation errors back to requests. Errors are recorded on the shared result
 * instead of thrown; a null list or a non-null file number tells the caller to skip the file.
 */
package kd.sit.hcsi.business.file.attach;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sit.hcsi.common.events.sinsurfilebase.SinSurFileBaseAddAttributeEvent;
import kd.sit.hcsi.business.file.SinSurFileStdImportServiceHelper;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;

/**
 * 管理台账及参保信息服务模板：解析为档案参数集和参保信息，再保存
 */
public abstract class SinSurFileStdAndBaseAbstract extends SinSurFileBaseAbstract implements SinSurFileStdAndBaseService {

    /**
     * 参数服务，提供参数来源
     */
    protected SinSurFileBaseParamService sinSurFileBaseParamService;

    /**
     * 校验转换为DynamicObject
     */
    protected abstract void parseDynamicObject(List<SinSurFileBase> sinSurFileBases);

    /**
     * 保存
     */
    protected abstract void doInvokeOp();

    @Override
    public Map<String, Object> saveSinSurFileStdAndBases(SinSurFileBaseParamService sinSurFileBaseParamService, List<Map<String, Object>> params) {
        // Stored before invokeService, so parseDynamicObject and doInvokeOp, which run inside the
        // template, can consult the parameter source.
        this.sinSurFileBaseParamService = sinSurFileBaseParamService;
        return invokeService(sinSurFileBaseParamService, params, this::parseDynamicObject, this::doInvokeOp);
    }

    /**
     * 查询批量档案人员的参保信息，险种为各社保标准的险种
     *
     * @param sinSurStdSinSurFileMap map<社保标准id, 批量参保对象>
     * @param sinSurStdMap           map<社保标准主键, 社保标准>
     * @return map<人员索引id, {hcsi_sinsurfile: 档案, hcsi_sinsurbase: 参保信息}>
     */
    protected Map<Long, Map<String, List<DynamicObject>>> queryPersonIndexSinSurBases(Map<Long, List<SinSurFileBase>> sinSurStdSinSurFileMap,
        Map<Object, DynamicObject> sinSurStdMap) {
        // Person index ids from all groups are merged into one set. Each request must already hold
        // its loaded file, because a null sinSurFile throws here.
        Set<Long> personIndexIds = new HashSet<>(16);
        for (List<SinSurFileBase> sinSurFileBases : sinSurStdSinSurFileMap.values()) {
            for (SinSurFileBase sinSurFileBase : sinSurFileBases) {
                personIndexIds.add(sinSurFileBase.getSinSurFile().getLong("personindexid"));
            }
        }
        // Welfare types from every standard in the map are merged, so a single helper query serves
        // all groups.
        Set<Long> welfareTypeIds = getSinSurStdWelfareTypeId(new ArrayList<>(sinSurStdMap.values()));
        return SinSurFileStdImportServiceHelper.queryPersonIndexSinSurBases(personIndexIds, new ArrayList<>(welfareTypeIds));
    }

    /**
     * 校验同一人员身份下参保的险种（允许多地参保的除外）是否已在其他档案参保，是则记录错误
     *
     * @return 已参保的其他档案编码，没有时为null
     */
    protected String validateWelfareTypeInsuredFile(SinSurFileBase sinSurFileBase, Date bsled,
        Map<Long, Map<String, List<DynamicObject>>> personIndexSinSurBases, Set<Long> insurTypeIdsAllowedPayInMultipleArea) {
        for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
            // Skips bases that are not insured and welfare types allowed in multiple areas. The
            // first clash records REPEAT_INSURED and returns, so at most one clash per file is
            // reported.
            if (!sinSurBase.isInsured() || insurTypeIdsAllowedPayInMultipleArea.contains(sinSurBase.getWelfareTypeId())) {
                continue;
            }
            // Uses the base's own start date but the end date passed in by the caller.
            DynamicObject insuredSinSurFile = SinSurFileStdServiceHelper.validateWelfareTypeInsuredFile(sinSurBase.getBsed(),
                sinSurFileBase.getSinSurFile(), personIndexSinSurBases, sinSurBase.getWelfareTypeId(), bsled);
            if (insuredSinSurFile != null) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.REPEAT_INSURED, sinSurFileBase.getSinSurFileNumber(),
                    sinSurBase.getWelfareTypeName(), insuredSinSurFile.getString("number"));
                return insuredSinSurFile.getString("number");
            }
        }
        return null;
    }

    /**
     * 生成新的档案参数集：批量参保对象给定源版本（sinSurFileBase.getSinSurFileStd()）时为其同一boid的新版本，否则为新的当前版本。
     * 生成的行放回批量参保对象，其主键作为批量参保对象的主键。
     *
     * @return 档案参数集；不会失败，不为null
     */
    protected DynamicObject generateSinSurFileStdDynamicObject(SinSurFileBase sinSurFileBase) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_sinsurfilestd");
        DynamicObject sourceVersion = sinSurFileBase.getSinSurFileStd();
        // One id from the t_hcsi_sinsurfilestd sequence becomes the pk, and for a new chain also
        // the boid, so that row is its own current version. With a source version,
        // createChangedDynamicObject supplies the remaining fields and only the id is replaced.
        long id = DB.genLongIds("t_hcsi_sinsurfilestd", 1)[0];
        DynamicObject sinSurFileStd;
        if (sourceVersion == null) {
            sinSurFileStd = helper.generateEmptyDynamicObject();
            sinSurFileStd.set("boid", id);
            sinSurFileStd.set("iscurrentversion", Boolean.TRUE);
        } else {
            sinSurFileStd = SinSurFileStdServiceHelper.createChangedDynamicObject(helper, sourceVersion);
        }
        sinSurFileStd.set("id", id);
        // After this call getSinSurFileStd returns the new row instead of the source version.
        setSinSurFileStdValue(sinSurFileBase, sinSurFileStd);
        // dealOperationResult later matches save errors to this request by this key.
        sinSurFileBase.setPkValue(id);
        return sinSurFileStd;
    }

    /**
     * 用批量参保对象更新数据库中的当前版本档案参数集
     *
     * @return 是否失败；不会失败，总是false
     */
    protected boolean generateSinSurFileStdDynamicObject(SinSurFileBase sinSurFileBase, DynamicObject currentSinSurFileStd) {
        // Writes into the loaded row in place. This overload leaves pkValue unchanged.
        setSinSurFileStdValue(sinSurFileBase, currentSinSurFileStd);
        return false;
    }

    private void setSinSurFileStdValue(SinSurFileBase sinSurFileBase, DynamicObject sinSurFileStd) {
        sinSurFileStd.set("sinsurfile", sinSurFileBase.getSinSurFile());
        sinSurFileStd.set("sinsurstd", sinSurFileBase.getSinSurStd());
        sinSurFileStd.set("bsed", sinSurFileBase.getBsed());
        sinSurFileStd.set("bsled", sinSurFileBase.getBsled());
        // createDefaultSinSurBases copies getSinSurFileStd, so calling it after generation links
        // the default bases to the new row.
        sinSurFileBase.setSinSurFileStd(sinSurFileStd);
    }

    /**
     * 为社保标准中导入未列出的险种生成默认参保信息：不参保，参保属性无值
     */
    protected void createDefaultSinSurBases(SinSurFileBase sinSurFileBase) {
        // Starts with the welfare types already supplied. A false result from add skips them, and
        // it also stops a type listed twice in welfareTypes from being added twice.
        Set<Long> welfareTypeIds = new HashSet<>(16);
        for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
            welfareTypeIds.add(sinSurBase.getWelfareTypeId());
        }
        Set<Long> sinSurStdWelfareTypeIds = getSinSurStdWelfareTypeId(Collections.singletonList(sinSurFileBase.getSinSurStd()));
        // Iterates the loaded welfareTypes field, so a standard welfare type missing from that
        // field gets no default base.
        for (DynamicObject welfareType : welfareTypes) {
            Long welfareTypeId = welfareType.getLong("id");
            if (!sinSurStdWelfareTypeIds.contains(welfareTypeId) || !welfareTypeIds.add(welfareTypeId)) {
                continue;
            }
            SinSurBase sinSurBase = new SinSurBase();
            sinSurBase.setWelfareType(welfareType);
            sinSurBase.setSinSurFile(sinSurFileBase.getSinSurFile());
            sinSurBase.setSinSurStd(sinSurFileBase.getSinSurStd());
            sinSurBase.setSinSurFileStd(sinSurFileBase.getSinSurFileStd());
            sinSurBase.setBsed(sinSurFileBase.getBsed());
            sinSurBase.setBsled(sinSurFileBase.getBsled());
            sinSurBase.setInsured(Boolean.FALSE);
            List<InsuranceItemEntry> insuranceItemEntries = new ArrayList<>(2);
            // Only props mapped to true get an entry, with no value. Example: {11: true, 12:
            // false} gives one entry for prop 11, which the row builder stores as null. Every
            // welfare type reached here must be a key of welfareTypeInsuranceTypeAttrMap.
            for (Map.Entry<Long, Boolean> insuranceTypeAttr : welfareTypeInsuranceTypeAttrMap.get(welfareTypeId).entrySet()) {
                if (insuranceTypeAttr.getValue()) {
                    InsuranceItemEntry insuranceItemEntry = sinSurBase.getInsuranceItemEntry();
                    insuranceItemEntry.setInsurancePropId(insuranceTypeAttr.getKey());
                    insuranceItemEntries.add(insuranceItemEntry);
                }
            }
            sinSurBase.setInsuranceItemEntries(insuranceItemEntries);
            sinSurFileBase.getSinSurBases().add(sinSurBase);
        }
    }

    /**
     * 生效日期和社保标准不变时，参保信息沿用数据库中当前版本的主键、boid和首次生效日期，保存即更新
     */
    protected void updateDBSinSurBases(Map<String, Map<Boolean, List<DynamicObject>>> allSinSurFileBases, SinSurFileBase sinSurFileBase) {
        // Keyed by file number, then by Boolean; the TRUE list holds the current bases.
        Map<Boolean, List<DynamicObject>> sinSurFileBases = allSinSurFileBases.get(sinSurFileBase.getSinSurFileNumber());
        List<DynamicObject> currentSinSurFileBases = sinSurFileBases == null ? null : sinSurFileBases.get(Boolean.TRUE);
        if (currentSinSurFileBases == null) {
            return;
        }
        for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
            for (DynamicObject currentSinSurFileBase : currentSinSurFileBases) {
                // Matches by welfare type id. If several current rows share a welfare type, the
                // last one wins.
                if (currentSinSurFileBase.getLong("welfaretype.id") == sinSurBase.getWelfareTypeId()) {
                    // Because the pk and boid are reused, the save updates the existing row. The
                    // stored version supplies firstbsed in the row builder.
                    sinSurBase.setPkValue(currentSinSurFileBase.getLong("id"));
                    sinSurBase.setBoId(currentSinSurFileBase.getLong("boid"));
                    sinSurBase.setSinSurFileBaseVersion(currentSinSurFileBase);
                }
            }
        }
    }

    /**
     * 生成参保信息：未设置主键的取新主键，未设置结束日期的取管理台账的，未设置分录id的取新分录id，并写入扩展属性
     *
     * @return 参保信息，失败时记录错误并返回null
     */
    protected List<DynamicObject> generateSinSurBaseDynamicObjects(SinSurFileBase sinSurFileBase, List<SinSurBase> sinSurBases) {
        List<DynamicObject> sinSurBaseDynamicObjects = new ArrayList<>(sinSurBases.size());
        try {
            for (SinSurBase sinSurBase : sinSurBases) {
                // Ids are drawn one at a time. A base already matched by updateDBSinSurBases keeps
                // its id.
                if (sinSurBase.getPkValue() == null) {
                    sinSurBase.setPkValue(DB.genLongIds("t_hcsi_sinsurbase", 1)[0]);
                }
                if (sinSurBase.getBsled() == null) {
                    sinSurBase.setBsled(sinSurFileBase.getBsled());
                }
                for (InsuranceItemEntry insuranceItemEntry : sinSurBase.getInsuranceItemEntries()) {
                    if (insuranceItemEntry.getEntryBoId() == null) {
                        insuranceItemEntry.setEntryBoId(DB.genLongIds("t_hcsi_sinsurbaseent", 1)[0]);
                    }
                }
                // Built only after the ids are set, because the row builder copies the pk and
                // entry ids.
                DynamicObject sinSurBaseDynamicObject = generateSinSurBaseDynamicObjects(sinSurBase);
                SinSurFileBaseAddAttributeEvent sinSurFileBaseAddAttributeEvent =
                    new SinSurFileBaseAddAttributeEvent(sinSurBaseDynamicObject, sinSurBase.getAttribute());
                SinSurFileStdServiceHelper.addImportAttribute(sinSurFileBaseAddAttributeEvent);
                // A failed extension stops the whole file: the rows built so far are dropped and
                // null is returned.
                if (!sinSurFileBaseAddAttributeEvent.isStatus()) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.EXT_PARAMS_EXCEPTION,
                        sinSurFileBase.getSinSurFileNumber(), sinSurFileBaseAddAttributeEvent.getMessage());
                    return null;
                }
                sinSurBaseDynamicObjects.add(sinSurBaseDynamicObject);
            }
        } catch (Exception exception) {
            // Any exception, including a non-numeric value that fails BigDecimal parsing, is
            // recorded with code 500 and the exception message.
            setErrorSinSurFileBaseResult(sinSurFileBase, exception.getMessage(), SinSurBaseErrorResultEnum.EXCEPTION.getErrorCode());
            return null;
        }
        return sinSurBaseDynamicObjects;
    }

    /**
     * 后减少的险种：数据库中在开始日期有版本，但不在新社保标准和导入参保信息中的险种
     */
    protected Set<Long> getReduceWelfareTypeIds(SinSurFileBase sinSurFileBase, List<DynamicObject> sinSurFileBaseVersions) {
        // The welfare types to keep are those of the new standard plus those in the request.
        Set<Long> welfareTypeIds = getSinSurStdWelfareTypeId(Collections.singletonList(sinSurFileBase.getSinSurStd()));
        for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
            welfareTypeIds.add(sinSurBase.getWelfareTypeId());
        }
        Set<Long> reduceWelfareTypeIds = new HashSet<>(16);
        Date bsed = sinSurFileBase.getBsed();
        for (DynamicObject version : sinSurFileBaseVersions) {
            long welfareTypeId = version.getLong("welfaretype.id");
            // Inclusive range: a version running from day 10 to day 20 counts for a start date on
            // day 10, 15 or 20 but not on day 21.
            if (!welfareTypeIds.contains(welfareTypeId) && !bsed.before(version.getDate("bsed")) && !bsed.after(version.getDate("bsled"))) {
                reduceWelfareTypeIds.add(welfareTypeId);
            }
        }
        return reduceWelfareTypeIds;
    }

    /**
     * 保存（status 为空）或保存并审核（status 为 C）；空列表不处理
     */
    protected OperationResult saveDynamicObject(List<DynamicObject> dynamicObjects, String status) {
        // Returning null means dealOperationResult has nothing to report.
        if (dynamicObjects.isEmpty()) {
            return null;
        }
        // Any status other than C, including null, saves without audit.
        String opKey = HRStringUtils.equals("C", status) ? "saveafteraudit" : "save";
        return new OperationServiceImpl().localInvokeOperation(opKey, dynamicObjects.toArray(new DynamicObject[0]), OperateOption.create());
    }

    /**
     * 历史变更保存
     */
    protected OperationResult hisChangeSinSurBase(List<DynamicObject> dynamicObjects) {
        return SinSurFileStdServiceHelper.hisChangeSinSurBase(dynamicObjects);
    }

    /**
     * 处理档案参数集保存结果：错误按档案参数集主键找回批量参保对象并写入返回结果
     */
    protected void dealOperationResult(List<SinSurFileBase> sinSurFileBases, OperationResult operationResult) {
        // Nothing saved and a successful save both return early.
        if (operationResult == null || operationResult.isSuccess()) {
            return;
        }
        Map<Object, SinSurFileBase> paramsMap = new HashMap<>(sinSurFileBases.size());
        for (SinSurFileBase sinSurFileBase : sinSurFileBases) {
            paramsMap.put(sinSurFileBase.getPkValue(), sinSurFileBase);
        }
        for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
            // Each error or validation message becomes a separate failure with code 500, so one
            // file may get several rows.
            setErrorSinSurFileBaseResult(paramsMap.get(iOperateInfo.getPkValue()), iOperateInfo.getMessage(),
                SinSurBaseErrorResultEnum.EXCEPTION.getErrorCode());
        }
    }
}
