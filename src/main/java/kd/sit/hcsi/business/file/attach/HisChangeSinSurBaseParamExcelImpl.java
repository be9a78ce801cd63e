/*
 * Turns spreadsheet import rows into social-insurance file base changes and loads the stored data
 * their validation needs. paramConvert builds one file base per input map. validateMustInput keeps
 * only file bases whose rows carry every required value. extractParam then resolves numbers and
 * names against stored files and welfare types, attaches them to each row, and fills the shared
 * lookups, including allSinSurFileBases, that validateBusiness reads. Each step reads the list the
 * previous one left in successSinSurFileBases, so the steps must run in that order.
 */
package kd.sit.hcsi.business.file.attach;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.hcsi.business.file.SinSurFileStdImportServiceHelper;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

public class HisChangeSinSurBaseParamExcelImpl extends HisChangeSinSurBaseParamAbstract implements SinSurFileBaseExcelService {
    private static final Log LOGGER = LogFactory.getLog(HisChangeSinSurBaseParamExcelImpl.class);

    /**
     * Marks this implementation as the spreadsheet-import source.
     */
    @Override
    public String getSourceType() {
        return "import";
    }

    @Override
    public List<SinSurFileBase> paramConvert(List<Map<String, Object>> params) {
        List<SinSurFileBase> sinSurFileBases = new ArrayList<>(params.size());
        for (Map<String, Object> param : params) {
            // Each input map yields exactly one file base holding exactly one row, so an error on
            // that row rejects only that input row.
            SinSurFileBase sinSurFileBase = new SinSurFileBase();
            List<SinSurBase> sinSurBases = Lists.newArrayListWithCapacity(10);

            SinSurBase sinSurBase = new SinSurBase();
            sinSurBase.setRowIndex(BaseDataConverter.convert(param.get("index"), Integer.class));
            sinSurBase.setSinSurFileNumber(BaseDataConverter.convert(param.get("sinsurfile.number"), String.class));
            sinSurBase.setWelfareTypeName(BaseDataConverter.convert(param.get("welfaretype.name"), String.class));
            sinSurBase.setBsed(BaseDataConverter.convert(param.get("bsed"), Date.class));
            String insured = BaseDataConverter.convert(param.get("insured"), String.class);
            // Empty text gives null, which validateMustInput rejects as INSURED. Text equal to the
            // localized yes-label gives TRUE, and any other text gives FALSE.
            sinSurBase.setInsured(HRStringUtils.isEmpty(insured) ? null :
                    (HRStringUtils.equals(insured, ResManager.loadKDString("是", "SinsurBaseImportService_15", "sit-hcsi-business")) ? Boolean.TRUE : Boolean.FALSE));
            sinSurBase.setDescription(BaseDataConverter.convert(param.get("description"), String.class));
            sinSurBase.setAttribute(BaseDataConverter.convert(param.get("attribute"), Map.class));
            List<InsuranceItemEntry> insuranceItemEntries = Lists.newArrayListWithCapacity(10);
            // Builds one item entry per configured column. The map value is the insurance property
            // id, and the row's value under the column key, converted to text, becomes the
            // property value. Each entry is obtained from sinSurBase.getInsuranceItemEntry().
            for (Map.Entry<String, Long> insuranceType : COLUMN_INSURANCE_TYPE_ATTR_MAP.entrySet()) {
                InsuranceItemEntry insuranceItemEntry = sinSurBase.getInsuranceItemEntry();
                insuranceItemEntry.setInsurancePropId(insuranceType.getValue());
                insuranceItemEntry.setInsurancePropValue(BaseDataConverter.convert(param.get(insuranceType.getKey()), String.class));
                insuranceItemEntries.add(insuranceItemEntry);
            }
            sinSurBase.setInsuranceItemEntries(insuranceItemEntries);
            sinSurBases.add(sinSurBase);
            sinSurFileBase.setSinSurBases(sinSurBases);
            sinSurFileBases.add(sinSurFileBase);
        }
        LOGGER.info("paramConvert success");
        return sinSurFileBases;
    }

    /**
     * Rebuilds successSinSurFileBases from the given list, dropping every file base that
     * checkBases rejects.
     */
    @Override
    public void validateMustInput(List<SinSurFileBase> sinSurFileBases) {
        //校验必填
        List<SinSurFileBase> successSinSurFileBases = new ArrayList<>(sinSurFileBases.size());
        for (SinSurFileBase sinSurFileBase : sinSurFileBases) {
            List<SinSurBase> sinSurBases = sinSurFileBase.getSinSurBases();
            if (checkBases(sinSurFileBase, sinSurBases)) {
                continue;
            }
            successSinSurFileBases.add(sinSurFileBase);
        }
        this.successSinSurFileBases = successSinSurFileBases;
        LOGGER.info("validateMustInput success");
    }

