package kd.scm.common.util.excel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A workbook being built for export: its file name, the column keys and header of the first
 * sheet, the body rows, and the styles; ExcelUtil writes it out.
 */
public class ExcelDataEntity {
    private final Workbook workbook = new XSSFWorkbook();
    private String fileName;
    private String entityKey;
    private String entryKey;
    private boolean addColumnKeyToHeader;
    private List<String> columnKeyList = new ArrayList<>();

    public Sheet createSheet() {
        return workbook.createSheet();
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public void setAddColumnKeyToHeader(boolean addColumnKeyToHeader) {
        this.addColumnKeyToHeader = addColumnKeyToHeader;
    }

    public List<String> getColumnKeyList() {
        return columnKeyList;
    }

    public void setColumnKeyList(List<String> columnKeyList) {
        this.columnKeyList = columnKeyList;
    }

    /** Writes the titles to row 0 of the first sheet; with addColumnKeyToHeader each title ends in ${column key}. */
    public void setExcelHeader(List<String> titles) {
        Row header = createRow(0, 0);
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            if (addColumnKeyToHeader && i < columnKeyList.size()) {
                title = title + " ${" + columnKeyList.get(i) + "}";
            }
            header.createCell(i).setCellValue(title);
        }
    }

    public Row createRow(int sheetIndex, int rowIndex) {
        return workbook.getSheetAt(sheetIndex).createRow(rowIndex);
    }

    public void setRowValue(int sheetIndex, List<String> values, int rowIndex) {
        Row row = workbook.getSheetAt(sheetIndex).getRow(rowIndex);
        for (int i = 0; i < values.size(); i++) {
            row.createCell(i).setCellValue(values.get(i));
        }
    }

    /** Bold header rows, frozen with the first columns so they stay in sight. */
    public void setExcelHeaderStyle(int headerRows, int frozenColumns) {
        Sheet sheet = workbook.getSheetAt(0);
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        style.setFont(font);
        for (int r = 0; r < headerRows; r++) {
            for (Cell cell : sheet.getRow(r)) {
                cell.setCellStyle(style);
            }
        }
        sheet.createFreezePane(frozenColumns, headerRows);
    }

    /** Turns the texts of one column, rows firstRow to lastRow, into numbers with two decimals; empty cells stay empty. */
    public void setDataFormatForNumberic(int sheetIndex, int column, int firstRow, int lastRow) {
        Sheet sheet = workbook.getSheetAt(sheetIndex);
        CellStyle style = workbook.createCellStyle();
        style.setDataFormat(workbook.createDataFormat().getFormat("0.00"));
        for (int r = firstRow; r <= lastRow; r++) {
            Cell cell = sheet.getRow(r) == null ? null : sheet.getRow(r).getCell(column);
            if (cell != null && cell.getStringCellValue().matches("-?\\d+(\\.\\d+)?")) {
                cell.setCellValue(Double.parseDouble(cell.getStringCellValue()));
                cell.setCellStyle(style);
            }
        }
    }
}
