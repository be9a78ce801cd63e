/*
 * Stand-in for the host platform: a transaction handle; every member is a no-op.
 */
package kd.bos.db.tx;

public class TXHandle {

    TXHandle() {
    }

    public void commit() {
    }

    public void markRollback() {
    }

    public void close() {
    }
}
