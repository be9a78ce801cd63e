/*
 * Turns interface-supplied parameter maps into import records, checks their required fields, and
 * loads the reference data that later import steps read. Each input map becomes one
 * SinSurFileBase. That record holds a single SinSurBase built from the nested "sinSurFileBase"
 * map. validateMustInput keeps only the records that pass checkBases, and stores them in
 * successSinSurFileBases. extractParam reads that list, so it must run after validation. It fills
 * the inherited lookup fields and links each base to its loaded file and welfare type.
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

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sit.hcsi.business.file.SinSurFileStdImportServiceHelper;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

/**
 * 通过接口传参获取需要的参数的服务
 */
public class HisChangeSinSurBaseParamInterfaceImpl extends HisChangeSinSurBaseParamAbstract implements SinSurFileBaseInterfaceService {

    private static final Log LOGGER = LogFactory.getLog(HisChangeSinSurBaseParamInterfaceImpl.class);

    @Override
    public String getSourceType() {
        return "interface";
    }

    @Override
    public List<SinSurFileBase> paramConvert(List<Map<String, Object>> params) {
        // Produces one output record per input map, in input order.
        List<SinSurFileBase> sinSurFileBases = new ArrayList<>(params.size());
        for(Map<String, Object> param : params){
            SinSurFileBase sinSurFileBase = new SinSurFileBase();
            // Every record built here gets exactly one SinSurBase. The capacity of 10 is only an
            // initial size.
            List<SinSurBase> sinSurBases = Lists.newArrayListWithCapacity(10);
            SinSurBase sinSurBase = new SinSurBase();
            //唯一编码：导入失败返回使用
            sinSurBase.setUniqueCode(param.get("uniqueCode"));

            // If the nested "sinSurFileBase" entry is absent or converts to null, the base is left
            // with only its unique code set.
            Map sinSurFileBaseParam = BaseDataConverter.convert(param.get("sinSurFileBase"), Map.class);
            if (sinSurFileBaseParam != null){
                //社保档案id
                sinSurBase.setSinSurFileId(BaseDataConverter.convert(sinSurFileBaseParam.get("sinSurFileId"), Long.class));
                //福利待遇类别id
                sinSurBase.setWelfareTypeId(BaseDataConverter.convert(sinSurFileBaseParam.get("welfareTypeId"), Long.class));
                //参保起始日期
                sinSurBase.setBsed(BaseDataConverter.convert(sinSurFileBaseParam.get("bsed"), Date.class));
                //是否参保
                sinSurBase.setInsured(BaseDataConverter.convert(sinSurFileBaseParam.get("insured"), Boolean.class));
                //说明
                sinSurBase.setDescription(BaseDataConverter.convert(sinSurFileBaseParam.get("description"), String.class));
                //扩展属性
                sinSurBase.setSinSurFileBaseExtParams(BaseDataConverter.convert(sinSurFileBaseParam.get("sinSurFileBaseExtparams"), Map.class));
                //参保项目
                List<Map<Object, Object>> insuranceItems = BaseDataConverter.convert(sinSurFileBaseParam.get("insuranceItem"), List.class);
                // When "insuranceItem" is absent, setInsuranceItemEntries is never called, so the
                // entry list stays at whatever SinSurBase starts with.
                if(insuranceItems != null){
                    List<InsuranceItemEntry> insuranceItemEntries = new ArrayList<>(insuranceItems.size());
                    for(Map<Object, Object> insuranceItem : insuranceItems){
                        // Each loop pass asks the base for an entry through
                        // getInsuranceItemEntry(). The list collects whatever object that method
                        // returns on each call.
                        InsuranceItemEntry insuranceItemEntry = sinSurBase.getInsuranceItemEntry();
                        //参保属性id
                        insuranceItemEntry.setInsurancePropId(BaseDataConverter.convert(insuranceItem.get("insurancePropId"), Long.class));
                        //参保属性值
                        insuranceItemEntry.setInsurancePropValue(BaseDataConverter.convert(insuranceItem.get("insurancePropValue"), String.class));
                        insuranceItemEntries.add(insuranceItemEntry);
                    }
                    // The list is assigned once, after the loop. An empty "insuranceItem" list
                    // therefore yields an empty entry list, which checkBases rejects as
                    // INSURANCE_ITEM.
                    sinSurBase.setInsuranceItemEntries(insuranceItemEntries);
                }
            }
            sinSurBases.add(sinSurBase);
            sinSurFileBase.setSinSurBases(sinSurBases);
            sinSurFileBases.add(sinSurFileBase);
        }
        LOGGER.info("paramConvert success");
        return sinSurFileBases;
    }

    @Override
    public void validateMustInput(List<SinSurFileBase> sinSurFileBases){
        // Records that fail are not added to this list. checkBases has already written their error
        // result.
        List<SinSurFileBase> successSinSurFileBases = new ArrayList<>(sinSurFileBases.size());
        for(SinSurFileBase sinSurFileBase : sinSurFileBases){
            List<SinSurBase> sinSurBases = sinSurFileBase.getSinSurBases();
            if(checkBases(sinSurFileBase, sinSurBases)){continue;}
            successSinSurFileBases.add(sinSurFileBase);
        }
        // Replaces the inherited list. extractParam and the later steps work only on the records
        // kept here.
        this.successSinSurFileBases = successSinSurFileBases;
        LOGGER.info("validateMustInput success");
    }

