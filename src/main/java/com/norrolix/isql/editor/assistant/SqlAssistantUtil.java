/*
 * Computes SQL completion proposals. It runs the bison-style parser over the text left of the word
 * under the cursor, then asks the parse handler which parser states may come next. BisonUtil
 * supplies a YYStateModel for each predicted state, and their keyword and nonterminal lists are
 * merged without duplicates. Each nonterminal name is looked up in the shared static stateMap,
 * whose BaseState handler produces object-name proposals, and each allowed keyword becomes a
 * KEY_WORD proposal. The combined list is ordered by each proposal's sort value. The word-boundary
 * helpers here are also used by the processor to find the word being typed and the word before it.
 */
package com.norrolix.isql.editor.assistant;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.bison.BisonUtil;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.state.BaseState;
import com.norrolix.isql.editor.assistant.state.OtherState;
import com.norrolix.isql.editor.assistant.state.cipher_name;
import com.norrolix.isql.editor.assistant.state.datatype;
import com.norrolix.isql.editor.assistant.state.dblink_name;
import com.norrolix.isql.editor.assistant.state.drop_stmt_body_1;
import com.norrolix.isql.editor.assistant.state.exp;
import com.norrolix.isql.editor.assistant.state.full_column_name;
import com.norrolix.isql.editor.assistant.state.full_fun_name;
import com.norrolix.isql.editor.assistant.state.full_index_name;
import com.norrolix.isql.editor.assistant.state.full_object_name;
import com.norrolix.isql.editor.assistant.state.full_proc_name;
import com.norrolix.isql.editor.assistant.state.full_synonym_name;
import com.norrolix.isql.editor.assistant.state.full_table_name;
import com.norrolix.isql.editor.assistant.state.full_trigger_name;
import com.norrolix.isql.editor.assistant.state.full_tv_name;
import com.norrolix.isql.editor.assistant.state.full_view_name;
import com.norrolix.isql.editor.assistant.state.group_item;
import com.norrolix.isql.editor.assistant.state.id;
import com.norrolix.isql.editor.assistant.state.join_condition;
import com.norrolix.isql.editor.assistant.state.order_by_list;
import com.norrolix.isql.editor.assistant.state.plsql_datatype;
import com.norrolix.isql.editor.assistant.state.schema_name;
import com.norrolix.isql.editor.assistant.state.search_condition;
import com.norrolix.isql.editor.assistant.state.select_item_list;
import com.norrolix.isql.editor.assistant.state.sequence_name;
import com.norrolix.isql.editor.assistant.state.tablespace_name;
import com.norrolix.isql.editor.assistant.state.user_name;

import dm.lexer.NLex;
import dm.parse.YYStack;
import dm.parse.assistant.SqlAssistantNparHandler;
import dm.parse.parse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import plsql.DBObjectType;

/**
 * Every member is static, so stateMap and YYSTATEMODELS_MAP are shared by all editors that call
 * doAssistant.
 */
public class SqlAssistantUtil {
	// 非终结符号与YYstate缓存集合
	public static Map<String, YYStateModels> YYSTATEMODELS_MAP = new HashMap<String, YYStateModels>();

	// 非终结符号与处理类集合
	public static Map<String, BaseState> stateMap = new HashMap<String, BaseState>();
	static {
		// Runs during class initialization after the field initializers above it in text order;
		// stateMap must stay declared before this block or these puts would hit a null map.
		initStateMap();
	}

