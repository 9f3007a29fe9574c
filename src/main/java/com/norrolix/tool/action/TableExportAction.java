/*
 * Exports the rows a CommonTableViewer holds to a file whose extension picks the format: xls or
 * xlsx through an ExcelWriter, or html, sql, json and comma-separated text written as UTF-8. run
 * offers the formats in a save dialog, with sql offered only when a table name is set, asks before
 * overwriting, and then calls export. export first snapshots column names and cell texts into
 * arrays, then hands them to one writer method. getColumnNullSymbol is the hook that marks a cell
 * as NULL, and the column types in sqlColumns decide which values get quoted.
 */
package com.norrolix.tool.action;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;

/**
 * 表格导出动作：把表格中当前的行（已加载的行）按显示的文本导出为xls、xlsx、txt、html、json文件，
 * 设置了表名时还可导出为sql文件（insert语句）。NULL单元格的文本由getColumnNullSymbol给出。
 */
public class TableExportAction extends ExportAction {
	// 导出的表格
	private CommonTableViewer tableViewer;

	// 是否先写一行列名（xls、xlsx、txt、html）
	private boolean exportHeader;

	/**
	 * 构造函数
	 * @param tableViewer 导出的表格
	 * @param exportHeader 是否先写一行列名
	 */
	public TableExportAction(CommonTableViewer tableViewer, boolean exportHeader) {
		this.tableViewer = tableViewer;
		this.exportHeader = exportHeader;
	}

	/**
	 * 获取NULL单元格导出的文本，子类重载
	 * @param row 行号
	 * @param col 数据列号
	 * @return 单元格为NULL时的文本；不为NULL时返回null，导出单元格显示的文本
	 */
	protected String getColumnNullSymbol(int row, int col) {
		// In this base version no cell is NULL, so every cell exports its displayed text, and sql
		// and json never write null.
		return null;
	}

