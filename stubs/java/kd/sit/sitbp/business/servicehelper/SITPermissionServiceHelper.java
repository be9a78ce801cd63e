/* Replacement for outside code: the salary-and-insurance permission service (grants all). */
package kd.sit.sitbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Data permissions. Everyone may see everything: no data rule restricts a query.
 */
public class SITPermissionServiceHelper {

    /**
     * @return an empty list: no restriction
     */
    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entity, String permItemId) {
        return new ArrayList<>();
    }
}
