package kd.sit.hcsi.business.caladjust.errinfo;

/**
 * desc: 项目自定义异常信息的类型
 */
public interface IHCSIErrInfoEnum {
}
