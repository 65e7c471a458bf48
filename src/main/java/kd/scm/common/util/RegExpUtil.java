package kd.scm.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtil {
    /** The given group of the first match of reg in text, or null when nothing matches. */
    public static String findString(String reg, String text, int group) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(reg).matcher(text);
        return matcher.find() ? matcher.group(group) : null;
    }
}
