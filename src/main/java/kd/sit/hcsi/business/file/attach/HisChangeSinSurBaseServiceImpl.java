/*
 * Converts prepared import records into DynamicObjects and saves them as historical changes inside
 * one transaction. parseDynamicObject first loads the insurance-type attribute settings, the
 * insurance items, the existing bases per person index, and the welfare types that may be insured
 * in several areas. dealSinSurFileBaseData then assigns ids, rejects duplicate insurance, fires
 * the attribute event, and collects the built objects in hisChangeSinSurBases. doInvokeOp saves
 * that list, then maps any failure messages back to their records through each base's primary key.
 */
package kd.sit.hcsi.business.file.attach;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.sit.hcsi.common.events.sinsurfilebase.SinSurFileBaseAddAttributeEvent;
import kd.sit.hcsi.business.common.helper.StandardCfgHelper;
import kd.sit.hcsi.business.file.SinSurFileStdImportServiceHelper;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;

/**
 * 批量导入社保档案基础信息(参保信息)
 */
public class HisChangeSinSurBaseServiceImpl extends HisChangeSinSurBaseAbstract {

    private static final Log LOGGER = LogFactory.getLog(HisChangeSinSurBaseServiceImpl.class);

    /**
     * 社保档案信息
     */
    protected List<DynamicObject> hisChangeSinSurBases = Lists.newArrayListWithCapacity(10);

    /**
     * 人员索引及福利待遇类别其下的参保信息
     */
    protected Map<Long, Map<String, List<DynamicObject>>> personIndexSinSurBases;
    /**
     * 社保类别允许在多地参保
     */
    protected Set<Long> insurTypeIdsAllowedPayInMultipleArea;

    /**
     * 校验转换为DynamicObject
     */
    @Override
    protected void parseDynamicObject(List<SinSurFileBase> sinSurFileBases) {
        long startTime = System.currentTimeMillis();
        List<SinSurFileBase> successSinSurFileBases = new ArrayList<>(sinSurFileBases.size());
        Set<Long> welfareTypeIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> personIndexIds = Sets.newHashSetWithExpectedSize(sinSurFileBases.size());
        for(SinSurFileBase sinSurFileBase : sinSurFileBases){
            for(SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()){
                DynamicObject sinSurFile = sinSurBase.getSinSurFile();
                // Relies on every base already having its file set. A null file would throw a
                // NullPointerException here.
                personIndexIds.add(sinSurFile.getLong("personindexid"));
                // Adds to the inherited welfareTypes collection instead of replacing it.
                welfareTypes.add(sinSurBase.getWelfareType());
                welfareTypeIds.add(sinSurBase.getWelfareTypeId());
            }
        }
        // 获取社保类型辅助属性配置
        welfareTypeInsuranceTypeAttrMap = SinSurFileStdServiceHelper.queryInsuranceTypeAttrSetting(welfareTypeIds,
            SinSurFileStdServiceHelper.FILED_INSURANCE_TYPE_ATTR_MAP.values());
        insuranceItemMap = SinSurFileStdImportServiceHelper.queryInsuranceItem(welfareTypeIds);

        // 查询参保信息
        personIndexSinSurBases = SinSurFileStdImportServiceHelper
            .queryPersonIndexSinSurBases(personIndexIds, new ArrayList<>(welfareTypeIds));
        // 查询允许多地参保的社保类别
        insurTypeIdsAllowedPayInMultipleArea = StandardCfgHelper.filterInsurTypeIdsInMultipleArea();
        // Must run after the two queries above, because the duplicate-insurance check reads
        // personIndexSinSurBases and the multi-area set.
        dealSinSurFileBaseData(sinSurFileBases, successSinSurFileBases);
        this.successSinSurFileBases = successSinSurFileBases;
        long endTime = System.currentTimeMillis();
        LOGGER.info("parseDynamicObject success cost time :{}",endTime-startTime);
    }

    @Override
    protected void doInvokeOp(){
        // The save and the mapping of its errors both run under one transaction handle. Commit
        // happens only after both have finished.
        TXHandle txHandle = TX.required();
        try {
            dealOperationResult(this.successSinSurFileBases,
                SinSurFileStdServiceHelper.hisChangeSinSurBase(hisChangeSinSurBases));
            txHandle.commit();
        } catch (Exception exception) {
            LOGGER.error("executeOp error, msg: ", exception);
            txHandle.markRollback();
            // The transaction is marked for rollback and the exception is rethrown, so the caller
            // sees the failure. The finally block closes the handle on both paths.
            throw exception;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 处理保存操作结果的错误或告警信息
     * 
     * @param sinSurFileBases
     *            社保信息
     * @param operationResult
     *            保存操作结果，保存失败则解析错误信息，将错误信息写入返回结果
     */
    protected void dealOperationResult(List<SinSurFileBase> sinSurFileBases, OperationResult operationResult) {
        // A null result or a successful result records nothing.
        if (operationResult != null && !operationResult.isSuccess()) {
            Map<Object, SinSurFileBase> paramsMap = Maps.newHashMapWithExpectedSize(16);
            for (SinSurFileBase sinSurFileBase : sinSurFileBases) {
                for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
                    // The keys are the primary keys assigned in dealSinSurFileBaseData, which are
                    // the pk values the save result reports errors against.
                    paramsMap.put(sinSurBase.getPkValue(), sinSurFileBase);
                }
            }
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                SinSurFileBase sinSurFileBase = paramsMap.get(iOperateInfo.getPkValue());
                // Each error or validation message is recorded separately under the EXCEPTION
                // code, so one record can collect several messages.
                setErrorSinSurFileBaseResult(sinSurFileBase, iOperateInfo.getMessage(),
                    SinSurBaseErrorResultEnum.EXCEPTION.getErrorCode());
            }
        }
    }

