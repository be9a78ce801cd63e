/*
 * Applies social-insurance collaboration data to a person's social insurance file
 * (hcsi_sinsurfile) and, when needed, to the insured-person record (hcsi_sinsurperson).
 * synchroInfo is the single entry point. It resolves the employee, person and welfare payer from
 * the task and collaboration maps, then looks up the current file and insured person. It routes to
 * existFile, which passes only status C files on to changeFile, or to createFileAndPerson, which
 * builds the file with getNewFileDy. Every path returns the same resultMap, holding a code (200 or
 * 500), an optional errorMsg filled by putErrMsg, and an executeResult list of saved ids tagged
 * NEW or CHANGE.
 */
package kd.sit.hcsi.business.file;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.cloudcolla.CloudCollaContextHelper;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.business.servicehelper.SITBaseDataHelper;
import kd.sit.sitbp.common.util.SITStringUtils;

public class SyncPersonServiceHelper {
	
    private static final Log logger = LogFactory.getLog(SyncPersonServiceHelper.class);
	public static final String CLOUD_COLLA="cloudcolla";
    
    /**
     * 社保协同-同步人员信息
     *
     * @return resultMap
     */
    public static Map<String, Object> synchroInfo(DynamicObject data, Map<String, Object> commonDataMap, Map<String, Object> taskDataMap) {
        // Starts as success; only failure branches overwrite code with 500, so a completed change
        // keeps 200 without setting it again.
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("code", 200);
        try {
            // 准备数据
            CloudCollaContextHelper.getInstance().parseAndSetCustomizeResultOnlyFlowOutData(data, commonDataMap);
            // 参保视图
            HRBaseServiceHelper welfarePayerHelper = new HRBaseServiceHelper("sitbs_welfarepayer");
            // The task payload must carry apiDataList with non-empty hsas_employee and
            // hsas_personhr lists, and only the first element of each is used; a missing map or
            // empty list throws and is turned into a 500 by the catch below.
            Map<String, Object> apiDataListMap = (Map<String, Object>) taskDataMap.get("apiDataList");
            List<DynamicObject> employees = (List<DynamicObject>) apiDataListMap.get("hsas_employee");
            long employeeId = employees.get(0).getLong("boid");
            DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne(employeeId);
            String empNumber = employees.get(0).getString("empnumber");
            List<DynamicObject> personHrs = (List<DynamicObject>) apiDataListMap.get("hsas_personhr");
            long personId = personHrs.get(0).getLong("boid");
            // The person is not loaded from the database: an empty hrpi_person object gets only
            // the id and name of the first hsas_personhr row, and that object is what the file and
            // insured-person records reference.
            DynamicObject person = welfarePayerHelper.generateEmptyDynamicObject("hrpi_person");
            person.set("id", personId);
            person.set("name", personHrs.get(0).getString("name"));
            String flowType = (String) commonDataMap.get("flowType");
            String name = personHrs.get(0).getString("name");
            long welfarePayerId = data.getLong("welfarepayer.id");
            DynamicObject welfarePayer = welfarePayerHelper.queryOne(welfarePayerId);
            // Replaces the welfare payer reference on the collaboration data with the fully
            // queried record, so later reads such as welfarepayer.country in changeFile go through
            // the loaded payer.
            data.set("welfarepayer", welfarePayer);
            logger.info("employee:{},person:{},flowType:{},welfarepayer:{},sinsurstatus:{},bsed:{},name{}",
                    employeeId,
                    personId,
                    flowType,
                    welfarePayerId,
                    data.getString("sinsurstatus"),
                    data.getDate("bsed"),
                    person.getString("name"));
            // 有效数据
            QFilter filter = new QFilter("welfarepayer", "=", welfarePayerId);
            // A matching file must have the same welfare payer and person, a status other than E,
            // and be the current history version; a single record is fetched with all
            // hcsi_sinsurfile select properties.
            filter.and("person.id", "=", personId);
            filter.and("status", "!=", "E");
            BaseDataHisHelper.addHisCurrFilter(filter);
            HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hcsi_sinsurfile");
            DynamicObject existFile = fileHelper.queryOne(SITBaseDataHelper.getSelectProperties("hcsi_sinsurfile"), filter.toArray());
            HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hcsi_sinsurperson");
            QFilter personFilter = new QFilter("person.id", "=", personId);
            // The insured person is matched by person and the payer's place of welfare, not by the
            // payer itself; a null welfare payer throws here and ends as a 500.
            personFilter.and("placeofwelfare", "=", welfarePayer.getLong("placeofwelfare.id"));
            BaseDataHisHelper.addHisCurrFilter(personFilter);
            DynamicObject existPerson = personHelper.queryOne(personFilter.toArray());
            // Flow type 1 is the only value that may create a file; for any other value a missing
            // file is reported as a 500 instead.
            if (SITStringUtils.equals(flowType, "1")) {
                if (existFile != null) {
                    // N已有有效社保档案同步如果是入职数据
                    return existFile(data, resultMap, name, empNumber, employee, existFile, commonDataMap);
                } else {
                    return createFileAndPerson(data, resultMap, employee, person, existPerson, commonDataMap);
                }
            } else {
                // 变更或者离职
                if (existFile != null) {
                    return existFile(data, resultMap, name, empNumber, employee, existFile, commonDataMap);
                }
                resultMap.put("code", 500);
                resultMap.put("errorMsg", ResManager.loadKDString("{0}({1})未创建社保档案，无法进行变更。", "SyncPersonServiceHelper_2",
                        "sit-hcsi-business", name, empNumber));
                return resultMap;
            }
        } catch (Exception e) {
            // Any exception during lookup, routing or the called operations is reported through
            // the same map with its message rather than rethrown.
            logger.error("社保协作接口报错", e);
            resultMap.put("code", 500);
            resultMap.put("errorMsg", e.getMessage());
            return resultMap;
        }
    }

