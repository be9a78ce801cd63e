package kd.sit.hcsi.business.file.attach;

/**
 * 导入方式的参数服务：失败结果按此方式返回
 */
public interface SinSurFileBaseExcelService extends SinSurFileBaseParamService {
}
