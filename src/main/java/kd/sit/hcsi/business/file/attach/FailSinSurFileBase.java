/*
 * Holds one SinSurFileBase together with the message and numeric code that describe why it failed;
 * all three values are set by the constructor and are only read through getters afterwards.
 */
package kd.sit.hcsi.business.file.attach;

/**
 * 校验或保存失败的批量参保对象及其错误
 */
public class FailSinSurFileBase {

    private final SinSurFileBase sinSurFileBase;
    private final String errorMsg;
    private final int errorCode;

    public FailSinSurFileBase(SinSurFileBase sinSurFileBase, String errorMsg, int errorCode) {
        this.sinSurFileBase = sinSurFileBase;
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
    }

    public SinSurFileBase getSinSurFileBase() {
        return sinSurFileBase;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
