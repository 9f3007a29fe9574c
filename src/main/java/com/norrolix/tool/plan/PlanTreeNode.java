package com.norrolix.tool.plan;

import com.norrolix.common.tree.AbstractTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行计划的一个节点：操作符名称、附加信息与代价、结果集行数、数据长度。
 */
public class PlanTreeNode extends AbstractTreeNode {
	// 操作符名称，不含#
	private String name;

	// 附加信息
	private String content;

	// 代价
	private long cost;

	// 结果集行数
	private long card;

	// 数据长度
	private long cpuTime;

	// 深度，根为0
	private int depth;

	// 子节点
	private List<PlanTreeNode> subNodes = new ArrayList<PlanTreeNode>();

	/**
	 * 构造方法。
	 * @param name 操作符名称
	 * @param content 附加信息
	 * @param cost 代价
	 * @param card 结果集行数
	 * @param cpuTime 数据长度
	 * @param depth 深度
	 */
	public PlanTreeNode(String name, String content, long cost, long card, long cpuTime, int depth) {
		this.name = name;
		this.content = content;
		this.cost = cost;
		this.card = card;
		this.cpuTime = cpuTime;
		this.depth = depth;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public long getCost() {
		return cost;
	}

	public long getCard() {
		return card;
	}

	public long getCpuTime() {
		return cpuTime;
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * 获取子节点（按计划中的顺序）
	 * @return 子节点
	 */
	public List<PlanTreeNode> getSubNodes() {
		return subNodes;
	}

	/**
	 * 添加子节点
	 * @param node 子节点
	 */
	void addSubNode(PlanTreeNode node) {
		subNodes.add(node);
	}

	protected void loadChildren() {
		for (PlanTreeNode node : subNodes) {
			addChild(node);
		}
	}

	public boolean hasChildren() {
		return !subNodes.isEmpty();
	}

	public String getText() {
		return name;
	}
}
