/*
 * Bulk-saves and history-changes social insurance file records (management ledgers, welfare types
 * and base records) through service classes, for two kinds of caller. The import paths report
 * per-row error maps and progress; the interface paths return packaged result maps keyed by
 * uniqueCode. Most entry points first reject duplicate rows within the input, usually removing
 * them from the caller's list. They then cut the rest into partitions of SIZE rows, hand each
 * partition to a service and merge the failures it reports. The import paths keep per-logId
 * counters in an app cache found through getAppCacheKey, which feedBackProgress turns into a
 * percentage for a background task. hisChangeSinSurFileStds instead builds the changed ledger
 * objects itself and saves them all in one transaction.
 */
package kd.sit.hcsi.business.file.attach;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.hcsi.business.file.SinSurFileStdImportServiceHelper;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;
import kd.sit.hcsi.business.file.SinsurBaseImportService;
import kd.sit.sitbp.common.cache.ISITAppCache;
import kd.sit.sitbp.common.cache.SITAppCache;
import kd.sit.sitbp.common.constants.SITBaseConstants;
import kd.sit.sitbp.common.constants.SITEntityConstants;
import kd.sit.sitbp.common.enums.ResultStatusEnum;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

/**
 * @Description 增改接口帮助类
 */
public class SinSurFileBaseHelper implements SITBaseConstants, SITEntityConstants {

    private static final Log LOGGER = LogFactory.getLog(SinSurFileBaseHelper.class);

    /**
     * Keys of the error maps returned to interface callers: each failed row is reported by its
     * uniqueCode with a message and an error code. SIN_SUR_FILE_ID is also read from incoming
     * rows.
     */
    private static final String UNIQUE_CODE = "uniqueCode";
    private static final String ERROR_CODE = "errorCode";
    private static final String MESSAGE = "message";
    private static final String SIN_SUR_FILE_ID = "sinSurFileId";

    /**
     * 单次最大处理数据量
     */
    private static final int SIZE = 200;

    /**
     * @description 增量导入管理台帐和组织、福利类型及福利档案
     * @param logId - 日志id
     * @param params - 数据
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.String>> - 导入结果
     */
    public static List<Map<String, String>> importStdAndBases(Object logId,
                                                              List<Map<String, Object>> params) {
        // Counters live in the cache for this logId, so repeated calls with the same logId keep
        // adding to the same failCount and successCount rather than starting from zero.
        ISITAppCache isitAppCache = SITAppCache.get(getAppCacheKey(logId));
        List<Map<String, String>> errDataLists = Lists.newArrayListWithCapacity(10);
        SinsurBaseImportService importService = new SinsurBaseImportService();
        Set<String> sinSurFileNumbers = new HashSet<>(params.size());
        Iterator<Map<String, Object>> iterator = params.iterator();
        // Duplicates are checked on the file number: the first row for a number is kept, and every
        // later one is removed from params and counted as a failure at once, so params must be a
        // modifiable list. Rows whose number converts to null share the null key, so only the
        // first of them survives.
        while (iterator.hasNext()) {
            Map<String, Object> param = iterator.next();
            String sinSurFileNumber = BaseDataConverter.convert(param.get("sinsurfile.number"), String.class);
            if (!sinSurFileNumbers.add(sinSurFileNumber)) {
                Integer failCount = isitAppCache.get("failCount", Integer.class);
                if (failCount == null) {
                    failCount = 1;
                } else {
                    failCount = failCount + 1;
                }
                isitAppCache.put("failCount", failCount);
                errDataLists.add(importService.assembleErrMap(BaseDataConverter.convert(param.get("index"), Integer.class), false, sinSurFileNumber,
                                                              SinSurBaseErrorResultEnum.REPEAT_SIN_SUR_FILE.getErrorMessage().loadKDString()));
                iterator.remove();
            }
        }
        // Partitions are consecutive views of the deduplicated list: 450 remaining rows give
        // batches of 200, 200 and 50. Each batch is saved and counted separately, so progress can
        // be reported after every batch.
        List<List<Map<String, Object>>> partitions = Lists.partition(params, SIZE);
        for (List<Map<String, Object>> partition : partitions) {
            List<Map<String, String>> errDataList = batchSaveSinSurFileStdAndBases(partition);
            errDataLists.addAll(errDataList);
            // A whole-batch failure counts the full partition: for a batch of 200 with one
            // whole-batch error, failSize is 200 and the batch adds 0 successes.
            int failSize = getFailSize(errDataList, partition);
            Integer failCount = isitAppCache.get("failCount", Integer.class);
            if (failCount == null) {
                failCount = failSize;
            } else {
                failCount = failCount + failSize;
            }
            isitAppCache.put("failCount", failCount);
            Integer successCount = isitAppCache.get("successCount", Integer.class);
            if (successCount == null) {
                // Every row of a batch that the service did not fail, alone or with its whole
                // batch, counts as a success.
                successCount = partition.size() - failSize;
            } else {
                successCount = successCount + partition.size() - failSize;
            }
            isitAppCache.put("successCount", successCount);
            // Called after each batch with running totals, which also include the duplicates
            // rejected before partitioning.
            feedBackProgress(logId, isitAppCache, failCount, successCount);
        }
        return errDataLists;
    }

