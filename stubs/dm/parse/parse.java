/*
 * Stand-in for the SQL parser library (dm.*): the LR parser. A table-driven LALR(1) driver whose tables are
 * GNU bison's XML report (sql.xml) of the grammar sql.y beside it; the content assist's BisonUtil reads the
 * same file, so the state numbers agree.
 */
package dm.parse;

import dm.lexer.NLex;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the tokens of a {@link NLex} with bison's tables. On a syntax error it stops and leaves the stack as
 * it was when the error was found (no error recovery), so the states and values at that point can be read.
 */
public class parse {

	/**
	 * Class-path name of the bison XML report.
	 */
	public static final String BISON_XML = "/dm/parse/sql.xml"; //$NON-NLS-1$

	/**
	 * The semantic actions, attached before {@link parse#parse()} runs.
	 */
	public interface Action {

		/**
		 * @param lhs the rule's left-hand side
		 * @param rhs the rule's right-hand side symbols
		 * @param values their values, first symbol first
		 * @param start source offset the rule's text starts at
		 * @param end source offset its text ends at
		 * @return the value of lhs ($$)
		 */
		Object reduce(String lhs, String[] rhs, Object[] values, int start, int end);

		/**
		 * Called with each state entered while the lookahead is the end of input: the top state when the
		 * lexer delivers it, and each state a goto enters after a reduction with it.
		 */
		void endState(int state);
	}

	private static final int NONE = -2;

	private static final int ACCEPT = -1;

	/** One LR state of the tables. */
	private static final class State {
		final Map<String, Integer> shifts = new HashMap<String, Integer>();
		final Map<String, Integer> gotos = new HashMap<String, Integer>();
		final Map<String, Integer> reductions = new HashMap<String, Integer>();
		final Set<String> errors = new HashSet<String>();
		int defaultRule = NONE;

		boolean needsLookahead() {
			return !shifts.isEmpty() || !reductions.isEmpty() || !errors.isEmpty();
		}
	}

	/** The tables, loaded once on first use. */
	private static final class Tables {
		static final Tables INSTANCE = new Tables();

		final List<String> ruleLhs = new ArrayList<String>();
		final List<String[]> ruleRhs = new ArrayList<String[]>();
		final List<State> states = new ArrayList<State>();

		private Tables() {
			try (InputStream in = parse.class.getResourceAsStream(BISON_XML)) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				NodeList rules = doc.getElementsByTagName("rule"); //$NON-NLS-1$
				for (int i = 0; i < rules.getLength(); i++) {
					Element rule = (Element) rules.item(i);
					ruleLhs.add(rule.getElementsByTagName("lhs").item(0).getTextContent()); //$NON-NLS-1$
					NodeList symbols = rule.getElementsByTagName("symbol"); //$NON-NLS-1$
					String[] rhs = new String[symbols.getLength()];
					for (int j = 0; j < rhs.length; j++) {
						rhs[j] = symbols.item(j).getTextContent();
					}
					ruleRhs.add(rhs);
				}
				NodeList stateNodes = doc.getElementsByTagName("state"); //$NON-NLS-1$
				for (int i = 0; i < stateNodes.getLength(); i++) {
					Element node = (Element) stateNodes.item(i);
					State state = new State();
					NodeList transitions = node.getElementsByTagName("transition"); //$NON-NLS-1$
					for (int j = 0; j < transitions.getLength(); j++) {
						Element t = (Element) transitions.item(j);
						(t.getAttribute("type").equals("shift") ? state.shifts : state.gotos).put( //$NON-NLS-1$ //$NON-NLS-2$
								t.getAttribute("symbol"), Integer.valueOf(t.getAttribute("state"))); //$NON-NLS-1$ //$NON-NLS-2$
					}
					NodeList errors = node.getElementsByTagName("error"); //$NON-NLS-1$
					for (int j = 0; j < errors.getLength(); j++) {
						state.errors.add(((Element) errors.item(j)).getAttribute("symbol")); //$NON-NLS-1$
					}
					NodeList reductions = node.getElementsByTagName("reduction"); //$NON-NLS-1$
					for (int j = 0; j < reductions.getLength(); j++) {
						Element r = (Element) reductions.item(j);
						if (!r.getAttribute("enabled").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$
							continue;
						}
						String ruleText = r.getAttribute("rule"); //$NON-NLS-1$
						int rule = ruleText.equals("accept") ? ACCEPT : Integer.parseInt(ruleText); //$NON-NLS-1$
						if (r.getAttribute("symbol").equals("$default")) { //$NON-NLS-1$ //$NON-NLS-2$
							state.defaultRule = rule;
						} else {
							state.reductions.put(r.getAttribute("symbol"), rule); //$NON-NLS-1$
						}
					}
					states.add(state);
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot load " + BISON_XML, e); //$NON-NLS-1$
			}
		}
	}

