/* Replacement for outside code: the salary-and-insurance base library's history (versioned data) helper. */
package kd.sit.sitbp.business.history;

import kd.bos.orm.query.QFilter;

/**
 * Filters on versioned base data.
 */
public class BaseDataHisHelper {

    /**
     * Adds the current-version condition (iscurrentversion = true) into the given filter.
     */
    public static void addHisCurrFilter(QFilter filter) {
        filter.and("iscurrentversion", "=", Boolean.TRUE);
    }
}
