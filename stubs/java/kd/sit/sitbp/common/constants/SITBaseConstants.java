/* Replacement for outside code: the salary-and-insurance base library's shared constants. */
package kd.sit.sitbp.common.constants;

import java.util.Arrays;
import java.util.List;

/**
 * Shared constants.
 */
public interface SITBaseConstants {

    /**
     * The datastatus codes of a time-versioned record that count as valid data: "1" in effect
     * (the version that applies now) and "2" expired (an earlier version, still part of the
     * history). Any other code (e.g. "0" not yet in effect, "-1" discarded) does not count.
     *
     * @return a new list of the effective datastatus codes
     */
    static List<String> getEffectStatus() {
        return Arrays.asList("1", "2");
    }
}
