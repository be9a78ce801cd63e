/* Replacement for outside code: the social-insurance extension SDK's replace-number-value extension point. */
package kd.sdk.sit.hcsi.service.sinsurfilebase;

import kd.sdk.sit.hcsi.common.events.sinsurfilebase.SinSurFileBaseReplaceNumValueEvent;

/**
 * An extension that may replace the insurance-property values of the bases in the event.
 */
public interface ISinSurFileBaseReplaceNumValueService {

    void replaceSinSurBaseNumValue(SinSurFileBaseReplaceNumValueEvent event);
}
