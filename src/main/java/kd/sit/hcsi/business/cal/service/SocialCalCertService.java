/*
 * Checks license permission for the persons behind a batch of insurance files before calculation,
 * and keeps a message map for the caller to show. checkCert groups the files by file id and person
 * index id, then queries license details for all persons at once. It fails on the first non-sealed
 * file whose person has no detail, and otherwise verifies the persons that have details in one
 * call. Errors and the verification result are written into resultMap, which getResultMsg returns,
 * so the map should be read after checkCert on the same instance.
 */
package kd.sit.hcsi.business.cal.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.HashBasedTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sit.sitbp.business.servicehelper.SITCertCommonHelper;
import kd.sit.sitbp.common.constants.SITBaseConstants;
import kd.sit.sitbp.common.util.SITStringUtils;

/**
 * <p>社保经办福利核算，核算人员参与许可校验（个人）</p>
 */
public class SocialCalCertService implements SITBaseConstants {

    private static final Log LOGGER = LogFactory.getLog(SocialCalCertService.class);

    /**
     * Ranks info types from 5 (ERROR) down to 1 (NORMAL); the rank decides which message replaces
     * another and whether a message is listed at all.
     */
    public static Map<String,Integer> INFOLEVELMAP = new HashMap<>(4);

    static {
        INFOLEVELMAP.put("ERROR",5);
        INFOLEVELMAP.put("FORBIDDEN",4);
        INFOLEVELMAP.put("EXCEED",3);
        INFOLEVELMAP.put("WARNING",2);
        INFOLEVELMAP.put("NORMAL",1);
    }

    /**
     * 社保福利经办应用id
     */
    private static final String HCSI_APPID = "2AXKDRPJUQ77";

    /**
     * 存放结果信息对象
     */
    private Map<String,Object> resultMap = new HashMap<>(16);

    /**
     * 按规则，循环校验核算参与人
     * @param insuranceFileArray 参保对象
     * @param formKey 表单id
     * @return 是否校验通过 true：校验通过；false：校验未通过
     */
    public boolean checkCert(DynamicObject[] insuranceFileArray, String formKey) {
        // 1、入参整理（多维结构，方便按个人循环处理）
        HashBasedTable<Long,Long,DynamicObject> fileTable = HashBasedTable.create();
        // Files whose person index id is 0 are only logged; they still enter the table under
        // column 0 and take part in the query.
        Set<Long> fileIdsWithEmptyPerson = new LinkedHashSet<>(insuranceFileArray.length);
        for (DynamicObject insuranceFile : insuranceFileArray) {
            fileTable.put(insuranceFile.getLong("id"),insuranceFile.getLong("person.personindexid"), insuranceFile);
            if (insuranceFile.getLong("person.personindexid") == 0) {
                fileIdsWithEmptyPerson.add(insuranceFile.getLong("id"));
            }
        }
        if (!fileIdsWithEmptyPerson.isEmpty()) {
            LOGGER.error("SocialCalCertService.checkCert: hr person is empty, such as {}",
                    JSON.toJSONString(fileIdsWithEmptyPerson));
        }
        // 2、按人员查询许可明细（批量）
        Set<Long> personIndexIds = fileTable.columnKeySet();
        List<Long> existPidList = new ArrayList<>(personIndexIds.size());
        DynamicObject[] certDetails;
        try {
            // One query covers all persons, including 0 if present; a failure ends the check with
            // the exception text as the error message.
            certDetails = SITCertCommonHelper.queryCertDetail(HCSI_APPID, formKey, new ArrayList<>(personIndexIds));
        } catch (Exception ex) {
            buildErrorResultMap(ex.getMessage());
            return false;
        }
        for (DynamicObject certDetail : certDetails) {
            existPidList.add(certDetail.getLong("pid"));
        }
        // 3、无许可明细的人员，参保状态为封存以外的，返回错误信息
        personIndexIds.removeAll(existPidList);
        for (Long pid : personIndexIds) {
            Map<Long, DynamicObject> fileMap = fileTable.column(pid);
            for (Map.Entry<Long, DynamicObject> fileEntry : fileMap.entrySet()) {
                DynamicObject file = fileEntry.getValue();
                // Sealed files are tolerated without license details. The first other file found
                // stops the check with that person's name and number, so at most one such error is
                // reported.
                if (!"seal".equals(file.getString("sinsurstatus"))) {
                    String error = MessageFormat.format(ResManager.loadKDString("{0}（{1}）许可校验异常，无法计算，请联系系统管理员确认许可信息。", "SocialCalCertService_1", "sit-hcsi-business", new Object[0]),
                            file.getString("person.name"), file.getString("person.number"));
                    buildErrorResultMap(error);
                    return false;
                }
            }
        }
        // 4、校验有许可明细的人员（批量）
        try {
            // Only persons with license details are verified, in a single call, so the result
            // handler runs once per checkCert.
            Map<String, Object> calCertResult = SITCertCommonHelper.verifyCert(HCSI_APPID, formKey, existPidList);
            return handleCheckCertResult(calCertResult);
        } catch (Exception ex) {
            String error = ResManager.loadKDString("许可校验异常，无法计算，请联系系统管理员确认许可信息。", "SocialCalCertService_0", "sit-hcsi-business", new Object[0]);
            buildErrorResultMap(error);
            return false;
        }
    }