	// 初始化非终结符号与处理类集合
	private static void initStateMap() {
		// Grammar nonterminal names are keys; several names reuse one handler instance, so
		// from_tv_list, from_tv and normal_tv all get the table-or-view proposals of full_tv_name.
		// Keys match exactly, so a symbol name not put here yields no proposals.
		stateMap.put(full_tv_name.class.getSimpleName(), new full_tv_name());
		stateMap.put("from_tv_list", stateMap.get(full_tv_name.class.getSimpleName()));
		stateMap.put("from_tv", stateMap.get(full_tv_name.class.getSimpleName()));
		stateMap.put("normal_tv", stateMap.get(full_tv_name.class.getSimpleName()));

		// id
		stateMap.put(id.class.getSimpleName(), new id());

		stateMap.put(search_condition.class.getSimpleName(), new search_condition());
		stateMap.put(join_condition.class.getSimpleName(), new join_condition());
		stateMap.put(select_item_list.class.getSimpleName(), new select_item_list());
		// Select items and argument lists share the select_item_list handler instance.
		stateMap.put("select_item", stateMap.get(select_item_list.class.getSimpleName()));
		stateMap.put("opt_argument_list", stateMap.get(select_item_list.class.getSimpleName()));

		stateMap.put(exp.class.getSimpleName(), new exp());
		stateMap.put("bool_exp", stateMap.get(exp.class.getSimpleName()));
		stateMap.put("merge_into_on_bool_exp", stateMap.get(exp.class.getSimpleName()));
		stateMap.put("exp_list", stateMap.get(exp.class.getSimpleName()));

		stateMap.put(group_item.class.getSimpleName(), new group_item());

		stateMap.put(order_by_list.class.getSimpleName(), new order_by_list());
		stateMap.put("order_by_item", stateMap.get(order_by_list.class.getSimpleName()));
		stateMap.put("order_by", stateMap.get(order_by_list.class.getSimpleName()));

		stateMap.put(full_column_name.class.getSimpleName(), new full_column_name());
		stateMap.put("full_column_list", stateMap.get(full_column_name.class.getSimpleName()));

		stateMap.put("column_list", stateMap.get(full_column_name.class.getSimpleName()));
		stateMap.put("index_column_list", stateMap.get(full_column_name.class.getSimpleName()));
		stateMap.put("index_column_name", stateMap.get(full_column_name.class.getSimpleName()));
		stateMap.put("ins_value_list", stateMap.get(full_column_name.class.getSimpleName()));
		// update_stmt_body goes to the table-or-view handler, while the SET-clause symbols below
		// go to the column handler.
		stateMap.put("update_stmt_body", stateMap.get(full_tv_name.class.getSimpleName()));// UPDATE
		stateMap.put("set_value_list", stateMap.get(full_column_name.class.getSimpleName()));// UPDATE
		stateMap.put("set_value_node", stateMap.get(full_column_name.class.getSimpleName()));// UPDATE
		stateMap.put("set_col_list", stateMap.get(full_column_name.class.getSimpleName()));// UPDATE

		// datatype
		stateMap.put(datatype.class.getSimpleName(), new datatype());

		// PLSQL datatype
		stateMap.put(plsql_datatype.class.getSimpleName(), new plsql_datatype());

		// drop_stmt_body_1
		stateMap.put(drop_stmt_body_1.class.getSimpleName(), new drop_stmt_body_1());

		// user_name
		stateMap.put(user_name.class.getSimpleName(), new user_name());

		// tablespace_name
		stateMap.put(tablespace_name.class.getSimpleName(), new tablespace_name());

		// seq
		stateMap.put(sequence_name.class.getSimpleName(), new sequence_name());

		// qualified.Name
		stateMap.put("qualified_name", stateMap.get(id.class.getSimpleName()));

		// namespace, like qualified_name above, reuses the id handler.
		stateMap.put("namespace", stateMap.get(id.class.getSimpleName()));

		// schema_name
		stateMap.put(schema_name.class.getSimpleName(), new schema_name());
		stateMap.put("full_schema_name", stateMap.get(schema_name.class.getSimpleName()));

		// 表
		stateMap.put(full_table_name.class.getSimpleName(), new full_table_name());
		stateMap.put("table_name", stateMap.get(full_table_name.class.getSimpleName()));
		stateMap.put("create_table_action", stateMap.get(full_table_name.class.getSimpleName()));

		// 索引
		stateMap.put(full_index_name.class.getSimpleName(), new full_index_name());
		stateMap.put("index_name", stateMap.get(full_index_name.class.getSimpleName()));

		// 视图
		stateMap.put(full_view_name.class.getSimpleName(), new full_view_name());
		stateMap.put("view_name", stateMap.get(full_view_name.class.getSimpleName()));

		// 存储过程
		stateMap.put(full_proc_name.class.getSimpleName(), new full_proc_name());
		stateMap.put(full_fun_name.class.getSimpleName(), new full_fun_name());

		// 触发器
		stateMap.put(full_trigger_name.class.getSimpleName(), new full_trigger_name());

		// 密钥
		stateMap.put(cipher_name.class.getSimpleName(), new cipher_name());

		// dblink_name
		stateMap.put(dblink_name.class.getSimpleName(), new dblink_name());

		// 同义词
		stateMap.put(full_synonym_name.class.getSimpleName(), new full_synonym_name());

		// call存储过程
		stateMap.put("raw_call_proc_stmt", stateMap.get(full_proc_name.class.getSimpleName()));

		// 对象
		stateMap.put(full_object_name.class.getSimpleName(), new full_object_name());
		// full_obj_name is an alias key for the same full_object_name instance.
		stateMap.put("full_obj_name", stateMap.get(full_object_name.class.getSimpleName()));

		// 无法解析的字符串
		stateMap.put(OtherState.class.getSimpleName(), new OtherState());
	}

