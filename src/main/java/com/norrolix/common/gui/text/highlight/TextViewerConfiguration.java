/*
 * Builds the JFace presentation pieces for SQL highlighting. When the reconciler receives a
 * document, it installs a rule-based partitioner under a private partitioning name. The
 * partitioner splits the text into line comments, block comments, single-quoted strings and
 * double-quoted identifiers. Each partition type gets its own damager-repairer, and the default
 * partition is scanned for words, separators and operators. Every token reads its attribute and
 * the coloring flag only when asked for its data, so changing them affects the next repaint
 * without rebuilding any scanner.
 */
package com.norrolix.common.gui.text.highlight;

import com.norrolix.common.gui.util.ColorFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * SQL语法高亮配置：关键字、数据类型、函数、运算符、字符串、分隔符、单行注释、多行注释和其它文本。
 * <p>
 * 各类文本属性是本实例的可修改字段，修改后调用文本视图的invalidateTextPresentation即可生效。
 * 文档没有本配置的分区器时，安装时为文档加上。
 */
public class TextViewerConfiguration extends SourceViewerConfiguration {
	/** 文档分区名 */
	public static final String DOCUMENT_PARTITIONING = "___doc_partitioning"; //$NON-NLS-1$
	/** 单行注释分区 */
	public static final String SQL_SINGLE_LINE_COMMENT = "__sql_single_line_comment"; //$NON-NLS-1$
	/** 多行注释分区 */
	public static final String SQL_MULTI_LINE_COMMENT = "__sql_multi_line_comment"; //$NON-NLS-1$
	/** 单引号字符串分区 */
	public static final String SQL_STRING = "__sql_string"; //$NON-NLS-1$
	/** 双引号标识符分区 */
	public static final String SQL_QUOTED_IDENTIFIER = "__sql_quoted_identifier"; //$NON-NLS-1$

	/**
	 * These must match the tokens returned by the partition scanner rules. Text that no rule
	 * claims gets the default content type from the partitioner.
	 */
	private static final String[] PARTITION_TYPES = { SQL_SINGLE_LINE_COMMENT, SQL_MULTI_LINE_COMMENT, SQL_STRING,
			SQL_QUOTED_IDENTIFIER };

	/**
	 * Matched ignoring case. "left" and "replace" are also in FUNCTIONS, but keywords are added to
	 * the word rule last, so they are shown as keywords.
	 */
	private static final String[] KEYWORDS = { "add", "all", "alter", "and", "any", "as", "asc", "audit", "authid", //$NON-NLS-1$
			"begin", "between", "body", "both", "break", "by", "call", "cascade", "case", "catch", "check", "close", //$NON-NLS-1$
			"cluster", "column", "comment", "commit", "connect", "constant", "constraint", "continue", "create", //$NON-NLS-1$
			"cross", "current", "cursor", "database", "declare", "default", "delete", "desc", "distinct", "drop", //$NON-NLS-1$
			"each", "else", "elseif", "elsif", "end", "escape", "except", "exception", "exec", "execute", "exists", //$NON-NLS-1$
			"exit", "explain", "fetch", "first", "for", "foreign", "from", "full", "function", "goto", "grant", //$NON-NLS-1$
			"group", "having", "identity", "if", "immediate", "in", "index", "inner", "insert", "intersect", "into", //$NON-NLS-1$
			"is", "join", "key", "last", "left", "like", "limit", "link", "loop", "materialized", "merge", "minus", //$NON-NLS-1$
			"natural", "new", "next", "not", "null", "nulls", "of", "offset", "old", "on", "open", "or", "order", //$NON-NLS-1$
			"others", "out", "outer", "package", "partition", "primary", "prior", "procedure", "public", "raise", //$NON-NLS-1$
			"references", "rename", "replace", "resource", "return", "returning", "revoke", "right", "role", //$NON-NLS-1$
			"rollback", "row", "rows", "savepoint", "schema", "select", "sequence", "set", "start", "synonym", //$NON-NLS-1$
			"table", "tablespace", "temporary", "then", "throw", "to", "top", "transaction", "trigger", "truncate", //$NON-NLS-1$
			"try", "type", "union", "unique", "update", "user", "using", "values", "view", "when", "where", //$NON-NLS-1$
			"while", "with", "work" }; //$NON-NLS-1$