	public void run() {
		Shell shell = tableViewer.getTable().getShell();
		List<String> names = new ArrayList<String>();
		List<String> extensions = new ArrayList<String>();
		// Filter names and extensions are built in parallel, so index i of each list describes the
		// same format. sql is left out when tableName is null because the insert statements need a
		// table name.
		for (String type : new String[] { "xls", "xlsx", "txt", "html", "sql", "json" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			// 没有表名时不能写insert语句
			if (!type.equals("sql") || tableName != null) { //$NON-NLS-1$
				names.add(Messages.getMessage("file.filter." + type)); //$NON-NLS-1$
				extensions.add("*." + type); //$NON-NLS-1$
			}
		}
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterNames(names.toArray(new String[0]));
		dialog.setFilterExtensions(extensions.toArray(new String[0]));
		String fileName = dialog.open();
		// open returns null when the user cancels, and the action then ends with nothing written.
		if (fileName == null) {
			return;
		}
		File file = new File(fileName);
		if (file.exists()) {
			String title = Messages.getMessage("tool.action.table_export_action.saveas"); //$NON-NLS-1$
			String message = Messages.getMessage("tool.action.table_export_action.exist", new Object[] { fileName }); //$NON-NLS-1$
			String[] labels = new String[] { Messages.getMessage("tool.action.table_export_action.yes"), //$NON-NLS-1$
					Messages.getMessage("tool.action.table_export_action.no") }; //$NON-NLS-1$
			// The export goes ahead only when this call returns 0. Any other result ends run and
			// leaves the existing file as it was.
			if (SimpleMessageDialog.openCustom(shell, 4, title, message, labels, new int[] { 0, 3 }, 3) != 0) {
				return;
			}
		}
		export(fileName);
	}

	public void export(String fileName) {
		Shell shell = tableViewer.getTable().getShell();
		File file = new File(fileName);
		// 读出表格中的列名与单元格，null表示NULL单元格
		int columnCount = tableViewer.getColumnCount();
		String[] columnNames = new String[columnCount];
		// Header names come from sqlColumns by position when that array reaches the column,
		// otherwise from the viewer column's text, otherwise empty. For example, two sqlColumns
		// for a three-column table give two names from sqlColumns and the third from the viewer.
		for (int col = 0; col < columnCount; col++) {
			if (sqlColumns != null && col < sqlColumns.length) {
				columnNames[col] = sqlColumns[col].getName();
			} else {
				Item column = tableViewer.getColumn(col);
				columnNames[col] = column == null ? "" : column.getText(); //$NON-NLS-1$
			}
		}
		int rowCount = tableViewer.getElementCount();
		String[][] rows = new String[rowCount][columnCount];
		String[][] nullSymbols = new String[rowCount][columnCount];
		// Each cell is read once into two parallel arrays. When the hook returns a symbol, rows
		// holds null and nullSymbols holds the symbol; otherwise rows holds the displayed text and
		// nullSymbols holds null. The writers read rows first and fall back to nullSymbols when
		// rows is null.
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < columnCount; col++) {
				nullSymbols[row][col] = getColumnNullSymbol(row, col);
				rows[row][col] = nullSymbols[row][col] == null ? tableViewer.getItemText(row, col) : null;
			}
		}
		try {
			// The format is chosen by extension, ignoring case, so DATA.XLSX goes to the Excel
			// writer. Any other extension, or none at all, falls through to comma-separated text.
			String lowerName = fileName.toLowerCase();
			if (lowerName.endsWith(".xls") || lowerName.endsWith(".xlsx")) { //$NON-NLS-1$ //$NON-NLS-2$
				writeExcel(fileName, columnNames, rows, nullSymbols);
			} else if (lowerName.endsWith(".html")) { //$NON-NLS-1$
				FileUtil.writeText(file, toHtml(columnNames, rows, nullSymbols), "UTF-8"); //$NON-NLS-1$
			} else if (lowerName.endsWith(".sql")) { //$NON-NLS-1$
				FileUtil.writeText(file, toSql(columnNames, rows), "UTF-8"); //$NON-NLS-1$
			} else if (lowerName.endsWith(".json")) { //$NON-NLS-1$
				FileUtil.writeText(file, toJson(columnNames, rows), "UTF-8"); //$NON-NLS-1$
			} else {
				FileUtil.writeText(file, toTxt(columnNames, rows, nullSymbols), "UTF-8"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// Any exception from a writer, including file I/O errors, is shown in an exception
			// dialog with a stack trace instead of propagating out of the action.
			ExceptionDialog.showException(shell, Messages.getMessage("tool.action.table_export_action.exportfail"), e); //$NON-NLS-1$
		}
	}

	/**
	 * 列的值是否按字符串写（加引号）
	 */
	private boolean isString(int col) {
		// Without type information every column counts as a string. For example, a null
		// sqlColumns, or a col past its length, gives true, so the value is quoted.
		return sqlColumns == null || col >= sqlColumns.length || SQLUtil.isStringValue(sqlColumns[col].getType());
	}

	/**
	 * 写Excel文件：每个工作表最多65536行，单元格最多32767个字符。
	 */
	private void writeExcel(String fileName, String[] columnNames, String[][] rows, String[][] nullSymbols)
			throws Exception {
		// The factory picks the writer from the file name. Every sheet uses one localized base
		// name, and later sheets add their sheet number in parentheses.
		ExcelWriter excelWriter = ExcelHandlerFactory.getExcelWriter(fileName);
		Object workbook = excelWriter.createWorkbook(fileName);
		String sheetName = Messages.getMessage("tool.action.table_export_action.resultset"); //$NON-NLS-1$
		int sheetNum = 0;
		Object sheet = excelWriter.createSheet(workbook, sheetName, sheetNum);
		int rowNum = 0;
		// The header row goes only on the first sheet and counts toward that sheet's row limit.
		if (exportHeader) {
			for (int col = 0; col < columnNames.length; col++) {
				excelWriter.setCellValue(sheet, rowNum, col, columnNames[col], null);
			}
			rowNum++;
		}
		for (int row = 0; row < rows.length; row++) {
			// Once the current sheet holds 65536 rows, a new sheet starts at row 0. For example,
			// 70000 data rows with a header put the header plus 65535 rows on the first sheet and
			// the remaining 4465 rows on sheet 1.
			if (rowNum == 65536) {
				rowNum = 0;
				sheetNum++;
				sheet = excelWriter.createSheet(workbook, sheetName + "(" + sheetNum + ")", sheetNum); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (int col = 0; col < columnNames.length; col++) {
				// NULL cells write their symbol text. A value longer than 32767 characters keeps
				// only its first 32767.
				String value = rows[row][col] == null ? nullSymbols[row][col] : rows[row][col];
				if (value.length() > 32767) {
					value = value.substring(0, 32767);
				}
				excelWriter.setCellValue(sheet, rowNum, col, value, null);
			}
			rowNum++;
		}
		// The workbook is written once, after every sheet is filled, and only then closed.
		excelWriter.write(workbook);
		excelWriter.close(workbook);
	}

	/**
	 * 文本文件：逗号分隔，字符串值加单引号，NULL为NULL的显示文本。
	 */
	private String toTxt(String[] columnNames, String[][] rows, String[][] nullSymbols) {
		StringBuilder buffer = new StringBuilder();
		if (exportHeader) {
			for (int col = 0; col < columnNames.length; col++) {
				// Header names are wrapped in double quotes as they are, while data values follow
				// the column type.
				buffer.append(col == 0 ? "" : ",").append('"').append(columnNames[col]).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
			}
			buffer.append(StringUtil.LINE_SEPARATOR);
		}
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < columnNames.length; col++) {
				buffer.append(col == 0 ? "" : ","); //$NON-NLS-1$ //$NON-NLS-2$
				// NULL cells write the symbol without quotes. String columns wrap the value in
				// single quotes after SQLUtil processes its single quotes, and other columns write
				// the text unchanged; for example, 12 stays 12 in a numeric column but becomes
				// '12' in a string column.
				if (rows[row][col] == null) {
					buffer.append(nullSymbols[row][col]);
				} else if (isString(col)) {
					buffer.append('\'').append(SQLUtil.processSingleQuoteOfName(rows[row][col])).append('\'');
				} else {
					buffer.append(rows[row][col]);
				}
			}
			buffer.append(StringUtil.LINE_SEPARATOR);
		}
		return buffer.toString();
	}