    /**
     * 获取校验后的结果<br/>
     * @return 结果信息：<br/>
     * map结构为：
     * <ol>
     * <li>showMessageType: 提示方式。</li>
     * <li>infoType: ERROR, FORBIDDEN, EXCEED, WARNING, NORMAL。</li>
     * <li>messageList: 提示信息列表，可能为空</li>
     * </ol>
     */
    public Map<String, Object> getResultMsg() {
        return resultMap;
    }

    /**
     * 许可校验结果的处理逻辑
     * @param certResult 许可校验接口返回结果
     * @return 是否校验通过 校验通过true，反之false
     */
    private boolean handleCheckCertResult(Map<String, Object> certResult) {
        Map<String, Object> msg = (Map<String, Object>) certResult.get("msg");
        Boolean isForbidden = (Boolean) certResult.get("isforbidden");
        // showMessage arrives as a string; only a case-insensitive "true" turns it on.
        Boolean needShowMessage = Boolean.valueOf((String) msg.get("showMessage"));
        String message = (String) msg.get("message");
        String infoType = (String) msg.get("infoType");
        // A forbidden result replaces the stored message and fails the check, whatever the current
        // level.
        if (isForbidden) {
            buildResultMap(this.resultMap,msg);
            return false;
        }
        if (needShowMessage) {
            // A higher level replaces the stored message, an equal level adds a new distinct
            // message, and a lower level is ignored. For example, with nothing stored yet and
            // WARNING incoming, compareInfoLevel returns -1, so WARNING and its message are
            // stored.
            int compareResult = compareInfoLevel((String) this.resultMap.get("infoType"), infoType);
            if (compareResult < 0) {
                buildResultMap(this.resultMap,msg);
            } else if (compareResult == 0) {
                List<String> messageList = (List<String>)this.resultMap.getOrDefault("messageList",new ArrayList<>(10));
                if (!messageList.contains(message)) {
                    messageList.add(message);
                    this.resultMap.put("messageList",messageList);
                }
            }
            return true;
        }
        // When no message is to be shown, the check passes and resultMap is left as it was.
        return true;
    }

    /**
     * 构造返回结果信息对象
     * @param resultMap 待填充的结果对象
     * @param msg 许可校验接口返回后的结果
     */
    private void buildResultMap(Map<String, Object> resultMap, Map<String, Object> msg) {
        String message = (String)msg.get("message");
        String showMessageType = (String)msg.get("showMessageType");
        String infoType = (String)msg.get("infoType");
        resultMap.put("showMessageType",showMessageType);
        resultMap.put("infoType",infoType);
        List<String> messageList = new ArrayList<>(10);
        // NORMAL, at level 1, keeps its type but gets an empty message list; any higher level
        // lists the message.
        if (INFOLEVELMAP.get(infoType) > 1) {
            messageList.add(message);
        }
        resultMap.put("messageList",messageList);
    }

    /**
     * 构造含有错误提示信息的返回结果
     * @param error 错误提示
     */
    private void buildErrorResultMap(String error) {
        // Errors overwrite whatever was stored, with show type 1 and a single message.
        resultMap.put("showMessageType","1");
        resultMap.put("infoType","ERROR");
        List<String> messageList = new ArrayList<>(10);
        messageList.add(error);
        resultMap.put("messageList",messageList);
    }

    /**
     * 比较许可校验返回结果中的提示信息优先级<br/>
     * 优先级由高到低：ERROR, FORBIDDEN, EXCEED, WARNING, NORMAL
     * @param infoType1 结果中的提示
     * @param infoType2 待比较的提示
     * @return 负数表示infoType1优先级低，零表示infoType1优先级与infoType2相同，正数表示infoType1优先级高
     */
    private int compareInfoLevel(String infoType1, String infoType2) {
        Integer infoLevel1 = INFOLEVELMAP.get(infoType1);
        Integer infoLevel2 = INFOLEVELMAP.get(infoType2);
        // An empty or unknown stored type counts as lower, so any incoming type replaces it. A
        // known stored type against an empty or unknown incoming type counts as higher and is
        // kept.
        if (!SITStringUtils.isEmpty(infoType1) && infoLevel1 != null) {
            if (!SITStringUtils.isEmpty(infoType2) && infoLevel2 != null) {
                return infoLevel1.compareTo(infoLevel2);
            }
            return 1;
        }
        return -1;
    }

}
