/* Replacement for outside code: the social-insurance extension SDK's replace-number-value event. */
package kd.sdk.sit.hcsi.common.events.sinsurfilebase;

import java.util.List;

import kd.sdk.sit.hcsi.common.entity.sinsurbase.SinSurFileBaseDto;

/**
 * Hands the files' bases to an extension that may replace their insurance-property values. The source and
 * operation types are accepted; nothing here reads them.
 */
public class SinSurFileBaseReplaceNumValueEvent {

    private final List<SinSurFileBaseDto> sinSurFileBaseDtos;

    public SinSurFileBaseReplaceNumValueEvent(List<SinSurFileBaseDto> sinSurFileBaseDtos, String sourceType, String operationType) {
        this.sinSurFileBaseDtos = sinSurFileBaseDtos;
    }

    public List<SinSurFileBaseDto> getSinSurFileBaseDtos() {
        return sinSurFileBaseDtos;
    }
}