	/**
	 * HTML文件：一个表格，首列为从1开始的行号，隔行使用alt类。
	 */
	private String toHtml(String[] columnNames, String[][] rows, String[][] nullSymbols) {
		StringBuilder buffer = new StringBuilder();
		writeHtmlHead(buffer, "UTF-8"); //$NON-NLS-1$
		if (exportHeader) {
			// An empty leading header cell sits above the row-number column that starts each data
			// row. Its left border is set inline because the shared th style has no left border.
			buffer.append("\t<tr>\n\t\t<th style=\"border-left: 1px solid #C1DAD7;\" nowrap>&nbsp;</th>\n"); //$NON-NLS-1$
			for (String columnName : columnNames) {
				buffer.append("\t\t<th nowrap>").append(escapeHtml(columnName)).append("</th>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			buffer.append("\t</tr>\n"); //$NON-NLS-1$
		}
		for (int row = 0; row < rows.length; row++) {
			// Odd zero-based rows (the 2nd, 4th and so on) get class alt, and the number column
			// counts from 1.
			String alt = row % 2 == 0 ? "" : " class=\"alt\""; //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("\t<tr>\n\t\t<td align=\"right\" style=\"border-left: 1px solid #C1DAD7;\"").append(alt) //$NON-NLS-1$
					.append('>').append(row + 1).append("</td>\n"); //$NON-NLS-1$
			for (int col = 0; col < columnNames.length; col++) {
				String value = rows[row][col] == null ? nullSymbols[row][col] : rows[row][col];
				buffer.append("\t\t<td").append(alt).append('>').append(escapeHtml(value)).append("</td>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			buffer.append("\t</tr>\n"); //$NON-NLS-1$
		}
		writeHtmlFoot(buffer);
		return buffer.toString();
	}

	/**
	 * SQL文件：每行一条insert语句，NULL写为null，字符串值加单引号。
	 */
	private String toSql(String[] columnNames, String[][] rows) {
		// The insert prefix up to "values (" is built once and reused for every row, with column
		// names double-quoted after SQLUtil processes their double quotes. For example, table T
		// with a string column A and a numeric column B gives insert into T ("A","B") values ('x',
		// 1);.
		StringBuilder head = new StringBuilder("insert into ").append(tableName).append(" ("); //$NON-NLS-1$ //$NON-NLS-2$
		for (int col = 0; col < columnNames.length; col++) {
			head.append(col == 0 ? "" : ",").append('"').append(SQLUtil.processDoubleQuoteOfName(columnNames[col])).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
		}
		head.append(") values ("); //$NON-NLS-1$
		StringBuilder buffer = new StringBuilder();
		for (int row = 0; row < rows.length; row++) {
			buffer.append(head);
			for (int col = 0; col < columnNames.length; col++) {
				buffer.append(col == 0 ? "" : ", ").append(literal(rows[row][col], col)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			buffer.append(");").append(StringUtil.LINE_SEPARATOR); //$NON-NLS-1$
		}
		return buffer.toString();
	}

	/**
	 * SQL文字：null、带单引号的字符串或原样的数值
	 */
	private String literal(String value, int col) {
		// A NULL cell always becomes the keyword null here, whatever its null symbol text is.
		if (value == null) {
			return "null"; //$NON-NLS-1$
		}
		return isString(col) ? '\'' + SQLUtil.processSingleQuoteOfName(value) + '\'' : value;
	}

	/**
	 * JSON文件：对象数组，列名为键，NULL为null，字符串值为JSON字符串。
	 */
	private String toJson(String[] columnNames, String[][] rows) {
		StringBuilder buffer = new StringBuilder("["); //$NON-NLS-1$
		for (int row = 0; row < rows.length; row++) {
			// Each object starts on its own line after a comma separator, so with no rows the
			// result is just [].
			buffer.append(row == 0 ? "" : ",").append(StringUtil.LINE_SEPARATOR).append('{'); //$NON-NLS-1$ //$NON-NLS-2$
			for (int col = 0; col < columnNames.length; col++) {
				buffer.append(col == 0 ? "" : ", ").append(toJsonString(columnNames[col])).append(": "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String value = rows[row][col];
				if (value == null) {
					buffer.append("null"); //$NON-NLS-1$
				} else if (isString(col) || !value.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) { //$NON-NLS-1$
					buffer.append(toJsonString(value));
				} else {
					buffer.append(value);
				}
			}
			buffer.append('}');
		}
		// The closing bracket goes on its own line only when at least one object was written.
		if (rows.length > 0) {
			buffer.append(StringUtil.LINE_SEPARATOR);
		}
		return buffer.append(']').toString();
	}

	private static String escapeHtml(String value) {
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
