/* Replacement for outside code: the salary-and-insurance base library's shared constants. */
package kd.sit.sitbp.common.constants;

import java.util.Arrays;
import java.util.List;

/**
 * Shared constants.
 */
public interface SITBaseConstants {

    /**
     * @return the datastatus codes of a versioned record that count as valid data: "1" in effect, "2" expired
     */
    static List<String> getEffectStatus() {
        return Arrays.asList("1", "2");
    }
}
