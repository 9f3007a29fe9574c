package com.norrolix.common.util;

import java.util.Locale;

/**
 * Facts about the running system.
 */
public class SystemUtil {

	/**
	 * The line separator of the platform.
	 */
	public static final String LINE_SEPARATOR = System.lineSeparator();

	private SystemUtil() {
	}

	/**
	 * Tells the operating system: 1 Windows, 2 Linux, 3 another Unix (Solaris, AIX, HP-UX, BSD),
	 * 4 Mac OS X, 5 any other.
	 * @return 操作系统编号
	 */
	public static int getOS() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH); //$NON-NLS-1$ //$NON-NLS-2$
		if (name.startsWith("windows")) { //$NON-NLS-1$
			return 1;
		}
		if (name.startsWith("linux")) { //$NON-NLS-1$
			return 2;
		}
		if (name.contains("sunos") || name.contains("solaris") || name.contains("aix") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| name.contains("hp-ux") || name.contains("bsd")) { //$NON-NLS-1$ //$NON-NLS-2$
			return 3;
		}
		if (name.startsWith("mac")) { //$NON-NLS-1$
			return 4;
		}
		return 5;
	}
}
