package kd.sit.hcsi.business.file;

import java.util.HashMap;
import java.util.Map;

/**
 * 参保信息导入服务
 */
public class SinsurBaseImportService {

    /**
     * 组装一行导入错误
     *
     * @param rowIndex   导入行号
     * @param wholeBatch 是否整批失败（此时行号为0，档案编码为空）
     * @param fileNumber 档案编码
     * @param message    错误信息
     * @return 导入错误
     */
    public Map<String, String> assembleErrMap(Integer rowIndex, boolean wholeBatch, String fileNumber, String message) {
        Map<String, String> errMap = new HashMap<>(4);
        errMap.put("dataIndex", String.valueOf(rowIndex));
        errMap.put("wholeBatch", String.valueOf(wholeBatch));
        errMap.put("fileNumber", fileNumber);
        errMap.put("message", message);
        return errMap;
    }
}
