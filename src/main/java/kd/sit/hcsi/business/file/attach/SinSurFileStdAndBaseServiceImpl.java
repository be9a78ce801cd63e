/*
 * Turns a batch of imported parameter rows into new or changed file standards and bases, then
 * writes them in one transaction. parseDynamicObject runs first: it loads reference data, fills
 * placeholder values through two replace events (status "A" rows and status "C" rows), and routes
 * each row to dealSaveSinSurBase or dealAuditSinSurBase. Those methods fill six instance lists and
 * add each accepted row to a success list. validateCurrentParamsInsuredFile then removes files
 * whose new insured bases clash. doInvokeOp must come afterwards, because it only saves what the
 * lists hold.
 */
package kd.sit.hcsi.business.file.attach;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sit.hcsi.common.entity.sinsurbase.InsuranceItemDto;
import kd.sdk.sit.hcsi.common.entity.sinsurbase.SinSurFileBaseDto;
import kd.sdk.sit.hcsi.common.entity.sinsurbase.SinSurFileBaseEntDto;
import kd.sdk.sit.hcsi.common.events.sinsurfilebase.SinSurFileBaseReplaceNumValueEvent;
import kd.sit.hcsi.business.common.helper.StandardCfgHelper;
import kd.sit.hcsi.business.file.SinSurFileStdImportServiceHelper;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;
import kd.sit.sitbp.common.util.SITDateTimeUtils;

public class SinSurFileStdAndBaseServiceImpl extends SinSurFileStdAndBaseAbstract {

    private static final Log LOGGER = LogFactory.getLog(SinSurFileStdAndBaseServiceImpl.class);

    /**
     * The three change types compare an imported bsed with the bsed of the stored standard version
     * chosen for it: earlier, later or equal. AFTER and SAME share one branch in
     * dealAuditSinSurBase, and only getBsled tells them apart, where both take the stored bsled.
     */
    private final static String BEFORE = "before";
    private final static String AFTER = "after";
    private final static String SAME = "same";

    /**
     * Standards built by dealSaveSinSurBase when a file has no current version.
     * validateCurrentParamsInsuredFile filters and rebuilds this list, and doInvokeOp saves it
     * first.
     */
    private List<DynamicObject> saveSinSurFileStds = Lists.newArrayListWithCapacity(10);
    /**
     * Existing current-version standards that dealSaveSinSurBase reuses for a status "A" row,
     * keeping their pk.
     */
    private List<DynamicObject> updateSinSurFileStds = Lists.newArrayListWithCapacity(10);
    /**
     * Bases from the status "A" path. They are saved with no operation code, and their save
     * results are not passed to dealOperationResult.
     */
    private List<DynamicObject> saveSinSurBases = Lists.newArrayListWithCapacity(10);
    /**
     * New standards from the status "C" path. They are queued only after their bases converted
     * without error, and are passed to hisChangeSinSurBase in doInvokeOp.
     */
    private List<DynamicObject> hisChangeSinSurFileStds = Lists.newArrayListWithCapacity(10);
    /**
     * History bases from the status "C" path: updated versions that reuse a stored boid, uninsured
     * reduction rows, and the uninsured copies that fill date ranges.
     */
    private List<DynamicObject> hisChangeSinSurBases = Lists.newArrayListWithCapacity(10);
    /**
     * Bases for welfare types with no stored version at the row's bsed. doInvokeOp saves them with
     * operation code "C".
     */
    private List<DynamicObject> saveAndAuditSinSurBases = Lists.newArrayListWithCapacity(10);
    /**
     * Keyed by file number. In the inner map, the TRUE list is read as the current version (index
     * 0 only) and the FALSE list as the version history searched by date.
     */
    private Map<String, Map<Boolean, List<DynamicObject>>> allSinSurFileStds;
    private Map<String, Map<Boolean, List<DynamicObject>>> allSinSurFileBases;
    /**
     * Import rows grouped by standard id, used only to build personIndexSinSurBases.
     */
    private Map<Long, List<SinSurFileBase>> sinSurStdSinSurFileMap;
    /**
     * Standards by pk. The merge function keeps the first object seen, so duplicate standards
     * across rows do not throw.
     */
    private Map<Object, DynamicObject> sinSurStdMap;
    /**
     * Per person index id, a map from entity name ("hcsi_sinsurbase", "hcsi_sinsurfile") to
     * records. parseDynamicObject fills it from stored data, and validateCurrentParamsInsuredFile
     * replaces its contents with this import's new records.
     */
    private Map<Long, Map<String, List<DynamicObject>>> personIndexSinSurBases;
    /**
     * Welfare type ids in this set skip both the per-row and the cross-row insured check.
     */
    protected Set<Long> insurTypeIdsAllowedPayInMultipleArea;