    /**
     * 校验参保信息的必录项并写入错误结果
     */
    private boolean checkBases(SinSurFileBase sinSurFileBase, List<SinSurBase> sinSurBases) {
        // The checks run in a fixed order and stop at the first gap, so a record gets at most one
        // error. For example, a base missing both the file id and bsed is reported only as
        // SIN_SUR_FILE_ID.
        for(SinSurBase sinSurBase :sinSurBases){
            // 社保档案
            if(longIsEmpty(sinSurBase.getSinSurFileId())){
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.SIN_SUR_FILE_ID);
                return true;
            }
            // 福利待遇类别
            if(longIsEmpty(sinSurBase.getWelfareTypeId())){
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.WELFARE_TYPE_ID);
                return true;
            }
            // 参保起始日期
            if(sinSurBase.getBsed() == null){
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.BSED);
                return true;
            }
            // 是否参保
            if(sinSurBase.isInsured() == null){
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.INSURED);
                return true;
            }
            List<InsuranceItemEntry> insuranceItemEntries = sinSurBase.getInsuranceItemEntries();

            if(CollectionUtils.isEmpty(insuranceItemEntries)){
                setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.INSURANCE_ITEM);
                return true;
            }
            // Only the property id is required here. A null property value passes.
            for(InsuranceItemEntry insuranceItem : insuranceItemEntries){
                // 参保属性id
                if(longIsEmpty(insuranceItem.getInsurancePropId())){
                    setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.IN_SUR_ANCE_PROP_ID);
                    return true;
                }
            }
        }
        // Returns false when every base passes, and also when the base list is empty.
        return false;
    }
    /**
     * 提取数据
     */
    @Override
    public void extractParam(){
        long startTime = System.currentTimeMillis();
        // The sets remove duplicate ids, so each file and welfare type is queried once even when
        // many records share them.
        Set<Long> sinSurFileIds = Sets.newHashSetWithExpectedSize(successSinSurFileBases.size());
        Set<Long> welfareTypeIds = Sets.newHashSetWithExpectedSize(16);
        for(SinSurFileBase sinSurFileBase : successSinSurFileBases){
            List<SinSurBase> sinSurBases = sinSurFileBase.getSinSurBases();
            for(SinSurBase sinSurBase : sinSurBases){
                sinSurFileIds.add(sinSurBase.getSinSurFileId());
                welfareTypeIds.add(sinSurBase.getWelfareTypeId());
            }
        }
        // Each query below is issued once for the whole batch, using the collected id sets, rather
        // than once per record.
        welfareTypes = queryWelfareTypesByIds(welfareTypeIds);
        // 获取社保类型属性设置
        welfareTypeInsuranceTypeAttrMap = SinSurFileStdServiceHelper.queryInsuranceTypeAttrSetting(welfareTypeIds,
            SinSurFileStdServiceHelper.FILED_INSURANCE_TYPE_ATTR_MAP.values());
        sinSurFiles = querySinSurFileByIds(sinSurFileIds);
        insuranceItemMap = SinSurFileStdImportServiceHelper.queryInsuranceItem(welfareTypeIds);

        // Collectors.toMap throws IllegalStateException on a duplicate key. The lookup below uses
        // the Long ids from the records, so it finds a file only where its primary key value
        // equals that Long.
        Map<Object, DynamicObject> sinSurFileByIdMap =
            sinSurFiles.stream().collect(Collectors.toMap(DataEntityBase::getPkValue, dynamicObject -> dynamicObject));
        Map<Object, DynamicObject> welfareTypeMap =
            welfareTypes.stream().collect(Collectors.toMap(DataEntityBase::getPkValue, dynamicObject -> dynamicObject));
        Set<Long> personIds = Sets.newHashSetWithExpectedSize(successSinSurFileBases.size());
        Set<Long> welfarePayerIds = Sets.newHashSetWithExpectedSize(16);
        for(SinSurFileBase sinSurFileBase : successSinSurFileBases){
            for(SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()){
                DynamicObject sinSurFile = sinSurFileByIdMap.get(sinSurBase.getSinSurFileId());
                sinSurBase.setSinSurFile(sinSurFile);
                // If a file id matched no loaded file, the base's file is set to null. It then
                // contributes no person id and no payer id.
                if(sinSurFile != null){
                    personIds.add(sinSurFile.getLong("person.id"));
                    welfarePayerIds.add(sinSurFile.getLong("welfarepayer.id"));
                }
                Long welfareTypeId = sinSurBase.getWelfareTypeId();
                // The welfare type is set to null as well when its id was not loaded.
                sinSurBase.setWelfareType(welfareTypeMap.get(welfareTypeId));
            }
        }
        // These queries depend on the person ids and payer ids gathered in the loop above, so they
        // must come after it.
        placeOfWelfareIds = SinSurFileStdServiceHelper.queryPlaceOfWelfareIds(welfarePayerIds);
        personVersions = querySinSurPersonVersions(personIds);
        allSinSurFileBases = SinSurFileStdImportServiceHelper.querySinSurFileBases(sinSurFiles);

        // The standard versions are queried last, using the ids that getSinSurStdIds returns once
        // all the fields above are filled.
        Set<Long> sinSurStdIds = getSinSurStdIds();
        sinSurStdVersions = SinSurFileStdServiceHelper.querySinSurStdVersions(sinSurStdIds);
        long endTime = System.currentTimeMillis();
        // Logs the elapsed time in milliseconds for the whole extraction.
        LOGGER.info("extractParam success cost time :{}",endTime-startTime);
    }
}
