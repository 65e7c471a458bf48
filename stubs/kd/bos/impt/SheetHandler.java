/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.impt;

import java.util.Map;

/** Receives the rows ExcelReader reads: row index and column index to cell text. */
public abstract class SheetHandler {
    public abstract void handleRow(int rowIndex, Map<Integer, String> cells);
}
