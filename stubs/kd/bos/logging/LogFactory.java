/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.logging;

public class LogFactory {
    /** A log that writes to standard error. */
    public static Log getLog(Class<?> type) {
        return e -> System.err.println("ERROR " + type.getName() + ": " + e);
    }
}
