package com.norrolix.tool.plan;

/**
 * 执行计划树。
 */
public class PlanTree {
	// 根节点
	private PlanTreeNode root;

	/**
	 * 构造方法。
	 * @param root 根节点
	 */
	public PlanTree(PlanTreeNode root) {
		this.root = root;
	}

	/**
	 * 获取根节点
	 * @return 根节点
	 */
	public PlanTreeNode getRoot() {
		return root;
	}
}
