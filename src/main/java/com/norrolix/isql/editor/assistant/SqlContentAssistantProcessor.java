/*
 * Eclipse content-assist processor for the SQL editor. On each request it finds the statement
 * holding the cursor, decides whether to rerun SqlAssistantUtil's grammar prediction or reuse the
 * last result, then filters those proposals by the word being typed. lastOffset and lastChar carry
 * state between calls for that choice, and totalProposals keeps the unfiltered proposals from the
 * last prediction. Each shown item is a SqlCompletionProposal that replaces the typed word in the
 * document.
 */
package com.norrolix.isql.editor.assistant;

import com.norrolix.common.sql.ParseUtil;
import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.preference.IsqlPreference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import plsql.DBObjectType;

public class SqlContentAssistantProcessor implements IContentAssistProcessor {

	/**
	 * 设置自动显示的字符
	 */
	private static final char[] AUTO_ACTIVATION_CHARS = new char[] { '.', ' ', '\t', '\n', '@', '(', ',' };

	/**
	 * 全展示时的提示信息
	 */
	private static final ProposalInfo MORE_PROPOSAL = new ProposalInfo("……", DBObjectType.MORE);

	/**
	 * 展示最大条数
	 */
	private static final int MAX_DISPLAY_SIZE = Integer.MAX_VALUE;

	/**
	 * 保存一份总候选
	 */
	private List<ProposalInfo> totalProposals = new ArrayList<ProposalInfo>();

	/**
	 *	上次光标位置 
	 */
	private int lastOffset;

	/**
	 *	上次按下的字符 
	 */
	private char lastChar;

	/**
	 * 	sql界面对象
	 */
	private SqlEditorSub sqlEditor;

