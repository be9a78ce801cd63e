/*
 * Imports ledgers from Excel: each row becomes one object identified by file number, standard name
 * and effective date, and its nested "sinsurbases" rows are converted by the history-change Excel
 * converter. checkMustInput stops at the first missing value, and extractParam then queries
 * records by number and name and hands the name keys to attachAndLoad. Files in status A or C are
 * accepted.
 */
package kd.sit.hcsi.business.file.attach;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

/**
 * 导入管理台账及参保信息：每行是一个档案，sinsurbases 为其参保信息（列同参保信息导入）。
 * 未审核（A）和已审核（C）的档案都可导入。
 */
public class SinSurFileStdAndBaseParamExcelImpl extends SinSurFileStdAndBaseParamAbstract implements SinSurFileBaseExcelService {

    @Override
    public String getSourceType() {
        return "import";
    }

    @Override
    public List<SinSurFileBase> paramConvert(List<Map<String, Object>> params) {
        List<SinSurFileBase> sinSurFileBases = new ArrayList<>(params.size());
        // One converter instance is reused for every row.
        HisChangeSinSurBaseParamExcelImpl sinSurBaseParamConverter = new HisChangeSinSurBaseParamExcelImpl();
        for (Map<String, Object> param : params) {
            SinSurFileBase sinSurFileBase = new SinSurFileBase();
            sinSurFileBase.setRowIndex(BaseDataConverter.convert(param.get("index"), Integer.class));
            sinSurFileBase.setSinSurFileNumber(BaseDataConverter.convert(param.get("sinsurfile.number"), String.class));
            sinSurFileBase.setSinSurStdName(BaseDataConverter.convert(param.get("sinsurstd.name"), String.class));
            sinSurFileBase.setBsed(BaseDataConverter.convert(param.get("bsed"), Date.class));
            sinSurFileBase.setBsled(BaseDataConverter.convert(param.get("bsled"), Date.class));
            // 参保信息的列与参保信息导入相同，档案编码和生效日期取本行的
            convertSinSurBases(sinSurFileBase, param.get("sinsurbases"), sinSurBaseParamConverter, sinSurBaseParam -> {
                sinSurBaseParam.put("sinsurfile.number", param.get("sinsurfile.number"));
                sinSurBaseParam.put("bsed", param.get("bsed"));
                return sinSurBaseParam;
            });
            sinSurFileBases.add(sinSurFileBase);
        }
        return sinSurFileBases;
    }

    /**
     * Checks run in a fixed order (file number, standard name, effective date, then each base's
     * welfare type name and insured flag); the first gap writes its error and returns true. An
     * empty file number uses its own error code because there is no number to show in the message.
     */
    @Override
    protected boolean checkMustInput(SinSurFileBase sinSurFileBase) {
        String sinSurFileNumber = sinSurFileBase.getSinSurFileNumber();
        if (HRStringUtils.isEmpty(sinSurFileNumber)) {
            setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_FILE_NUMBER_EMPTY);
            return true;
        }
        if (HRStringUtils.isEmpty(sinSurFileBase.getSinSurStdName())) {
            setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.MUST_INPUT, sinSurFileNumber,
                ResManager.loadKDString("社保标准", "SinSurFileStdAndBaseParamExcelImpl_0", "sit-hcsi-business"));
            return true;
        }
        if (sinSurFileBase.getBsed() == null) {
            setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.MUST_INPUT, sinSurFileNumber,
                ResManager.loadKDString("生效日期", "SinSurFileStdImportThread_1", "sit-hcsi-business"));
            return true;
        }
        for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
            if (HRStringUtils.isEmpty(sinSurBase.getWelfareTypeName())) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.MUST_INPUT, sinSurFileNumber,
                    ResManager.loadKDString("险种名称", "SinSurFileStdImportThread_2", "sit-hcsi-business"));
                return true;
            }
            if (sinSurBase.isInsured() == null) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.INSURED);
                return true;
            }
        }
        return false;
    }

    /**
     * checkMustInput has already rejected empty numbers and names, so these sets hold only filled
     * values.
     */
    @Override
    protected void extractParam() {
        Set<String> sinSurFileNumbers = new HashSet<>(16);
        Set<String> sinSurStdNames = new HashSet<>(16);
        Set<String> welfareTypeNames = new HashSet<>(16);
        for (SinSurFileBase sinSurFileBase : successSinSurFileBases) {
            sinSurFileNumbers.add(sinSurFileBase.getSinSurFileNumber());
            sinSurStdNames.add(sinSurFileBase.getSinSurStdName());
            for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
                welfareTypeNames.add(sinSurBase.getWelfareTypeName());
            }
        }
        sinSurFiles = querySinSurFileByNumbers(sinSurFileNumbers);
        // Standards are found in two steps: first the ids of current-version standards with the
        // given names, then the full records by id. If two current standards share a name, toMap
        // keeps only one of them.
        QFilter sinSurStdNameFilter = new QFilter("name", "in", sinSurStdNames);
        sinSurStdNameFilter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] sinSurStdIds = new HRBaseServiceHelper("sitbs_sinsurstd").query("id", sinSurStdNameFilter.toArray());
        sinSurStds = querySinSurStdByIds(Arrays.stream(sinSurStdIds).map(sinSurStd -> sinSurStd.getLong("id")).collect(Collectors.toSet()));
        welfareTypes = queryWelfareTypesByNames(welfareTypeNames);
        // These getters return Strings, matched against the "number" and "name" properties through
        // String.valueOf in attachAndLoad.
        attachAndLoad(SinSurFileBase::getSinSurFileNumber, "number", SinSurFileBase::getSinSurStdName, "name",
            SinSurBase::getWelfareTypeName, "name");
    }

    @Override
    protected boolean isValidSinSurFileStatus(String sinSurFileStatus) {
        // Both A and C are valid here, unlike the interface path, which accepts only one status
        // per method.
        return HRStringUtils.equals("A", sinSurFileStatus) || HRStringUtils.equals("C", sinSurFileStatus);
    }
}
