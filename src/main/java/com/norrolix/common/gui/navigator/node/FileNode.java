package com.norrolix.common.gui.navigator.node;

import com.norrolix.common.tree.ITreeNode;

/**
 * 文件节点，没有子节点。
 */
public class FileNode extends ResourceNode {

	/**
	 * 构造函数
	 * @param parent 父节点
	 * @param file 文件
	 */
	public FileNode(ITreeNode parent, Object file) {
		super(parent, file);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return "file.png"; //$NON-NLS-1$
	}
}
