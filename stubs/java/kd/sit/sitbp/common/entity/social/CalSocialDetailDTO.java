/* Replacement for outside code: the salary-and-insurance base library's calculated social-insurance detail DTO. */
package kd.sit.sitbp.common.entity.social;

import java.io.Serializable;

/**
 * A calculated social-insurance detail; no member is used yet.
 */
public class CalSocialDetailDTO implements Serializable {
}
