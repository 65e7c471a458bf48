/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() { return new OperateOption(); }

    public void setVariableValue(String name, String value) { variables.put(name, value); }

    public String getVariableValue(String name) { return variables.get(name); }

    public OperateOption copy() {
        OperateOption copy = new OperateOption();
        copy.variables.putAll(variables);
        return copy;
    }

    @Override
    public String toString() { return variables.toString(); }
}