    /**
     * Fills every lookup the row handlers read before looping, so the order inside is fixed: files
     * and standards first, then the queries derived from them, then the placeholder replacement,
     * then routing by file status, then the cross-row check.
     */
    @Override
    protected void parseDynamicObject(List<SinSurFileBase> sinSurFileBases) {

        long startTime = System.currentTimeMillis();
        // Only rows that pass every check end up here. doInvokeOp and dealOperationResult work
        // from this list, not from the input.
        List<SinSurFileBase> successSinSurFileBases = new ArrayList<>(sinSurFileBases.size());
        // Collects the file and standard of every row into the inherited lists, including rows
        // later skipped. The welfare type ids and the file queries below are derived from these
        // lists.
        for (SinSurFileBase sinSurFileBase : sinSurFileBases) {
            DynamicObject sinSurFile = sinSurFileBase.getSinSurFile();
            sinSurFiles.add(sinSurFile);
            sinSurStds.add(sinSurFileBase.getSinSurStd());
        }
        Set<Long> welfareTypeIds = getSinSurStdWelfareTypeId(sinSurStds);
        welfareTypeInsuranceTypeAttrMap = SinSurFileStdServiceHelper.queryInsuranceTypeAttrSetting(welfareTypeIds, SinSurFileStdServiceHelper.FILED_INSURANCE_TYPE_ATTR_MAP.values());
        insuranceItemMap = SinSurFileStdImportServiceHelper.queryInsuranceItem(welfareTypeIds);
        welfareTypes = queryWelfareTypesByIds(welfareTypeIds);
        // Both queries are keyed by file number, so lookups in the handlers use
        // sinSurFile.getString("number"), not the id.
        allSinSurFileStds = SinSurFileStdImportServiceHelper.querySinSurFileStds(sinSurFiles);
        allSinSurFileBases = SinSurFileStdImportServiceHelper.querySinSurFileBases(sinSurFiles);
        sinSurStdSinSurFileMap = sinSurFileBases.stream().collect(Collectors.groupingBy(SinSurFileBase::getSinSurStdId));
        sinSurStdMap = sinSurStds.stream().collect(Collectors.toMap(DataEntityBase::getPkValue, DynamicObject -> DynamicObject, (oldVal, newVal) -> oldVal));
        // Index of stored bases and files per person. validateWelfareTypeInsuredFile reads it
        // inside both handlers, and validateCurrentParamsInsuredFile replaces its contents
        // afterwards.
        personIndexSinSurBases = queryPersonIndexSinSurBases(sinSurStdSinSurFileMap, sinSurStdMap);
        insurTypeIdsAllowedPayInMultipleArea = StandardCfgHelper.filterInsurTypeIdsInMultipleArea();
        // 替换所有的保存数值占位符
        SinSurFileBaseReplaceNumValueEvent saveSinSurFileBaseReplaceNumValueEvent = generateSinSurFileBaseChangeValueEvent(sinSurFileBases, "A");
        // The event holds DTOs only for rows whose file status is "A", with operation type "save".
        // replaceSinSurBaseNumValue works on these DTOs, and the results are read back from the
        // event, not from the rows.
        SinSurFileStdServiceHelper.replaceSinSurBaseNumValue(saveSinSurFileBaseReplaceNumValueEvent);
        List<SinSurFileBaseDto> saveSinSurFileBaseDto = saveSinSurFileBaseReplaceNumValueEvent.getSinSurFileBaseDtos();
        // Collectors.toMap without a merge function throws IllegalStateException if two status "A"
        // rows share a file id.
        Map<Long, SinSurFileBaseDto> sinSurFileBaseDtoByFileId = saveSinSurFileBaseDto.stream().collect(Collectors.toMap(SinSurFileBaseDto::getSinSurFileId, o -> o));
        // 替换所有的保存并审核数值占位符
        SinSurFileBaseReplaceNumValueEvent auditSinSurFileBaseReplaceNumValueEvent = generateSinSurFileBaseChangeValueEvent(sinSurFileBases, "C");
        // Same replacement for status "C" rows, with operation type "saveafteraudit". The two
        // events are kept apart so each row reads values produced for its own operation.
        SinSurFileStdServiceHelper.replaceSinSurBaseNumValue(auditSinSurFileBaseReplaceNumValueEvent);
        List<SinSurFileBaseDto> auditSinSurFileBaseDto = auditSinSurFileBaseReplaceNumValueEvent.getSinSurFileBaseDtos();
        Map<Long, SinSurFileBaseDto> auditSinSurFileBaseDtoByFileId = auditSinSurFileBaseDto.stream().collect(Collectors.toMap(SinSurFileBaseDto::getSinSurFileId, o -> o));

        // A file status other than "A" or "C" matches neither branch. Such a row gets no error
        // here and never reaches the success list.
        for (SinSurFileBase sinSurFileBase : sinSurFileBases) {
            DynamicObject sinSurFile = sinSurFileBase.getSinSurFile();
            String sinSurFileStatus = sinSurFile.getString("status");
            if (HRStringUtils.equals("A", sinSurFileStatus)) {
                dealSaveSinSurBase(successSinSurFileBases, sinSurFileBase, sinSurFileBaseDtoByFileId);
            } else if (HRStringUtils.equals("C", sinSurFileStatus)) {
                dealAuditSinSurBase(successSinSurFileBases, sinSurFileBase, auditSinSurFileBaseDtoByFileId);
            }
        }
        // 校验数据库和当前导入数据中，统筹名称+险种在同一时间是否存在多个人员档案
        // 当前参数集个社合并导入后，需要校验在统筹名称+险种在同一时间是否存在人员档案都属于同一个人员身份
        validateCurrentParamsInsuredFile(successSinSurFileBases);
        // doInvokeOp reads this inherited field, so it holds only the rows that survived
        // validation.
        this.successSinSurFileBases = successSinSurFileBases;
        long endTime = System.currentTimeMillis();
        LOGGER.info("parseDynamicObject success cost time :{}", endTime - startTime);
    }

    /**
     * Runs the saves under one transaction handle, in a fixed order. Standards are saved before
     * the bases that point at them. Current standards are updated before new bases are saved. The
     * new history standards go in before the history bases built from them. A failure anywhere
     * rolls back every save.
     */
    @Override
    protected void doInvokeOp() {

        TXHandle txHandle = TX.required();
        try {
            // 保存调整后的档案参数集
            dealOperationResult(successSinSurFileBases, saveDynamicObject(saveSinSurFileStds, null));
            // 更新当前参数集的接口更新
            dealOperationResult(successSinSurFileBases, saveDynamicObject(updateSinSurFileStds, null));
            // Base save results are not reported per row, so a base failure is only visible if it
            // throws.
            saveDynamicObject(saveSinSurBases, null);
            saveDynamicObject(saveAndAuditSinSurBases, "C");
            // 封存历史版本的参数集，同时记录失败信息
            dealOperationResult(successSinSurFileBases,hisChangeSinSurBase(hisChangeSinSurFileStds));
            // 创建由历史版本的参数集的社保基数
            hisChangeSinSurBase(hisChangeSinSurBases);
            // Commit is reached only after all six calls return normally.
            txHandle.commit();
        } catch (Exception exception) {

            // Any exception marks the handle for rollback and is rethrown unchanged to the caller.
            // The finally block closes the handle on both paths.
            LOGGER.error("executeOp error, msg: ", exception);
            txHandle.markRollback();
            throw exception;
        } finally {

            txHandle.close();
        }
    }

