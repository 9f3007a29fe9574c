package com.norrolix.common.util;

/**
 * Guesses the charset of text bytes: a byte order mark, then whether the bytes are well-formed
 * UTF-8, then whether they are well-formed GBK (GB18030 when four-byte sequences occur).
 * Pure ASCII counts as UTF-8.
 */
public class EncodingDetector extends Encoding {

	/**
	 * @param bytes 文本字节
	 * @return the index of the charset in {@link Encoding#javaname}
	 */
	public int detectEncoding(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return UTF8;
		}
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return UTF8;
		}
		if (bytes.length >= 2 && ((bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF
				|| (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE)) {
			return UTF16;
		}
		if (isUtf8(bytes)) {
			return UTF8;
		}
		int gb = checkGb(bytes);
		if (gb >= 0) {
			return gb;
		}
		return OTHER;
	}

	/**
	 * Whether every multi-byte sequence is well-formed UTF-8 (no overlong forms, no surrogates).
	 */
	private boolean isUtf8(byte[] bytes) {
		int i = 0;
		while (i < bytes.length) {
			int b = bytes[i] & 0xFF;
			int trail;
			int min;
			if (b < 0x80) {
				i++;
				continue;
			} else if (b >= 0xC2 && b <= 0xDF) {
				trail = 1;
				min = 0x80;
			} else if (b >= 0xE0 && b <= 0xEF) {
				trail = 2;
				min = 0x800;
			} else if (b >= 0xF0 && b <= 0xF4) {
				trail = 3;
				min = 0x10000;
			} else {
				return false;
			}
			if (i + trail >= bytes.length) {
				return false;
			}
			int code = b & (0x3F >> trail);
			for (int k = 1; k <= trail; k++) {
				int t = bytes[i + k] & 0xFF;
				if ((t & 0xC0) != 0x80) {
					return false;
				}
				code = (code << 6) | (t & 0x3F);
			}
			if (code < min || code > 0x10FFFF || code >= 0xD800 && code <= 0xDFFF) {
				return false;
			}
			i += trail + 1;
		}
		return true;
	}

	/**
	 * @return GBK or GB18030 when the bytes are well-formed for it, else -1
	 */
	private int checkGb(byte[] bytes) {
		boolean fourBytes = false;
		int i = 0;
		while (i < bytes.length) {
			int b = bytes[i] & 0xFF;
			if (b < 0x80) {
				i++;
				continue;
			}
			if (b == 0x80 || b == 0xFF || i + 1 >= bytes.length) {
				return -1;
			}
			int b2 = bytes[i + 1] & 0xFF;
			if (b2 >= 0x30 && b2 <= 0x39) {
				// 四字节序列
				if (i + 3 >= bytes.length) {
					return -1;
				}
				int b3 = bytes[i + 2] & 0xFF;
				int b4 = bytes[i + 3] & 0xFF;
				if (b3 < 0x81 || b3 > 0xFE || b4 < 0x30 || b4 > 0x39) {
					return -1;
				}
				fourBytes = true;
				i += 4;
			} else if (b2 >= 0x40 && b2 <= 0xFE && b2 != 0x7F) {
				i += 2;
			} else {
				return -1;
			}
		}
		return fourBytes ? GB18030 : GBK;
	}
}
