/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.logging;

public class BizLog {
    public static void log(String message) { System.err.println("BIZ " + message); }
}
