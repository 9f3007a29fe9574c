/*
 * Exposes a local UTF-8 text file as a read-only JDBC Clob. length and getSubString decode the
 * whole file on each call through readText, so they reflect the file's current content.
 * getCharacterStream opens a new buffered reader on every call and records it in readers; free
 * closes every recorded reader and empties the list. Each mutating, search and ASCII-stream method
 * throws SQLFeatureNotSupportedException.
 */
package com.norrolix.isql.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 内容取自本地UTF-8文本文件的CLOB值，绑定参数或保存修改时以流的方式写入；只读
 */
public class FileClob implements Clob {

	private File file; // 内容文件
	/**
	 * Shared between getCharacterStream and free, so every access synchronizes on the list itself;
	 * free is the only place readers leave it.
	 */
	private List<Reader> readers = new ArrayList<Reader>(); // 已打开的流

	/**
	 * @param filePath 文件路径
	 */
	public FileClob(String filePath) {
		this.file = new File(filePath);
	}

	private String readText() throws SQLException {
		try {
			// The whole file is read into memory and decoded as UTF-8; an I/O failure such as a
			// missing file becomes an SQLException with the original cause attached.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public long length() throws SQLException {
		// Counts UTF-16 chars of the decoded text, not bytes: a file holding three 3-byte UTF-8
		// characters gives 3.
		return readText().length();
	}

	public String getSubString(long pos, int length) throws SQLException {
		String text = readText();
		// pos is 1-based and is clamped into 0..length: pos 0 or 1 both give begin 0, and pos 100
		// on a 10-char text gives begin 10 and an empty result.
		int begin = (int) Math.min(Math.max(pos - 1, 0), text.length());
		// The end is clamped too, so asking for more than remains returns just the tail: pos 8,
		// length 5 on 10 chars gives chars 7 to 9.
		return text.substring(begin, Math.min(begin + length, text.length()));
	}

	/**
	 * 打开文件字符流，free()时关闭
	 */
	public Reader getCharacterStream() throws SQLException {
		try {
			Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
			// Recorded before returning so that free can close it even if the caller never does.
			synchronized (readers) {
				readers.add(reader);
			}
			return reader;
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public Reader getCharacterStream(long pos, long length) throws SQLException {
		Reader reader = getCharacterStream();
		try {
			// Positions the reader at the 1-based pos by skipping pos-1 chars of the fresh stream.
			reader.skip(pos - 1);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return reader;
	}

	public InputStream getAsciiStream() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(String searchstr, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(Clob searchstr, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setString(long pos, String str) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Writer setCharacterStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * 关闭打开过的流，错误忽略
	 */
	public void free() {
		synchronized (readers) {
			// A close failure on one reader is swallowed so the remaining readers are still closed
			// and the list is still cleared.
			for (Reader reader : readers) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
			readers.clear();
		}
	}
}
