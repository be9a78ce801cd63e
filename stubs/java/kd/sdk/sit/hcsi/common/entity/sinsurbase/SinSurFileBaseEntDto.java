/* Replacement for outside code: the social-insurance extension SDK's base DTO (one welfare type of a file). */
package kd.sdk.sit.hcsi.common.entity.sinsurbase;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One base of a file: its welfare type, whether insured, start date and insurance-property values.
 */
public class SinSurFileBaseEntDto implements Serializable {

    private final Long welfareTypeId;
    private final Boolean insured;
    private final Date bsed;
    private final List<InsuranceItemDto> insuranceItemDtos;

    public SinSurFileBaseEntDto(Long welfareTypeId, Boolean insured, Date bsed, List<InsuranceItemDto> insuranceItemDtos) {
        this.welfareTypeId = welfareTypeId;
        this.insured = insured;
        this.bsed = bsed;
        this.insuranceItemDtos = insuranceItemDtos;
    }

    public Long getWelfareTypeId() {
        return welfareTypeId;
    }

    public Boolean getInsured() {
        return insured;
    }

    public Date getBsed() {
        return bsed;
    }

    public List<InsuranceItemDto> getInsuranceItemDtos() {
        return insuranceItemDtos;
    }
}
