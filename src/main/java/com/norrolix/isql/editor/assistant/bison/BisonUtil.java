package com.norrolix.isql.editor.assistant.bison;

import com.norrolix.isql.editor.assistant.NonTerminalSymbol;
import com.norrolix.isql.editor.assistant.YYStateModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The "Bison data" of the SQL grammar: the LR states of GNU bison's XML report that the SQL parser runs on,
 * so the state numbers on the parser's stack index them. Loaded once, on the first call from any thread.
 */
public class BisonUtil {

	/**
	 * Class-path name of the parser's bison XML report.
	 */
	private static final String BISON_DATA = "/dm/parse/sql.xml"; //$NON-NLS-1$

	/**
	 * Name bison gives a mid-rule action ($@1, $@2 ...) and the name the item texts use for all of them.
	 */
	private static final String MID_RULE_PATTERN = "\\$?@[0-9]+"; //$NON-NLS-1$

	private static final String MID_RULE_NAME = "$@XXX"; //$NON-NLS-1$

	private static Map<Integer, BisonState> bisonStateMap;

	private static Map<Integer, YYStateModel> yyStateModelMap;

	private static Map<String, List<Integer>> fullSymbolStrMap;

	/**
	 * @return state number -> state
	 */
	public static Map<Integer, BisonState> getBisonStateMap() {
		load();
		return bisonStateMap;
	}

	/**
	 * @return what may follow in the state; empty lists for an unknown state
	 */
	public static YYStateModel getYYStateModel(int state) {
		load();
		YYStateModel model = yyStateModelMap.get(state);
		return model != null ? model
				: new YYStateModel(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(),
						new ArrayList<NonTerminalSymbol>());
	}

	/**
	 * @param fullSymbolStr an item text, e.g. "into_tag full_tv_name . alias_option insert_tail return_into_obj_null"
	 * @return the states holding that item in ascending order, null when none does
	 */
	public static List<Integer> getStateFromFullSymbolStr(String fullSymbolStr) {
		load();
		return fullSymbolStrMap.get(fullSymbolStr);
	}

	private static synchronized void load() {
		if (bisonStateMap != null) {
			return;
		}
		Map<Integer, BisonState> states = new HashMap<Integer, BisonState>();
		Map<Integer, YYStateModel> models = new HashMap<Integer, YYStateModel>();
		Map<String, List<Integer>> items = new HashMap<String, List<Integer>>();
		try (InputStream in = BisonUtil.class.getResourceAsStream(BISON_DATA)) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			Set<String> nonTerminals = new HashSet<String>();
			NodeList nonTerminalNodes = doc.getElementsByTagName("nonterminal"); //$NON-NLS-1$
			for (int i = 0; i < nonTerminalNodes.getLength(); i++) {
				nonTerminals.add(symbolName(((Element) nonTerminalNodes.item(i)).getAttribute("name"))); //$NON-NLS-1$
			}
			List<String> ruleLhs = new ArrayList<String>();
			List<List<String>> ruleRhs = new ArrayList<List<String>>();
			NodeList rules = doc.getElementsByTagName("rule"); //$NON-NLS-1$
			for (int i = 0; i < rules.getLength(); i++) {
				Element rule = (Element) rules.item(i);
				ruleLhs.add(symbolName(rule.getElementsByTagName("lhs").item(0).getTextContent())); //$NON-NLS-1$
				List<String> rhs = new ArrayList<String>();
				NodeList symbols = rule.getElementsByTagName("symbol"); //$NON-NLS-1$
				for (int j = 0; j < symbols.getLength(); j++) {
					rhs.add(symbolName(symbols.item(j).getTextContent()));
				}
				ruleRhs.add(rhs);
			}
			NodeList stateNodes = doc.getElementsByTagName("state"); //$NON-NLS-1$
			for (int i = 0; i < stateNodes.getLength(); i++) {
				Element stateNode = (Element) stateNodes.item(i);
				int number = Integer.parseInt(stateNode.getAttribute("number")); //$NON-NLS-1$
				BisonState state = new BisonState(number);
				// kernel items (dot > 0) first, then the closure, each rule once
				Map<Integer, BisonRule> byRule = new HashMap<Integer, BisonRule>();
				NodeList itemNodes = stateNode.getElementsByTagName("item"); //$NON-NLS-1$
				for (int pass = 0; pass < 2; pass++) {
					for (int j = 0; j < itemNodes.getLength(); j++) {
						Element item = (Element) itemNodes.item(j);
						int ruleNumber = Integer.parseInt(item.getAttribute("rule-number")); //$NON-NLS-1$
						int dot = Integer.parseInt(item.getAttribute("dot")); //$NON-NLS-1$
						if ((dot > 0) != (pass == 0)) {
							continue;
						}
						BisonRule rule = byRule.get(ruleNumber);
						if (rule == null) {
							rule = new BisonRule(ruleNumber, ruleLhs.get(ruleNumber));
							byRule.put(ruleNumber, rule);
							state.getRuleList().add(rule);
						}
						rule.addItem(ruleRhs.get(ruleNumber), dot);
					}
				}
				states.put(number, state);
				models.put(number, newYYStateModel(stateNode, state, nonTerminals));
				for (BisonRule rule : state.getRuleList()) {
					for (String text : rule.getFullSymbolStrList()) {
						List<Integer> list = items.get(text);
						if (list == null) {
							items.put(text, list = new ArrayList<Integer>());
						}
						list.add(number);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + BISON_DATA, e); //$NON-NLS-1$
		}
		for (List<Integer> list : items.values()) {
			Collections.sort(list);
		}
		fullSymbolStrMap = items;
		yyStateModelMap = models;
		bisonStateMap = Collections.unmodifiableMap(states);
	}

	/**
	 * Keywords, other terminals and character tokens from the state's shifts; the non-terminals after the dot
	 * of its items, in item order.
	 */
	private static YYStateModel newYYStateModel(Element stateNode, BisonState state, Set<String> nonTerminals) {
		List<String> keyWords = new ArrayList<String>();
		List<String> ltWords = new ArrayList<String>();
		List<String> symbolWords = new ArrayList<String>();
		NodeList transitions = stateNode.getElementsByTagName("transition"); //$NON-NLS-1$
		for (int i = 0; i < transitions.getLength(); i++) {
			Element transition = (Element) transitions.item(i);
			String symbol = transition.getAttribute("symbol"); //$NON-NLS-1$
			if (!transition.getAttribute("type").equals("shift")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			if (symbol.startsWith("KW_")) { //$NON-NLS-1$
				keyWords.add(symbol.substring(3));
			} else if (symbol.length() > 2 && symbol.startsWith("'") && symbol.endsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
				symbolWords.add(symbol.substring(1, symbol.length() - 1));
			} else {
				ltWords.add(symbol);
			}
		}
		Set<NonTerminalSymbol> nextNonTerminals = new LinkedHashSet<NonTerminalSymbol>();
		for (BisonRule rule : state.getRuleList()) {
			for (String text : rule.getFullSymbolStrList()) {
				List<String> symbols = rule.getAllSymbolMap().get(text);
				int dot = rule.getCurSymbolIndexMap().get(text);
				if (dot + 1 < symbols.size() && nonTerminals.contains(symbols.get(dot + 1))) {
					nextNonTerminals.add(new NonTerminalSymbol(symbols.get(dot + 1)));
				}
			}
		}
		return new YYStateModel(keyWords, ltWords, symbolWords, new ArrayList<NonTerminalSymbol>(nextNonTerminals));
	}

	private static String symbolName(String name) {
		return name.matches(MID_RULE_PATTERN) ? MID_RULE_NAME : name;
	}
}
