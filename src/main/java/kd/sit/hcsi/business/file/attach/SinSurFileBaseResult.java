/*
 * Collects the outcome of one batch. The checker fills the success list, which parsing then reads,
 * and every recorded error appends to the fail list. Both lists are final and returned directly,
 * so callers modify them in place.
 */
package kd.sit.hcsi.business.file.attach;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量参保校验结果：累计失败和成功的批量参保对象
 */
public class SinSurFileBaseResult {

    private final List<FailSinSurFileBase> failSinSurFileBases = new ArrayList<>(10);
    private final List<SinSurFileBase> successSinSurFileBases = new ArrayList<>(10);

    public List<FailSinSurFileBase> getFailSinSurFileBases() {
        return failSinSurFileBases;
    }

    public void addFailSinSurFileBase(FailSinSurFileBase failSinSurFileBase) {
        failSinSurFileBases.add(failSinSurFileBase);
    }

    public List<SinSurFileBase> getSuccessSinSurFileBases() {
        return successSinSurFileBases;
    }

    public void addSuccessSinSurFileBases(List<SinSurFileBase> sinSurFileBases) {
        successSinSurFileBases.addAll(sinSurFileBases);
    }
}
