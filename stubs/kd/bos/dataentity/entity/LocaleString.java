/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String text;

    public LocaleString(String text) { this.text = text; }

    @Override
    public String toString() { return text; }
}
