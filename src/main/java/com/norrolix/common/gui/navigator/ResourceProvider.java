package com.norrolix.common.gui.navigator;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 资源导航树的内容和标签提供者（navigatorContent的contentProvider和labelProvider）：
 * 显示ITreeNode树，图片取节点的展开或折叠图片。
 */
public class ResourceProvider extends LabelProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ITreeNode) {
			return ((ITreeNode) parentElement).getChildren().toArray();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof ITreeNode ? ((ITreeNode) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof ITreeNode && ((ITreeNode) element).hasChildren();
	}

	public String getText(Object element) {
		return element instanceof ITreeNode ? ((ITreeNode) element).getText() : String.valueOf(element);
	}

	public Image getImage(Object element) {
		if (!(element instanceof AbstractTreeNode)) {
			return null;
		}
		AbstractTreeNode node = (AbstractTreeNode) element;
		ResourceTreeViewer tree = node instanceof ResourceNode ? ((ResourceNode) node).getTree() : null;
		String key = tree != null && tree.getExpandedState(node) ? node.getExpandImage() : node.getCollapseImage();
		return key == null ? null : ImageFactory.getImage(key);
	}
}
