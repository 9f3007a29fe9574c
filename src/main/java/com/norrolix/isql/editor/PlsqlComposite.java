/*
 * Split view of PL/SQL source: a tree on the left lists declarations found by a regular
 * expression, and a SqlTextViewer on the right holds the text. Every text change rebuilds the
 * tree. Each tree item stores the offset and length of its matched name. Clicking an item, or
 * calling selectInnerObjectNode, uses that range to select and reveal the name in the source.
 */
package com.norrolix.isql.editor;

import com.norrolix.tool.text.SqlTextViewer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * PL/SQL源码面板：左边是源码中的内部对象(过程、函数、触发器、游标、类型)的结构树，右边是源码。
 * 选中树节点时选中源码中该对象的定义。
 */
public class PlsqlComposite extends Composite {

	/**
	 * Group 1 is the keyword and group 2 is the name: either a double-quoted identifier or a run
	 * of word characters, $, # and dots. Example: "procedure pkg.p1" gives keyword "procedure" and
	 * name "pkg.p1".
	 */
	private static final Pattern INNER_OBJECT = Pattern.compile(
			"\\b(PROCEDURE|FUNCTION|TRIGGER|CURSOR|TYPE)\\s+(\"[^\"]+\"|[\\w$#.]+)", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE);

	private Tree tree;
	private SqlTextViewer sqlTextViewer;

	public PlsqlComposite(Composite parent, int style, String text) {
		super(parent, style);
		setLayout(new FillLayout());
		SashForm sashForm = new SashForm(this, SWT.HORIZONTAL);
		tree = new Tree(sashForm, SWT.BORDER | SWT.SINGLE);
		sqlTextViewer = new SqlTextViewer(sashForm);
		sashForm.setWeights(new int[] { 25, 75 });
		// The listener is registered before setText, so the first tree is built from the initial
		// text.
		sqlTextViewer.addTextListener(event -> buildTree());
		tree.addListener(SWT.Selection, event -> {
			// The item data is the {start, length} pair of the name, as stored in buildTree.
			int[] range = (int[]) ((TreeItem) event.item).getData();
			sqlTextViewer.setSelectedRange(range[0], range[1]);
			sqlTextViewer.revealRange(range[0], range[1]);
		});
		sqlTextViewer.setText(text);
	}

	public SqlTextViewer getSqlTextViewer() {
		return sqlTextViewer;
	}

	/**
	 * 由源码重建结构树：每个内部对象一个节点
	 */
	private void buildTree() {
		tree.removeAll();
		// A null document is treated as empty text, which gives an empty tree.
		Matcher matcher = INNER_OBJECT.matcher(sqlTextViewer.getDocument() == null ? "" : sqlTextViewer.getDocument().get()); //$NON-NLS-1$
		while (matcher.find()) {
			TreeItem item = new TreeItem(tree, SWT.NONE);
			// Quotes are removed from the label. Example: FUNCTION "My Fn" is shown as My Fn
			// (FUNCTION).
			item.setText(matcher.group(2).replace("\"", "") + " (" + matcher.group(1).toUpperCase() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The range covers the name as written, including its quotes.
			item.setData(new int[] { matcher.start(2), matcher.group(2).length() });
		}
	}

	/**
	 * 选中名为name的内部对象节点，name为null时不做任何事
	 */
	public void selectInnerObjectNode(String name) {
		if (name == null) {
			return;
		}
		for (TreeItem item : tree.getItems()) {
			// The name is recovered by cutting the label at its last " (".
			String itemName = item.getText().substring(0, item.getText().lastIndexOf(" (")); //$NON-NLS-1$
			// The comparison ignores case and quotes, and only the first matching item is
			// selected.
			if (itemName.equalsIgnoreCase(name.replace("\"", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				tree.setSelection(item);
				int[] range = (int[]) item.getData();
				sqlTextViewer.setSelectedRange(range[0], range[1]);
				sqlTextViewer.revealRange(range[0], range[1]);
				return;
			}
		}
	}
}
