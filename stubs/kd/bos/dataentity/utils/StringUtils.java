/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equals(String a, String b) { return a == null ? b == null : a.equals(b); }
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
    public static boolean isNotEmpty(String s) { return !isEmpty(s); }
    public static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }
    public static boolean isNotBlank(String s) { return !isBlank(s); }
    public static boolean isNumeric(String s) { return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit); }
}
