/*
 * Runs the shared steps for batch objects that each hold one file's ledger (social insurance
 * standard, effective date) and its insurance bases. Subclasses turn raw rows into objects, supply
 * the required-field check and the accepted file status, and query files, standards and welfare
 * types into the inherited lists before calling attachAndLoad. That call matches records to
 * objects by key and loads the data that validateBusiness reads, so attachAndLoad must run before
 * validateBusiness. validateMustInput and validateBusiness each replace successSinSurFileBases
 * with the survivors, and every later step, including getFileObjs, reads only that list.
 */
package kd.sit.hcsi.business.file.attach;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.hcsi.business.file.SinSurFileStdImportServiceHelper;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

/**
 * 管理台账及参保信息的参数服务：每个批量参保对象是一个档案的管理台账（社保标准、生效日期）及其参保信息
 */
public abstract class SinSurFileStdAndBaseParamAbstract extends SinSurFileBaseParamAbstract {

    /**
     * @return 该状态的档案是否可以处理
     */
    protected abstract boolean isValidSinSurFileStatus(String sinSurFileStatus);

    /**
     * 校验必填信息并写入错误结果
     *
     * @return 是否校验失败
     */
    protected abstract boolean checkMustInput(SinSurFileBase sinSurFileBase);

    /**
     * checkMustInput returns true on failure and has already written the error, so only objects
     * for which it returns false are kept; the input list itself is not modified.
     */
    @Override
    protected void validateMustInput(List<SinSurFileBase> sinSurFileBases) {
        List<SinSurFileBase> successSinSurFileBases = new ArrayList<>(sinSurFileBases.size());
        for (SinSurFileBase sinSurFileBase : sinSurFileBases) {
            if (!checkMustInput(sinSurFileBase)) {
                successSinSurFileBases.add(sinSurFileBase);
            }
        }
        // Replacing the field drops failed objects from extractParam, attachAndLoad and
        // validateBusiness, which all iterate this list.
        this.successSinSurFileBases = successSinSurFileBases;
    }