    /**
     * Returns true at the first missing value and records a single error for the file base. Checks
     * run in this order: file number, welfare type name, effective date, insured flag, non-empty
     * item list, then each item's property id. For example, a row lacking both welfare type name
     * and effective date reports only the welfare type name.
     */
    private boolean checkBases(SinSurFileBase sinSurFileBase, List<SinSurBase> sinSurBases) {
        for (SinSurBase sinSurBase : sinSurBases) {
            if (HRStringUtils.isEmpty(sinSurBase.getSinSurFileNumber())) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_FILE_NUMBER_EMPTY);
                return true;
            }
            if (HRStringUtils.isEmpty(sinSurBase.getWelfareTypeName())) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.MUST_INPUT, sinSurBase.getSinSurFileNumber(),
                        ResManager.loadKDString("险种名称", "SinSurFileStdImportThread_2", "sit-hcsi-business"));
                return true;
            }
            if (sinSurBase.getBsed() == null) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.MUST_INPUT, sinSurBase.getSinSurFileNumber(),
                        ResManager.loadKDString("生效日期", "SinSurFileStdImportThread_1", "sit-hcsi-business"));
                return true;
            }
            if (sinSurBase.isInsured() == null) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.INSURED);
                return true;
            }
            List<InsuranceItemEntry> insuranceItemEntries = sinSurBase.getInsuranceItemEntries();
            if (CollectionUtils.isEmpty(insuranceItemEntries)) {
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.INSURANCE_ITEM);
                return true;
            }
            for (InsuranceItemEntry insuranceItem : insuranceItemEntries) {
                if (longIsEmpty(insuranceItem.getInsurancePropId())) {
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.IN_SUR_ANCE_PROP_ID);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void extractParam() {
        long startTime = System.currentTimeMillis();
        // Reads successSinSurFileBases, so validateMustInput must have run first. The queries are
        // batched over the distinct numbers and names of all surviving rows.
        Set<String> sinSurFileNumbers = Sets.newHashSetWithExpectedSize(successSinSurFileBases.size());
        Set<String> welfareTypeNames = Sets.newHashSetWithExpectedSize(successSinSurFileBases.size());
        for (SinSurFileBase sinSurFileBase : successSinSurFileBases) {
            List<SinSurBase> sinSurBases = sinSurFileBase.getSinSurBases();
            for (SinSurBase sinSurBase : sinSurBases) {
                sinSurFileNumbers.add(sinSurBase.getSinSurFileNumber());
                welfareTypeNames.add(sinSurBase.getWelfareTypeName());
            }
        }
        this.welfareTypes = queryWelfareTypesByNames(welfareTypeNames);
        this.sinSurFiles = querySinSurFileByNumbers(sinSurFileNumbers);
        // Property settings and insurance items are looked up only for welfare types that were
        // actually found by name.
        Set<Long> welfareTypeIds = Sets.newHashSetWithExpectedSize(welfareTypes.size());
        for (DynamicObject welfareType : welfareTypes) {
            welfareTypeIds.add(welfareType.getLong("id"));
        }
        this.welfareTypeInsuranceTypeAttrMap = SinSurFileStdServiceHelper.queryInsuranceTypeAttrSetting(welfareTypeIds,
                SinSurFileStdServiceHelper.FILED_INSURANCE_TYPE_ATTR_MAP.values());
        this.insuranceItemMap = SinSurFileStdImportServiceHelper.queryInsuranceItem(welfareTypeIds);

        // Collectors.toMap throws IllegalStateException if two queried files share a number; the
        // welfare type map likewise needs distinct names.
        Map<String, DynamicObject> sinSurFileByNumberMap = sinSurFiles.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getString("number"), DynamicObject -> DynamicObject));
        Map<String, DynamicObject> welfareTypeByNameMap = welfareTypes.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getString("name"), DynamicObject -> DynamicObject));

        Set<Long> personIds = Sets.newHashSetWithExpectedSize(successSinSurFileBases.size());
        Set<Long> welfarePayerIds = Sets.newHashSetWithExpectedSize(successSinSurFileBases.size());
        for (SinSurFileBase sinSurFileBase : successSinSurFileBases) {
            for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
                // A number or name with no match leaves the file or welfare type null on the row.
                // validateBusiness later reports these as SIN_SUR_FILE_NO_STATUS and
                // WELFARE_TYPE_NOT_EXISTS.
                DynamicObject sinSurFile = sinSurFileByNumberMap.get(sinSurBase.getSinSurFileNumber());
                sinSurBase.setSinSurFile(sinSurFile);
                if (sinSurFile != null) {
                    // Person and welfare payer ids come only from matched files and feed the
                    // version and place lookups below.
                    personIds.add(sinSurFile.getLong("person.id"));
                    welfarePayerIds.add(sinSurFile.getLong("welfarepayer.id"));
                }
                sinSurBase.setWelfareType(welfareTypeByNameMap.get(sinSurBase.getWelfareTypeName()));
            }
        }

        this.placeOfWelfareIds = SinSurFileStdServiceHelper.queryPlaceOfWelfareIds(welfarePayerIds);
        this.personVersions = querySinSurPersonVersions(personIds);
        // allSinSurFileBases must be filled before getSinSurStdIds runs, because that method reads
        // its version lists to choose which standard versions to load.
        this.allSinSurFileBases = SinSurFileStdImportServiceHelper.querySinSurFileBases(sinSurFiles);
        Set<Long> sinSurStdIds = getSinSurStdIds();
        this.sinSurStdVersions = SinSurFileStdServiceHelper.querySinSurStdVersions(sinSurStdIds);
        long endTime = System.currentTimeMillis();
        LOGGER.info("extractParam success cost time :{}", endTime - startTime);
    }
}