	public SqlContentAssistantProcessor(SqlEditorSub sqlEditor) {
		this.sqlEditor = sqlEditor;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// With assistance off in preferences this returns null rather than an empty array.
		if (!IsqlPreference.isAssistantEnable()) {
			return null;
		}
		String allSql = viewer.getDocument().get();
		char curChar = ' ';
		// Prediction reruns at document start, right after a separator, after any cursor jump
		// other than one character, after a separator was typed last, or on the first call while
		// lastChar is still 0. Example: typing "se" after a space predicts at 's' because the last
		// char was the space, and only filters at 'e'.
		boolean doAssistant = offset == 0;
		if (offset > 0) {
			curChar = allSql.charAt(offset - 1);
			// 判断当前光标是否重新预测
			// 1.按下的上一个按键为分隔符
			// 2.鼠标移动到其他位置后需重新预测
			if (SqlAssistantUtil.isSeparateChar(curChar)
					|| Math.abs(offset - lastOffset) != 1
					|| SqlAssistantUtil.isSeparateChar(lastChar) || lastChar == 0) {
				doAssistant = true;
			}
		}
		// Remembered for the rerun decision on the next call.
		this.lastChar = curChar;
		this.lastOffset = offset;

		// Nothing cached to filter and no rerun due, so an empty array is returned.
		if (!doAssistant && totalProposals.size() <= 0) {
			return new ICompletionProposal[0];
		}

		// 获取分号包含光标的sql
		String curSql = "";
		int curOffsetOnSql = 0;
		// Finds the statement whose start and end offsets contain the cursor and the cursor's
		// offset inside it; if none matches, curSql stays empty with offset 0.
		SQLLexer lexer = ParseUtil.parseSqls(allSql);
		if (lexer != null) {
			ArrayList<SQLLexer.SqlPosition> posList = lexer.getSqlPositions();
			ArrayList<String> sqls = lexer.getSqls();
			int count = lexer.getSqlCount();
			for (int i = 0; i < count; i++) {
				SQLLexer.SqlPosition sqlPosition = posList.get(i);
				// 左闭右闭
				if (offset >= sqlPosition.startOffset && offset <= sqlPosition.endOffset) {
					curSql = sqls.get(i);
					curOffsetOnSql = offset - sqlPosition.startOffset;
					break;
				}
			}
		}

		// Only a rerun replaces totalProposals; a failure after the clear is printed and leaves
		// the list empty.
		try {
			if (doAssistant) {
				// 获取所有的候选词
				totalProposals.clear();
				totalProposals.addAll(doAssistant(curSql, curOffsetOnSql));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// offset - curOffsetOnSql is the document offset where the statement starts, so
		// replacements use document coordinates.
		return totalProposals.size() > 0 ?
				displayProposals(curSql, offset - curOffsetOnSql, curOffsetOnSql) : new ICompletionProposal[0];
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	/**
	 * 启用辅助时自动显示的字符
	 */
	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		if (IsqlPreference.isAssistantEnable()) {
			return AUTO_ACTIVATION_CHARS;
		} else {
			return null;
		}
	}

	/**
	 * 不支持
	 */
	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return new ContextInformationValidator(this);
	}

	/**
	 * 筛选出待展示的提示信息
	 */
	private ICompletionProposal[] displayProposals(String sql, int sqlStartOffset, int curOffsetOnSql) {
		int replacementBegin = 0;
		String startPartSql = "";
		String filterWord = "";
		String previousWord = "";

		// The typed word runs from replacementBegin to the cursor and is lowercased for
		// case-insensitive matching. Example: "select t.co" with the cursor at 11 gives
		// replacementBegin 9 and filter "co".
		if (curOffsetOnSql > 0) {
			// 获取当前正在使用的词(replacementBegin ~ curOffsetOnSql)
			replacementBegin = SqlAssistantUtil.getPreviousWordOffset(sql, curOffsetOnSql);
			startPartSql = sql.substring(0, replacementBegin);
			filterWord = sql.substring(replacementBegin, curOffsetOnSql).toLowerCase();
		}

		int replacementLength = curOffsetOnSql - replacementBegin;

		// While a word is being typed, previousWord is the word before the separator preceding it,
		// "t" in the example above.
		if (replacementLength > 0) {
			// 获取前一个词
			previousWord = replacementBegin > 0 ? sql.substring(
					SqlAssistantUtil.getPreviousWordOffset(sql, replacementBegin - 1), replacementBegin - 1) : "";
		}

		// 获取sql与光标之间的有效文本
		// 场景
		// 1.表.列时需将sql裁剪为表的字符
		if (curOffsetOnSql != 0) {
			// With nothing typed after a dot, getPreviousWord supplies the qualifier with its dot,
			// so "select t." yields "t.".
			previousWord = SqlAssistantUtil.getPreviousWord(startPartSql, previousWord);
		}

		int count = 0;
		List<ICompletionProposal> displayProposals = new ArrayList<ICompletionProposal>();
		// Names starting with the filter are listed before names that only contain it, each group
		// in totalProposals order.
		if (StringUtil.isNotEmpty(filterWord)) {
			List<ICompletionProposal> startCompletionProposalsList = new ArrayList<ICompletionProposal>();
			List<ICompletionProposal> containCompletionProposalsList = new ArrayList<ICompletionProposal>();
			for(int i=0; i<totalProposals.size() && startCompletionProposalsList.size() < MAX_DISPLAY_SIZE; i++){
				ProposalInfo proposal = totalProposals.get(i);
				if (proposal.getName().toLowerCase().startsWith(filterWord)) {
					startCompletionProposalsList.add(createCompletionProposal(proposal,
							sqlStartOffset + replacementBegin, replacementLength, previousWord, filterWord));
				} else if (proposal.getName().toLowerCase().contains(filterWord)) {
					containCompletionProposalsList.add(createCompletionProposal(proposal,
							sqlStartOffset + replacementBegin, replacementLength, previousWord, filterWord));
				}
			}

			if (count < MAX_DISPLAY_SIZE && startCompletionProposalsList.size() > 0) {
				// 不超过指定大小
				count = (count + startCompletionProposalsList.size()) < MAX_DISPLAY_SIZE ?
						(count + startCompletionProposalsList.size()) : MAX_DISPLAY_SIZE;
				// count is capped at MAX_DISPLAY_SIZE, and the sublist takes only as many entries
				// as fit beside those already added.
				displayProposals.addAll(startCompletionProposalsList.subList(0, count-displayProposals.size()));
			}
			if (count < MAX_DISPLAY_SIZE && containCompletionProposalsList.size() > 0) {
				// 不超过指定大小
				count = (count + containCompletionProposalsList.size()) < MAX_DISPLAY_SIZE ?
						(count + containCompletionProposalsList.size()) : MAX_DISPLAY_SIZE;
				displayProposals.addAll(containCompletionProposalsList.subList(0, count-displayProposals.size()));
			}
		} else {
			// Without a filter word every proposal is shown in order up to the cap.
			for(int i=0; i<totalProposals.size() && count < MAX_DISPLAY_SIZE; i++, count++){
				ProposalInfo proposal = totalProposals.get(i);
				displayProposals.add(createCompletionProposal(proposal,
						sqlStartOffset + replacementBegin, replacementLength, previousWord, filterWord));
			}
		}

		// Reaching exactly the cap appends the MORE placeholder item.
		if (displayProposals.size() == MAX_DISPLAY_SIZE) {
			// 添加省略点
			displayProposals.add(createCompletionProposal(MORE_PROPOSAL,
					sqlStartOffset + replacementBegin, replacementLength, previousWord, filterWord));
		}
		return displayProposals.toArray(new ICompletionProposal[0]);
	}

	/**
	 * 获取当前sql及光标与语法树解析最终产物
	 */
	private List<ProposalInfo> doAssistant(String sql, int curOffsetOnSql) {
		// Splits at the start of the word under the cursor so the parser sees only the text before
		// it. endPartSql is the text from the cursor on, or the whole statement when nothing
		// precedes the word.
		int replacementBegin = 0;
		String startPartSql = "";
		String endPartSql = sql;

		if (curOffsetOnSql > 0) {
			replacementBegin = SqlAssistantUtil.getPreviousWordOffset(sql, curOffsetOnSql);
			startPartSql = sql.substring(0, replacementBegin);
			// 取光标往后的sql
			endPartSql = StringUtil.isNotEmpty(startPartSql) ? sql.substring(curOffsetOnSql) : sql;
		}

		return SqlAssistantUtil.doAssistant(sqlEditor, sql, startPartSql, endPartSql);
	}

	/**
	 * 创建界面展示项
	 */
	private ICompletionProposal createCompletionProposal(ProposalInfo proposal, int replacementBegin,
			int replacementLength, String previousWord, String filterWord) {

		return new SqlCompletionProposal(proposal, 
				replacementBegin, replacementLength, previousWord, filterWord);
	}
}
