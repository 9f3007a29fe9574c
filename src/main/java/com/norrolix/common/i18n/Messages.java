package com.norrolix.common.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the program, read from the one message bundle
 * <code>com/norrolix/common/i18n/messages.properties</code>.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.norrolix.common.i18n.messages"; //$NON-NLS-1$

	private static ResourceBundle bundle;

	private Messages() {
	}

	private static synchronized ResourceBundle getBundle() {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, java.util.Locale.getDefault(), Messages.class.getClassLoader());
		}
		return bundle;
	}

	/**
	 * Returns the text of a key, or the key itself between '!' when the bundle lacks it.
	 * @param key 键
	 * @return 文本
	 */
	public static String getMessage(String key) {
		try {
			return getBundle().getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the text of a key with {0}, {1} ... replaced by the arguments (java.text.MessageFormat).
	 * @param key 键
	 * @param args 参数
	 * @return 文本
	 */
	public static String getMessage(String key, Object[] args) {
		String pattern = getMessage(key);
		if (args == null || args.length == 0) {
			return pattern;
		}
		return MessageFormat.format(pattern, args);
	}
}
