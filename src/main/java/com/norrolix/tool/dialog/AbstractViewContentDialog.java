/*
 * Base for modal dialogs that show one value from a TableViewContentOperator. It stores the title,
 * operator and editable flag, sets the shell to 600 by 400 and centers it, and turns a value into
 * display text. Subclasses build the content, supply the text for null values and call toText.
 * toText reports through a one-element array whether a large object was cut off.
 */
package com.norrolix.tool.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.util.StringUtil;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Shell;

/**
 * 查看（可编辑）一个值的对话框的基类：标题、字体、大对象显示上限，以及把值变成显示文本。
 */
public abstract class AbstractViewContentDialog extends AbstractDialog {
	// 标题
	protected String title;

	// 值的来源与去处
	protected TableViewContentOperator operator;

	// 是否可编辑
	protected boolean editable;

	// 内容字体，null时用默认字体
	protected Font font;

	// 大对象显示上限，单位MB
	protected int maxLobSize = 10;

	/**
	 * 构造函数
	 * @param shell 父Shell
	 * @param title 标题
	 * @param operator 值的来源与去处
	 * @param editable 是否可编辑
	 */
	public AbstractViewContentDialog(Shell shell, String title, TableViewContentOperator operator, boolean editable) {
		super(shell);
		this.title = title;
		this.operator = operator;
		this.editable = editable;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setMaxLobSize(int maxLobSize) {
		this.maxLobSize = maxLobSize;
	}

	/**
	 * 空值的显示文本
	 * @return 显示文本
	 */
	protected abstract String getNullStr();

	protected boolean isModalDialog() {
		return true;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		shell.setSize(600, 400);
		SWTUtility.centerShell(shell);
	}

	/**
	 * 取得值的显示文本：字节数组与Blob为十六进制，Clob为文本；大对象只取前maxLobSize MB。
	 * @param data 值，不为null
	 * @param truncated 大对象超过上限时置truncated[0]为true
	 * @return 显示文本
	 * @throws SQLException 读取大对象失败
	 */
	protected String toText(Object data, boolean[] truncated) throws SQLException {
		// The limit is computed in long so that large MB values do not overflow int. The default
		// of 10 gives 10485760, counted in characters for a Clob and in bytes for a Blob.
		long limit = (long) maxLobSize * 1024 * 1024;
		// A plain byte array is converted in full, with no limit, and truncated[0] is left as it
		// was.
		if (data instanceof byte[]) {
			return StringUtil.bytesToHexString((byte[]) data, true);
		} else if (data instanceof Clob) {
			Clob clob = (Clob) data;
			long length = clob.length();
			truncated[0] = length > limit;
			// JDBC LOB positions start at 1, and at most limit characters are read.
			return clob.getSubString(1, (int) Math.min(length, limit));
		} else if (data instanceof Blob) {
			Blob blob = (Blob) data;
			long length = blob.length();
			truncated[0] = length > limit;
			return StringUtil.bytesToHexString(blob.getBytes(1, (int) Math.min(length, limit)), true);
		}
		// Any other type is shown through String.valueOf, which uses its toString.
		return String.valueOf(data);
	}
}
