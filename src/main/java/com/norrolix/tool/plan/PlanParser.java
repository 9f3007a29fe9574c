/*
 * Turns plan text into a PlanTree. Each non-blank line is matched against NODE_LINE, and the
 * resulting node is attached to the nearest earlier node with smaller indentation. A stack of the
 * ancestors still open tracks those candidates.
 */
package com.norrolix.tool.plan;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 执行计划文本的解析器。
 * <p>
 * 每行一个节点：行号、缩进（每深一层多2个空格）、#与操作符名称（可含空格）、冒号、[代价, 行数, 数据长度]，
 * 之后可有"; "与附加信息，例如：
 * <pre>
 * 1   #NSET2: [1, 1, 30]
 * 2     #PRJT2: [1, 1, 30]; exp_num(1), is_atom(FALSE)
 * 3       #CSCN2: [1, 1, 30]; INDEX33555484(T)
 * </pre>
 * 缩进是行号与#之间的空白；节点的父节点是它之前最近的一个缩进更小的节点。空行忽略。
 */
public class PlanParser {
	// 一个节点行：行号、缩进、名称、[代价, 行数, 数据长度]、附加信息
	private static final Pattern NODE_LINE = Pattern
			.compile("^(?:\\s*(\\d+))?(\\s*)#([^:]*[^:\\s])\\s*:\\s*\\[\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\]\\s*(?:;(.*))?$"); //$NON-NLS-1$

	/**
	 * 解析执行计划文本。
	 * @param text 执行计划文本
	 * @return 执行计划树
	 * @throws IllegalArgumentException 文本为空、有不是节点的行或有多个根节点
	 */
	public PlanTree parse(String text) {
		if (text == null) {
			throw new IllegalArgumentException("No plan text"); //$NON-NLS-1$
		}
		PlanTreeNode root = null;
		// 从根到当前节点的路径，每项为{缩进, 节点}
		Deque<Object[]> path = new ArrayDeque<Object[]>();
		// Accepts CRLF, CR and LF line endings.
		String[] lines = text.split("\r\n|\r|\n"); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.trim().length() == 0) {
				continue;
			}
			Matcher m = NODE_LINE.matcher(line);
			if (!m.matches()) {
				throw new IllegalArgumentException("Line " + (i + 1) + " is not a plan node: " + line); //$NON-NLS-1$ //$NON-NLS-2$
			}
			int indent = m.group(2).length();
			// Pops ancestors indented as deep or deeper; in the example the indents are 3, 5 and
			// 7, so a further line with indent 5 pops 7 and 5 and becomes a child of NSET2.
			while (!path.isEmpty() && (Integer) path.peek()[0] >= indent) {
				path.pop();
			}
			String content = m.group(7) == null ? "" : m.group(7).trim(); //$NON-NLS-1$
			// Depth is the number of open ancestors left after popping, so the root gets 0.
			PlanTreeNode node = new PlanTreeNode(m.group(3), content, Long.parseLong(m.group(4)),
					Long.parseLong(m.group(5)), Long.parseLong(m.group(6)), path.size());
			if (path.isEmpty()) {
				// An empty stack after the root has been set means this line is indented no deeper
				// than the root.
				if (root != null) {
					throw new IllegalArgumentException("Line " + (i + 1) + " is a second plan root: " + line); //$NON-NLS-1$ //$NON-NLS-2$
				}
				root = node;
			} else {
				((PlanTreeNode) path.peek()[1]).addSubNode(node);
			}
			path.push(new Object[] { indent, node });
		}
		if (root == null) {
			throw new IllegalArgumentException("No plan node in: " + text); //$NON-NLS-1$
		}
		return new PlanTree(root);
	}
}
