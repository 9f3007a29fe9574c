/*
 * Writes execution output to files while spooling is on. Messages go to the spool file: this
 * instance's first write overwrites it unless the append preference is set, and later writes
 * append. Result rows are formatted by appendRow and written into the spool file, into one
 * numbered file per result, or into a single data file. A result counts as new when its column
 * names differ from the previous call's; begin resets this, so the next result gets a fresh header
 * and, in per-result mode, a new file.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.executor.ExecuteItem;
import com.norrolix.isql.executor.ISpoolProcessor;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

/**
 * 重定向(SPOOL)处理：打开重定向时把执行过程写入重定向文件，把取得的数据按数据文件类型写入
 * 重定向文件(共享)、每个结果一个文件或所有结果一个文件。关闭重定向时不做任何事。
 */
public class SpoolProcessor implements ISpoolProcessor {

	private boolean started; // 是否已写过重定向文件(第一次按"追加"设置决定是否覆盖)
	private boolean dataStarted; // 是否已写过数据文件
	private String[] lastColumnNames; // 上一次写入数据的列名，列名变化时写表头
	/**
	 * Starts at 0 and is incremented before the first write, so numbering starts at 1. Nothing in
	 * this class ever resets it.
	 */
	private int resultCount; // 每个结果一个文件时的结果序号

	@Override
	public void writeExecuteItems(List<ExecuteItem> executeItems) {
		// Statements are echoed only when both spool and echo are on.
		if (!IsqlPreference.isSpool() || !IsqlPreference.isEcho()) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (ExecuteItem executeItem : executeItems) {
			text.append(executeItem.sql).append(StringUtil.LINE_SEPARATOR);
		}
		writeMessage(text.toString());
	}

	@Override
	public void begin(String msg) {
		// Forgetting the last column names makes the next writeResult a new result, even if its
		// columns are the same.
		lastColumnNames = null;
		writeMessage(msg);
	}

	@Override
	public void writeMessage(String msg) {
		// Nothing is written without a spool file name, and started stays false.
		if (!IsqlPreference.isSpool() || StringUtil.isEmpty(IsqlPreference.getSpoolFile())) {
			return;
		}
		// The first write overwrites unless append is set; every later write appends.
		write(new File(IsqlPreference.getSpoolFile()), msg, started || IsqlPreference.isAppend());
		started = true;
	}

	@Override
	public void end(String msg) {
		writeMessage(msg);
		// A blank line ends each run's output.
		writeMessage(StringUtil.LINE_SEPARATOR);
	}

	@Override
	public void writeResult(String[] columnNames, Object[] rows) {
		if (!IsqlPreference.isSpool()) {
			return;
		}
		// Arrays.equals compares the names element by element, and a null lastColumnNames differs
		// from any non-null array.
		boolean newResult = !Arrays.equals(columnNames, lastColumnNames);
		lastColumnNames = columnNames;
		StringBuilder text = new StringBuilder();
		// The header is written only for a new result, and only when the heading preference is on.
		if (newResult && IsqlPreference.isHeading()) {
			appendRow(text, columnNames);
		}
		if (rows != null) {
			for (Object row : rows) {
				// Rows may be SQLRow objects or plain value arrays.
				appendRow(text, row instanceof SQLRow ? ((SQLRow) row).getValues() : (Object[]) row);
			}
		}
		int type = IsqlPreference.getSpoolDataFileType();
		if (type == PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_SHARE) {
			// 前面的消息行没有换行：新结果的表头(或第一行)另起一行
			writeMessage(newResult ? StringUtil.LINE_SEPARATOR + text : text.toString());
			return;
		}
		String dir = IsqlPreference.getSpoolDataFileDir();
		String name = IsqlPreference.getSpoolDataFileFile();
		// The per-result and single-file modes need a data file name; without one the rows are
		// dropped.
		if (StringUtil.isEmpty(name)) {
			return;
		}
		if (type == PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_EVERY) {
			if (newResult) {
				resultCount++;
			}
			int dot = name.lastIndexOf('.');
			// Example: out.txt for the third result becomes out_3.txt. A name with no dot, or only
			// a leading dot, gets the suffix at the end, so .csv becomes .csv_3.
			name = dot > 0 ? name.substring(0, dot) + "_" + resultCount + name.substring(dot) : name + "_" + resultCount; //$NON-NLS-1$ //$NON-NLS-2$
			// A new result overwrites its numbered file, and later rows of the same result append
			// to it.
			write(new File(dir, name), text.toString(), !newResult);
		} else {
			// Single data file: the first write overwrites unless append is set; later writes
			// append.
			write(new File(dir, name), text.toString(), dataStarted || IsqlPreference.isAppend());
			dataStarted = true;
		}
	}

	private void appendRow(StringBuilder text, Object[] values) {
		String columnSeparator = IsqlPreference.getColumnSeparator();
		String quote = IsqlPreference.getTextQuote();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append(columnSeparator);
			}
			Object value = values[i];
			if (value == null) {
				text.append(IsqlPreference.getNullString());
			} else if (value instanceof String) {
				// Only String values are quoted. Numbers, dates and other objects are written
				// through their toString.
				text.append(quote).append(value).append(quote);
			} else {
				text.append(value);
			}
		}
		String rowSeparator = IsqlPreference.getRowSeparator();
		// An empty row separator preference falls back to the line separator.
		text.append(StringUtil.isEmpty(rowSeparator) ? StringUtil.LINE_SEPARATOR : rowSeparator);
	}

	private static void write(File file, String text, boolean append) {
		String encoding = IsqlPreference.getEncoding();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append),
				StringUtil.isEmpty(encoding) ? "UTF-8" : encoding)) { //$NON-NLS-1$
			writer.write(text);
		} catch (IOException e) {
			// I/O errors are rethrown unchecked, so callers of the write methods see a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
