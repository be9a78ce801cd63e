/* Replacement for outside code: the salary-and-insurance base library's truncation (rounding) modes. */
package kd.sit.sitbp.common.enums;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding modes of an amount, keyed by their code:
 * <ul>
 * <li>"round2": half up to 2 decimals (四舍五入保留两位小数)</li>
 * <li>"up2": up (away from zero) to 2 decimals (向上进位保留两位小数)</li>
 * <li>"down2": down (towards zero) to 2 decimals (向下舍去保留两位小数)</li>
 * <li>"round0": half up to a whole number (四舍五入取整)</li>
 * <li>"up0": up (away from zero) to a whole number (向上进位取整)</li>
 * <li>"down0": down (towards zero) to a whole number (向下舍去取整)</li>
 * </ul>
 */
public enum TruncationEnum {
    ROUND_2("round2", 2, RoundingMode.HALF_UP),
    UP_2("up2", 2, RoundingMode.UP),
    DOWN_2("down2", 2, RoundingMode.DOWN),
    ROUND_0("round0", 0, RoundingMode.HALF_UP),
    UP_0("up0", 0, RoundingMode.UP),
    DOWN_0("down0", 0, RoundingMode.DOWN);

    private final String code;
    private final int scale;
    private final RoundingMode roundingMode;

    TruncationEnum(String code, int scale, RoundingMode roundingMode) {
        this.code = code;
        this.scale = scale;
        this.roundingMode = roundingMode;
    }

    /**
     * @return the value rounded by the mode of that code; unchanged for an unknown code
     */
    public static BigDecimal getBigDecimalValue(BigDecimal value, String truncationCode) {
        for (TruncationEnum truncation : values()) {
            if (truncation.code.equals(truncationCode)) {
                return value.setScale(truncation.scale, truncation.roundingMode);
            }
        }
        return value;
    }
}
