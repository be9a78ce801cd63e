/*
 * Stand-in for the host platform: the signed-in request; one fixed user.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return 1L;
    }
}
