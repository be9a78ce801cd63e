/* Replacement for outside code: the salary-and-insurance base library's result status codes. */
package kd.sit.sitbp.common.enums;

/**
 * Status of a service result map (see BaseResult.packageResult).
 */
public enum ResultStatusEnum {
    /** The call ran; its data says what passed and what failed. */
    INFO(200);

    private final int code;

    ResultStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