    // 已有社保档案
    private static Map<String, Object> existFile(DynamicObject data, Map<String, Object> resultMap, String name, String empNumber, DynamicObject employee, DynamicObject existFile, Map<String, Object> commonDataMap) {
        String fileStatus = existFile.getString("status");
        existFile.set("employee", employee);
        // Existing-data customization runs on the file before its status is checked, so it runs
        // even when the status then blocks the change.
        CloudCollaContextHelper.getInstance().parseAndSetCustomizeResultOnlyExistData(data, commonDataMap, existFile);
        // Only status C proceeds to a change; any other status returns 500 with the person's name,
        // employee number and the file number in the message.
        if (SITStringUtils.equals(fileStatus, "C")) {
            // 已审核
            return changeFile(data, resultMap, existFile, commonDataMap);
        }
        resultMap.put("code", 500);
        resultMap.put("errorMsg", ResManager.loadKDString("{0}({1})的社保档案({2})不是已审核，无法进行变更。", "SyncPersonServiceHelper_1", "sit-hcsi-business", name, empNumber, existFile.getString("number")));
        return resultMap;
    }

    // 已有社保档案，变更信息
    private static Map<String, Object> changeFile(DynamicObject data, Map<String, Object> resultMap, DynamicObject existFile, Map<String, Object> commonDataMap) {
        CloudCollaContextHelper contextHelper = CloudCollaContextHelper.getInstance();
        // Only the fields configured for the current collaboration on hcsi_sinsurfile are copied
        // from the incoming data; other file fields stay as loaded apart from those set below.
        contextHelper.copyPropValue(data, existFile, contextHelper.parseCurrentCollaFields(commonDataMap, "hcsi_sinsurfile"));
        // bsled is cleared on every change, as it is for a new file in getNewFileDy.
        existFile.set("bsled", null);
        DynamicObject welfarePayer = data.getDynamicObject("welfarepayer");
        DynamicObject welfarePayerTheory = data.getDynamicObject("welfarepayertheory");

        // 管理地
        existFile.set("manageregion", data.get("welfarepayer.country"));
        // A missing welfare payer maps to -1 so the comparison still works; example: theory payer
        // 101 with payer 202 sets isescrowstaff true, theory 202 with payer 202 sets it false, and
        // no theory payer always sets false.
        Long welfarePayerId = Optional.ofNullable(welfarePayer).map(item -> item.getLong("id")).orElse(-1L);
        if (welfarePayerTheory != null && welfarePayerTheory.getLong("id") != welfarePayerId) {
            existFile.set("isescrowstaff", Boolean.TRUE);
        } else {
            existFile.set("isescrowstaff", Boolean.FALSE);
        }
        OperationServiceImpl opImpl = new OperationServiceImpl();

        // The variables grant rights, skip data and special data permission checks, flag cloud
        // collaboration and set the data source to SYNC.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        operateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
        operateOption.setVariableValue("cloudcolla", "true");
        operateOption.setVariableValue("dataSrc", "SYNC");
        // A failed saveafteraudit sets 500 and an error message but does not return early, so any
        // ids it still reports as successful are recorded below.
        OperationResult saveafteraudit = opImpl.localInvokeOperation("saveafteraudit", new DynamicObject[]{existFile}, operateOption);
        if (!saveafteraudit.isSuccess()) {
            resultMap.put("code", 500);
            putErrMsg(resultMap, saveafteraudit);
        }
        List<Object> successPkIds = saveafteraudit.getSuccessPkIds();
        if (!CollectionUtils.isEmpty(successPkIds)) {
            // executeResult is created on first use and then appended to, so entries already in
            // the map are kept; each saved id adds one entry with the file's entity name, the id
            // and CHANGE.
            List<Map<String, Object>> executeResult = (List<Map<String, Object>>) resultMap.computeIfAbsent("executeResult", item -> new ArrayList<>(10));
            for (Object successPkId : successPkIds) {
                executeResult.add(ImmutableMap.of("entityNumber", existFile.getDataEntityType().getName(), "dataId", successPkId, "type", "CHANGE"));
            }
        }
        return resultMap;
    }


