/*
 * Stand-in for the host platform: runs an operation on rows. A "donothing" operation changes nothing;
 * every other one writes the rows into the in-memory store. The host's validators are not rebuilt: it never refuses.
 * A row saved without boid gets boid = its id and is current, as in the host's history model; the rest of that
 * model is not rebuilt: a history change is stored as its new row, no other version is ended or made current.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRDataStore;

public class OperationServiceImpl {

    /**
     * Saves copies of the rows into their entities' tables (replace by id, else append); a row without id
     * gets one from {@link ID} first, set on the caller's row too (so are boid and iscurrentversion). Each id is
     * reported as a success.
     */
    public OperationResult localInvokeOperation(String opKey, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        if (opKey.startsWith("donothing")) {
            return result;
        }
        for (DynamicObject obj : objs) {
            if (obj.getLong("id") == 0) {
                obj.set("id", ID.genLongId());
            }
            if (obj.get("boid") == null) {
                obj.set("boid", obj.getPkValue());
                if (obj.get("iscurrentversion") == null) {
                    obj.set("iscurrentversion", Boolean.TRUE);
                }
            }
            HRDataStore.save(obj);
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }
}
