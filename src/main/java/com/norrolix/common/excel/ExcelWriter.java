package com.norrolix.common.excel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Writes an Excel workbook with Apache POI: .xls (HSSF) or .xlsx (SXSSF, rows streamed to disk).
 * Workbooks and sheets are handed around as Object.
 */
public class ExcelWriter {

	// 每个工作簿在内存中保留的行数（xlsx）
	private static final int ROWS_IN_MEMORY = 200;

	private final boolean xlsx;

	// 工作簿对应的文件
	private final Map<Object, String> fileNames = new HashMap<Object, String>();

	ExcelWriter(boolean xlsx) {
		this.xlsx = xlsx;
	}

	/**
	 * @param fileName 写入的文件
	 * @return a new, empty workbook
	 */
	public Object createWorkbook(String fileName) {
		Workbook workbook = xlsx ? new SXSSFWorkbook(ROWS_IN_MEMORY) : new HSSFWorkbook();
		fileNames.put(workbook, fileName);
		return workbook;
	}

	/**
	 * @param workbook 工作簿
	 * @param name 工作表名
	 * @param index 工作表序号（从 0 开始，依次创建）
	 * @return the new sheet
	 */
	public Object createSheet(Object workbook, String name, int index) {
		Workbook book = (Workbook) workbook;
		Sheet sheet = book.createSheet(name);
		book.setSheetOrder(name, index);
		return sheet;
	}

	/**
	 * Sets the text of a cell (0-based row and column).
	 * @param style a CellStyle of the workbook, or null
	 */
	public void setCellValue(Object sheet, int row, int col, String value, Object style) {
		Sheet s = (Sheet) sheet;
		Row r = s.getRow(row);
		if (r == null) {
			r = s.createRow(row);
		}
		Cell cell = r.createCell(col);
		cell.setCellValue(value);
		if (style != null) {
			cell.setCellStyle((CellStyle) style);
		}
	}

	/**
	 * Writes the workbook to its file.
	 * @throws IOException 写入失败
	 */
	public void write(Object workbook) throws IOException {
		OutputStream out = new FileOutputStream(fileNames.get(workbook));
		try {
			((Workbook) workbook).write(out);
		} finally {
			out.close();
		}
	}

	/**
	 * Releases the workbook (and the temporary files of an .xlsx one).
	 * @throws IOException 关闭失败
	 */
	public void close(Object workbook) throws IOException {
		fileNames.remove(workbook);
		if (workbook instanceof SXSSFWorkbook) {
			((SXSSFWorkbook) workbook).dispose();
		}
		((Workbook) workbook).close();
	}
}