    // 创建社保档案
    private static Map<String, Object> createFileAndPerson(DynamicObject data, Map<String, Object> resultMap, DynamicObject employee, DynamicObject person, DynamicObject existPerson, Map<String, Object> commonDataMap) {
        // The file is built first because its welfare payer, copied from the collaboration data,
        // supplies the place of welfare and org for a new insured person.
        DynamicObject newFile = getNewFileDy(data, employee, person, commonDataMap);
        // 保存社保档案
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        operateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
        operateOption.setVariableValue("dataSrc", "SYNC");
        DynamicObject welfarePayer = newFile.getDynamicObject("welfarepayer");
        DynamicObject newPerson = null;
        // A new insured-person record is made only when none exists for this person and place of
        // welfare; it starts at the data's bsed with an empty bsled.
        if (existPerson == null) {
            newPerson = new HRBaseServiceHelper("hcsi_sinsurperson").generateEmptyDynamicObject();
            newPerson.set("placeofwelfare", welfarePayer.get("placeofwelfare"));
            newPerson.set("person", person);
            newPerson.set("employee", employee);
            newPerson.set("org", welfarePayer.get("org"));
            newPerson.set("bsed", data.getDate("bsed"));
            newPerson.set("bsled", null);
            newPerson.set("creator", RequestContext.get().getCurrUserId());
            // 校验新增人员
            OperationServiceImpl personOpImpl = new OperationServiceImpl();
            OperateOption personOperateOption = OperateOption.create();
            personOperateOption.setVariableValue("ishasright", "true");
            personOperateOption.setVariableValue("skipCheckDataPermission", "true");
            personOperateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
            personOperateOption.setVariableValue("cloudcolla", "true");
            personOperateOption.setVariableValue("dataSrc", "SYNC");
            // The new person is only validated here through donothing_savevalidator, before the
            // file is saved, so a failing person returns 500 and neither record is saved.
            OperationResult validator = personOpImpl.localInvokeOperation("donothing_savevalidator", new DynamicObject[]{newPerson}, personOperateOption);
            if (!validator.isSuccess()) {
                resultMap.put("code", 500);
                putErrMsg(resultMap, validator);
                return resultMap;
            }
        }
        // The file is saved only after any new person has passed validation, and the person is
        // saved only if this file save succeeds.
        OperationResult saveResult = opImpl.localInvokeOperation("save", new DynamicObject[]{newFile}, operateOption);
        if (saveResult.isSuccess()) {
            if (newPerson != null) {
                // The person's save result is not read, so the returned code and executeResult
                // reflect the file save alone.
                OperationServiceImpl personOpImpl = new OperationServiceImpl();
                OperateOption personOperateOption = OperateOption.create();
                personOperateOption.setVariableValue("ishasright", "true");
                personOperateOption.setVariableValue("dataSrc", "SYNC");
                personOperateOption.setVariableValue("skipCheckDataPermission", "true");
                personOperateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
                personOperateOption.setVariableValue("cloudcolla", "true");
                // 生成社保参保人员
                personOpImpl.localInvokeOperation("save", new DynamicObject[]{newPerson}, personOperateOption);
            }

            // 记录成功的id
            List<Object> successPkIds = saveResult.getSuccessPkIds();
            if (!CollectionUtils.isEmpty(successPkIds)) {
                List<Map<String, Object>> executeResult = (List<Map<String, Object>>) resultMap.computeIfAbsent("executeResult", item -> new ArrayList<>(10));
                for (Object successPkId : successPkIds) {
                    // Each saved file id is tagged NEW; on this path code is set to 200
                    // explicitly.
                    executeResult.add(ImmutableMap.of("entityNumber", newFile.getDataEntityType().getName(), "dataId", successPkId, "type", "NEW"));
                }
            }
            resultMap.put("code", 200);
        } else {
            resultMap.put("code", 500);
            putErrMsg(resultMap, saveResult);
        }
        return resultMap;
    }

