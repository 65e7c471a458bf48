/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
