/*
 * Base for export actions that holds the columns and the optional table name a caller sets before
 * running. The constructor sets a fixed id, localized text, tooltip and the export image.
 * export(String) does nothing here; a subclass overrides it, and its run calls it once a file is
 * chosen. toJsonString quotes a value for JSON. writeHtmlHead and writeHtmlFoot bracket the table
 * rows that a subclass appends between the two calls.
 */
package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.tool.resource.image.Images;

/**
 * 导出动作的基类：导出的表名与列，以及HTML文件的头尾。子类实现run。
 */
public class ExportAction extends ActionBase {
	// 导出的列
	protected SQLColumn[] sqlColumns;

	// 导出的表名（SQL文件的insert语句用），可为null
	protected String tableName;

	/**
	 * 构造函数
	 */
	public ExportAction() {
		setId("com.norrolix.ui.action.file.export"); //$NON-NLS-1$
		setText(Messages.getMessage("tool.action.export")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("tool.action.export")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT));
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The array is stored by reference as given. TableExportAction treats null, or an array
	 * shorter than the table, as having no type information for the uncovered columns.
	 */
	public void setSqlColumn(SQLColumn[] sqlColumns) {
		this.sqlColumns = sqlColumns;
	}

	/**
	 * 导出到文件（run在选好文件后调用），子类实现
	 * @param fileName 文件名，按扩展名决定格式
	 */
	public void export(String fileName) {
	}

	/**
	 * JSON字符串：加双引号，转义引号、反斜杠与控制字符
	 */
	protected static String toJsonString(String value) {
		StringBuilder buffer = new StringBuilder("\""); //$NON-NLS-1$
		// A quote or backslash gets a backslash prefix. Other characters below 0x20 become a
		// backslash, a u and four lowercase hex digits, so a tab (9) becomes backslash-u-0009.
		// Everything else, including non-ASCII text, is copied unchanged.
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				buffer.append('\\').append(c);
			} else if (c < 0x20) {
				buffer.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
			} else {
				buffer.append(c);
			}
		}
		return buffer.append('"').toString();
	}

	/**
	 * 写HTML文件头：字符集、表格样式（th、td与隔行的alt类），并开始表格。
	 * @param buffer 缓冲区
	 * @param encoding 字符集
	 */
	protected void writeHtmlHead(StringBuilder buffer, String encoding) {
		buffer.append("<html>").append('\n'); //$NON-NLS-1$
		buffer.append("<head>").append('\n'); //$NON-NLS-1$
		// The charset declared here has to match the one the caller uses when writing the file, or
		// a browser decodes the text with the wrong charset. The table is left open for the
		// caller's rows, and writeHtmlFoot closes it.
		buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=").append(encoding).append("\">").append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("<style type=\"text/css\">").append('\n'); //$NON-NLS-1$
		buffer.append("table { border-collapse: collapse; font: 12px Arial, sans-serif; }").append('\n'); //$NON-NLS-1$
		buffer.append("th { border-right: 1px solid #C1DAD7; border-bottom: 1px solid #C1DAD7; border-top: 1px solid #C1DAD7; background: #CAE8EA; padding: 4px 6px; text-align: left; }").append('\n'); //$NON-NLS-1$
		buffer.append("td { border-right: 1px solid #C1DAD7; border-bottom: 1px solid #C1DAD7; background: #FFFFFF; padding: 4px 6px; }").append('\n'); //$NON-NLS-1$
		buffer.append("td.alt { background: #F5FAFA; }").append('\n'); //$NON-NLS-1$
		buffer.append("</style>").append('\n'); //$NON-NLS-1$
		buffer.append("</head>").append('\n'); //$NON-NLS-1$
		buffer.append("<body>").append('\n'); //$NON-NLS-1$
		buffer.append("<table cellspacing=\"0\">").append('\n'); //$NON-NLS-1$
	}

	/**
	 * 写HTML文件尾：结束表格与文档。
	 * @param buffer 缓冲区
	 */
	protected void writeHtmlFoot(StringBuilder buffer) {
		buffer.append("</table>").append('\n'); //$NON-NLS-1$
		buffer.append("</body>").append('\n'); //$NON-NLS-1$
		buffer.append("</html>").append('\n'); //$NON-NLS-1$
	}
}
