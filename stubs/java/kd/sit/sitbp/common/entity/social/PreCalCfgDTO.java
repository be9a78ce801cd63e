/* Replacement for outside code: the salary-and-insurance base library's pre-calculation config DTO. */
package kd.sit.sitbp.common.entity.social;

import java.io.Serializable;

/**
 * The pre-calculation configuration of one file; no member is used yet.
 */
public class PreCalCfgDTO implements Serializable {
}
