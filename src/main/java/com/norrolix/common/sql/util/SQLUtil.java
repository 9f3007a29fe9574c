package com.norrolix.common.sql.util;

import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.util.Locale;

/**
 * SQL helpers: quoting of names, data-type rules and literals.
 */
public class SQLUtil {

	/**
	 * Shown in place of a CLOB value.
	 */
	public static final String COLUMN_VALUE_CLOB = "<CLOB>"; //$NON-NLS-1$

	/**
	 * Shown in place of a BLOB value.
	 */
	public static final String COLUMN_VALUE_BLOB = "<BLOB>"; //$NON-NLS-1$

	/**
	 * The data-type names offered by the SQL assistant.
	 */
	public static final String[] DM_DB_TYPES = { "BIGINT", "BINARY", "BIT", "BLOB", "BOOL", "BOOLEAN", "BYTE", "CHAR", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"CHARACTER", "CLOB", "DATE", "DATETIME", "DEC", "DECIMAL", "DOUBLE", "DOUBLE PRECISION", "FLOAT", "IMAGE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"INT", "INTEGER", "INTERVAL DAY", "INTERVAL DAY TO HOUR", "INTERVAL DAY TO MINUTE", "INTERVAL DAY TO SECOND", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"INTERVAL HOUR", "INTERVAL HOUR TO MINUTE", "INTERVAL HOUR TO SECOND", "INTERVAL MINUTE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"INTERVAL MINUTE TO SECOND", "INTERVAL MONTH", "INTERVAL SECOND", "INTERVAL YEAR", "INTERVAL YEAR TO MONTH", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"LONGVARBINARY", "LONGVARCHAR", "NUMBER", "NUMERIC", "RAW", "REAL", "SMALLINT", "TEXT", "TIME", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"TIME WITH TIME ZONE", "TIMESTAMP", "TIMESTAMP WITH LOCAL TIME ZONE", "TIMESTAMP WITH TIME ZONE", "TINYINT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"VARBINARY", "VARCHAR", "VARCHAR2" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	// 有长度或精度的类型
	private static final String[] PRECISION_TYPES = { "CHAR", "CHARACTER", "VARCHAR", "VARCHAR2", "NCHAR", "NVARCHAR", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"NVARCHAR2", "CHARACTER VARYING", "BINARY", "VARBINARY", "BINARY VARYING", "RAW", "FLOAT", "DEC", "DECIMAL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"NUMERIC", "NUMBER" }; //$NON-NLS-1$ //$NON-NLS-2$

	// 有标度的类型
	private static final String[] SCALE_TYPES = { "DEC", "DECIMAL", "NUMERIC", "NUMBER" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private SQLUtil() {
	}

	/**
	 * Doubles the double quotes of a name so that it can be written between double quotes.
	 * @return the name, "" for null
	 */
	public static String processDoubleQuoteOfName(String name) {
		return StringUtil.processDoubleQuoteOfName(name);
	}

	/**
	 * Doubles the single quotes of a text so that it can be written as a string literal.
	 * @return the text, "" for null
	 */
	public static String processSingleQuoteOfName(String name) {
		return name == null ? "" : name.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static String normalize(String typeName) {
		return typeName == null ? "" : typeName.trim().toUpperCase(Locale.ENGLISH); //$NON-NLS-1$
	}

	private static boolean isTimeType(String type) {
		return type.startsWith("TIME") || type.startsWith("DATETIME"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return whether the type is an INTERVAL type
	 */
	public static boolean isIntervalType(String typeName) {
		return normalize(typeName).startsWith("INTERVAL"); //$NON-NLS-1$
	}

	/**
	 * Whether the type takes a length or precision: character, binary and exact numeric types,
	 * FLOAT, and the leading field of INTERVAL types.
	 */
	public static boolean canModifyPrecision(String typeName) {
		String type = normalize(typeName);
		if (type.startsWith("INTERVAL")) { //$NON-NLS-1$
			return true;
		}
		for (String t : PRECISION_TYPES) {
			if (t.equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the type takes a scale: exact numeric types, and the fractional seconds of time types
	 * and of INTERVAL types ending in SECOND.
	 */
	public static boolean canModifyScale(String typeName) {
		String type = normalize(typeName);
		if (type.startsWith("INTERVAL")) { //$NON-NLS-1$
			return type.endsWith("SECOND"); //$NON-NLS-1$
		}
		if (isTimeType(type)) {
			return true;
		}
		for (String t : SCALE_TYPES) {
			if (t.equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Normalises the precision and scale a driver reports for a type: negative values become 0, a
	 * type without scale gets 0, and fractional seconds are kept within 0..9.
	 * @return {size, scale}
	 */
	public static int[] getSizeScale(String typeName, int size, int scale) {
		String type = normalize(typeName);
		int newSize = Math.max(size, 0);
		int newScale = Math.max(scale, 0);
		if (!canModifyScale(type)) {
			newScale = 0;
		} else if (isTimeType(type) || type.startsWith("INTERVAL")) { //$NON-NLS-1$
			newScale = Math.min(newScale, 9);
		}
		return new int[] { newSize, newScale };
	}

	/**
	 * Writes a type with its precision and scale: DECIMAL(10,2), VARCHAR(50), TIMESTAMP(6) WITH TIME ZONE,
	 * INTERVAL DAY(2) TO SECOND(6); a type that takes neither is written alone.
	 * @param typeName 类型名
	 * @param size 精度
	 * @param scale 标度
	 * @return 类型文本
	 */
	public static String getRealTypeName(String typeName, String size, String scale) {
		String type = normalize(typeName);
		boolean precision = canModifyPrecision(type) && StringUtil.isNotEmpty(size) && !"0".equals(size.trim()); //$NON-NLS-1$
		boolean hasScale = canModifyScale(type) && StringUtil.isNotEmpty(scale);
		if (type.startsWith("INTERVAL")) { //$NON-NLS-1$
			int to = type.indexOf(" TO "); //$NON-NLS-1$
			String first = to < 0 ? type : type.substring(0, to);
			String rest = to < 0 ? "" : type.substring(to); //$NON-NLS-1$
			StringBuilder text = new StringBuilder(first);
			if (to < 0 && precision && hasScale) {
				return text.append('(').append(size.trim()).append(',').append(scale.trim()).append(')').toString();
			}
			if (precision) {
				text.append('(').append(size.trim()).append(')');
			}
			text.append(rest);
			if (to >= 0 && hasScale) {
				text.append('(').append(scale.trim()).append(')');
			}
			return text.toString();
		}
		if (isTimeType(type)) {
			if (!hasScale) {
				return type;
			}
			int zone = type.indexOf(" WITH"); //$NON-NLS-1$
			String base = zone < 0 ? type : type.substring(0, zone);
			String suffix = zone < 0 ? "" : type.substring(zone); //$NON-NLS-1$
			return base + '(' + scale.trim() + ')' + suffix;
		}
		if (!precision) {
			return type;
		}
		if (hasScale) {
			return type + '(' + size.trim() + ',' + scale.trim() + ')';
		}
		return type + '(' + size.trim() + ')';
	}

	/**
	 * @return whether the column is the ROWID or ROWNUM pseudo-column
	 */
	public static boolean isRowIdOrRowNum(SQLColumn column) {
		if (column == null) {
			return false;
		}
		return "ROWID".equalsIgnoreCase(column.getName()) || "ROWNUM".equalsIgnoreCase(column.getName()) //$NON-NLS-1$ //$NON-NLS-2$
				|| "ROWID".equalsIgnoreCase(column.getTypeName()) || column.getType() == Types.ROWID; //$NON-NLS-1$
	}

	/**
	 * @return whether values of the JDBC type are written as string literals
	 */
	public static boolean isStringValue(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @return how often the quote text occurs in the text
	 */
	public static int getQuoteCount(String text, String quote) {
		if (StringUtil.isEmpty(text) || StringUtil.isEmpty(quote)) {
			return 0;
		}
		int count = 0;
		for (int i = text.indexOf(quote); i >= 0; i = text.indexOf(quote, i + quote.length())) {
			count++;
		}
		return count;
	}

	/**
	 * Writes an object (Struct) or array value as a SQL literal: TYPE_NAME(1, 'a') or ARRAY[1, 2].
	 * @param value Struct 或 Array
	 * @return the literal
	 * @throws SQLException when the value cannot be read
	 */
	public static String convertStructToString(Object value) throws SQLException {
		StringBuilder text = new StringBuilder();
		appendLiteral(text, value);
		return text.toString();
	}

	private static void appendLiteral(StringBuilder text, Object value) throws SQLException {
		if (value == null) {
			text.append("NULL"); //$NON-NLS-1$
		} else if (value instanceof Struct) {
			Struct struct = (Struct) value;
			text.append(struct.getSQLTypeName()).append('(');
			appendList(text, struct.getAttributes());
			text.append(')');
		} else if (value instanceof Array) {
			text.append("ARRAY["); //$NON-NLS-1$
			appendList(text, (Object[]) ((Array) value).getArray());
			text.append(']');
		} else if (value instanceof Object[]) {
			text.append("ARRAY["); //$NON-NLS-1$
			appendList(text, (Object[]) value);
			text.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			text.append(value);
		} else if (value instanceof byte[]) {
			text.append(StringUtil.bytesToHexString((byte[]) value, true));
		} else {
			text.append('\'').append(processSingleQuoteOfName(value.toString())).append('\'');
		}
	}

	private static void appendList(StringBuilder text, Object[] values) throws SQLException {
		if (values == null) {
			return;
		}
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append(", "); //$NON-NLS-1$
			}
			appendLiteral(text, values[i]);
		}
	}
}
