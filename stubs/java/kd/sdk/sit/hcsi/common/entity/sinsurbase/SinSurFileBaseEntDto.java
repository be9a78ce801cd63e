/* Replacement for outside code: the social-insurance extension SDK's base DTO (one welfare type of a file). */
package kd.sdk.sit.hcsi.common.entity.sinsurbase;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One base of a file: its welfare type and insurance-property values; whether insured and the start date are
 * accepted, nothing here reads them.
 */
public class SinSurFileBaseEntDto implements Serializable {

    private final Long welfareTypeId;
    private final List<InsuranceItemDto> insuranceItemDtos;

    public SinSurFileBaseEntDto(Long welfareTypeId, Boolean insured, Date bsed, List<InsuranceItemDto> insuranceItemDtos) {
        this.welfareTypeId = welfareTypeId;
        this.insuranceItemDtos = insuranceItemDtos;
    }

    public Long getWelfareTypeId() {
        return welfareTypeId;
    }

    public List<InsuranceItemDto> getInsuranceItemDtos() {
        return insuranceItemDtos;
    }
}
