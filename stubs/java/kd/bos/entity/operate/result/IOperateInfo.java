/*
 * Stand-in for the host platform: one error or validation message of an operation, with the row's key.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
