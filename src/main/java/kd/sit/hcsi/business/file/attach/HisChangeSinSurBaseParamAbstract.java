/*
 * Validates imported historical changes to social-insurance file bases against stored data, and
 * exposes the files that survive. validateBusiness walks each file base's rows and rejects the
 * whole file base at the first failed rule. Only file bases whose every row passes stay in
 * successSinSurFileBases. The checks rely on allSinSurFileBases, which maps a file number to its
 * stored bases split by a Boolean key: TRUE holds the current bases and FALSE the dated versions.
 * A subclass must fill that map and attach files and welfare types to the rows before
 * validateBusiness runs; getSinSurStdIds reads the same map and getFileObjs reads the filtered
 * list.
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.hcsi.business.file.SinSurFileStdImportServiceHelper;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;

/**
 * 历史变更社保文件基数
 */
public abstract class HisChangeSinSurBaseParamAbstract extends SinSurFileBaseParamAbstract {
    private static final Log LOGGER = LogFactory.getLog(HisChangeSinSurBaseParamAbstract.class);

    /**
     * Keyed by social-insurance file number. validateBusiness expects an entry for every file
     * number it meets and reads the TRUE and FALSE lists from it.
     */
    protected Map<String, Map<Boolean, List<DynamicObject>>> allSinSurFileBases;


