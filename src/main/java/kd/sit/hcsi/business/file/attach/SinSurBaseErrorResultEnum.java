/*
 * Maps each batch-insurance error to a numeric code and a localizable message template. The
 * abstract service reads both in setErrorSinSurFileBaseResult: it loads the text with
 * SITI18NParam.loadKDString and, when values are passed, fills the placeholders with MessageFormat
 * before it records a failure. Validation and data errors use codes 1001 to 1035, each distinct.
 * EXCEPTION uses 500, and the services also use that code for caught exceptions and for
 * save-operation errors.
 */
package kd.sit.hcsi.business.file.attach;

import kd.sit.sitbp.common.model.SITI18NParam;

/**
 * 批量参保的错误码和错误信息；带参数的信息按 {0}、{1}... 填充
 */
public enum SinSurBaseErrorResultEnum {
    /**
     * Each SITI18NParam gets the default text, a resource key and the resource project. The key
     * suffixes _0 to _35 follow declaration order, not the numeric code: EXCEPTION has code 500
     * but suffix _7.
     */
    BASE_CAL_MUTEX(1001, new SITI18NParam("档案正在进行基数计算，请稍后再试。", "SinSurBaseErrorResultEnum_0", "sit-hcsi-business")),
    BSED(1002, new SITI18NParam("参保起始日期不能为空。", "SinSurBaseErrorResultEnum_1", "sit-hcsi-business")),
    /**
     * A template with {0}, {1}... must be reported through the varargs overload. The overload
     * without values keeps the braces literally in the message.
     */
    BSED_BEFORE_FIRST_BSED(1003, new SITI18NParam("生效日期不能早于首次生效日期{0}。", "SinSurBaseErrorResultEnum_2", "sit-hcsi-business")),
    BSED_EXCEED(1004, new SITI18NParam("生效日期不能晚于系统最大日期。", "SinSurBaseErrorResultEnum_3", "sit-hcsi-business")),
    DATA_EXCEPTION(1005, new SITI18NParam("档案编码{0}：变更时数据丢失。", "SinSurBaseErrorResultEnum_4", "sit-hcsi-business")),
    DATA_NOT_EXISTS_EXCEPTION(1006, new SITI18NParam("社保档案没有有效的管理台账。", "SinSurBaseErrorResultEnum_5", "sit-hcsi-business")),
    DESCRIPTION_OVER_SIZE(1007, new SITI18NParam("说明不能超过100个字符。", "SinSurBaseErrorResultEnum_6", "sit-hcsi-business")),
    /**
     * When invokeService catches an exception it takes only this code as status and uses
     * exception.getMessage() as the message, so this text does not appear on that path.
     */
    EXCEPTION(500, new SITI18NParam("系统异常，请联系管理员。", "SinSurBaseErrorResultEnum_7", "sit-hcsi-business")),
    EXISTS_VERSION(1008, new SITI18NParam("档案编码{0}：{1}已存在社保标准为{2}的管理台账版本。", "SinSurBaseErrorResultEnum_8", "sit-hcsi-business")),
    EXT_PARAMS_EXCEPTION(1009, new SITI18NParam("档案编码{0}：扩展属性设置失败，{1}", "SinSurBaseErrorResultEnum_9", "sit-hcsi-business")),
    FILE_REPEAT_WELFARE_TYPE(1010, new SITI18NParam("同一社保档案的险种重复。", "SinSurBaseErrorResultEnum_10", "sit-hcsi-business")),
    HIS_SIN_SUR_FILE_BASE_NOT_EXISTS(1011, new SITI18NParam("生效日期没有对应的参保信息版本。", "SinSurBaseErrorResultEnum_11", "sit-hcsi-business")),
    INSURANCE_ITEM(1012, new SITI18NParam("参保项目不能为空。", "SinSurBaseErrorResultEnum_12", "sit-hcsi-business")),
    INSURANCE_PROP_MUST_INPUT(1013, new SITI18NParam("险种{0}的{1}不能为空。", "SinSurBaseErrorResultEnum_13", "sit-hcsi-business")),
    INSURANCE_PROP_VALUE_OVER_SIZE(1014, new SITI18NParam("险种{0}的{1}整数位不能超过11位。", "SinSurBaseErrorResultEnum_14", "sit-hcsi-business")),
    INSURED(1015, new SITI18NParam("是否参保不能为空。", "SinSurBaseErrorResultEnum_15", "sit-hcsi-business")),
    IN_SUR_ANCE_PROP_ID(1016, new SITI18NParam("参保属性id不能为空。", "SinSurBaseErrorResultEnum_16", "sit-hcsi-business")),
    /**
     * Example: MUST_INPUT with values ("F001", "bsed") becomes 档案编码F001：bsed不能为空。. Number values
     * are formatted with locale grouping, so pass an id such as 1234567 as a string to avoid
     * 1,234,567.
     */
    MUST_INPUT(1017, new SITI18NParam("档案编码{0}：{1}不能为空。", "SinSurBaseErrorResultEnum_17", "sit-hcsi-business")),
    NOT_UNIQUENESS(1018, new SITI18NParam("档案编码{0}：险种{1}无法确定唯一的取整方式。", "SinSurBaseErrorResultEnum_18", "sit-hcsi-business")),
    NUMBER_FORMAT_EXCEPTION(1019, new SITI18NParam("缴费基数必须为数字。", "SinSurBaseErrorResultEnum_19", "sit-hcsi-business")),
    NUMBER_LARGE_ZERO(1020, new SITI18NParam("缴费基数不能为负数。", "SinSurBaseErrorResultEnum_20", "sit-hcsi-business")),
    PARAMS_DEFICIENCY(1021, new SITI18NParam("缺少该险种必填的参保属性。", "SinSurBaseErrorResultEnum_21", "sit-hcsi-business")),
    PARAM_REPEAT_INSURED(1022, new SITI18NParam("档案编码{0}：险种{1}已在本批档案{2}中参保。", "SinSurBaseErrorResultEnum_22", "sit-hcsi-business")),
    REPEAT_INSURED(1023, new SITI18NParam("档案编码{0}：险种{1}已在档案{2}中参保。", "SinSurBaseErrorResultEnum_23", "sit-hcsi-business")),
    REPEAT_SIN_SUR_FILE(1024, new SITI18NParam("社保档案重复。", "SinSurBaseErrorResultEnum_24", "sit-hcsi-business")),
    SIN_SUR_FILE_BASE_NOT_EXISTS(1025, new SITI18NParam("社保档案没有当前的参保信息。", "SinSurBaseErrorResultEnum_25", "sit-hcsi-business")),
    SIN_SUR_FILE_ID(1026, new SITI18NParam("社保档案id不能为空。", "SinSurBaseErrorResultEnum_26", "sit-hcsi-business")),
    SIN_SUR_FILE_NO_STATUS(1027, new SITI18NParam("社保档案不存在或状态不符。", "SinSurBaseErrorResultEnum_27", "sit-hcsi-business")),
    SIN_SUR_FILE_NUMBER_EMPTY(1028, new SITI18NParam("档案编码不能为空。", "SinSurBaseErrorResultEnum_28", "sit-hcsi-business")),
    SIN_SUR_STD_NO_MATCH_WELFARE(1029, new SITI18NParam("档案编码{0}：险种{1}没有匹配的社保标准。", "SinSurBaseErrorResultEnum_29", "sit-hcsi-business")),
    SIN_SUR_STR_NOT_EXISTS_WELFARE_TYPE(1030, new SITI18NParam("社保标准不包含该险种，系统生成未参保数据。", "SinSurBaseErrorResultEnum_30", "sit-hcsi-business")),
    WELFARE_TYPE_ID(1031, new SITI18NParam("险种id不能为空。", "SinSurBaseErrorResultEnum_31", "sit-hcsi-business")),
    WELFARE_TYPE_NOT_EXISTS(1032, new SITI18NParam("险种不存在或未启用。", "SinSurBaseErrorResultEnum_32", "sit-hcsi-business")),
    SIN_SUR_STD_ID(1033, new SITI18NParam("社保标准id不能为空。", "SinSurBaseErrorResultEnum_33", "sit-hcsi-business")),
    SIN_SUR_STD_NOT_EXISTS(1034, new SITI18NParam("社保标准不存在或未启用。", "SinSurBaseErrorResultEnum_34", "sit-hcsi-business")),
    SIN_SUR_STD_NO_MATCH_WELFARE_PAYER(1035, new SITI18NParam("档案编码{0}：福利发放单位在生效日期不能使用社保标准{1}。", "SinSurBaseErrorResultEnum_35", "sit-hcsi-business"));

    /**
     * Reported as errorCode only in interface-style results. Import-style rows carry the message,
     * file number and row index instead.
     */
    private final int errorCode;
    /**
     * Holds the template, not the final text. It is resolved again on every error, so the current
     * locale applies per call.
     */
    private final SITI18NParam errorMessage;

    SinSurBaseErrorResultEnum(int errorCode, SITI18NParam errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SITI18NParam getErrorMessage() {
        return errorMessage;
    }
}
