/* Replacement for outside code: the social-insurance extension SDK's insurance-item DTO. */
package kd.sdk.sit.hcsi.common.entity.sinsurbase;

import java.io.Serializable;

/**
 * One insurance-property value of a base, as handed to an extension.
 */
public class InsuranceItemDto implements Serializable {

    private final Long insurancePropId;
    private String insurancePropValue;

    public InsuranceItemDto(Long insurancePropId) {
        this.insurancePropId = insurancePropId;
    }

    public Long getInsurancePropId() {
        return insurancePropId;
    }

    public String getInsurancePropValue() {
        return insurancePropValue;
    }

    public void setInsurancePropValue(String insurancePropValue) {
        this.insurancePropValue = insurancePropValue;
    }
}
