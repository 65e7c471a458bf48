package kd.scm.common.util;

import java.util.Collection;
import java.util.stream.Collectors;

public class CommonUtil {
    /** The values joined by commas, e.g. [1, 2] gives "1,2"; empty or null gives "". */
    public static String objs2str(Collection<?> objs) {
        return objs == null ? "" : objs.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /** The SRM site's address, from the setting srm.domain.url, without a trailing slash. */
    public static String getDomainUrlWidthouSlash() {
        return System.getProperty("srm.domain.url", "http://localhost:8080").replaceAll("/+$", "");
    }
}
