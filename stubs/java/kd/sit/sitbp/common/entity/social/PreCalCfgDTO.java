/* Replacement for outside code: the salary-and-insurance base library's pre-calculation config DTO. */
package kd.sit.sitbp.common.entity.social;

import java.io.Serializable;

/**
 * The pre-calculation configuration of one file: the standard its ledger has on the calculation day.
 */
public class PreCalCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long sinSurFileId;
    private final Long sinSurStdId;

    public PreCalCfgDTO(Long sinSurFileId, Long sinSurStdId) {
        this.sinSurFileId = sinSurFileId;
        this.sinSurStdId = sinSurStdId;
    }
}
