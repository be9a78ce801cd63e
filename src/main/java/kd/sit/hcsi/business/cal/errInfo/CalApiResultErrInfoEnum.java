/*
 * Holds the two launch-API error texts, each an SITI18NParam carrying a resource key and project;
 * getErrInfo fills {0} with the payer and {1} with the period, by argument order.
 */
package kd.sit.hcsi.business.cal.errInfo;

import kd.sit.sitbp.common.model.SITI18NParam;

/**
 * desc: 发起社保计算的错误信息
 */
public enum CalApiResultErrInfoEnum {
    NOT_EXISTS_FILE_FOR_PERIOD_AND_COMPANY_COMBINED(new SITI18NParam("福利发放单位：{0}，周期：{1}，没有档案参与本次计算", "CalApiResultErrInfoEnum_0", "sit-hcsi-business")),
    NOT_EXISTS_STANDARD_FOR_PERIOD_AND_COMPANY_COMBINED(new SITI18NParam("福利发放单位：【{0}】，周期：【{1}】，该福利发放单位没有有效的基准", "CalApiResultErrInfoEnum_1", "sit-hcsi-business"));

    private final SITI18NParam errInfo;

    CalApiResultErrInfoEnum(SITI18NParam errInfo) {
        this.errInfo = errInfo;
    }

    /**
     * Placeholders are filled by argument position.
     */
    public String getErrInfo(Object... objects) {
        return this.errInfo.loadKDString(objects);
    }
}