    /**
     * For each base, this method sets the end date, checks for duplicate insurance, assigns ids,
     * builds the object, and fires the attribute event. Any failure records an error and jumps to
     * the next record through fileLoop. A record therefore reaches the success list only when all
     * of its bases pass.
     */
    private void dealSinSurFileBaseData(List<SinSurFileBase> sinSurFileBases,
        List<SinSurFileBase> successSinSurFileBases) {

        // Ids are reserved in one batch up front: one base id per file and one entry id per
        // insurance item entry of their bases.
        long[] sinSurBaseEntIds = DB.genLongIds("t_hcsi_sinsurbaseent", sinSurFileBases.stream()
            .mapToInt(sinSurFileBase -> countInsuranceItemEntries(sinSurFileBase.getSinSurBases())).sum());
        long[] sinSurBaseIds = DB.genLongIds("hcsi_sinsurbase", sinSurFileBases.size());
        // Both indexes advance only for bases that pass the duplicate check. Ids reserved for
        // rejected records are left unused.
        int sinSurBaseIdIndex = 0;
        int sinSurBaseEntIdIndex = 0;
        fileLoop:
        for (SinSurFileBase sinSurFileBase : sinSurFileBases) {
            for (SinSurBase sinSurBase : sinSurFileBase.getSinSurBases()) {
                DynamicObject sinSurFile = sinSurBase.getSinSurFile();
                DynamicObject welfareType = sinSurBase.getWelfareType();
                DynamicObject sinSurFileBaseVersion = sinSurBase.getSinSurFileBaseVersion();
                // 设置参保结束日期
                sinSurBase.setBsled(sinSurFileBaseVersion.getDate("bsled"));
                long welfareTypeId = welfareType.getLong("id");
                // 是否允许重复参保
                if (sinSurBase.isInsured() && !insurTypeIdsAllowedPayInMultipleArea.contains(welfareTypeId)) {
                    // 校验重复参保的档案
                    DynamicObject insuredSinSurBaseFile = SinSurFileStdServiceHelper.validateWelfareTypeInsuredFile(
                        sinSurBase.getBsed(), sinSurFile, personIndexSinSurBases, welfareTypeId, sinSurBase.getBsled());
                    // A non-null result is an existing file whose insurance overlaps. The error
                    // names the new file number, the welfare type name, and the conflicting file
                    // number.
                    if (insuredSinSurBaseFile != null) {
                        setErrorSinSurFileBaseResult(sinSurFileBase, SinSurBaseErrorResultEnum.REPEAT_INSURED,
                            sinSurFile.getString("number"), welfareType.getString("name"),
                            insuredSinSurBaseFile.getString("number"));
                        continue fileLoop;
                    }
                }
                sinSurBase.setPkValue(sinSurBaseIds[sinSurBaseIdIndex]);
                sinSurBase.setBoId(sinSurFileBaseVersion.getLong("boid"));
                sinSurBase.setSinSurFileStd(sinSurFileBaseVersion.getDynamicObject("sinsurfilestd"));
                sinSurBaseIdIndex++;
                // 设置参保属性主键
                sinSurBaseEntIdIndex = setItemEntityBoId(sinSurBaseEntIds, sinSurBaseEntIdIndex, sinSurBase);
                try {
                    // 设置参保信息扩展属性
                    DynamicObject sinSurBaseDynamicObject = generateSinSurBaseDynamicObjects(sinSurBase);
                    SinSurFileBaseAddAttributeEvent sinSurFileBaseAddAttributeEvent =
                        new SinSurFileBaseAddAttributeEvent(sinSurBaseDynamicObject, sinSurBase.getAttribute());
                    SinSurFileStdServiceHelper.addImportAttribute(sinSurFileBaseAddAttributeEvent);
                    // A false status means the extension attributes were rejected. The event's
                    // message becomes the error text.
                    if (!sinSurFileBaseAddAttributeEvent.isStatus()) {
                        setErrorSinSurFileBaseResult(sinSurFileBase,
                            SinSurBaseErrorResultEnum.EXT_PARAMS_EXCEPTION, sinSurFile.getString("number"),
                            sinSurFileBaseAddAttributeEvent.getMessage());
                        continue fileLoop;
                    }
                    hisChangeSinSurBases.add(sinSurBaseDynamicObject);
                } catch (Exception exception) {
                    // An exception while building the object or firing the event is recorded with
                    // its message under the EXCEPTION code, and the batch keeps going.
                    setErrorSinSurFileBaseResult(sinSurFileBase, exception.getMessage(),
                        SinSurBaseErrorResultEnum.EXCEPTION.getErrorCode());
                    continue fileLoop;
                }
            }
            // This line is reached only when no base of the record hit a continue to fileLoop.
            successSinSurFileBases.add(sinSurFileBase);
        }
    }

    /**
     * 为参保信息的参保属性设置ID
     * @param sinSurBaseEntIds 参保属性分录id
     * @param sinSurBaseEntIdIndex 参保属性分录Id索引
     * @param sinSurBase 参保信息
     * @return 参保属性分录Id索引
     */
    private int setItemEntityBoId(long[] sinSurBaseEntIds, int sinSurBaseEntIdIndex, SinSurBase sinSurBase) {
        // 设置社保信息entity主键id
        for (InsuranceItemEntry insuranceItemEntry : sinSurBase.getInsuranceItemEntries()) {
            // The id array was sized by countInsuranceItemEntries over these same entry lists, so
            // the index stays within its bounds.
            insuranceItemEntry.setEntryBoId(sinSurBaseEntIds[sinSurBaseEntIdIndex]);
            sinSurBaseEntIdIndex++;
        }
        return sinSurBaseEntIdIndex;
    }
}