    /**
     * @description 增量导入政策规则和福利档案
     * @param logId - logId
     * @param params - 数据
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.String>> - 导入结果
     */
    public static List<Map<String, String>> importSinSurBase(Object logId,
	                                                           List<Map<String, Object>> params) {
        ISITAppCache isitAppCache = SITAppCache.get(getAppCacheKey(logId));
        Map<String, Set<String>> sinSurFileWelfareTypes = new HashMap<>(params.size());
        List<Map<String, String>> errDataLists = Lists.newArrayListWithCapacity(10);
        SinsurBaseImportService importService = new SinsurBaseImportService();
        Iterator<Map<String, Object>> iterator = params.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> param = iterator.next();
            String sinSurFileNumber = BaseDataConverter.convert(param.get("sinsurfile.number"), String.class);
            // getOrDefault does not store the new set, hence the put after the check; without it
            // every row would see an empty set and no duplicate would ever be found.
            Set<String> sinSurFileWelfareTypeIds = sinSurFileWelfareTypes.getOrDefault(sinSurFileNumber, new HashSet<>(16));
            // A row is rejected when its file number already came with the same welfare type name:
            // rows (F1, A), (F1, B), (F1, A) keep the first two and fail the third. The rejected
            // row is removed from params and counted as a failure before any batch runs.
            if (!sinSurFileWelfareTypeIds.add(BaseDataConverter.convert(param.get("welfaretype.name"), String.class))) {
                errDataLists.add(importService.assembleErrMap(BaseDataConverter.convert(param.get("index"), Integer.class), false, sinSurFileNumber,
                                                              SinSurBaseErrorResultEnum.FILE_REPEAT_WELFARE_TYPE.getErrorMessage().loadKDString()));
                iterator.remove();
                Integer failCount = isitAppCache.get("failCount", Integer.class);
                if (failCount == null) {
                    failCount = 1;
                } else {
                    failCount = failCount + 1;
                }
                isitAppCache.put("failCount", failCount);
            }
            sinSurFileWelfareTypes.put(sinSurFileNumber, sinSurFileWelfareTypeIds);
        }
        // Same batching and counting as importStdAndBases, but each batch goes through the
        // history-change service instead of the save service.
        List<List<Map<String, Object>>> partitions = Lists.partition(params, SIZE);
        for (List<Map<String, Object>> partition : partitions) {
            List<Map<String, String>> errDataList = batchHisChangeSinSurBases(partition);
            errDataLists.addAll(errDataList);
            int failSize = getFailSize(errDataList, partition);
            Integer failCount = isitAppCache.get("failCount", Integer.class);
            if (failCount == null) {
                failCount = failSize;
            } else {
                failCount = failCount + failSize;
            }
            isitAppCache.put("failCount", failCount);
            Integer successCount = isitAppCache.get("successCount", Integer.class);
            if (successCount == null) {
                successCount = partition.size() - failSize;
            } else {
                successCount = successCount + partition.size() - failSize;
            }
            isitAppCache.put("successCount", successCount);
            feedBackProgress(logId, isitAppCache, failCount, successCount);
        }
        return errDataLists;
    }

    /**
     * @description 保存管理台账和组织、福利类型及福利档案
     * @param params - 参数
     * @return java.util.Map<java.lang.String,java.lang.Object> - 调用结果
     */
    public static Map<String, Object> saveSinSurFileStdAndBases(List<Map<String, Object>> params) {
        // Same flow as hisChangeSinSurFileStdAndBases; only the operation name passed down to the
        // parameter adapter differs.
        return saveBatchSinSurFileStdAndBases(params, "saveSinSurFileStdAndBases");
    }

    /**
     * @description 历史变更管理台账和组织、福利类型及福利档案
     * @param params - 参数
     * @return java.util.Map<java.lang.String,java.lang.Object> - 调用结果
     */
    public static Map<String, Object> hisChangeSinSurFileStdAndBases(List<Map<String, Object>> params) {
        return saveBatchSinSurFileStdAndBases(params, "hisChangeSinSurFileStdAndBases");
    }

	/**
	 * @description 历史变更福利档案
	 * @param params - 参数
	 * @return java.util.Map<java.lang.String,java.lang.Object> - 调用结果
	 */
	public static Map<String, Object> hisChangeSinSurBases(List<Map<String, Object>> params) {
	    // Maps a file id to the welfare type ids already seen for it, so a second row for the same
	    // pair can be rejected.
	    Map<Long, Set<Long>> sinSurFileWelfareTypes = new HashMap<>(params.size());
	    List<Map<Object, Object>> failResults = new ArrayList<>(params.size());
	    Iterator<Map<String, Object>> iterator = params.iterator();
	    while (iterator.hasNext()) {
            Map<String, Object> param = iterator.next();
            Map sinSurFileBase = BaseDataConverter.convert(param.get("sinSurFileBase"), Map.class);
            // Rows without a sinSurFileBase map skip the duplicate check and go to the service as
            // they are.
            if (sinSurFileBase != null) {
                Long sinSurFileId = BaseDataConverter.convert(sinSurFileBase.get(SIN_SUR_FILE_ID), Long.class);
                Long welfareTypeId = BaseDataConverter.convert(sinSurFileBase.get("welfareTypeId"), Long.class);
                Set<Long> sinSurFileWelfareTypeIds = sinSurFileWelfareTypes.getOrDefault(sinSurFileId, new HashSet<>(16));
                // For two rows with file 1 and welfare type 7, the second one gets
                // FILE_REPEAT_WELFARE_TYPE with its uniqueCode and is removed from params.
                if (!sinSurFileWelfareTypeIds.add(welfareTypeId)) {
                    Map<Object, Object> result = new HashMap<>(16);
                    result.put(UNIQUE_CODE, param.get(UNIQUE_CODE));
                    result.put(MESSAGE, SinSurBaseErrorResultEnum.FILE_REPEAT_WELFARE_TYPE.getErrorMessage().loadKDString());
                    result.put(ERROR_CODE, SinSurBaseErrorResultEnum.FILE_REPEAT_WELFARE_TYPE.getErrorCode());
                    failResults.add(result);
                    iterator.remove();
                }
                sinSurFileWelfareTypes.put(sinSurFileId, sinSurFileWelfareTypeIds);
            }
	    }
		List<List<Map<String, Object>>> partitions = Lists.partition(params, SIZE);
		for (List<Map<String, Object>> partition : partitions) {
            // Each partition gets a fresh service instance. An exception status fails every row of
            // that partition through dealInterfaceResult.
            HisChangeSinSurBaseService hisChangeSinSurBaseService = new HisChangeSinSurBaseServiceImpl();
            Map<String, Object> failResult = hisChangeSinSurBaseService.hisChangeSinSurBases(
                    new HisChangeSinSurBaseParamInterfaceImpl(), partition);
            failResults.addAll(dealInterfaceResult(failResult, partition));
		}
		// The message is "fail" when any row failed, either as a duplicate or in a service call,
		// and "success" otherwise; the failed rows travel in the data list.
		return BaseResult.packageResult(
				true, ResultStatusEnum.INFO.getCode(),
				failResults.size() == 0 ? "success" : "fail", failResults);
	}

    /**
     * @description 变更福利档案
     * @param params - 参数
     * @return java.util.Map<java.lang.String,java.lang.Object> - 变更结果
     */
    public static Map<String, Object> hisChangeSinSurFileBases(List<Map<String, Object>> params) {
        // Passes params straight to the service in one call, with no duplicate check, no
        // partitioning and no result conversion, so the service's own result map is returned as
        // is.
        HisChangeSinSurBaseService hisChangeSinSurBaseService = new HisChangeSinSurFileBaseServiceImpl();
        return hisChangeSinSurBaseService.hisChangeSinSurBases(
                new HisChangeSinSurBaseParamInterfaceImpl(), params);
    }

    /**
     * Changes the management ledger of each given file by writing a new changed ledger record, in
     * three passes. Pass one runs pre-checks on the input, pass two checks the stored file and its
     * ledgers, and pass three builds the records and saves them in one transaction. A transient
     * "success" flag on each param carries a row from pass to pass, and every failed row adds one
     * error map to results. The message is "success" even when results holds errors, so callers
     * find failures only in the data list.
     */
    public static Map<String, Object> hisChangeSinSurFileStds(List<Map<String, Object>> params) {
        //结果集
        List<Map<Object, Object>> results = new ArrayList<>(params.size());
        //社保档案id 参数预校验1:社保档案id为空, 参数预校验2:社保档案id重复
        Set<Object> sinSurFileIds = new HashSet<>(params.size());
        // Walking backwards keeps the last of several rows with the same file id and rejects the
        // earlier ones as duplicates: ids 5, 5, 6 keep the second 5 and fail the first. A null id
        // fails without being added to the set, so it never reaches the query.
        for (int index = params.size() - 1 ; index >= 0; index--) {
            Map<String, Object> param = params.get(index);
            // Every row starts as failed and is set true only when it passes, so later passes can
            // simply test the flag.
            param.put("success", Boolean.FALSE);
            Map<Object, Object> result = new HashMap<>(16);
            Object uniqueCode = param.get(UNIQUE_CODE);
            Object sinSurFileId = param.get(SIN_SUR_FILE_ID);
            if (sinSurFileId == null) {
                setErrorInfo(result, uniqueCode, SinSurBaseErrorResultEnum.SIN_SUR_FILE_ID.getErrorMessage().loadKDString(),
                        SinSurBaseErrorResultEnum.SIN_SUR_FILE_ID.getErrorCode());
                results.add(result);
            } else if (!sinSurFileIds.add(sinSurFileId)) {
                setErrorInfo(result, uniqueCode, SinSurBaseErrorResultEnum.REPEAT_SIN_SUR_FILE.getErrorMessage().loadKDString(),
                        SinSurBaseErrorResultEnum.REPEAT_SIN_SUR_FILE.getErrorCode());
                results.add(result);
            } else {
                param.put("success", Boolean.TRUE);
            }
        }
        //查询可用且已审核的社保档案
        QFilter sinSurFileIdFilter = new QFilter("id", "in", sinSurFileIds);
        // Files outside these filters are missing from sinSurFileMap, and their rows fail below
        // with SIN_SUR_FILE_NO_STATUS.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter sinSurFileStatusFilter = new QFilter("status", "=", "C");
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hcsi_sinsurfile");
        DynamicObject[] sinSurFiles = fileHelper.query("id,personindexid,number,welfarepayer,person",
                new QFilter[]{sinSurFileIdFilter, enableFilter, sinSurFileStatusFilter});
        // Lookups below use the param's sinSurFileId object directly, so it must equal the loaded
        // primary key value, type included.
        Map<Object, DynamicObject> sinSurFileMap = Arrays.stream(sinSurFiles).collect(Collectors.
                toMap(DataEntityBase::getPkValue, DynamicObject -> DynamicObject));
        //查询档案下已有管理台账信息
        Map<String, Map<Boolean, List<DynamicObject>>> allSinSurFileStds = SinSurFileStdImportServiceHelper.querySinSurFileStds(sinSurFileMap.values());
        //参数后校验
        for (Map<String, Object> param : params) {
            // Only rows that passed the pre-checks are rechecked. A row passes when its file was
            // loaded and the ledgers found for that file's number are non-empty.
            if((Boolean) param.get("success")){
                param.put("success", Boolean.FALSE);
                Object uniqueCode = param.get(UNIQUE_CODE);
                Map<Object, Object> result = new HashMap<>(16);
                Object sinSurFileId = param.get(SIN_SUR_FILE_ID);
                DynamicObject sinSurFile = sinSurFileMap.get(sinSurFileId);
                if (sinSurFile == null) {
                    setErrorInfo(result, uniqueCode, SinSurBaseErrorResultEnum.SIN_SUR_FILE_NO_STATUS.getErrorMessage().loadKDString(),
                            SinSurBaseErrorResultEnum.SIN_SUR_FILE_NO_STATUS.getErrorCode());
                    results.add(result);
                } else {
                    // Ledgers are grouped by file number, not by id, so the number of the loaded
                    // file is the key.
                    Map<Boolean, List<DynamicObject>> sinSurStds = allSinSurFileStds.get(sinSurFile.getString("number"));
                    //没有有效管理台账
                    if (sinSurStds == null || sinSurStds.size() == 0) {
                        setErrorInfo(result, uniqueCode, SinSurBaseErrorResultEnum.DATA_NOT_EXISTS_EXCEPTION.getErrorMessage().loadKDString(),
                                SinSurBaseErrorResultEnum.DATA_NOT_EXISTS_EXCEPTION.getErrorCode());
                        results.add(result);
                    } else {
                        param.put("success", Boolean.TRUE);
                    }
                }
            }
        }
        //结果入库,存在交易，出现错误则回滚
        int size = 0;
        // Counting the survivors first lets one call reserve exactly that many ledger ids.
        for (Map<String, Object> param : params) {
            if((Boolean) param.get("success")) {
                size ++;
            }
        }
        List<DynamicObject> hisChangeSinSurFileStds = new ArrayList<>(10);
        HRBaseServiceHelper sinSurFileStdServiceHelper = new HRBaseServiceHelper("hcsi_sinsurfilestd");
        // Ids are handed out in the order of the surviving rows. A row whose field copy throws
        // gets none, so trailing ids may go unused.
        long[] sinSurFileStdIds = DB.genLongIds("t_hcsi_sinsurfilestd", size);
        int index = 0;
        for (Map<String, Object> param : params) {
            if((Boolean) param.get("success")) {
                Object uniqueCode = param.get(UNIQUE_CODE);
                Map<Object, Object> result = new HashMap<>(16);
                Object sinSurFileId = param.get(SIN_SUR_FILE_ID);
                DynamicObject sinSurFile = sinSurFileMap.get(sinSurFileId);
                // By now every flagged row has a loaded file and a non-empty ledger map from the
                // second pass.
                Map<Boolean, List<DynamicObject>> sinSurStds = allSinSurFileStds.get(sinSurFile.getString("number"));
                List<DynamicObject> dynamicObjects = sinSurStds.get(Boolean.TRUE);
                // The first ledger of the TRUE group is taken as the current one and is the base
                // of the change.
                DynamicObject currentSinSurFileStd = dynamicObjects.get(0);
                //构建变更后的管理台账
                DynamicObject sinSurFileStdDynamicObject = SinSurFileStdServiceHelper.createChangedDynamicObject(sinSurFileStdServiceHelper, currentSinSurFileStd);
                // The begin date is carried over from the current ledger, and any bsed key in the
                // param is skipped below, so it cannot be changed here.
                sinSurFileStdDynamicObject.set("bsed", currentSinSurFileStd.getDate("bsed"));
                try{
                    for (Map.Entry<String, Object> entrySet : param.entrySet()) {
                        String key = entrySet.getKey();
                        // Keys that steer this method rather than name ledger fields are skipped.
                        // Each other key is set only if the ledger entity has a property of the
                        // same name, so unknown keys are ignored without error.
                        if (!HRStringUtils.equals(key, "bsed") && !HRStringUtils.equals(key, "sinsurstd") &&
                                !HRStringUtils.equals(key, "success") && !HRStringUtils.equals(key, "sinSurFileId") && !HRStringUtils.equals(key, "uniqueCode")) {
                            DataEntityPropertyCollection properties = sinSurFileStdDynamicObject.getDataEntityType().getProperties();
                            properties.forEach(property -> {
                                if (property.getName().equals(entrySet.getKey())) {
                                    // A basedata property is filled with an empty object of its
                                    // referenced entity that carries only the given id; for
                                    // example, key k with value 1001 sets a reference whose id is
                                    // 1001.
                                    if (property instanceof BasedataProp) {
                                        String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                                        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(baseEntityId);
                                        DynamicObject extDynamicObject = baseServiceHelper.generateEmptyDynamicObject();
                                        extDynamicObject.set("id", entrySet.getValue());
                                        sinSurFileStdDynamicObject.set(key, extDynamicObject);
                                    } else {
                                        sinSurFileStdDynamicObject.set(key, entrySet.getValue());
                                    }
                                }
                            });
                        }
                    }
                    sinSurFileStdDynamicObject.set("id", sinSurFileStdIds[index++]);
                    hisChangeSinSurFileStds.add(sinSurFileStdDynamicObject);
                    // PkValue ties this row to the new ledger id, so errors from the save
                    // operation can be mapped back to its uniqueCode.
                    param.put("PkValue", sinSurFileStdDynamicObject.getLong("id"));
                } catch (Exception exception) {
                    // A failing copy affects only this row: it stays out of the save list and
                    // reports the exception message with code 500.
                    param.put("success", Boolean.FALSE);
                    setErrorInfo(result, uniqueCode, exception.getMessage(), 500);
                    results.add(result);
                }
            }
        }
        // Only rows still flagged true were added to the save list; the same flags decide which
        // rows get errors if the save throws.
        executeHisTransaction(params, results, hisChangeSinSurFileStds);
        return BaseResult.packageResult(true, ResultStatusEnum.INFO.getCode(), "success", results);
    }

    private static void executeHisTransaction(List<Map<String, Object>> params, List<Map<Object, Object>> results, List<DynamicObject> hisChangeSinSurFileStds) {
        // On any exception from the save or the result handling, the transaction is marked for
        // rollback and every row still flagged true gets an error with the exception message and
        // code 500. close runs in all cases.
        TXHandle txHandle = TX.required();
        try{
            dealOperationResult(params, results, SinSurFileStdServiceHelper.hisChangeSinSurBase(hisChangeSinSurFileStds));
            txHandle.commit();
        } catch (Exception exception) {
            LOGGER.error("executeOp error, msg: ", exception);
            txHandle.markRollback();
            for (Map<String, Object> param : params) {
                if ((Boolean) param.get("success")) {
                    Map<Object, Object> result = new HashMap<>(16);
                    Object uniqueCode = param.get(UNIQUE_CODE);
                    setErrorInfo(result, uniqueCode, exception.getMessage(), 500);
                    results.add(result);
                }
            }
        } finally {
            txHandle.close();
        }
    }

    private static void dealOperationResult(List<Map<String, Object>> params, List<Map<Object, Object>> results, OperationResult operationResult) {
        // Rows that never got a PkValue share the null key. Rows reported by the operation are
        // found by the pk of the ledger built for them.
        Map<Long, Map<String, Object>> paramsMap = new HashMap<>(params.size());
        for (Map<String, Object> param : params) {
            paramsMap.put((Long) param.get("PkValue"), param);
        }
        // A null or successful result adds nothing. Otherwise each error or validation info adds
        // one error map with code 500 for its row, if that row is still flagged true.
        if (operationResult != null && !operationResult.isSuccess()) {
            //获取结果集合
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            for (IOperateInfo iOperateInfo : allErrorOrValidateInfo) {
                Map<String, Object> param = paramsMap.get(iOperateInfo.getPkValue());
                if((Boolean) param.get("success")) {
                    Map<Object, Object> result = new HashMap<>(16);
                    Object uniqueCode = param.get(UNIQUE_CODE);
                    setErrorInfo(result, uniqueCode, iOperateInfo.getMessage(), 500);
                    results.add(result);
                }
            }
        }
    }

    /**
     * Fills one error map. Exceptions and operation errors raised inside this class use code 500;
     * pre-check failures use the enum's code.
     */
    private static void  setErrorInfo(Map<Object, Object> result, Object uniqueCode, String message, int errorCode){
        result.put(UNIQUE_CODE, uniqueCode);
        result.put(MESSAGE, message);
        result.put(ERROR_CODE, errorCode);
    }

    /**
     * @description 一批导入中失败的行数：整批失败时为该批全部行数
     * @param errDataList - 该批的错误
     * @param partition - 该批数据
     * @return int - 失败行数
     */
    private static int getFailSize(List<Map<String, String>> errDataList, List<Map<String, Object>> partition) {
        // For a partition of 200 rows: one error marked wholeBatch "true" gives 200, three
        // ordinary row errors give 3, and an empty list gives 0.
        boolean wholeBatch = errDataList.size() == 1 && Boolean.parseBoolean(errDataList.get(0).get("wholeBatch"));
        return wholeBatch ? partition.size() : errDataList.size();
    }

    /**
     * @description 处理excel导入方式得到的结果
     * @param failResult - failResult
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.String>> - 结果
     */
    private static List<Map<String, String>> dealExcelResult(Map<String, Object> failResult) {
        SinsurBaseImportService importService = new SinsurBaseImportService();
        List<Map<String, String>> errDataList = Lists.newArrayListWithCapacity(10);
        // An EXCEPTION status means the batch failed as a whole. It becomes a single error at
        // index 0 with an empty file number and the boolean argument true, where per-row entries
        // pass false.
        if (SinSurBaseErrorResultEnum.EXCEPTION.getErrorCode() == ((Integer) failResult.get("status"))) {
            String message = BaseDataConverter.convert(failResult.get("message"), String.class);
            errDataList.add(importService.assembleErrMap(0, true, "", message));
            return errDataList;
        }
        // Otherwise each entry in data becomes one row error with its own index, file number and
        // message. dataIndex is unboxed to int, so every entry must carry one.
        List<Map<Object, Object>> failResults = BaseDataConverter.convert(failResult.get("data"), List.class);
        for (Map<Object, Object> result : failResults) {
            String fileNumber = BaseDataConverter.convert(result.get("fileNumber"), String.class);
            String message = BaseDataConverter.convert(result.get("message"), String.class);
            int dataIndex = BaseDataConverter.convert(result.get("dataIndex"), Integer.class);
            errDataList.add(importService.assembleErrMap(dataIndex, false, fileNumber, message));
        }
        return errDataList;
    }

    /**
     * @description 保存管理台帐、福利类型及福利档案分页保存
     * @param params - 参数
     * @param hisSinSurFileStdBases - saveSinSurFileStdAndBases|hisChangeSinSurFileStdAndBases
     * @return java.util.Map<java.lang.String,java.lang.Object> - 保存管理台帐和组织、福利类型及福利档案结果
     */
    private static Map<String, Object> saveBatchSinSurFileStdAndBases(List<Map<String, Object>> params, String hisSinSurFileStdBases) {
        List<Map<Object, Object>> failResults = new ArrayList<>(params.size());
        Set<Long> sinSurFileIds = new HashSet<>(params.size());
        Iterator<Map<String, Object>> iterator = params.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> param = iterator.next();
            Map<Object, Object> sinSurFileStd = (Map) param.get("sinSurFileStd");
            // Rows without a sinSurFileStd map skip the check. For the rest, a file id already
            // seen in this call is rejected and removed from params, so only the first row per
            // file is saved.
            if (sinSurFileStd != null && !sinSurFileIds.add(BaseDataConverter.convert(sinSurFileStd.get(SIN_SUR_FILE_ID), Long.class))) {
                Map<Object, Object> result = new HashMap<>(16);
                result.put(UNIQUE_CODE, param.get(UNIQUE_CODE));
                result.put(MESSAGE, SinSurBaseErrorResultEnum.REPEAT_SIN_SUR_FILE.getErrorMessage().loadKDString());
                result.put(ERROR_CODE, SinSurBaseErrorResultEnum.REPEAT_SIN_SUR_FILE.getErrorCode());
                failResults.add(result);
                iterator.remove();
            }
        }
        // Duplicate failures come first in failResults, followed by each partition's failures in
        // order.
        List<List<Map<String, Object>>> partitions = Lists.partition(params, SIZE);
        for (List<Map<String, Object>> partition : partitions) {
            List<Map<Object, Object>> results = batchSaveSinSurFileStdAndBases(hisSinSurFileStdBases, partition);
            failResults.addAll(results);
        }
        return BaseResult.packageResult(
                true, ResultStatusEnum.INFO.getCode(),
                failResults.size() == 0 ? "success" : "fail", failResults);
    }

    /**
     * @description 调用接口保存管理台帐和组织、福利类型及福利档案
     * @param hisSinSurFileStdBases - 调用接口方法
     * @param partition - 当前所需处理数据
     * @return java.util.List<java.util.Map<java.lang.Object,java.lang.Object>> - 结果
     */
    private static List<Map<Object, Object>> batchSaveSinSurFileStdAndBases(String hisSinSurFileStdBases, List<Map<String, Object>> partition) {
        SinSurFileStdAndBaseService sinSurFileStdAndBaseService = new SinSurFileStdAndBaseServiceImpl();
        // The operation name reaches the service through the parameter adapter. The service result
        // is turned into per-row errors by dealInterfaceResult.
        SinSurFileStdAndBaseParamInterfaceImpl sinSurFileStdAndBaseParamInterface = new SinSurFileStdAndBaseParamInterfaceImpl(hisSinSurFileStdBases);
        Map<String, Object> failResult = sinSurFileStdAndBaseService.saveSinSurFileStdAndBases(sinSurFileStdAndBaseParamInterface, partition);
        return dealInterfaceResult(failResult, partition);
    }

    /**
     * @description 历史变更政策规则和福利档案
     * @param partition - 参数
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.String>> - 变更结果
     */
    private static List<Map<String, String>> batchHisChangeSinSurBases(List<Map<String, Object>> partition) {
        // Same history-change service as hisChangeSinSurBases, but it uses the Excel parameter
        // adapter and returns results shaped as import error rows.
        HisChangeSinSurBaseService hisChangeSinSurBaseService = new HisChangeSinSurBaseServiceImpl();
        Map<String, Object> failResult = hisChangeSinSurBaseService.hisChangeSinSurBases(
                new HisChangeSinSurBaseParamExcelImpl(), partition);
        return dealExcelResult(failResult);
    }

    /**
     * @description 批量保存管理台账和组织、福利类型及福利档案
     * @param partition - 批量数据
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.String>> - 保存管理台账和组织、福利类型及福利档案结果
     */
    private static List<Map<String, String>> batchSaveSinSurFileStdAndBases(List<Map<String, Object>> partition) {
        SinSurFileStdAndBaseService sinSurFileStdAndBaseService = new SinSurFileStdAndBaseServiceImpl();
        // Excel counterpart of the overload that takes an operation name. It uses the Excel
        // parameter adapter and returns import error rows from dealExcelResult, which getFailSize
        // then reads.
        SinSurFileStdAndBaseParamExcelImpl sinSurFileStdAndBaseParamExcel = new SinSurFileStdAndBaseParamExcelImpl();
        Map<String, Object> failResult = sinSurFileStdAndBaseService.saveSinSurFileStdAndBases(sinSurFileStdAndBaseParamExcel, partition);
        return dealExcelResult(failResult);
    }

    /**
     * @description 处理调用参数导入方式得到的结果
     * @param failResult - 失败结果
     * @param params - 参数
     * @return List<Map<Object, Object>> - 结果
     */
    private static List<Map<Object, Object>> dealInterfaceResult(Map<String, Object> failResult, List<Map<String, Object>> params) {
        // On an EXCEPTION status, the service's single message is copied to one error per row of
        // the partition, keyed by each row's uniqueCode as a String. Otherwise the service's data
        // list is returned without change.
        if (SinSurBaseErrorResultEnum.EXCEPTION.getErrorCode() == ((Integer) failResult.get("status"))) {
            List<Map<Object, Object>> errDataList = Lists.newArrayListWithCapacity(params.size());
            for ( Map<String, Object> param : params) {
                Map<Object, Object> result = new HashMap<>(16);
                result.put(UNIQUE_CODE, BaseDataConverter.convert(param.get(UNIQUE_CODE), String.class));
                result.put(MESSAGE, BaseDataConverter.convert(failResult.get("message"), String.class));
                result.put(ERROR_CODE, SinSurBaseErrorResultEnum.EXCEPTION.getErrorCode());
                errDataList.add(result);
            }
            return errDataList;
        }
        return BaseDataConverter.convert(failResult.get("data"), List.class);
    }

    /**
     * @description 处理进度反馈
     * @param logId - 日志主键
     * @param isitAppCache - isitAppCache
     * @param failCount - 失败数据量
     * @param successCount - 成功数据量
     */
    private static void feedBackProgress(Object logId, ISITAppCache isitAppCache, Integer failCount, Integer successCount) {
        // When a task id is cached, totalCount must be cached too as a positive number, because it
        // is unboxed and divides the processed count.
        Integer total = isitAppCache.get("totalCount", Integer.class);
        String floatingTaskId = isitAppCache.get("floatingTaskId", String.class);
        if (HRStringUtils.isNotEmpty(floatingTaskId)) {
            Map<String, Object> floatingTaskParams = new HashMap<>(16);
            floatingTaskParams.put("logId", logId);
            // 反馈进度方法
            try {
                // The percentage uses integer division: 200 processed of 450 reports 44, and all
                // 450 report 100.
                HRBackgroundTaskHelper.getInstance().feedbackProgress(floatingTaskId,
                        (successCount + failCount) * 100 / total, "",
                        floatingTaskParams);
            } catch (Exception exp) {
                LOGGER.error("importSinSurBase, HRBackgroundTaskHelper.feedbackProgress error, ", exp);
            }
            // Completion is signalled on every call once the processed rows reach the total. A
            // failing feedback call is only logged, so the import carries on.
            if (total <= successCount + failCount) {
                try {
                    HRBackgroundTaskHelper.getInstance().feedbackStatus(floatingTaskId, "COMPLETED", "", floatingTaskParams);
                } catch (Exception exp) {
                    LOGGER.error("DclService.handleProgress, HRBackgroundTaskHelper.feedbackStatus error, ", exp);
                }
            }
        }
    }

    /**
     * @description 导入进度缓存key
     * @param logId - 日志主键
     * @return java.lang.String - 缓存key
     */
    public static String getAppCacheKey(Object logId) {
        // The key is the prefix joined to the string form of logId. Both import methods read their
        // counters and task data under this key, so anything that seeds totalCount or
        // floatingTaskId for a log must use the same key.
        return "hcsi_sinsurbase_import" + logId;
    }
}