	private static final String[] DATATYPES = { "bfile", "bigint", "binary", "bit", "blob", "boolean", "byte", //$NON-NLS-1$
			"char", "character", "clob", "date", "datetime", "dec", "decimal", "double", "float", "image", "int", //$NON-NLS-1$
			"integer", "interval", "long", "longvarbinary", "longvarchar", "nchar", "number", "numeric", //$NON-NLS-1$
			"nvarchar", "nvarchar2", "precision", "raw", "real", "rowid", "smallint", "text", "time", "timestamp", //$NON-NLS-1$
			"tinyint", "varbinary", "varchar", "varchar2" }; //$NON-NLS-1$

	/**
	 * A match does not depend on a following '(', so a column named max is also colored as a
	 * function.
	 */
	private static final String[] FUNCTIONS = { "abs", "add_months", "ascii", "avg", "cast", "ceil", "ceiling", //$NON-NLS-1$
			"char_length", "chr", "coalesce", "concat", "convert", "count", "curdate", "current_date", //$NON-NLS-1$
			"current_time", "current_timestamp", "curtime", "dateadd", "datediff", "decode", "dense_rank", //$NON-NLS-1$
			"exp", "extract", "floor", "greatest", "initcap", "instr", "lag", "last_day", "lead", "least", "left", //$NON-NLS-1$
			"len", "length", "ln", "log", "lower", "lpad", "ltrim", "max", "min", "mod", "months_between", //$NON-NLS-1$
			"next_day", "now", "nullif", "nvl", "nvl2", "power", "rank", "replace", "round", "row_number", "rpad", //$NON-NLS-1$
			"rtrim", "sign", "sqrt", "stddev", "substr", "substring", "sum", "sysdate", "systimestamp", "to_char", //$NON-NLS-1$
			"to_date", "to_number", "to_timestamp", "translate", "trim", "trunc", "upper", "variance" }; //$NON-NLS-1$

	/** 关键字 */
	public final HighlightTextAttribute KEYWORD_TEXT_ATTRIBUTE = attribute(new RGB(0, 0, 255), SWT.BOLD);
	/** 数据类型 */
	public final HighlightTextAttribute DATATYPE_TEXT_ATTRIBUTE = attribute(new RGB(0, 128, 0), SWT.NORMAL);
	/** 函数 */
	public final HighlightTextAttribute FUNCTION_TEXT_ATTRIBUTE = attribute(new RGB(128, 0, 64), SWT.NORMAL);
	/** 运算符 */
	public final HighlightTextAttribute OPERATOR_TEXT_ATTRIBUTE = attribute(new RGB(0, 0, 0), SWT.NORMAL);
	/** 单引号字符串 */
	public final HighlightTextAttribute SINGLE_QUOTE_STRING_TEXT_ATTRIBUTE = attribute(new RGB(255, 0, 0),
			SWT.NORMAL);
	/** 分隔符（";"和单独一行的"/"） */
	public final HighlightTextAttribute SEPARATOR_TEXT_ATTRIBUTE = attribute(new RGB(192, 192, 192), SWT.NORMAL);
	/** 单行注释 */
	public final HighlightTextAttribute SINGLE_LINE_COMMENT_TEXT_ATTRIBUTE = attribute(new RGB(0, 128, 0),
			SWT.NORMAL);
	/** 多行注释 */
	public final HighlightTextAttribute MULTI_LINE_COMMENT_TEXT_ATTRIBUTE = attribute(new RGB(0, 128, 0),
			SWT.NORMAL);
	/** 其它文本 */
	public final HighlightTextAttribute DEFAULT_TEXT_ATTRIBUTE = attribute(new RGB(0, 0, 0), SWT.NORMAL);

	// 是否着色，关闭时各类文本都按默认样式显示
	private boolean coloring = true;
	/**
	 * Used for every token while coloring is off. Its only value is a null foreground, so text is
	 * drawn in the widget's default color with normal style.
	 */
	private static final TextAttribute PLAIN = new TextAttribute(null);

	/**
	 * 设置是否着色，修改后调用文本视图的invalidateTextPresentation即可生效
	 * @param coloring 是否着色
	 */
	public void setColoring(boolean coloring) {
		this.coloring = coloring;
	}

