/*
 * Serializable holder for a period id and sets of payer and welfare type ids; the setters store
 * what they are given, with no copying or checks.
 */
package kd.sit.hcsi.common.vo;

import java.io.Serializable;
import java.util.Set;

/**
 * 发起社保计算的最近一次选择：社保期间、福利发放单位和险种
 */
public class LaunchCalculateVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each field stays null until its setter is called.
     */
    private Long periodId;
    private Set<Long> welfarePayers;
    private Set<Long> welfareTypes;

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Set<Long> getWelfarePayers() {
        return welfarePayers;
    }

    public void setWelfarePayers(Set<Long> welfarePayers) {
        this.welfarePayers = welfarePayers;
    }

    public Set<Long> getWelfareTypes() {
        return welfareTypes;
    }

    public void setWelfareTypes(Set<Long> welfareTypes) {
        this.welfareTypes = welfareTypes;
    }
}
