/*
 * Handles interface calls that send ids instead of names: the method name given to the constructor
 * fixes the one file status accepted, A for saveSinSurFileStdAndBases and C otherwise. Each
 * parameter's "sinSurFileStd" map supplies the file id, standard id and dates, and each
 * "sinSurFileBases" entry is wrapped for the history-change interface converter. extractParam
 * queries by id and matches records on "id".
 */
package kd.sit.hcsi.business.file.attach;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

/**
 * 接口保存或历史变更管理台账及参保信息：saveSinSurFileStdAndBases 处理未审核（A）的档案，
 * hisChangeSinSurFileStdAndBases 处理已审核（C）的档案
 */
public class SinSurFileStdAndBaseParamInterfaceImpl extends SinSurFileStdAndBaseParamAbstract implements SinSurFileBaseInterfaceService {

    private final String sinSurFileStatus;

    public SinSurFileStdAndBaseParamInterfaceImpl(String methodName) {
        // Any method name other than saveSinSurFileStdAndBases selects status C.
        this.sinSurFileStatus = HRStringUtils.equals("saveSinSurFileStdAndBases", methodName) ? "A" : "C";
    }

    @Override
    public String getSourceType() {
        return "interface";
    }

    @Override
    public List<SinSurFileBase> paramConvert(List<Map<String, Object>> params) {
        List<SinSurFileBase> sinSurFileBases = new ArrayList<>(params.size());
        HisChangeSinSurBaseParamInterfaceImpl sinSurBaseParamConverter = new HisChangeSinSurBaseParamInterfaceImpl();
        for (Map<String, Object> param : params) {
            SinSurFileBase sinSurFileBase = new SinSurFileBase();
            sinSurFileBase.setUniqueCode(param.get("uniqueCode"));
            // When the ledger map is absent, the ids and dates stay unset and checkMustInput
            // reports them.
            Map<String, Object> sinSurFileStd = BaseDataConverter.convert(param.get("sinSurFileStd"), Map.class);
            if (sinSurFileStd != null) {
                sinSurFileBase.setSinSurFileId(BaseDataConverter.convert(sinSurFileStd.get("sinSurFileId"), Long.class));
                sinSurFileBase.setSinSurStdId(BaseDataConverter.convert(sinSurFileStd.get("sinSurStdId"), Long.class));
                sinSurFileBase.setBsed(BaseDataConverter.convert(sinSurFileStd.get("bsed"), Date.class));
                sinSurFileBase.setBsled(BaseDataConverter.convert(sinSurFileStd.get("bsled"), Date.class));
            }
            // 参保信息与历史变更参保信息接口的 sinSurFileBase 相同，档案id和生效日期取管理台账的
            convertSinSurBases(sinSurFileBase, param.get("sinSurFileBases"), sinSurBaseParamConverter, sinSurBase -> {
                sinSurBase.put("sinSurFileId", sinSurFileBase.getSinSurFileId());
                sinSurBase.put("bsed", sinSurFileBase.getBsed());
                Map<String, Object> sinSurBaseParam = new HashMap<>(2);
                sinSurBaseParam.put("sinSurFileBase", sinSurBase);
                return sinSurBaseParam;
            });
            sinSurFileBases.add(sinSurFileBase);
        }
        return sinSurFileBases;
    }

    @Override
    protected boolean checkMustInput(SinSurFileBase sinSurFileBase) {
        // At most one error is recorded. Ledger fields are checked first; the base loop breaks at
        // its top once an error is set, so it only inspects bases while no error exists. Each base
        // needs a welfare type id, an insured flag and at least one insurance item, and every item
        // needs a property id.
        SinSurBaseErrorResultEnum error = null;
        if (longIsEmpty(sinSurFileBase.getSinSurFileId())) {
            error = SinSurBaseErrorResultEnum.SIN_SUR_FILE_ID;
        } else if (longIsEmpty(sinSurFileBase.getSinSurStdId())) {
            error = SinSurBaseErrorResultEnum.SIN_SUR_STD_ID;
        } else if (sinSurFileBase.getBsed() == null) {
            error = SinSurBaseErrorResultEnum.BSED;
        }
        for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
            if (error != null) {
                break;
            }
            if (longIsEmpty(sinSurBase.getWelfareTypeId())) {
                error = SinSurBaseErrorResultEnum.WELFARE_TYPE_ID;
            } else if (sinSurBase.isInsured() == null) {
                error = SinSurBaseErrorResultEnum.INSURED;
            } else if (CollectionUtils.isEmpty(sinSurBase.getInsuranceItemEntries())) {
                error = SinSurBaseErrorResultEnum.INSURANCE_ITEM;
            } else if (sinSurBase.getInsuranceItemEntries().stream().anyMatch(entry -> longIsEmpty(entry.getInsurancePropId()))) {
                error = SinSurBaseErrorResultEnum.IN_SUR_ANCE_PROP_ID;
            }
        }
        if (error != null) {
            setErrorSinSurFileBaseResult(sinSurFileBase, error);
        }
        return error != null;
    }

    @Override
    protected void extractParam() {
        // Ids are gathered only from objects that passed checkMustInput.
        Set<Long> sinSurFileIds = new HashSet<>(16);
        Set<Long> sinSurStdIds = new HashSet<>(16);
        Set<Long> welfareTypeIds = new HashSet<>(16);
        for (SinSurFileBase sinSurFileBase : successSinSurFileBases) {
            sinSurFileIds.add(sinSurFileBase.getSinSurFileId());
            sinSurStdIds.add(sinSurFileBase.getSinSurStdId());
            for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
                welfareTypeIds.add(sinSurBase.getWelfareTypeId());
            }
        }
        sinSurFiles = querySinSurFileByIds(sinSurFileIds);
        sinSurStds = querySinSurStdByIds(sinSurStdIds);
        welfareTypes = queryWelfareTypesByIds(welfareTypeIds);
        // Id getters return Longs, and the "id" property gives Longs too; both become the same
        // String key, for example "1001", in attachAndLoad.
        attachAndLoad(SinSurFileBase::getSinSurFileId, "id", SinSurFileBase::getSinSurStdId, "id",
            SinSurBase::getWelfareTypeId, "id");
    }

    @Override
    protected boolean isValidSinSurFileStatus(String sinSurFileStatus) {
        // Only the status picked in the constructor passes; for example, saveSinSurFileStdAndBases
        // accepts only "A".
        return HRStringUtils.equals(this.sinSurFileStatus, sinSurFileStatus);
    }
}