    /**
     * 参保信息的行按参保信息的参数服务转换后挂到批量参保对象上
     *
     * @param sinSurBaseRows          参保信息的行
     * @param sinSurBaseParamService  参保信息的参数服务
     * @param toSinSurBaseParam       行（副本）转为该参数服务的参数，补上批量参保对象的档案和生效日期
     */
    protected void convertSinSurBases(SinSurFileBase sinSurFileBase, Object sinSurBaseRows, SinSurFileBaseParamService sinSurBaseParamService,
        Function<Map<String, Object>, Map<String, Object>> toSinSurBaseParam) {
        // When the rows value converts to null, no parameter maps are built, but paramConvert is
        // still called with the empty list.
        List<Map<String, Object>> rows = BaseDataConverter.convert(sinSurBaseRows, List.class);
        List<Map<String, Object>> sinSurBaseParams = new ArrayList<>(10);
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                // Each row is copied into a new map before the subclass function adds the file key
                // and date, so its put calls never touch the caller's row maps; the copy is
                // shallow.
                sinSurBaseParams.add(toSinSurBaseParam.apply(new HashMap<>(row)));
            }
        }
        // The nested service builds its own SinSurFileBase objects; only their bases are moved
        // over, in order, so this object keeps its own number, ids and dates.
        for (SinSurFileBase converted : sinSurBaseParamService.paramConvert(sinSurBaseParams)) {
            sinSurFileBase.getSinSurBases().addAll(converted.getSinSurBases());
        }
    }

    /**
     * 按键把查到的档案、社保标准、险种挂到批量参保对象上，再加载校验用的数据
     */
    protected void attachAndLoad(Function<SinSurFileBase, Object> sinSurFileKey, String sinSurFileProp,
        Function<SinSurFileBase, Object> sinSurStdKey, String sinSurStdProp, Function<SinSurBase, Object> welfareTypeKey, String welfareTypeProp) {
        // Keys are String.valueOf of the property, and the lookups below also go through
        // String.valueOf, so a Long id key and a String name key work the same way; for example,
        // id 1001L and a key function returning 1001L both give "1001".
        Map<String, DynamicObject> sinSurFileMap = toMap(sinSurFiles, sinSurFileProp);
        Map<String, DynamicObject> sinSurStdMap = toMap(sinSurStds, sinSurStdProp);
        Map<String, DynamicObject> welfareTypeMap = toMap(welfareTypes, welfareTypeProp);
        Set<Long> personIds = new HashSet<>(16);
        Set<Long> welfarePayerIds = new HashSet<>(16);
        Set<Long> coandDimrefIds = new HashSet<>(16);
        Set<Long> sinSurStdIds = new HashSet<>(16);
        // A missing file or standard is stored as null rather than skipped, so validateBusiness
        // can report it; ids are collected only from records that were found.
        for (SinSurFileBase sinSurFileBase : successSinSurFileBases) {
            DynamicObject sinSurFile = sinSurFileMap.get(String.valueOf(sinSurFileKey.apply(sinSurFileBase)));
            DynamicObject sinSurStd = sinSurStdMap.get(String.valueOf(sinSurStdKey.apply(sinSurFileBase)));
            sinSurFileBase.setSinSurFile(sinSurFile);
            sinSurFileBase.setSinSurStd(sinSurStd);
            if (sinSurFile != null) {
                sinSurFileBase.setSinSurFileId(sinSurFile.getLong("id"));
                sinSurFileBase.setSinSurFileNumber(sinSurFile.getString("number"));
                // These person, payer and dimension-relation ids feed the version, place and
                // relation queries after the loop.
                personIds.add(sinSurFile.getLong("person.id"));
                welfarePayerIds.add(sinSurFile.getLong("welfarepayer.id"));
                coandDimrefIds.add(sinSurFile.getLong("welfarepayer.coanddimref.id"));
            }
            if (sinSurStd != null) {
                sinSurFileBase.setSinSurStdId(sinSurStd.getLong("id"));
                sinSurStdIds.add(sinSurStd.getLong("id"));
            }
            // Every base shares its parent's file object; a welfare type that is not found stays
            // null and later fails as WELFARE_TYPE_NOT_EXISTS.
            for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
                sinSurBase.setSinSurFile(sinSurFile);
                sinSurBase.setWelfareType(welfareTypeMap.get(String.valueOf(welfareTypeKey.apply(sinSurBase))));
            }
        }
        // Ids come from every queried welfare type, not only those attached to surviving objects.
        Set<Long> welfareTypeIds = new HashSet<>(16);
        for (DynamicObject welfareType : welfareTypes) {
            welfareTypeIds.add(welfareType.getLong("id"));
        }
        // The results go into inherited fields rather than being returned, so each call overwrites
        // what the previous call loaded.
        welfareTypeInsuranceTypeAttrMap = SinSurFileStdServiceHelper.queryInsuranceTypeAttrSetting(welfareTypeIds,
            SinSurFileStdServiceHelper.FILED_INSURANCE_TYPE_ATTR_MAP.values());
        insuranceItemMap = SinSurFileStdImportServiceHelper.queryInsuranceItem(welfareTypeIds);
        placeOfWelfareIds = SinSurFileStdServiceHelper.queryPlaceOfWelfareIds(welfarePayerIds);
        personVersions = querySinSurPersonVersions(personIds);
        sinSurStdVersions = SinSurFileStdServiceHelper.querySinSurStdVersions(sinSurStdIds);
        // 福利发放单位通过福利发放维度关系确定可用的社保标准
        Map<String, DynamicObject> coandDimrefMap = toMap(queryCoandDimrefByIds(coandDimrefIds), "id");
        // Rebuilt on each call from all queried files: each payer maps to a one-element list
        // holding its file's dimension relation. A payer whose relation is not found is left out,
        // and when two files share a payer, the later file's relation replaces the earlier one.
        welfarePayerSinSurStd = new HashMap<>(16);
        for (DynamicObject sinSurFile : sinSurFiles) {
            DynamicObject coandDimref = coandDimrefMap.get(String.valueOf(sinSurFile.getLong("welfarepayer.coanddimref.id")));
            if (coandDimref != null) {
                welfarePayerSinSurStd.put(sinSurFile.getLong("welfarepayer.id"), Collections.singletonList(coandDimref));
            }
        }
    }

    /**
     * When two records have the same property value, the later one overwrites the earlier, so a
     * duplicate name keeps only the last record.
     */
    private Map<String, DynamicObject> toMap(List<DynamicObject> dynamicObjects, String prop) {
        Map<String, DynamicObject> map = new HashMap<>(dynamicObjects.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            map.put(String.valueOf(dynamicObject.get(prop)), dynamicObject);
        }
        return map;
    }

    /**
     * Each file base fails on its first failing check, with one error: file and status, standard,
     * the standard for the payer on bsed, then per base the welfare type, its repetition, its
     * membership in the standard and the insurance property checks.
     */
    @Override
    protected void validateBusiness() {
        List<SinSurFileBase> successSinSurFileBases = new ArrayList<>(this.successSinSurFileBases.size());
        // The label lets a failing insurance base skip the rest of its file, so that whole file is
        // dropped with the one error already written.
        fileLoop:
        for (SinSurFileBase sinSurFileBase : this.successSinSurFileBases) {
            DynamicObject sinSurFile = sinSurFileBase.getSinSurFile();
            if (sinSurFile == null || !isValidSinSurFileStatus(sinSurFile.getString("status"))) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_FILE_NO_STATUS);
                continue;
            }
            DynamicObject sinSurStd = sinSurFileBase.getSinSurStd();
            if (sinSurStd == null) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_STD_NOT_EXISTS);
                continue;
            }
            // Rejects an effective date later than the value generateBsledDate returns, before any
            // standard-to-payer check runs.
            if (sinSurFileBase.getBsed().after(SinSurFileStdServiceHelper.generateBsledDate())) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.BSED_EXCEED);
                continue;
            }
            // Uses the payer map built in attachAndLoad; the error names the file number and the
            // standard so the message identifies the row.
            if (!validateSinSurStd(sinSurFileBase.getBsed(), sinSurFileBase.getSinSurStdId(), sinSurFile.getLong("welfarepayer.id"), welfarePayerSinSurStd)) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_STD_NO_MATCH_WELFARE_PAYER,
                    sinSurFileBase.getSinSurFileNumber(), sinSurStd.getString("name"));
                continue;
            }
            // Holds the welfare type ids that belong to this file's standard; each base must use
            // one of them.
            Set<Long> sinSurStdWelfareTypeIds = getSinSurStdWelfareTypeId(Collections.singletonList(sinSurStd));
            Set<Long> welfareTypeIds = new HashSet<>(16);
            for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
                if (sinSurBase.getWelfareType() == null) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.WELFARE_TYPE_NOT_EXISTS);
                    continue fileLoop;
                }
                // Set.add returns false on a second occurrence; for example, two bases with
                // welfare type 401 make the second one fail as FILE_REPEAT_WELFARE_TYPE.
                if (!welfareTypeIds.add(sinSurBase.getWelfareTypeId())) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.FILE_REPEAT_WELFARE_TYPE);
                    continue fileLoop;
                }
                if (!sinSurStdWelfareTypeIds.contains(sinSurBase.getWelfareTypeId())) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_STD_NO_MATCH_WELFARE,
                        sinSurFileBase.getSinSurFileNumber(), sinSurBase.getWelfareTypeName());
                    continue fileLoop;
                }
                // Any of these returning true drops the file; because || stops at the first true,
                // the later checks do not run for that base.
                if (validateInSurAnceProp(sinSurBase, sinSurFileBase) || validateMustInputInSurAnceProp(sinSurBase, sinSurFileBase)
                    || getTruncationCode(sinSurBase, sinSurFileBase) || validateInsurancePropValueLength(sinSurBase, sinSurFileBase)) {
                    continue fileLoop;
                }
            }
            // Reached only when every base passed; a file with no bases passes the loop and is
            // kept.
            successSinSurFileBases.add(sinSurFileBase);
        }
        this.successSinSurFileBases = successSinSurFileBases;
    }

    @Override
    protected List<DynamicObject> getFileObjs() {
        // After validateBusiness every entry here is non-null, because null files are rejected
        // there.
        List<DynamicObject> files = new ArrayList<>(successSinSurFileBases.size());
        for (SinSurFileBase sinSurFileBase : successSinSurFileBases) {
            files.add(sinSurFileBase.getSinSurFile());
        }
        return files;
    }
}
