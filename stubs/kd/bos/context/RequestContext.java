/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.context;

/** The current user and account, from the settings kd.userId and kd.accountId. */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() { return CURRENT; }

    public String getAccountId() { return System.getProperty("kd.accountId", "local"); }

    public long getCurrUserId() { return Long.parseLong(System.getProperty("kd.userId", "1")); }
}