	/**
	 * 执行sql语法预测处理
	 * 
	 * @param sqlEditor
	 * @param fullSql 完整sql
	 * @param startPartSql 当前光标左半边sql
	 * @param endPartSql 当前光标右半边sql
	 */
	public static List<ProposalInfo> doAssistant(SqlEditorSub sqlEditor, String fullSql, String startPartSql, String endPartSql) {
		// Proposals from predicted nonterminals are added first and keywords after them; the final
		// stable sort keeps that order among equal sort values.
		List<ProposalInfo> sqlAssistantList = new ArrayList<ProposalInfo>();

		// parse
		NLex lex = new NLex(new StringReader(startPartSql));
		// Only the text before the current word is parsed, so a half-typed word never reaches the
		// parser and the handler's state list describes what may follow the completed text.
		parse np = new parse(lex);
		SqlAssistantNparHandler sqlAssistantAction = new SqlAssistantNparHandler(np);
		// Partial SQL often fails to parse; errors are ignored and prediction reads whatever state
		// list the handler holds afterwards.
		try {
			np.parse();
		} catch (Exception e) {
		}

		// 预测option state词条
		YYStateModels yystate = null;
		try {
			yystate = predictNextYYState(sqlAssistantAction);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// No prediction gives an empty list, never null.
		if (yystate == null) {
			return sqlAssistantList;
		}

		// 处理非终结符号
		if (yystate.getNextNonTerminalSymbolList() != null && yystate.getNextNonTerminalSymbolList().size() > 0) {
			for (NonTerminalSymbol nonTerminalSymbol : yystate.getNextNonTerminalSymbolList()) {
				// Each predicted nonterminal adds its proposals. appendList keeps only the first
				// copy of a duplicate.
				List<ProposalInfo> list = getNonTerminalSymbolAssistant(sqlEditor, nonTerminalSymbol,
						np.getYystack(), fullSql, startPartSql, endPartSql);

				if (list != null && list.size() > 0) {
					appendList(sqlAssistantList, list);
				}
			}
		} else {
			// 无用词条
			stateMap.get(OtherState.class.getSimpleName()).getSqlAssistant(sqlEditor, np.getYystack());
		}

		// 处理终结符号
		if (yystate.getNextKeyWordList() != null && yystate.getNextKeyWordList().size() > 0) {

			// Works on a copy so the extra keywords and the sort below leave the keyword list held
			// by yystate unchanged.
			int count = yystate.getNextKeyWordList().size();
			List<String> nextKeyWordList = new ArrayList<String>(count);
			nextKeyWordList.addAll(yystate.getNextKeyWordList());

			// 针对USER关键字特殊处理
			if (nextKeyWordList.contains("ROWNUM") && nextKeyWordList.contains("USER")) {
				// When both ROWNUM and USER are allowed, these four pseudo-column names are
				// offered too; appendList skips any already present.
				List<String> newKwList = new ArrayList<String>();
				newKwList.add("UID");
				newKwList.add("TRXID");
				newKwList.add("SESSID");
				newKwList.add("ROWID");
				SqlAssistantUtil.appendList(nextKeyWordList, newKwList);
			}

			// 排序KeyWordList
			Collections.sort(nextKeyWordList, new Comparator<String>() {
				// Plain case-sensitive String order, so uppercase keywords run A to Z and any
				// lowercase entry would sort after them.
				@Override
				public int compare(String o1, String o2) {
					return o1.compareTo(o2);
				}
			});

			// Each sorted keyword becomes a KEY_WORD proposal appended after the nonterminal
			// proposals.
			sqlAssistantList
					.addAll(BaseState.getProposalInfoList(nextKeyWordList, null, DBObjectType.KEY_WORD));
		}

		// Collections.sort is stable, so proposals with equal sort values keep the order built
		// above.
		return sortProposalInfoList(sqlAssistantList);
	}

	// 排序
	private static List<ProposalInfo> sortProposalInfoList(List<ProposalInfo> proposalInfoList) {
		// 排序ProposalInfo
		Collections.sort(proposalInfoList, new Comparator<ProposalInfo>() {
			@Override
			public int compare(ProposalInfo o1, ProposalInfo o2) {
				// Ascending: a proposal with sort 1 is placed before one with sort 5.
				return o1.getSort() - o2.getSort();
			}
		});

		return proposalInfoList;
	}

	private static List<ProposalInfo> getNonTerminalSymbolAssistant(SqlEditorSub sqlEditor,
			NonTerminalSymbol nonTerminalSymbol, YYStack yyStack, String fullSql,String startPartSql, String endPartSql) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();

		// With a next list, every listed name is looked up and its handler receives the full, left
		// and right SQL text; names with no handler add nothing.
		if (nonTerminalSymbol.getNextList() != null) {
			for (String name : nonTerminalSymbol.getNextList()) {
				BaseState state = stateMap.get(name);
				if (state != null) {
					appendList(list, state.getSqlAssistant(sqlEditor, yyStack,fullSql,startPartSql, endPartSql));
				}
			}
			return list;
		}

		// Otherwise only the current symbol is used, through the handler overload that takes just
		// the editor and parser stack.
		BaseState state = stateMap.get(nonTerminalSymbol.getCurrent());
		if (state != null) {
			appendList(list, state.getSqlAssistant(sqlEditor, yyStack));
		}
		return list;
	}

