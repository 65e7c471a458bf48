/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.dataentity.resource;

public class ResManager {
    /** Gives back the text it is given; the stand-in holds no translations. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
