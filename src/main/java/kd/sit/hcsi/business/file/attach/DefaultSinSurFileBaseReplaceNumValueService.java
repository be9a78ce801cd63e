/*
 * Supplies the default number-value replacement hook: replaceSinSurBaseNumValue receives the event
 * and changes nothing, since its body is empty.
 */
package kd.sit.hcsi.business.file.attach;

import kd.sdk.sit.hcsi.common.events.sinsurfilebase.SinSurFileBaseReplaceNumValueEvent;
import kd.sdk.sit.hcsi.service.sinsurfilebase.ISinSurFileBaseReplaceNumValueService;

/**
 * @description 默认不设置
 */
public class DefaultSinSurFileBaseReplaceNumValueService implements ISinSurFileBaseReplaceNumValueService {
    @Override
    public void replaceSinSurBaseNumValue(SinSurFileBaseReplaceNumValueEvent sinSurFileBaseReplaceNumValueEvent) {

    }
}