    /**
     * Handles a row whose file status is "C". The row is inserted into the file's version history
     * from its bsed onward: a new standard version plus bases that end, reuse or extend stored
     * versions. The row is added to successes only when every step succeeds.
     */
    private void dealAuditSinSurBase(List<SinSurFileBase> successSinSurFileBases,
                                     SinSurFileBase sinSurFileBase,
                                     Map<Long, SinSurFileBaseDto> auditSinSurFileBaseDtoByFileId) {

        DynamicObject sinSurFile = sinSurFileBase.getSinSurFile();
        DynamicObject sinSurStd = sinSurFileBase.getSinSurStd();
        Date bsed = sinSurFileBase.getBsed();
        String sinSurFileNumber = sinSurFile.getString("number");
        Map<Boolean, List<DynamicObject>> sinSurFileStdMap = allSinSurFileStds.get(sinSurFileNumber);
        Map<Boolean, List<DynamicObject>> sinSurFileBaseMap = allSinSurFileBases.get(sinSurFileNumber);
        // Both the standard and the base history (FALSE) lists must exist for this file number.
        // Otherwise the row fails with DATA_EXCEPTION and nothing is queued.
        if (sinSurFileStdMap == null || sinSurFileBaseMap == null
                || sinSurFileStdMap.get(Boolean.FALSE) == null || sinSurFileBaseMap.get(Boolean.FALSE) == null) {

            LOGGER.error("档案编码{}：变更时数据丢失", sinSurFileNumber);
            setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.DATA_EXCEPTION, sinSurFileNumber);
            return;
        }
        // isChanged is false when a stored version covering bsed already uses this standard. Such
        // a row is rejected as EXISTS_VERSION, with bsed formatted as a day.
        boolean isChanged = isChanged(bsed, sinSurFileStdMap, sinSurFileBase.getSinSurStd());
        if (!isChanged) {

            setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.EXISTS_VERSION, sinSurFileNumber, HRDateTimeUtils.format(bsed, "yyyy-MM-dd"), sinSurStd.get("name"));
            return;
        }
        List<DynamicObject> sinSurFileBases = sinSurFileBaseMap.get(Boolean.FALSE);
        List<DynamicObject> sinSurFileStdVersions = sinSurFileStdMap.get(Boolean.FALSE);
        // The stored version that getSourceVersion picks for bsed. It sets the change type,
        // supplies the default bsled and becomes the source when the new standard is generated.
        DynamicObject DBSinSurFileStdVersion = SinSurFileStdServiceHelper.getSourceVersion(bsed, sinSurFileStdVersions);
        if (DBSinSurFileStdVersion == null) {

            LOGGER.error("档案编码{}：变更时数据丢失", sinSurFileNumber);
            setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.DATA_EXCEPTION, sinSurFileNumber, sinSurFileNumber);
            return;
        }
        String changeType;
        // Example: a stored version starting on day 10 gives BEFORE for an import on day 5, AFTER
        // for day 15 and SAME for day 10. Date.before and Date.after compare down to the
        // millisecond.
        if (bsed.before(DBSinSurFileStdVersion.getDate("bsed"))) {

            changeType = BEFORE;
        } else if (bsed.after(DBSinSurFileStdVersion.getDate("bsed"))) {

            changeType = AFTER;
        } else {

            changeType = SAME;
        }
        // An explicit bsled on the row wins. Otherwise getBsled derives it from the change type
        // and the stored version.
        Date sinSurFileStdBsled = sinSurFileBase.getBsled() == null ? getBsled(changeType, sinSurStd, DBSinSurFileStdVersion) : sinSurFileBase.getBsled();
        // 校验同一人员身份下的险种是否已在其他档案参保
        String insuredSinSurFileNumber = validateWelfareTypeInsuredFile(sinSurFileBase, sinSurFileStdBsled, personIndexSinSurBases, insurTypeIdsAllowedPayInMultipleArea);
        // A non-empty file number means the welfare type is already insured elsewhere for this
        // person within the period, and the row stops here.
        if (HRStringUtils.isNotEmpty(insuredSinSurFileNumber)) {
            return;
        }
        // Fills the entry values from the audit DTOs before any base is built. The generated
        // objects then carry the replaced values.
        parseSinSurFileBaseEntEvent(sinSurFileBase, auditSinSurFileBaseDtoByFileId, sinSurFile);
        // The stored version is set as the file standard while the new standard is generated. The
        // generated object then replaces it, so the base builders below link to the new standard.
        sinSurFileBase.setSinSurFileStd(DBSinSurFileStdVersion);
        sinSurFileBase.setBsled(sinSurFileStdBsled);
        DynamicObject sinSurFileStd = generateSinSurFileStdDynamicObject(sinSurFileBase);
        if (sinSurFileStd == null) {
            return;
        }
        sinSurFileBase.setSinSurFileStd(sinSurFileStd);
        // The standard is queued only when the base builder returns true. A row whose bases fail
        // to convert therefore leaves no standard behind.
        switch (changeType) {
            case BEFORE:
                if (createBeforeBsedSinSurBase(sinSurFileBase, sinSurFileBases, DBSinSurFileStdVersion)) {

                    this.hisChangeSinSurFileStds.add(sinSurFileStd);
                    successSinSurFileBases.add(sinSurFileBase);
                }
                break;
            case AFTER:
            case SAME:
                if (createAfterBsedSinSurBase(sinSurFileBase, sinSurFileBases)) {

                    this.hisChangeSinSurFileStds.add(sinSurFileStd);
                    successSinSurFileBases.add(sinSurFileBase);
                }
                break;
        }
    }

    /**
     * For AFTER and SAME, first ends the welfare types that the row drops, then builds each
     * imported base. A type with a stored version becomes a history update that keeps the stored
     * boid. A new type is saved and audited, plus an uninsured trailing copy when the row has a
     * finite bsled.
     */
    private boolean createAfterBsedSinSurBase(SinSurFileBase sinSurFileBase, List<DynamicObject> sinSurFileBases) {

        // 1)后生成 后减少的险种数据和基数的失效数据
        List<SinSurBase> hisChangeSinSurBases = createAfterBsedReduceSinSurBase(sinSurFileBase, sinSurFileBases);
        // The history list starts with the reduction rows returned above, and both kinds of
        // history base are appended to it.
        List<SinSurBase> sinSurBases = sinSurFileBase.getSinSurBases();
        // 2)历史变更的数据和后增加的险种数据
        List<SinSurBase> saveAndAuditSinSurBasesTemp = Lists.newArrayListWithCapacity(10);
        // Id pools hold two base ids per imported base and one entry id per imported entry. A base
        // id is taken once per new welfare type. An entry id is taken once per entry, either on the
        // base itself or on its trailing copy.
        long[] sinSurBaseIds = DB.genLongIds("t_hcsi_sinsurbase", sinSurBases.size() * 2);
        long[] sinSurBaseEntIds = DB.genLongIds("t_hcsi_sinsurbaseent", countInsuranceItemEntries(sinSurBases));
        // The two indices move on their own. The base index advances only for new types, and the
        // entry index for every entry of every base.
        int sinSurBaseIdIndex = 0;
        int sinSurBaseEntIdIndex = 0;
        for (SinSurBase sinSurBase : sinSurBases) {
            // Every imported base takes its file, standard, new file standard and bsled from the
            // row. The bsed stays per base, and the stored version is looked up by that bsed.
            sinSurBase.setSinSurStd(sinSurFileBase.getSinSurStd());
            sinSurBase.setSinSurFile(sinSurFileBase.getSinSurFile());
            sinSurBase.setSinSurFileStd(sinSurFileBase.getSinSurFileStd());
            sinSurBase.setBsled(sinSurFileBase.getBsled());
            DynamicObject DBSinSurBaseVersion = SinSurFileStdImportServiceHelper.getDBSinSurBaseVersion(sinSurBase.getBsed(), sinSurFileBases, sinSurBase.getWelfareTypeId());
            // No stored version of this welfare type at the base's bsed, so it is a new base and
            // gets a fresh pk from the pool.
            if (DBSinSurBaseVersion == null) {
                // 避免key重复
                sinSurBase.setPkValue(sinSurBaseIds[sinSurBaseIdIndex]);
                sinSurBaseIdIndex++;
                // 数据库里面不存在相同险种版本时，保存并审核
                if (sinSurFileBase.getBsled().compareTo(SinSurFileStdServiceHelper.generateBsledDate()) != 0) {
                    SinSurBase hisChangeSinSurBase = new SinSurBase();
                    hisChangeSinSurBase.setSinSurFile(sinSurFileBase.getSinSurFile());
                    hisChangeSinSurBase.setSinSurFileStd(sinSurFileBase.getSinSurFileStd());
                    hisChangeSinSurBase.setSinSurStd(null);
                    hisChangeSinSurBase.setBsed(SITDateTimeUtils.addDay(sinSurFileBase.getBsled(), 1));
                    hisChangeSinSurBase.setBsled( SinSurFileStdServiceHelper.generateBsledDate());
                    hisChangeSinSurBase.setInsured(Boolean.FALSE);
                    hisChangeSinSurBase.setWelfareType(sinSurBase.getWelfareType());
                    // The copy's boid is the new base's pk, which links the copy to the base
                    // created above.
                    hisChangeSinSurBase.setBoId(sinSurBase.getPkValue());
                    hisChangeSinSurBase.setDescription(SinSurBaseErrorResultEnum.SIN_SUR_STR_NOT_EXISTS_WELFARE_TYPE.getErrorMessage().loadKDString());
                    List<InsuranceItemEntry> insuranceItemEntries = Lists.newArrayListWithCapacity(10);
                    for (InsuranceItemEntry insuranceItemEntrySource : sinSurBase.getInsuranceItemEntries()) {
                        // Each copy entry comes from getInsuranceItemEntry on the imported base
                        // and keeps the item and prop id, with a null value. The uninsured copy
                        // therefore carries no amounts.
                        InsuranceItemEntry insuranceItemEntry = sinSurBase.getInsuranceItemEntry();
                        insuranceItemEntry.setInsuranceItem(insuranceItemEntrySource.getInsuranceItem());
                        insuranceItemEntry.setInsurancePropValue(null);
                        insuranceItemEntry.setInsurancePropId(insuranceItemEntrySource.getInsurancePropId());
                        insuranceItemEntry.setEntryBoId(sinSurBaseEntIds[sinSurBaseEntIdIndex]);
                        sinSurBaseEntIdIndex++;
                        insuranceItemEntries.add(insuranceItemEntry);
                    }
                    hisChangeSinSurBase.setInsuranceItemEntries(insuranceItemEntries);
                    hisChangeSinSurBases.add(hisChangeSinSurBase);
                }
                saveAndAuditSinSurBasesTemp.add(sinSurBase);
            } else {
                // An existing type keeps the stored boid and goes to history instead of
                // save-and-audit. Its entries still take new entry ids.
                sinSurBase.setBoId(DBSinSurBaseVersion.getLong("boid"));
                for (InsuranceItemEntry insuranceItemEntrySource : sinSurBase.getInsuranceItemEntries()) {
                    insuranceItemEntrySource.setEntryBoId(sinSurBaseEntIds[sinSurBaseEntIdIndex]);
                    sinSurBaseEntIdIndex++;
                }
                hisChangeSinSurBases.add(sinSurBase);
            }
        }
        // 为了失败的dynamicObject为空，直接不执行跳过接下来的操作
        List<DynamicObject> hisChangeSinSurBaseDynamicObjects = generateSinSurBaseDynamicObjects(sinSurFileBase, hisChangeSinSurBases);
        // Either conversion returning null aborts the row. Because both checks come before the
        // addAll calls, no partial results reach the instance lists.
        if (hisChangeSinSurBaseDynamicObjects == null) {
            return false;
        }
        List<DynamicObject> saveAndAuditSinSurBasesDynamicObjects = generateSinSurBaseDynamicObjects(sinSurFileBase, saveAndAuditSinSurBasesTemp);
        if (saveAndAuditSinSurBasesDynamicObjects == null) {
            return false;
        }
        this.hisChangeSinSurBases.addAll(hisChangeSinSurBaseDynamicObjects);
        this.saveAndAuditSinSurBases.addAll(saveAndAuditSinSurBasesDynamicObjects);
        return true;
    }

    /**
     * Builds uninsured rows that end each welfare type returned by getReduceWelfareTypeIds, over
     * the row's bsed to bsled. A type with no stored version at that bsed is skipped.
     */
    private List<SinSurBase> createAfterBsedReduceSinSurBase(SinSurFileBase sinSurFileBase, List<DynamicObject> sinSurFileBases) {

        Set<Long> sinSurStdWelfareTypeIds = getReduceWelfareTypeIds(sinSurFileBase, sinSurFileBases);
        List<SinSurBase> sinSurBases = Lists.newArrayListWithCapacity(10);
        // The pool holds one entry id per stored entry of the file's base versions, enough for the
        // stored entries of every reduced welfare type.
        long[] sinSurBaseEntIds = DB.genLongIds("t_hcsi_sinsurbaseent", sinSurFileBases.stream()
            .mapToInt(dbSinSurBase -> dbSinSurBase.getDynamicObjectCollection("entryentity").size()).sum());
        // A single index runs across all reduced types, so each entry id from the pool is used
        // once.
        int index = 0;
        for (Long welfareTypeId : sinSurStdWelfareTypeIds) {
            DynamicObject DBSinSurBaseVersion = SinSurFileStdImportServiceHelper.getDBSinSurBaseVersion(sinSurFileBase.getBsed(), sinSurFileBases, welfareTypeId);
            if (DBSinSurBaseVersion == null) {
                continue;
            }
            SinSurBase sinSurBase = new SinSurBase();
            // The stored boid, file, file standard and welfare type are copied, while the dates
            // come from the import row. The row then replaces that stretch of the stored version.
            sinSurBase.setBoId(DBSinSurBaseVersion.getLong("boid"));
            sinSurBase.setSinSurFile(DBSinSurBaseVersion.getDynamicObject("sinsurfile"));
            sinSurBase.setSinSurStd(null);
            sinSurBase.setSinSurFileStd(DBSinSurBaseVersion.getDynamicObject("sinsurfilestd"));
            sinSurBase.setWelfareType(DBSinSurBaseVersion.getDynamicObject("welfaretype"));
            sinSurBase.setBsed(sinSurFileBase.getBsed());
            sinSurBase.setBsled(sinSurFileBase.getBsled());
            sinSurBase.setInsured(Boolean.FALSE);
            sinSurBase.setDescription(SinSurBaseErrorResultEnum.SIN_SUR_STR_NOT_EXISTS_WELFARE_TYPE.getErrorMessage().loadKDString());
            List<InsuranceItemEntry> insuranceItemEntries = new ArrayList<>(10);
            // Entries mirror the stored entries' item and prop id only. No value is copied, so the
            // ended type carries no amounts.
            for (DynamicObject object : DBSinSurBaseVersion.getDynamicObjectCollection("entryentity")) {
                InsuranceItemEntry insuranceItemEntry = sinSurBase.getInsuranceItemEntry();
                insuranceItemEntry.setInsurancePropId(object.getLong("insuranceprop.id"));
                insuranceItemEntry.setInsuranceItem(object.getDynamicObject("insuranceitem"));
                insuranceItemEntry.setEntryBoId(sinSurBaseEntIds[index]);
                insuranceItemEntries.add(insuranceItemEntry);
                index++;
            }
            sinSurBase.setInsuranceItemEntries(insuranceItemEntries);
            sinSurBases.add(sinSurBase);
        }
        return sinSurBases;
    }

    /**
     * For BEFORE, inserts the row ahead of the stored version. Existing types become history
     * updates plus, when needed, an uninsured copy that fills the gap up to the stored version.
     * New types are saved and audited, plus an uninsured copy from the stored standard's bsed
     * onward.
     */
    private boolean createBeforeBsedSinSurBase(SinSurFileBase sinSurFileBase, List<DynamicObject> sinSurFileBases, DynamicObject dbSinSurFileStdVersion) {

        List<SinSurBase> sinSurBases = sinSurFileBase.getSinSurBases();
        List<SinSurBase> saveAndAuditSinSurBasesTemp = Lists.newArrayListWithCapacity(10);
        List<SinSurBase> hisChangeSinSurBases = Lists.newArrayListWithCapacity(10);
        // Two base ids are reserved per imported base, although only new types take one.
        long[] sinSurBaseIds = DB.genLongIds("t_hcsi_sinsurbase", sinSurBases.size() * 2);
        // Here an existing welfare type that needs a gap copy takes its entry count twice, once
        // for itself and once for the copy, so the pool holds two entry ids per imported entry.
        long[] sinSurBaseEntIds = DB.genLongIds("t_hcsi_sinsurbaseent", countInsuranceItemEntries(sinSurBases) * 2);
        int sinSurBaseIdIndex = 0;
        int sinSurBaseEntIdIndex = 0;
        for (SinSurBase sinSurBase : sinSurBases) {
            sinSurBase.setSinSurStd(sinSurFileBase.getSinSurStd());
            sinSurBase.setSinSurFile(sinSurFileBase.getSinSurFile());
            sinSurBase.setSinSurFileStd(sinSurFileBase.getSinSurFileStd());
            sinSurBase.setBsled(sinSurFileBase.getBsled());
            DynamicObject DBSinSurBaseVersion = SinSurFileStdImportServiceHelper.getDBSinSurBaseVersion(sinSurBase.getBsed(), sinSurFileBases, sinSurBase.getWelfareTypeId());
            // Same welfare type stored: keep its boid and give every imported entry a new entry
            // id.
            if (DBSinSurBaseVersion != null) {
                sinSurBase.setBoId(DBSinSurBaseVersion.getLong("boid"));
                for (InsuranceItemEntry insuranceItemEntrySource : sinSurBase.getInsuranceItemEntries()) {
                    insuranceItemEntrySource.setEntryBoId(sinSurBaseEntIds[sinSurBaseEntIdIndex]);
                    sinSurBaseEntIdIndex++;
                }
                hisChangeSinSurBases.add(sinSurBase);
                // 数据库中存在相同险种
                if (SinSurFileStdServiceHelper.generateBsledDate().compareTo(sinSurFileBase.getBsled()) == 0
                        || sinSurFileBase.getBsled().compareTo(SITDateTimeUtils.addDay(DBSinSurBaseVersion.getDate("bsed"), -1)) == 0) {
                    // No gap copy is needed when the row is open-ended or ends the day before the
                    // stored version starts. Example: stored bsed on day 10 and row bsled on day 9
                    // are contiguous.
                    continue;
                }
                // The gap copy starts the day after the row's bsled.
                SinSurBase hisChangeSinSurBase = new SinSurBase();
                hisChangeSinSurBase.setSinSurFile(sinSurFileBase.getSinSurFile());
                hisChangeSinSurBase.setSinSurFileStd(sinSurFileBase.getSinSurFileStd());
                hisChangeSinSurBase.setSinSurStd(null);
                hisChangeSinSurBase.setBsed(SITDateTimeUtils.addDay(sinSurFileBase.getBsled(), 1));
                // A stored version with no standard keeps its own bsled. Otherwise the copy stops
                // the day before the stored bsed. Example: row bsled on day 5 and stored bsed on
                // day 10 give a copy from day 6 to day 9.
                if (DBSinSurBaseVersion.getDynamicObject("sinsurstd") == null) {
                    hisChangeSinSurBase.setBsled(DBSinSurBaseVersion.getDate("bsled"));
                } else {
                    // 结束时间往前挪
                    hisChangeSinSurBase.setBsled(SITDateTimeUtils.addDay(DBSinSurBaseVersion.getDate("bsed"), -1));
                }
                hisChangeSinSurBase.setInsured(Boolean.FALSE);
                hisChangeSinSurBase.setWelfareType(sinSurBase.getWelfareType());
                // The copy reuses the stored boid, so it joins the same version chain as the
                // update above.
                hisChangeSinSurBase.setBoId(DBSinSurBaseVersion.getLong("boid"));
                hisChangeSinSurBase.setDescription(SinSurBaseErrorResultEnum.SIN_SUR_STR_NOT_EXISTS_WELFARE_TYPE.getErrorMessage().loadKDString());
                List<InsuranceItemEntry> insuranceItemEntries = Lists.newArrayListWithCapacity(10);
                for (InsuranceItemEntry insuranceItemEntrySource : sinSurBase.getInsuranceItemEntries()) {
                    InsuranceItemEntry insuranceItemEntry = sinSurBase.getInsuranceItemEntry();
                    insuranceItemEntry.setInsuranceItem(insuranceItemEntrySource.getInsuranceItem());
                    insuranceItemEntry.setInsurancePropValue(null);
                    insuranceItemEntry.setInsurancePropId(insuranceItemEntrySource.getInsurancePropId());
                    insuranceItemEntry.setEntryBoId(sinSurBaseEntIds[sinSurBaseEntIdIndex]);
                    sinSurBaseEntIdIndex++;
                    insuranceItemEntries.add(insuranceItemEntry);
                }
                hisChangeSinSurBase.setInsuranceItemEntries(insuranceItemEntries);
                hisChangeSinSurBases.add(hisChangeSinSurBase);
            } else {
                // 数据库里面不存在相同险种版本时，保存并审核
                sinSurBase.setPkValue(sinSurBaseIds[sinSurBaseIdIndex]);
                // The new base is queued for save-and-audit, and its pk also becomes the boid of
                // the copy built below.
                sinSurBaseIdIndex++;
                saveAndAuditSinSurBasesTemp.add(sinSurBase);
                SinSurBase hisChangeSinSurBase = new SinSurBase();
                hisChangeSinSurBase.setSinSurFile(sinSurFileBase.getSinSurFile());
                hisChangeSinSurBase.setSinSurFileStd(sinSurFileBase.getSinSurFileStd());
                hisChangeSinSurBase.setSinSurStd(null);
                // 变更后生成不存在的险种，生成一条历史数据，并且结束日期为系统的最大日期
                hisChangeSinSurBase.setBsed(dbSinSurFileStdVersion.getDate("bsed"));
                // Open-ended end date for the copy, as the existing comment above states.
                hisChangeSinSurBase.setBsled( SinSurFileStdServiceHelper.generateBsledDate());
                hisChangeSinSurBase.setInsured(Boolean.FALSE);
                hisChangeSinSurBase.setWelfareType(sinSurBase.getWelfareType());
                hisChangeSinSurBase.setBoId(sinSurBase.getPkValue());
                hisChangeSinSurBase.setDescription(SinSurBaseErrorResultEnum.SIN_SUR_STR_NOT_EXISTS_WELFARE_TYPE.getErrorMessage().loadKDString());
                List<InsuranceItemEntry> insuranceItemEntries = Lists.newArrayListWithCapacity(10);
                for (InsuranceItemEntry insuranceItemEntrySource : sinSurBase.getInsuranceItemEntries()) {
                    InsuranceItemEntry insuranceItemEntry = sinSurBase.getInsuranceItemEntry();
                    insuranceItemEntry.setInsuranceItem(insuranceItemEntrySource.getInsuranceItem());
                    insuranceItemEntry.setInsurancePropValue(null);
                    insuranceItemEntry.setInsurancePropId(insuranceItemEntrySource.getInsurancePropId());
                    insuranceItemEntry.setEntryBoId(sinSurBaseEntIds[sinSurBaseEntIdIndex]);
                    sinSurBaseEntIdIndex++;
                    insuranceItemEntries.add(insuranceItemEntry);
                }
                hisChangeSinSurBase.setInsuranceItemEntries(insuranceItemEntries);
                hisChangeSinSurBases.add(hisChangeSinSurBase);
            }
        }
        // Both conversions must succeed before either list is appended, which keeps the row
        // all-or-nothing.
        List<DynamicObject> hisChangeSinSurBaseDynamicObjects = generateSinSurBaseDynamicObjects(sinSurFileBase, hisChangeSinSurBases);
        // 为了失败的dynamicObject为空，直接不执行跳过接下来的操作
        if (hisChangeSinSurBaseDynamicObjects == null) {
            return false;
        }
        List<DynamicObject> saveAndAuditSinSurBasesDynamicObjectTemp = generateSinSurBaseDynamicObjects(sinSurFileBase, saveAndAuditSinSurBasesTemp);
        if (saveAndAuditSinSurBasesDynamicObjectTemp == null) {
            return false;
        }
        this.hisChangeSinSurBases.addAll(hisChangeSinSurBaseDynamicObjects);
        this.saveAndAuditSinSurBases.addAll(saveAndAuditSinSurBasesDynamicObjectTemp);
        return true;
    }

    /**
     * Handles a status "A" row with an open-ended bsled. It updates the file's current standard
     * when one exists and creates one when none does, then queues the bases. Any early return
     * leaves the row out of successes without queuing anything.
     */
    private void dealSaveSinSurBase(List<SinSurFileBase> successSinSurFileBases, SinSurFileBase sinSurFileBase, Map<Long, SinSurFileBaseDto> sinSurFileBaseDtoByFileId) {
        DynamicObject sinSurFile = sinSurFileBase.getSinSurFile();
        // The open-ended date serves both as the check period and as the row's bsled.
        Date bsledDate = SinSurFileStdServiceHelper.generateBsledDate();
        // A non-empty file number means the welfare type is already insured elsewhere, and the row
        // is dropped.
        String insuredSinSurFileNumber = validateWelfareTypeInsuredFile(sinSurFileBase, bsledDate, personIndexSinSurBases, insurTypeIdsAllowedPayInMultipleArea);
        if (HRStringUtils.isNotEmpty(insuredSinSurFileNumber)) {
            return;
        }
        parseSinSurFileBaseEntEvent(sinSurFileBase, sinSurFileBaseDtoByFileId, sinSurFile);
        sinSurFileBase.setBsled(bsledDate);
        Map<Boolean, List<DynamicObject>> sinSurFileStdMap = allSinSurFileStds.get(sinSurFile.getString("number"));
        // Only the TRUE list, the current version, decides between updating and creating.
        if (sinSurFileStdMap != null && sinSurFileStdMap.get(Boolean.TRUE) != null) {
            // 数据库中存在当前版本，更新当前版本
            List<DynamicObject> sinSurFileStds = sinSurFileStdMap.get(Boolean.TRUE);
            // 当前版本只能存在一个
            DynamicObject sinSurFileStd = sinSurFileStds.get(0);
            // 判断生效开始日期，社保标准是否一致
            // 数据库中存在当前版本的生效日期与同一个社保标准
            boolean isSameBsedAndSinSurStd = HRDateTimeUtils.format(sinSurFileBase.getBsed(), "yyyy-MM-dd").equals(HRDateTimeUtils.format(sinSurFileStd.getDate("bsed"), "yyyy-MM-dd"))
                    && sinSurFileStd.getLong("sinsurstd.id") == sinSurFileBase.getSinSurStdId();
            // isSameBsedAndSinSurStd compares dates formatted as days, so the time of day is
            // ignored, and it also requires the same standard id. It is computed from
            // sinSurFileStd before this call. The two-argument generate call returns true when the
            // row must stop.
            if (generateSinSurFileStdDynamicObject(sinSurFileBase, sinSurFileStd)) {
                return;
            }
            // Bases are restamped after generation so they point at the file standard it set.
            for (SinSurBase sinSurBase: sinSurFileBase.getSinSurBases()) {
                sinSurBase.setSinSurFile(sinSurFileBase.getSinSurFile());
                sinSurBase.setSinSurStd(sinSurFileBase.getSinSurStd());
                sinSurBase.setSinSurFileStd(sinSurFileBase.getSinSurFileStd());
            }
            // Same day and same standard: the stored bases are updated. Anything else builds
            // default bases for the row.
            if (isSameBsedAndSinSurStd) {
                // 更新社保基数
                updateDBSinSurBases(allSinSurFileBases, sinSurFileBase);
            } else {
                createDefaultSinSurBases(sinSurFileBase);
            }
            List<DynamicObject> sinSurBaseDynamicObjects = generateSinSurBaseDynamicObjects(sinSurFileBase, sinSurFileBase.getSinSurBases());
            if (sinSurBaseDynamicObjects == null) {
                return;
            }
            // The row takes the stored standard's pk, so later result handling matches it to the
            // updated record.
            sinSurFileBase.setPkValue(sinSurFileStd.getPkValue());
            this.saveSinSurBases.addAll(sinSurBaseDynamicObjects);
            updateSinSurFileStds.add(sinSurFileStd);
        } else {
            // 数据库中不存在当前版本，直接保存
            DynamicObject sinSurFileStd = generateSinSurFileStdDynamicObject(sinSurFileBase);
            // Generation returned null, so the row stops before any base is built.
            if (sinSurFileStd == null) {
                return;
            }
            for (SinSurBase sinSurBase: sinSurFileBase.getSinSurBases()) {
                sinSurBase.setSinSurFile(sinSurFileBase.getSinSurFile());
                sinSurBase.setSinSurStd(sinSurFileBase.getSinSurStd());
                sinSurBase.setSinSurFileStd(sinSurFileBase.getSinSurFileStd());
            }
            // A new current standard always gets default bases.
            createDefaultSinSurBases(sinSurFileBase);
            List<DynamicObject> sinSurBaseDynamicObjects = generateSinSurBaseDynamicObjects(sinSurFileBase, sinSurFileBase.getSinSurBases());
            if (sinSurBaseDynamicObjects == null) {
                return;
            }
            this.saveSinSurBases.addAll(sinSurBaseDynamicObjects);
            this.saveSinSurFileStds.add(sinSurFileStd);
        }
        // Reached only when no check or conversion failed on either branch.
        successSinSurFileBases.add(sinSurFileBase);
    }

    /**
     * 获取参数集对于返回结果中的福利类型险种的占位符以及参数集数据库id，供后面二次校验的数值填充替换用
     */
    private SinSurFileBaseReplaceNumValueEvent generateSinSurFileBaseChangeValueEvent(List<SinSurFileBase> sinSurFileBases, String sinSurFileStatus) {

        // Rows whose file status differs from sinSurFileStatus are skipped, so each event carries
        // one status only.
        List<SinSurFileBaseDto> sinSurFileBaseDtos = new ArrayList<>(10);
        for (SinSurFileBase sinSurFileBase : sinSurFileBases) {
            DynamicObject sinSurFile = sinSurFileBase.getSinSurFile();
            Long sinSurStdId = sinSurFileBase.getSinSurStdId();
            if (HRStringUtils.equals(sinSurFileStatus, sinSurFile.getString("status"))) {
                List<SinSurBase> sinSurBases = sinSurFileBase.getSinSurBases();
                List<SinSurFileBaseEntDto> sinSurFileBaseEntDtos = new ArrayList<>(sinSurBases.size());
                for (SinSurBase sinSurBase : sinSurBases) {
                    List<InsuranceItemDto> insuranceItemDtos = new ArrayList<>(10);
                    // welfareTypeInsuranceTypeAttrMap must hold this welfare type. A missing map,
                    // or a prop id missing from it, makes the Boolean unboxing on the next
                    // condition throw NullPointerException.
                    Map<Long, Boolean> insuranceTypeAttrMap = welfareTypeInsuranceTypeAttrMap.get(sinSurBase.getWelfareTypeId());
                    List<InsuranceItemEntry> insuranceItemEntries = sinSurBase.getInsuranceItemEntries();
                    for (InsuranceItemEntry insuranceItemEntry : insuranceItemEntries) {
                        // Only props whose attribute flag is TRUE are sent for replacement, with
                        // their current value.
                        if (insuranceTypeAttrMap.get(insuranceItemEntry.getInsurancePropId())) {
                            InsuranceItemDto insuranceItemDto = new InsuranceItemDto(insuranceItemEntry.getInsurancePropId());
                            insuranceItemDto.setInsurancePropValue(insuranceItemEntry.getInsurancePropValue());
                            insuranceItemDtos.add(insuranceItemDto);
                        }
                    }
                    SinSurFileBaseEntDto sinSurFileBaseEntDto = new SinSurFileBaseEntDto(sinSurBase.getWelfareTypeId(), sinSurBase.isInsured(),
                            sinSurBase.getBsed(), insuranceItemDtos);
                    sinSurFileBaseEntDtos.add(sinSurFileBaseEntDto);
                }
                // DTOs are keyed by file id, which is how parseDynamicObject indexes the returned
                // results.
                SinSurFileBaseDto sinSurFileBaseDto = new SinSurFileBaseDto(sinSurFile.getLong("id"), sinSurStdId, sinSurFileBaseEntDtos);
                sinSurFileBaseDtos.add(sinSurFileBaseDto);
            }
        }
        // Status "A" maps to "save" and "C" to "saveafteraudit". Any other status gives an empty
        // operation type.
        String operationType = "";
        if (HRStringUtils.equals(sinSurFileStatus, "A")) {
            operationType = "save";
        } else if (HRStringUtils.equals(sinSurFileStatus, "C")) {
            operationType = "saveafteraudit";
        }
        return new SinSurFileBaseReplaceNumValueEvent(sinSurFileBaseDtos, sinSurFileBaseParamService.getSourceType(), operationType);
    }

    /**
     * Copies the replaced values for this row's file back onto its entries. With no DTO for the
     * file, or an empty DTO list, the entries keep their imported values.
     */
    private void parseSinSurFileBaseEntEvent(SinSurFileBase sinSurFileBase, Map<Long, SinSurFileBaseDto> sinSurFileBaseDtoByFileId, DynamicObject sinSurFile) {

        SinSurFileBaseDto changeSinSurFileBaseDto = sinSurFileBaseDtoByFileId.get(sinSurFile.getLong("id"));
        Map<Long, SinSurFileBaseEntDto> changeSinSurFileBaseEntDto = null;
        if (changeSinSurFileBaseDto != null) {
            List<SinSurFileBaseEntDto> changeSurFileBaseEntDtos = changeSinSurFileBaseDto.getSinSurFileBaseEntDtos();
            if (CollectionUtils.isNotEmpty(changeSurFileBaseEntDtos)) {
                // Keyed by welfare type id. Two DTOs with one welfare type would make
                // Collectors.toMap throw IllegalStateException.
                changeSinSurFileBaseEntDto = changeSurFileBaseEntDtos.stream().collect(Collectors.toMap(SinSurFileBaseEntDto::getWelfareTypeId, o -> o));
            }
        }
        if (changeSinSurFileBaseEntDto != null) {
            List<SinSurBase> sinSurBases = sinSurFileBase.getSinSurBases();
            for (SinSurBase sinSurBase : sinSurBases) {
                List<InsuranceItemEntry> insuranceItemEntries = sinSurBase.getInsuranceItemEntries();
                // Every entry is overwritten with the helper's result, which is given the welfare
                // type, the insured flag, the prop id and the attribute map.
                for (InsuranceItemEntry insuranceItemEntry : insuranceItemEntries) {
                    insuranceItemEntry.setInsurancePropValue(SinSurFileStdServiceHelper.parseSinSurFileBaseEntEvent(changeSinSurFileBaseEntDto,
                            sinSurBase.getWelfareTypeId(), sinSurBase.isInsured(), insuranceItemEntry.getInsurancePropId(), welfareTypeInsuranceTypeAttrMap));
                }
            }
        }
    }

    /**
     * Checks the new standards and bases of this import against one another. When one file's
     * insured base clashes with another new file of the same person, that file's standards and
     * bases are dropped and its row fails with PARAM_REPEAT_INSURED.
     */
    private void validateCurrentParamsInsuredFile(List<SinSurFileBase> sinSurFileBases) {

        // Collectors.toMap without a merge function throws IllegalStateException if sinSurFiles
        // holds two objects with one pk.
        Map<Object, DynamicObject> sinSurFileMap = sinSurFiles.stream().collect(Collectors.toMap(DataEntityBase::getPkValue, DynamicObject -> DynamicObject));
        // Clearing the index means the check below sees only records about to be saved. Stored
        // records were already checked per row.
        personIndexSinSurBases.clear();
        Map<Long, List<DynamicObject>> sinSurFileByPersonIndexId = new HashMap<>();
        // Only new standards group files by person. Updated current standards and history
        // standards take no part here.
        for (DynamicObject dynamicObject : saveSinSurFileStds) {
            List<DynamicObject> sinSurFilesTemp = sinSurFileByPersonIndexId.computeIfAbsent(dynamicObject.getLong("sinsurfile.personindexid"), key -> new ArrayList<>());
            sinSurFilesTemp.add(sinSurFileMap.get(dynamicObject.getLong("sinsurfile.id")));
        }
        Map<Long, List<DynamicObject>> sinSurBaseMaps = new HashMap<>(saveSinSurBases.size());
        for (DynamicObject dynamicObject : saveSinSurBases) {
            List<DynamicObject> sinSurBases = sinSurBaseMaps.computeIfAbsent(dynamicObject.getLong("sinsurfile.id"), key -> new ArrayList<>());
            sinSurBases.add(dynamicObject);
        }
        Map<Long, List<DynamicObject>> sinSurFileStdMaps = new HashMap<>(saveSinSurFileStds.size());
        for (DynamicObject dynamicObject : saveSinSurFileStds) {
            List<DynamicObject> sinSurFileStds = sinSurFileStdMaps.computeIfAbsent(dynamicObject.getLong("sinsurfile.id"), key -> new ArrayList<>());
            sinSurFileStds.add(dynamicObject);
        }

        for (Map.Entry<Long, List<DynamicObject>> entry : sinSurFileByPersonIndexId.entrySet()) {

            Long personIndexId = entry.getKey();
            Map<String, List<DynamicObject>> map = new HashMap<>();
            List<DynamicObject> sinSurFilesTemp = entry.getValue();
            if (sinSurFilesTemp != null) {
                for (DynamicObject dynamicObject: sinSurFilesTemp) {
                    // Only files flagged as current version contribute bases, looked up by the
                    // file's boid. A file with none adds an empty list.
                    if (dynamicObject.getBoolean("iscurrentversion")) {
                        List<DynamicObject> sinSurBases = sinSurBaseMaps.get(dynamicObject.getLong("boid"));
                        if (sinSurBases == null) {
                            sinSurBases = new ArrayList<>(10);
                        }
                        List<DynamicObject> allSinSurFileSinSurBases = map.computeIfAbsent("hcsi_sinsurbase", key -> new ArrayList<>());
                        allSinSurFileSinSurBases.addAll(sinSurBases);
                    }
                }
                // The file list is stored even when no base was added.
                map.put("hcsi_sinsurfile", sinSurFilesTemp);
            }
            personIndexSinSurBases.put(personIndexId, map);
        }
        // An explicit iterator allows removing a file's entry while walking the map.
        Iterator<Map.Entry<Long, List<DynamicObject>>> iterator = sinSurBaseMaps.entrySet().iterator();
        while (iterator.hasNext()) {

            Map.Entry<Long, List<DynamicObject>> next = iterator.next();
            List<DynamicObject> value = next.getValue();
            for (DynamicObject dynamicObject : value) {
                Date bsed = dynamicObject.getDate("bsed");
                Date bsled = dynamicObject.getDate("bsled");
                long insurTypeId = dynamicObject.getLong("welfaretype.id");
                boolean isAllowedPayInMultipleArea = insurTypeIdsAllowedPayInMultipleArea.contains(insurTypeId);
                // Bases of multi-area welfare types, and uninsured bases, are never checked.
                if (!isAllowedPayInMultipleArea && dynamicObject.getBoolean("insured")) {
                    DynamicObject insuredSinSurBase = SinSurFileStdServiceHelper.validateWelfareTypeInsuredFile(bsed,
                            dynamicObject.getDynamicObject("sinsurfile"), personIndexSinSurBases, insurTypeId, bsled);
                    if (insuredSinSurBase != null) {
                        // 异常数据，不能保存
                        iterator.remove();
                        sinSurFileStdMaps.remove(next.getKey());
                        Iterator<SinSurFileBase> sinSurFileBaseIterator = sinSurFileBases.iterator();
                        while (sinSurFileBaseIterator.hasNext()) {
                            SinSurFileBase sinSurFileBase = sinSurFileBaseIterator.next();
                            Long sinSurFileId = sinSurFileBase.getSinSurFileId();
                            if (sinSurFileId.equals(next.getKey())) {
                                sinSurFileBaseIterator.remove();
                                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.PARAM_REPEAT_INSURED,
                                        sinSurFileBase.getSinSurFileNumber(), dynamicObject.getString("welfaretype.name"), insuredSinSurBase.getString("number"));
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // The instance lists are rebuilt from the filtered maps, so doInvokeOp saves only what
        // remains.
        saveSinSurFileStds.clear();
        saveSinSurBases.clear();
        for (List<DynamicObject> value : sinSurFileStdMaps.values()) {
            saveSinSurFileStds.addAll(value);
        }
        for (List<DynamicObject> value : sinSurBaseMaps.values()) {
            saveSinSurBases.addAll(value);
        }
    }

    /**
     * Returns false when any history version whose bsed..bsled range contains bsed, both ends
     * included, uses the same standard id. Example: version days 1 to 30 with standard 7 and
     * import on day 30 with standard 7 give false.
     */
    private boolean isChanged(Date bsed, Map<Boolean, List<DynamicObject>> sinSurFileStdMap, DynamicObject sinSurStd) {

        List<DynamicObject> sinSurFileStdVersions = sinSurFileStdMap.get(Boolean.FALSE);
        for (DynamicObject sinSurFileStdVersion : sinSurFileStdVersions) {
            if (bsed.compareTo(sinSurFileStdVersion.getDate("bsed")) >= 0 && bsed.compareTo(sinSurFileStdVersion.getDate("bsled")) <= 0) {
                if (sinSurFileStdVersion.getLong("sinsurstd.id") == sinSurStd.getLong("id")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * BEFORE with the same standard as the stored version gives the stored bsled. With a different
     * standard the row ends the day before the stored bsed, for example on day 9 before day 10.
     * Every other change type takes the stored bsled.
     */
    private Date getBsled(String changeType, DynamicObject sinSurStd, DynamicObject DBDynamicObject) {

        Date bsled;
        switch (changeType) {
            case BEFORE:
                if (sinSurStd.getLong("id") == DBDynamicObject.getLong("sinsurstd.id")) {
                    bsled = DBDynamicObject.getDate("bsled");
                } else {
                    bsled = SITDateTimeUtils.addDay(DBDynamicObject.getDate("bsed"), -1);
                }
                break;
            case AFTER:
                bsled = DBDynamicObject.getDate("bsled");
                break;
            case SAME:
                bsled = DBDynamicObject.getDate("bsled");
                break;
            default:
                bsled = DBDynamicObject.getDate("bsled");
        }
        return bsled;
    }
}
