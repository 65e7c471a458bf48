/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    /** Stores a value; a null value removes the key. */
    void put(String key, String value);

    void remove(String key);
}
