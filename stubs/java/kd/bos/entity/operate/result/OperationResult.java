/*
 * Stand-in for the host platform: the outcome of an operation and its saved keys.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success;

    private final List<Object> successPkIds = new ArrayList<>();

    private final List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    /**
     * Null: the stand-in never refuses, so it has no message.
     */
    public String getMessage() {
        return null;
    }
}
