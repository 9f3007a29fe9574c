package com.norrolix.common.util;

import java.nio.charset.Charset;

/**
 * The charsets the program tells apart; a charset is named by its index into {@link #javaname}.
 */
public class Encoding {

	public static final int UTF8 = 0;

	public static final int UTF16 = 1;

	public static final int GBK = 2;

	public static final int GB18030 = 3;

	/**
	 * Any other text: read with the platform's charset.
	 */
	public static final int OTHER = 4;

	/**
	 * Java charset name of each index.
	 */
	public static final String[] javaname = { "UTF-8", "UTF-16", "GBK", "GB18030", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			Charset.defaultCharset().name() };
}
