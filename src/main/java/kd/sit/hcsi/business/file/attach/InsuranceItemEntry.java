/*
 * Mutable holder for one insured-info entry row: the insurance property and its value, a
 * truncation code, the insurance item record and the entry's boid. Every field starts as null, and
 * nothing is checked when a value is set.
 */
package kd.sit.hcsi.business.file.attach;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 参保属性：参保信息的一条参保属性值（参保信息分录的一行）
 */
public class InsuranceItemEntry {

    private Long insurancePropId;
    private String insurancePropValue;
    private String truncationCode;
    private DynamicObject insuranceItem;
    /**
     * This is a boxed Long, so null means no entry boid has been set.
     */
    private Long entryBoId;

    public Long getInsurancePropId() {
        return insurancePropId;
    }

    public void setInsurancePropId(Long insurancePropId) {
        this.insurancePropId = insurancePropId;
    }

    public String getInsurancePropValue() {
        return insurancePropValue;
    }

    public void setInsurancePropValue(String insurancePropValue) {
        this.insurancePropValue = insurancePropValue;
    }

    public String getTruncationCode() {
        return truncationCode;
    }

    public void setTruncationCode(String truncationCode) {
        this.truncationCode = truncationCode;
    }

    public DynamicObject getInsuranceItem() {
        return insuranceItem;
    }

    public void setInsuranceItem(DynamicObject insuranceItem) {
        this.insuranceItem = insuranceItem;
    }

    public Long getEntryBoId() {
        return entryBoId;
    }

    public void setEntryBoId(Long entryBoId) {
        this.entryBoId = entryBoId;
    }
}
