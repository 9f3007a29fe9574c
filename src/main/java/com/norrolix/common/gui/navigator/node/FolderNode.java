/*
 * Folder node of the resource tree: the open-folder image when expanded, the closed one otherwise.
 */
package com.norrolix.common.gui.navigator.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.resource.image.Images;

/**
 * 文件夹节点，子节点由子类的loadChildren读取。
 */
public class FolderNode extends ResourceNode {

	/**
	 * 构造函数
	 * @param parent 父节点
	 * @param nodeObject 文件夹（File）或其路径，可为null
	 */
	public FolderNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public String getCollapseImage() {
		return Images.FOLDER_CLOSE;
	}

	public String getExpandImage() {
		return Images.FOLDER_OPEN;
	}
}
