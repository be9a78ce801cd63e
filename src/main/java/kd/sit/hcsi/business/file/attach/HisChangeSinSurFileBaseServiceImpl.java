/*
 * Before the save, this class drops every pending record whose social insurance file already has a
 * failed record. It indexes the failures by file id, moves matching pending records into the
 * failure result with the same message and code, and removes their built objects from
 * hisChangeSinSurBases.
 */
package kd.sit.hcsi.business.file.attach;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HisChangeSinSurFileBaseServiceImpl extends HisChangeSinSurBaseServiceImpl {

    private Map<Long, FailSinSurFileBase> fileErrMap = new HashMap<>(16);

    @Override
    protected void beforedoInvokeOp() {
        List<FailSinSurFileBase> failSinSurFileBases = sinSurFileBaseResult.getFailSinSurFileBases();
        //无档案失败 || 无待导入档案 -> 直接返回
        if (failSinSurFileBases == null || successSinSurFileBases == null) {
            return;
        }
        for (FailSinSurFileBase failSinSurFileBase : failSinSurFileBases) {
            // putIfAbsent keeps the message and code of the first failure seen for each file.
            fileErrMap.putIfAbsent(failSinSurFileBase.getSinSurFileBase().getSinSurFileId(), failSinSurFileBase);
        }
        Iterator<SinSurFileBase> iterator = successSinSurFileBases.iterator();
        while (iterator.hasNext()) {
            SinSurFileBase base = iterator.next();
            Long sinSurFileId = base.getSinSurFileId();
            FailSinSurFileBase errBase = fileErrMap.get(sinSurFileId);
            if (errBase != null) {
                sinSurFileBaseResult.addFailSinSurFileBase(new FailSinSurFileBase(base,
                        errBase.getErrorMsg(), errBase.getErrorCode()));
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // list is being walked.
                iterator.remove();
            }
        }
        // Built objects are matched by their "sinsurfile.id" field, so only objects of files that
        // were not dropped are saved.
        hisChangeSinSurBases.removeIf(o -> fileErrMap.containsKey(o.getLong("sinsurfile.id")));
    }
}
