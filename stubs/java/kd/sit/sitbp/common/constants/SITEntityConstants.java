/* Replacement for outside code: the salary-and-insurance base library's entity-name constants (none used). */
package kd.sit.sitbp.common.constants;

/**
 * Entity-name constants; the callers use none.
 */
public interface SITEntityConstants {
}
