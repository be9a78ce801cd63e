/*
 * Stand-in for the host platform: the id source, one increasing counter shared by every table.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    /** Starts high so that ids given by hand to seed rows do not meet generated ones. */
    private static final AtomicLong NEXT = new AtomicLong(1_000_000L);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
