package kd.sit.hcsi.business.cal.service;

/**
 * <p>
 * 社保福利经办系统 - 核算服务
 * </p>
 */
public interface ICalService {

    /**
     * 更新人员并发起计算
     */
    void updatePersonAndCal();
}
