/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.servicehelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class TimeServiceHelper {
    public static Date now() { return new Date(); }

    /** Today at midnight. */
    public static Date today() { return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()); }
}
