/*
 * Label provider for the resource tree: text from the node, image by the node's expansion state in
 * its tree.
 */
package com.norrolix.common.gui.navigator;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 资源导航树的标签提供者（navigatorContent的labelProvider，内容提供者是TreeNodeContentProvider）：
 * 图片取节点的展开或折叠图片。
 */
public class ResourceProvider extends LabelProvider {

	public String getText(Object element) {
		return element instanceof ITreeNode ? ((ITreeNode) element).getText() : String.valueOf(element);
	}

	public Image getImage(Object element) {
		if (!(element instanceof AbstractTreeNode)) {
			return null;
		}
		AbstractTreeNode node = (AbstractTreeNode) element;
		ResourceTreeViewer tree = node instanceof ResourceNode ? ((ResourceNode) node).getTree() : null;
		// Nodes with no tree, and nodes that are not ResourceNodes, get the collapse image; a null
		// key gives no image.
		String key = tree != null && tree.getExpandedState(node) ? node.getExpandImage() : node.getCollapseImage();
		return key == null ? null : ImageFactory.getImage(key);
	}
}
