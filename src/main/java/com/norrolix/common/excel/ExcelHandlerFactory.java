package com.norrolix.common.excel;

/**
 * Hands out the Excel writer for a file name.
 */
public class ExcelHandlerFactory {

	private ExcelHandlerFactory() {
	}

	/**
	 * @param fileName 文件名，以 .xlsx 结尾时写 Excel 2007 工作簿，否则写 Excel 97-2003 工作簿
	 * @return the writer of that file
	 */
	public static ExcelWriter getExcelWriter(String fileName) {
		return new ExcelWriter(fileName.toLowerCase().endsWith(".xlsx")); //$NON-NLS-1$
	}
}
