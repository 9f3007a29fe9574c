/*
 * Checks that the Excel writer produces files Apache POI can open again, for both .xlsx and .xls,
 * by writing two sheets and reading back the sheet count and two cells.
 */
package com.norrolix.common.excel;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

public class ExcelWriterTest {

    @Test
    public void writesWorkbookThatPoiReadsBack() throws Exception {
        for (String ext : new String[] { ".xlsx", ".xls" }) {
            File file = File.createTempFile("export", ext);
            try {
                // The factory receives only the path, so the extension is the only input that
                // differs between the two passes.
                ExcelWriter writer = ExcelHandlerFactory.getExcelWriter(file.getPath());
                Object workbook = writer.createWorkbook(file.getPath());
                Object sheet = writer.createSheet(workbook, "Result Set", 0);
                writer.setCellValue(sheet, 0, 0, "ID", null);
                writer.setCellValue(sheet, 1, 0, "42", null);
                // The second sheet stays empty but must still be saved, which the sheet count of 2
                // checks.
                writer.createSheet(workbook, "Result Set(1)", 1);
                writer.write(workbook);
                writer.close(workbook);
                try (Workbook read = WorkbookFactory.create(file)) {
                    assertEquals(2, read.getNumberOfSheets());
                    Sheet first = read.getSheet("Result Set");
                    assertEquals("ID", first.getRow(0).getCell(0).getStringCellValue());
                    assertEquals("42", first.getRow(1).getCell(0).getStringCellValue());
                }
            } finally {
                // Removes the temporary file even when an assertion fails.
                file.delete();
            }
        }
    }
}
