package com.norrolix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * @param file 文件
	 * @return all bytes of the file
	 * @throws IOException 读取失败
	 */
	public static byte[] readBytes(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) { // 文件不存在时抛出FileNotFoundException
			return in.readAllBytes();
		}
	}

	/**
	 * Reads a text file in the charset {@link EncodingDetector} guesses from its bytes.
	 * @param file 文件
	 * @return 文本
	 * @throws IOException 读取失败
	 */
	public static String readText(File file) throws IOException {
		byte[] bytes = readBytes(file);
		return new String(bytes, Encoding.javaname[new EncodingDetector().detectEncoding(bytes)]);
	}

	/**
	 * Writes a text file, replacing its content; missing parent folders are created.
	 * @param file 文件
	 * @param text 文本
	 * @param encoding 字符集名称
	 * @throws IOException 写入失败
	 */
	public static void writeText(File file, String text, String encoding) throws IOException {
		write(file, text, encoding, false);
	}

	/**
	 * Appends text to a file, creating it when missing.
	 * @param file 文件
	 * @param text 文本
	 * @param encoding 字符集名称
	 * @throws IOException 写入失败
	 */
	public static void writeTextAppend(File file, String text, String encoding) throws IOException {
		write(file, text, encoding, true);
	}

	private static void write(File file, String text, String encoding, boolean append) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write((text == null ? "" : text).getBytes(encoding)); //$NON-NLS-1$
		} finally {
			out.close();
		}
	}

	/**
	 * Creates an XML file holding only an empty root element, unless the file already exists.
	 * @param path 文件路径
	 * @param rootElement 根元素名称
	 * @throws IllegalStateException when the file cannot be written
	 */
	public static void createXmlFile(String path, String rootElement) {
		File file = new File(path);
		if (file.exists()) {
			return;
		}
		try {
			write(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + StringUtil.LINE_SEPARATOR + "<" //$NON-NLS-1$ //$NON-NLS-2$
					+ rootElement + "/>" + StringUtil.LINE_SEPARATOR, StandardCharsets.UTF_8.name(), false); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 * @param file 文件或文件夹
	 * @return whether it is gone
	 */
	public static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
