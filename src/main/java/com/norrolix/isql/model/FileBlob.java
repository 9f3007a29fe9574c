/*
 * Presents a local file as a read-only JDBC Blob. Length and byte ranges are read from the file on
 * each call. getBinaryStream opens a new stream every time and records it, and free() closes all
 * recorded streams. Positions are 1-based as in JDBC, and every writing or searching method throws
 * SQLFeatureNotSupportedException.
 */
package com.norrolix.isql.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 内容取自本地文件的BLOB值，绑定参数或保存修改时以流的方式写入；只读
 */
public class FileBlob implements Blob {

	private File file; // 内容文件
	private List<InputStream> streams = new ArrayList<InputStream>(); // 已打开的流

	/**
	 * @param filePath 文件路径
	 */
	public FileBlob(String filePath) {
		this.file = new File(filePath);
	}

	public long length() throws SQLException {
		return file.length();
	}

	public byte[] getBytes(long pos, int length) throws SQLException {
		// The buffer size is clamped to what remains from pos; for example, a 10-byte file with
		// pos 8 and length 5 gives 3 bytes, and pos 12 gives 0.
		byte[] buffer = new byte[(int) Math.max(0, Math.min(length, file.length() - pos + 1))];
		try (InputStream in = new FileInputStream(file)) {
			// pos is 1-based, so skipping pos - 1 bytes reaches it.
			in.skipNBytes(pos - 1);
			int n = in.readNBytes(buffer, 0, buffer.length);
			// Trims the array when fewer bytes arrived than planned.
			return n == buffer.length ? buffer : Arrays.copyOf(buffer, n);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * 打开文件输入流，free()时关闭
	 */
	public InputStream getBinaryStream() throws SQLException {
		try {
			InputStream in = new FileInputStream(file);
			// The lock is shared with free(), which closes and clears this same list.
			synchronized (streams) {
				streams.add(in);
			}
			return in;
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		InputStream in = getBinaryStream();
		try {
			// Uses the same 1-based rule as getBytes; if skipping fails, the stream stays recorded
			// and free() still closes it.
			in.skipNBytes(pos - 1);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return in;
	}

	public long position(byte[] pattern, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(Blob pattern, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * 关闭打开过的流，错误忽略
	 */
	public void free() {
		synchronized (streams) {
			for (InputStream in : streams) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			// Cleared so a second free() does nothing and later streams are tracked afresh.
			streams.clear();
		}
	}
}