	private final NLex lexer;

	private final YYStack yystack = new YYStack();

	private Action action;

	private int debugLevel;

	private PrintStream debugStream = System.err;

	public parse(NLex lexer) {
		this.lexer = lexer;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public YYStack getYystack() {
		return yystack;
	}

	/**
	 * @param level above 0: print the states entered, the tokens read, the reductions and the stack
	 */
	public void setDebugLevel(int level) {
		this.debugLevel = level;
	}

	/**
	 * @return the source text between two offsets
	 */
	public String getText(int start, int end) {
		return lexer.getText(start, end);
	}

	/**
	 * Runs the parse.
	 * 
	 * @return true when the input is accepted, false on a syntax error
	 */
	public boolean parse() throws IOException {
		Tables tables = Tables.INSTANCE;
		yystack.push(0, null, 0, 0);
		String token = null;
		boolean atEnd = false;
		while (true) {
			int stateNumber = yystack.stateAt(0);
			State state = tables.states.get(stateNumber);
			trace("Entering state " + stateNumber); //$NON-NLS-1$
			if (token == null && state.needsLookahead()) {
				token = lexer.yylex();
				trace("Next token is " + token + " (" + lexer.getLVal() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (!atEnd && NLex.END.equals(token)) {
					atEnd = true;
					endState(stateNumber);
				}
			}
			Integer target = token != null ? state.shifts.get(token) : null;
			if (target != null) {
				trace("Shifting " + token); //$NON-NLS-1$
				yystack.push(target, lexer.getLVal(), lexer.getStartPos(), lexer.getEndPos());
				token = null;
				continue;
			}
			Integer rule = token != null ? state.reductions.get(token) : null;
			if (rule == null && (token == null || !state.errors.contains(token))) {
				rule = state.defaultRule;
			}
			if (rule == null || rule == NONE) {
				trace("Syntax error on " + token); //$NON-NLS-1$
				return false;
			}
			if (rule == ACCEPT) {
				trace("Accepted"); //$NON-NLS-1$
				return true;
			}
			reduce(tables, rule);
			if (atEnd) {
				endState(yystack.stateAt(0));
			}
		}
	}

	private void reduce(Tables tables, int rule) {
		String lhs = tables.ruleLhs.get(rule);
		String[] rhs = tables.ruleRhs.get(rule);
		int len = rhs.length;
		Object[] values = new Object[len];
		for (int i = 0; i < len; i++) {
			values[i] = yystack.valueAt(len - 1 - i);
		}
		int end = yystack.endAt(0);
		int start = len > 0 ? yystack.startAt(len - 1) : end;
		Object value = action != null ? action.reduce(lhs, rhs, values, start, end) : len > 0 ? values[0] : null;
		trace("Reducing stack by rule " + rule + " -> $$ = nterm " + lhs); //$NON-NLS-1$ //$NON-NLS-2$
		yystack.pop(len);
		yystack.push(tables.states.get(yystack.stateAt(0)).gotos.get(lhs), value, start, end);
		if (debugLevel > 0) {
			yystack.print(debugStream);
		}
	}

	private void endState(int state) {
		if (action != null) {
			action.endState(state);
		}
	}

	private void trace(String message) {
		if (debugLevel > 0) {
			debugStream.println(message);
		}
	}
}