	// 预测option state词条
	private static YYStateModels predictNextYYState(SqlAssistantNparHandler nparHandler) throws Exception {
		// Unions what every predicted state allows: for states [12, 40], keywords allowed after 12
		// come first, then those new after 40, with duplicates dropped.
		List<Integer> nextYYstateList = nparHandler.getNext_yystate_list();
		String id = YYStateModels.genId(nextYYstateList);
		YYStateModels yyStateModels = new YYStateModels();
		yyStateModels.setId(id);
		yyStateModels.setNextYYstateList(nextYYstateList);

		List<YYStateModel> yyStateModelList = new ArrayList<YYStateModel>();

		// 存放现有状态预计可选下一词条
		List<String> nextKeyWordList = new ArrayList<String>();
		List<String> nextLtWordList = new ArrayList<String>();
		List<String> nextSymbolWordList = new ArrayList<String>();
		List<NonTerminalSymbol> nextNonTerminalSymbolList = new ArrayList<NonTerminalSymbol>();
		for (int i = 0; i < nextYYstateList.size(); i++) {
			int state = nextYYstateList.get(i);

			// BisonUtil maps a parser state number to its prepared model of allowed keywords,
			// literals, symbols and nonterminals.
			YYStateModel yyStateModel = BisonUtil.getYYStateModel(state);

			yyStateModelList.add(yyStateModel);

			appendList(nextKeyWordList, yyStateModel.getNextKeyWordList());
			appendList(nextLtWordList, yyStateModel.getNextLtWordList());
			appendList(nextSymbolWordList, yyStateModel.getNextSymbolWordList());
			appendList(nextNonTerminalSymbolList, yyStateModel.getNextNonTerminalSymbolList());
		}

		yyStateModels.setYyStateModelList(yyStateModelList);
		yyStateModels.setNextKeyWordList(nextKeyWordList);
		yyStateModels.setNextLtWordList(nextLtWordList);
		yyStateModels.setNextSymbolWordList(nextSymbolWordList);
		yyStateModels.setNextNonTerminalSymbolList(nextNonTerminalSymbolList);

		// Stored under the id built from the state list, replacing any earlier entry for the same
		// list; this class does not read the map back.
		YYSTATEMODELS_MAP.put(id, yyStateModels);

		return yyStateModels;
	}

	// 合并List去重
	private static <T> List<T> appendList(List<T> allList, List<T> partList) {
		// Merges in place: the union is written back into allList with first occurrences kept in
		// order, so [A, B] plus [B, C] becomes [A, B, C]. Duplicates are judged by equals and
		// hashCode of T, and repeats already inside allList are removed as well.
		List<T> newList = new ArrayList<T>();
		newList.addAll(allList);
		newList.addAll(partList);
		allList.clear();
		allList.addAll(new LinkedHashSet<T>(newList));

		return allList;
	}