    @Override
    public void validateBusiness() {
        //校验业务
        List<SinSurFileBase> successSinSurFileBases = new ArrayList<>(this.successSinSurFileBases.size());
        // Per file id, the welfare type ids already seen in this run. The map is shared across all
        // file bases, so a repeat is caught even when it comes from a different import row.
        Map<Long, Set<Long>> sinSurFileWelfareTypes = new HashMap<>(this.successSinSurFileBases.size());
        // The label lets any failed check abandon the current file base entirely, skipping its
        // remaining rows and the add after the inner loop.
        fileLoop:
        for (SinSurFileBase sinSurFileBase : this.successSinSurFileBases) {
            for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
                DynamicObject sinSurFile = sinSurBase.getSinSurFile();
                // A row whose file number matched no stored file reaches here with a null file and
                // gets the same status error as a file in the wrong status.
                if (sinSurFile == null) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_FILE_NO_STATUS);
                    continue fileLoop;
                }
                Long sinSurFileId = sinSurBase.getSinSurFileId();
                // Only files whose status equals "C" may take a historical base change.
                if (!HRStringUtils.equals("C", sinSurFile.getString("status"))) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_FILE_NO_STATUS);
                    continue fileLoop;
                }
                DynamicObject welfareType = sinSurBase.getWelfareType();
                if (welfareType == null) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.WELFARE_TYPE_NOT_EXISTS);
                    continue fileLoop;
                }
                Long welfareTypeId = sinSurBase.getWelfareTypeId();
                Set<Long> sinSurFileWelfareTypeIds = sinSurFileWelfareTypes.getOrDefault(sinSurFileId, new HashSet<>(16));
                // add returns false when this file already has the welfare type. For example, if
                // two rows both name file A and the same welfare type, the second fails with
                // FILE_REPEAT_WELFARE_TYPE. The id stays registered even if a later check rejects
                // this row.
                if (!sinSurFileWelfareTypeIds.add(welfareTypeId)) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.FILE_REPEAT_WELFARE_TYPE);
                    continue fileLoop;
                }
                // Puts the set back into the map, which is needed when getOrDefault handed out a
                // fresh set.
                sinSurFileWelfareTypes.put(sinSurFileId, sinSurFileWelfareTypeIds);

                // The effective date may not lie after the date returned by generateBsledDate.
                if (sinSurBase.getBsed().after(SinSurFileStdServiceHelper.generateBsledDate())) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.BSED_EXCEED);
                    continue fileLoop;
                }

                String description = sinSurBase.getDescription();
                // Length is measured after trimming, so 100 characters plus surrounding blanks
                // still pass; a null or empty description skips the check.
                if (HRStringUtils.isNotEmpty(description) && description.trim().length() > 100) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.DESCRIPTION_OVER_SIZE);
                    continue fileLoop;
                }

                //获取当前日期的社保文件基数并判断部分缺失
                Map<Boolean, List<DynamicObject>> DBSinSurFileBases = this.allSinSurFileBases.get(sinSurFile.getString("number"));
                List<DynamicObject> currentSinSurFileBases = DBSinSurFileBases.get(Boolean.TRUE);
                if (currentSinSurFileBases == null) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_FILE_BASE_NOT_EXISTS);
                    continue fileLoop;
                }
                // Finds the current base for this welfare type. A file that has current bases but
                // none for this type is treated as missing too.
                DynamicObject currentSinSurFileBase = this.getSinSurBase(welfareType.getLong("id"), currentSinSurFileBases);
                if (currentSinSurFileBase == null) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_FILE_BASE_NOT_EXISTS);
                    continue fileLoop;
                }
                //生效日期早于首次生效日期
                Date bsed = sinSurBase.getBsed();
                // A change cannot take effect before the base first took effect. For example, a
                // bsed one day before firstbsed fails, and the error carries firstbsed formatted
                // with the hcsi_sinsurbase field format.
                if (bsed.compareTo(currentSinSurFileBase.getDate("firstbsed")) < 0) {
                    String firstBsedStr = HRInteDateTimeUtil.formatDate("hcsi_sinsurbase", "firstbsed", currentSinSurFileBase.getDate("firstbsed"));
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.BSED_BEFORE_FIRST_BSED, firstBsedStr);
                    continue fileLoop;
                }
                List<DynamicObject> currentSinSurFileBaseVersions = DBSinSurFileBases.get(Boolean.FALSE);
                if (currentSinSurFileBaseVersions == null) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.HIS_SIN_SUR_FILE_BASE_NOT_EXISTS);
                    continue fileLoop;
                }
                //获取指定日期的社保文件基数
                DynamicObject sinSurFileBaseVersion = SinSurFileStdImportServiceHelper.getDBSinSurBaseVersion(sinSurBase.getBsed(),
                        currentSinSurFileBaseVersions, welfareType.getLong("id"));
                // A null here means no stored version was matched for the row's effective date and
                // welfare type.
                if (sinSurFileBaseVersion == null) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.HIS_SIN_SUR_FILE_BASE_NOT_EXISTS);
                    continue fileLoop;
                }
                // The matched version is stored on the row before the property checks are called
                // with that row.
                sinSurBase.setSinSurFileBaseVersion(sinSurFileBaseVersion);
                // Each helper returns true when it has rejected the row, so either one abandons
                // the file base.
                if (validateInSurAnceProp(sinSurBase, sinSurFileBase) || validateMustInputInSurAnceProp(sinSurBase, sinSurFileBase)) {
                    continue fileLoop;
                }
                // The insurance standard comes from the matched dated version, not from the
                // current base.
                DynamicObject sinSurStd = sinSurFileBaseVersion.getDynamicObject("sinsurstd");
                if (sinSurStd == null) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_STD_NO_MATCH_WELFARE, sinSurBase.getSinSurFileNumber(), sinSurBase.getWelfareTypeName());
                    continue fileLoop;
                }
                sinSurBase.setSinSurStd(sinSurStd);
                // Same contract as above: true means the file base was already rejected.
                if (getHisSinSurBaseTruncationCode(sinSurBase, sinSurFileBase) ||
                        validateInsurancePropValueLength(sinSurBase, sinSurFileBase)) {
                    continue fileLoop;
                }
            }
            // Reached only when every row of this file base passed every check.
            successSinSurFileBases.add(sinSurFileBase);
        }
        // Replacing the list means later steps, such as getFileObjs, see only file bases that
        // passed here.
        this.successSinSurFileBases = successSinSurFileBases;
        LOGGER.info("validateBusiness success");
    }


    /**
     * Gathers the distinct insurance standard ids from every stored version of every file. Files
     * with no map or no version list are skipped, as are versions without a standard.
     */
    protected Set<Long> getSinSurStdIds() {
        Set<Long> sinSurStdIds = new HashSet<>(16);
        for (Map.Entry<String, Map<Boolean, List<DynamicObject>>> entry : this.allSinSurFileBases.entrySet()) {
            Map<Boolean, List<DynamicObject>> value = entry.getValue();
            if (value == null) {
                continue;
            }
            List<DynamicObject> sinSurFileBaseVersions = value.get(Boolean.FALSE);
            if (sinSurFileBaseVersions == null) {
                continue;
            }
            for (DynamicObject sinSurFileBaseVersion : sinSurFileBaseVersions) {
                DynamicObject sinSurStd = sinSurFileBaseVersion.getDynamicObject("sinsurstd");
                if (sinSurStd != null) {
                    sinSurStdIds.add(sinSurStd.getLong("id"));
                }
            }
        }
        return sinSurStdIds;
    }

    /**
     * Returns each distinct file once, in first-seen order, taken from the surviving file bases.
     * If no list has been set, it returns an empty list.
     */
    @Override
    protected List<DynamicObject> getFileObjs() {
        if (this.successSinSurFileBases == null) {
            return Collections.emptyList();
        }
        Set<Long> fileIds = new HashSet<>(this.successSinSurFileBases.size());
        List<DynamicObject> files = new ArrayList<>(this.successSinSurFileBases.size());
        for (SinSurFileBase successSinSurFileBase : this.successSinSurFileBases) {
            List<SinSurBase> sinSurBases = successSinSurFileBase.getSinSurBases();
            if (sinSurBases == null) {
                continue;
            }
            for (SinSurBase sinSurBase : sinSurBases) {
                DynamicObject sinSurFile = sinSurBase.getSinSurFile();
                // The file is taken as non-null here, which holds for file bases that passed
                // validateBusiness.
                long fileId = sinSurFile.getLong("id");
                if (fileIds.add(fileId)) {
                    files.add(sinSurFile);
                }
            }
        }
        return files;
    }
}
