/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final boolean success;
    private final List<Object> successPkIds = new ArrayList<>();

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() { return success; }

    public List<Object> getSuccessPkIds() { return successPkIds; }
}