    /**
     * Keeps the message of the first error or validation entry and falls back to the operation's
     * overall message when that list is null or empty; only one message is stored, replacing any
     * earlier errorMsg.
     */
    private static void putErrMsg(Map<String, Object> resultMap, OperationResult saveResult) {
        List<IOperateInfo> allErrorOrValidateInfo = saveResult.getAllErrorOrValidateInfo();
        if (allErrorOrValidateInfo != null && !allErrorOrValidateInfo.isEmpty()) {
            resultMap.put("errorMsg", allErrorOrValidateInfo.get(0).getMessage());
        } else {
            resultMap.put("errorMsg", saveResult.getMessage());
        }
    }

    // 通过协作数据生成社保档案
    private static DynamicObject getNewFileDy(DynamicObject data, DynamicObject employee, DynamicObject person, Map<String, Object> commonMaps) {
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hcsi_sinsurfile");
        DynamicObject newFile = fileHelper.generateEmptyDynamicObject();
        CloudCollaContextHelper contextHelper = CloudCollaContextHelper.getInstance();
        contextHelper.copyPropValue(data, newFile, contextHelper.parseCurrentCollaFields(commonMaps, "hcsi_sinsurfile"));
        // The id is generated before saving; name and person come from the person object, while
        // org and manageregion are read back from the welfare payer that the copy above placed on
        // the file.
        newFile.set("id", ID.genLongId());
        newFile.set("employee", employee);
        newFile.set("name", person.getString("name"));
        newFile.set("org", newFile.get("welfarepayer.org"));
        newFile.set("person", person);
        newFile.set("manageregion", newFile.get("welfarepayer.country"));
        newFile.set("creator", RequestContext.get().getCurrUserId());
        // 参保地实缴地是否分离
        long welfarePayerTheoryId = newFile.getLong("welfarepayertheory.id");
        long welfarePayerId = newFile.getLong("welfarepayer.id");
        if (welfarePayerTheoryId != 0 && welfarePayerTheoryId != welfarePayerId) {
            newFile.set("isescrowstaff", Boolean.TRUE);
        } else {
            newFile.set("isescrowstaff", Boolean.FALSE);
        }
        newFile.set("bsled", null);
        return newFile;
    }


}
