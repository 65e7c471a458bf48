/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.orm.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) { return c == null || c.isEmpty(); }

    public static <T> List<T> arrayToList(T[] array) { return new ArrayList<>(Arrays.asList(array)); }
}
