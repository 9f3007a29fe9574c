/*
 * Shows a parsed execution plan as an expandable tree table with six columns and one row per plan
 * node. The constructor stores the plan and the node-description map, then init sets the headers
 * and the input. The base viewer then calls the column hooks below for each row.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.tool.plan.PlanTree;
import com.norrolix.tool.plan.PlanTreeNode;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 执行计划资料表查看器。
 * 
 *
 */
public class ExplainPlanTableViewer extends CommonTableViewer {
	private PlanTree planTree;

	private Map<String, String> nodeMap;

	/**
	 * 构造方法。
	 * 
	 * @param parent
	 *            父Composite
	 * @param planTree
	 *            执行计划
	 * @param nodeMap
	 *            节点名称到描述的映射
	 */
	public ExplainPlanTableViewer(Composite parent, PlanTree planTree, Map<String, String> nodeMap) {
		super(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.SINGLE);

		this.planTree = planTree;
		this.nodeMap = nodeMap;

		init();
	}

	private void init() {
		final PlanTreeNode rootNode = planTree.getRoot();
		setElements(new String[] {
				Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.name"),
				Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.additional_information"),
				Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.cost"),
				Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.result_set"),
				Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.data_length"),
				Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.desc") }, elements);
		// A synthetic parent whose only child is the plan root, so the root itself appears as the
		// top row; expandAll then opens every level.
		setInput(new AbstractTreeNode() {

			protected void loadChildren() {
				addChild(rootNode);
			}

			@Override
			public boolean hasChildren() {
				return true;
			}
		});

		expandAll();
	}

	public int getTableType() {
		return TREE_TABLE_TYPE;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected int getColumnStyle(int columnIndex) {
		// Columns 0, 1 and 5 are left-aligned; the other three columns are centered.
		if (columnIndex == 0 || columnIndex == 1 || columnIndex == 5) {
			return SWT.LEFT;
		} else {
			return SWT.CENTER;
		}
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Widths in pixels for columns 0, 1 and 5; every other column takes the base viewer's
		// width.
		if (columnIndex == 0) {
			return 200;
		} else if (columnIndex == 1) {
			return 300;
		} else if (columnIndex == 5) {
			return 200;
		} else {
			return super.getColumnWidth(columnIndex);
		}
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		PlanTreeNode planTreeNode = (PlanTreeNode) element;
		switch (columnIndex) { 
		case 0:
			return planTreeNode.getName();
		
		case 1:
			return planTreeNode.getContent();
		case 2:
			return planTreeNode.getCost();
		case 3:
			return planTreeNode.getCard();
		case 4:
			return planTreeNode.getCpuTime();
		case 5:
			// Looks up a description by node name and falls back to the name itself, so a node
			// whose name has no map entry shows the same text in columns 0 and 5.
			return nodeMap.get(planTreeNode.getName()) == null ? planTreeNode.getName() : nodeMap.get(planTreeNode
					.getName());
		default:
			return null;
		}
	}
}