	// 是否是分隔符
	public static boolean isSeparateChar(char c) {
		// Characters that end a word when scanning left from the cursor; the processor also reruns
		// prediction right after one of these is typed.
		switch (c) {
		case ' ':
		case '(':
		case ',':
		case '.':
		case '@':
		case '\t':
		case '\r':
		case '\n':
			return true;
		default:
			return false;

		}
	}

	// 获取前一个分隔符开始坐标
	public static int getPreviousWordOffset(String text, int offset) {

		// Returns the index where the word ending at offset begins, scanning left to the nearest
		// separator; empty text gives 0. For non-empty text callers pass offset of at least 1,
		// since charAt(offset - 1) is read. Example: "select a.bc" with offset 11 stops at the dot
		// at index 8 and returns 9.
		if (StringUtil.isEmpty(text)) {
			return 0;
		}

		// A double quote just before the offset marks a quoted identifier, so the scan starts left
		// of that closing quote.
		boolean hasDoubleQuote = text.charAt(offset - 1) == '"'; //判断光标是否在引号中
		boolean finishDoubleQuoteFlag = false; //标识是否结束引号
		for (int i = (offset - (hasDoubleQuote ? 2 : 1)); i >= 0; i--) {
			// Reaching index 0 returns 0 without testing that character, so a word at the very
			// start of the text begins at 0.
			if (i == 0) {
				return 0;
			}
			if (hasDoubleQuote) {
				// A quote directly before the closing one means an empty quoted name; that quote
				// is its opening quote.
				if (i == offset - 2 && text.charAt(i) == '"') { //起始引号前为空格时
					finishDoubleQuoteFlag = true;
				} else if (text.charAt(i) == '"' && i >= 1 && text.charAt(i - 1) == '"') { //连续两个引号，引号转义
					// Two adjacent quotes are an escaped quote inside the name and are skipped
					// together.
					i--;
				} else if (text.charAt(i) == '"') { //结束的引号
					finishDoubleQuoteFlag = true;
				} else if (finishDoubleQuoteFlag && isSeparateChar(text.charAt(i))) { //连续引号的标识符第一个取上一个引号最后的偏移
					// Example: x "ab" with offset 6 scans from index 4, finds the opening quote at
					// 2, then the space at 1, and returns 2, the opening quote.
					return i + 1;
				}
			} else if (isSeparateChar(text.charAt(i))) { //不在引号的标识符
				// Unquoted word: it starts just after the separator.
				return i + 1;
			}
		}
		return 0;
	}

	// 获取前一个词
	public static String getPreviousWord(String text, String previousWord) {
		// Empty text leaves previousWord as passed.
		if (text.length() == 0) {
			return previousWord;
		}

		// Only an empty previousWord is filled: if the trimmed text ends in a dot, the qualifier
		// before it is returned with the dot. Example: "select t." trims to "select t", that word
		// starts at 7, so the result is "t.".
		if (StringUtil.isEmpty(previousWord)) {
			text = StringUtil.trimToEmpty(text);
			if (text.length() > 0 && text.charAt(text.length() - 1) == '.') {
				text = StringUtil.trimToEmpty(text.substring(0, text.length() - 1));
				int index = getPreviousWordOffset(text, text.length());
				previousWord = text.substring(index) + ".";
			}
		}

		return previousWord;
	}

	// 测试
	public static void main(String[] args) {
		Session session = new Session();
		session.setHost("LOCALHOST");
		session.setPort("5236");
		session.setPassword("SYSDBA");
		session.setUserName("SYSDBA");
		session.connect();
		SessionContext.setCurrentSession(session); // 没有编辑器时提示从当前会话取对象名

		// Runs the whole path with a null editor and the same text as full, left and right SQL,
		// printing each proposal name.
		String sql = "insert into test (";
		List<ProposalInfo> sqlAssistantList = SqlAssistantUtil.doAssistant(null, sql,sql,sql);
		for (ProposalInfo proposalInfo : sqlAssistantList) {
			System.out.println(proposalInfo.getName());
		}
	}
}