	/**
	 * The colors come from ColorFactory's shared cache, so several configurations with the same
	 * RGB hold the same Color object.
	 */
	private static HighlightTextAttribute attribute(RGB rgb, int style) {
		return new HighlightTextAttribute(ColorFactory.getColor(rgb), style);
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		// The reconciler and connectPartitioner use the same name, so damage and repair look up
		// partitions under this partitioning and not the document's default one.
		return DOCUMENT_PARTITIONING;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, SQL_SINGLE_LINE_COMMENT, SQL_MULTI_LINE_COMMENT,
				SQL_STRING, SQL_QUOTED_IDENTIFIER };
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		// This hook runs each time the viewer gives a document to the reconciler, so every
		// document set later also gets the partitioner.
		PresentationReconciler reconciler = new PresentationReconciler() {
			protected void setDocumentToDamagers(IDocument document) {
				// 先把文档交给损坏修复器，安装分区器引起的重绘才能用到新文档
				super.setDocumentToDamagers(document);
				connectPartitioner(document);
			}
		};
		reconciler.setDocumentPartitioning(DOCUMENT_PARTITIONING);
		// The four non-default partitions get a scanner with no rules, so each of those partitions
		// is shown in a single color. Quoted identifiers are shown in the default text color.
		setDamagerRepairer(reconciler, createCodeScanner(), IDocument.DEFAULT_CONTENT_TYPE);
		setDamagerRepairer(reconciler, singleTokenScanner(SINGLE_LINE_COMMENT_TEXT_ATTRIBUTE),
				SQL_SINGLE_LINE_COMMENT);
		setDamagerRepairer(reconciler, singleTokenScanner(MULTI_LINE_COMMENT_TEXT_ATTRIBUTE), SQL_MULTI_LINE_COMMENT);
		setDamagerRepairer(reconciler, singleTokenScanner(SINGLE_QUOTE_STRING_TEXT_ATTRIBUTE), SQL_STRING);
		setDamagerRepairer(reconciler, singleTokenScanner(DEFAULT_TEXT_ATTRIBUTE), SQL_QUOTED_IDENTIFIER);
		return reconciler;
	}

	/**
	 * 文档还没有本配置的分区器时安装分区器
	 * @param document 文档
	 */
	protected void connectPartitioner(IDocument document) {
		// Skips documents that lack IDocumentExtension3 and documents that already have a
		// partitioner under this name, so reconnecting the same document does not install a second
		// one.
		if (document instanceof IDocumentExtension3
				&& ((IDocumentExtension3) document).getDocumentPartitioner(DOCUMENT_PARTITIONING) == null) {
			RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
			// Escape character 0 means there is no escape sequence. The final true lets an
			// unclosed comment, string or identifier run to the end of the document, so typing an
			// opening quote recolors everything after it until the quote is closed. For 'it''s',
			// the string 'it' ends and the string 's' starts at once, which gives the same
			// coloring.
			scanner.setPredicateRules(new IPredicateRule[] {
					new EndOfLineRule("--", new Token(SQL_SINGLE_LINE_COMMENT)), //$NON-NLS-1$
					new MultiLineRule("/*", "*/", new Token(SQL_MULTI_LINE_COMMENT), (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
					new MultiLineRule("'", "'", new Token(SQL_STRING), (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
					new MultiLineRule("\"", "\"", new Token(SQL_QUOTED_IDENTIFIER), (char) 0, true) }); //$NON-NLS-1$ //$NON-NLS-2$
			FastPartitioner partitioner = new FastPartitioner(scanner, PARTITION_TYPES);
			partitioner.connect(document);
			((IDocumentExtension3) document).setDocumentPartitioner(DOCUMENT_PARTITIONING, partitioner);
		}
	}

	/**
	 * One DefaultDamagerRepairer serves as both damager and repairer for the content type, so
	 * damaged regions are rescanned by the scanner that colors them.
	 */
	private void setDamagerRepairer(PresentationReconciler reconciler, RuleBasedScanner scanner, String contentType) {
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(dr, contentType);
		reconciler.setRepairer(dr, contentType);
	}

	/**
	 * 文本属性取当前值的记号
	 */
	private IToken token(final HighlightTextAttribute attribute) {
		// The token is built with null data and overrides getData, so the attribute is converted
		// again on each request. For example, after KEYWORD_TEXT_ATTRIBUTE.setStyle(SWT.NORMAL)
		// and a presentation refresh, keywords are no longer bold.
		return new Token(null) {
			public Object getData() {
				return coloring ? attribute.toTextAttribute() : PLAIN;
			}
		};
	}

	private RuleBasedScanner singleTokenScanner(HighlightTextAttribute attribute) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		// With no rules, the scanner returns this token for one character at a time across the
		// whole partition.
		scanner.setDefaultReturnToken(token(attribute));
		return scanner;
	}

	/**
	 * 默认分区（代码）的扫描器
	 */
	private RuleBasedScanner createCodeScanner() {
		IToken defaultToken = token(DEFAULT_TEXT_ATTRIBUTE);
		// A word starts with a letter or '_' and may go on with letters, digits, '_', '$' and '#',
		// so "v$session" is one word. A word that is in no list gets defaultToken. The true
		// argument makes the lookup ignore case, so SELECT and Select both match "select".
		WordRule wordRule = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isLetter(c) || c == '_';
			}

			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
			}
		}, defaultToken, true);
		addWords(wordRule, FUNCTIONS, token(FUNCTION_TEXT_ATTRIBUTE));
		addWords(wordRule, DATATYPES, token(DATATYPE_TEXT_ATTRIBUTE));
		addWords(wordRule, KEYWORDS, token(KEYWORD_TEXT_ATTRIBUTE));

		List<IRule> rules = new ArrayList<IRule>();
		// The rules are tried in this order. The separator rule comes before the operator rule, so
		// a '/' alone on a line is colored as a separator rather than an operator.
		rules.add(new WhitespaceRule(new IWhitespaceDetector() {
			public boolean isWhitespace(char c) {
				return Character.isWhitespace(c);
			}
		}));
		rules.add(wordRule);
		rules.add(new SeparatorRule(token(SEPARATOR_TEXT_ATTRIBUTE)));
		rules.add(new OperatorRule(token(OPERATOR_TEXT_ATTRIBUTE)));
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setRules(rules.toArray(new IRule[rules.size()]));
		// Characters that no rule claims, such as digits, commas and parentheses, get the default
		// attribute.
		scanner.setDefaultReturnToken(defaultToken);
		return scanner;
	}

	private static void addWords(WordRule wordRule, String[] words, IToken token) {
		for (String word : words) {
			wordRule.addWord(word, token);
		}
	}

	/**
	 * 分隔符：";"，以及一行中只有"/"（执行语句块）
	 */
	private static class SeparatorRule implements IRule {
		private IToken token;

		SeparatorRule(IToken token) {
			this.token = token;
		}

		/**
		 * Returns the token for ';', and for a '/' at the start of a line followed only by spaces
		 * or tabs up to the line end or end of text. Otherwise every character read is unread, so
		 * the next rule starts at the same position.
		 */
		public IToken evaluate(ICharacterScanner scanner) {
			int c = scanner.read();
			if (c == ';') {
				return token;
			}
			// The column is read after the '/' is consumed, so a value of 1 means the '/' is in
			// column 0.
			if (c == '/' && scanner.getColumn() == 1) {
				// count records how many characters were read, so all of them can be rolled back.
				// For "/ \n" at a line start, '/', ' ' and '\n' are read, so count is 3; one
				// unread leaves a token covering "/ ". For "/x", count is 2 and both characters
				// are unread.
				int count = 1;
				int next = scanner.read();
				count++;
				while (next == ' ' || next == '\t') {
					next = scanner.read();
					count++;
				}
				if (next == '\r' || next == '\n' || next == ICharacterScanner.EOF) {
					// 行尾不属于分隔符
					scanner.unread();
					return token;
				}
				for (int i = 0; i < count; i++) {
					scanner.unread();
				}
				return Token.UNDEFINED;
			}
			scanner.unread();
			return Token.UNDEFINED;
		}
	}

	/**
	 * 运算符：连续的运算符字符
	 */
	private static class OperatorRule implements IRule {
		private static final String OPERATORS = "+-*/%=<>!|&^~"; //$NON-NLS-1$
		private IToken token;

		OperatorRule(IToken token) {
			this.token = token;
		}

		/**
		 * Consumes the longest run of operator characters. For "a<=b" at '<', the rule reads '<',
		 * '=' and 'b', unreads 'b', and returns one two-character token. EOF is -1 and is tested
		 * before indexOf.
		 */
		public IToken evaluate(ICharacterScanner scanner) {
			int c = scanner.read();
			if (c == ICharacterScanner.EOF || OPERATORS.indexOf(c) < 0) {
				scanner.unread();
				return Token.UNDEFINED;
			}
			do {
				c = scanner.read();
			} while (c != ICharacterScanner.EOF && OPERATORS.indexOf(c) >= 0);
			scanner.unread();
			return token;
		}
	}
}
