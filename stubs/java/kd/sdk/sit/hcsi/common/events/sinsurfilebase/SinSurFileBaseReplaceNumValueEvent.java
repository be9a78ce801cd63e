/* Replacement for outside code: the social-insurance extension SDK's replace-number-value event. */
package kd.sdk.sit.hcsi.common.events.sinsurfilebase;

import java.util.List;

import kd.sdk.sit.hcsi.common.entity.sinsurbase.SinSurFileBaseDto;

/**
 * Hands the files' bases to an extension that may replace their insurance-property values.
 */
public class SinSurFileBaseReplaceNumValueEvent {

    private final List<SinSurFileBaseDto> sinSurFileBaseDtos;
    private final String sourceType;
    private final String operationType;

    public SinSurFileBaseReplaceNumValueEvent(List<SinSurFileBaseDto> sinSurFileBaseDtos, String sourceType, String operationType) {
        this.sinSurFileBaseDtos = sinSurFileBaseDtos;
        this.sourceType = sourceType;
        this.operationType = operationType;
    }

    public List<SinSurFileBaseDto> getSinSurFileBaseDtos() {
        return sinSurFileBaseDtos;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getOperationType() {
        return operationType;
    }
}
