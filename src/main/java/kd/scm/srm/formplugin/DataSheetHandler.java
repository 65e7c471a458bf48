package kd.scm.srm.formplugin;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.impt.SheetHandler;

/**
 * Collects the rows ExcelReader reads from the first sheet: row index to (column index to cell text).
 */
public class DataSheetHandler extends SheetHandler {
    private final Map<Integer, Map<Integer, String>> rows = new TreeMap<>();

    @Override
    public void handleRow(int rowIndex, Map<Integer, String> cells) {
        rows.put(rowIndex, cells);
    }

    public Map<Integer, Map<Integer, String>> getRows() {
        return rows;
    }
}
