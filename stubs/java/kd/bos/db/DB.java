/*
 * Stand-in for the host platform: the database's id pools, all drawn from the one id counter.
 */
package kd.bos.db;

import kd.bos.id.ID;

public class DB {

    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ID.genLongId();
        }
        return ids;
    }
}
