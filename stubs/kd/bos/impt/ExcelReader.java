/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.impt;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/** Reads the first sheet of a workbook with Apache POI and hands each row to the handler. */
public class ExcelReader {
    public void read(InputStream in, SheetHandler handler) throws IOException {
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                Map<Integer, String> cells = new LinkedHashMap<>();
                for (Cell cell : row) {
                    cells.put(cell.getColumnIndex(), formatter.formatCellValue(cell));
                }
                handler.handleRow(row.getRowNum(), cells);
            }
        }
    }
}
