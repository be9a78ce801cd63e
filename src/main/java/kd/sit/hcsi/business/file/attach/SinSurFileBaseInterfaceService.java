package kd.sit.hcsi.business.file.attach;

/**
 * 接口方式的参数服务：失败结果按此方式返回
 */
public interface SinSurFileBaseInterfaceService extends SinSurFileBaseParamService {
}
