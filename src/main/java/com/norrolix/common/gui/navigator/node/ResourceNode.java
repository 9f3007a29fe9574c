/*
 * Tree node for a local file or folder, given as a File or a path String. Paths derive from
 * getFile, and equality and hashing use the absolute path. Only the root holds the viewer; other
 * nodes find it through their parents, and refresh uses it to redraw this node.
 */
package com.norrolix.common.gui.navigator.node;

import com.norrolix.common.gui.navigator.ResourceTreeViewer;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

/**
 * 资源导航树的节点：节点对象是本地文件（File）或其路径（String）。
 * 同一路径的同类节点相等，刷新后树的展开状态得以保留。
 */
public class ResourceNode extends AbstractTreeNode implements IAdaptable {

	// 根节点所在的树，其他节点取根节点的
	private ResourceTreeViewer tree;

	/**
	 * 构造函数
	 * @param parent 父节点，根节点为null
	 * @param nodeObject File或路径，可为null
	 */
	public ResourceNode(ITreeNode parent, Object nodeObject) {
		this.parent = parent;
		this.nodeObject = nodeObject;
	}

	/**
	 * 节点所表示的文件
	 * @return 文件，没有节点对象时为null
	 */
	public File getFile() {
		if (nodeObject instanceof File) {
			return (File) nodeObject;
		}
		// A String is taken as a path; null or any other object gives no file, so getText returns
		// "" and getFullPath null.
		return nodeObject instanceof String ? new File((String) nodeObject) : null;
	}

	public String getText() {
		File file = getFile();
		return file == null ? "" : file.getName(); //$NON-NLS-1$
	}

	/**
	 * 本地路径
	 * @return 绝对路径，没有节点对象时为null
	 */
	public String getFullPath() {
		File file = getFile();
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * 相对根节点的路径，以'/'分隔
	 * @return 相对路径，根节点为""
	 */
	public String getRelativePath() {
		String path = getFullPath();
		String rootPath = ((ResourceNode) getRoot()).getFullPath();
		// No path, or a path outside the root's, is returned unchanged as an absolute path.
		if (path == null || rootPath == null || !path.startsWith(rootPath)) {
			return path;
		}
		String relative = path.substring(rootPath.length()).replace(File.separatorChar, '/');
		// E.g. root /data and node /data/sql/a.sql give /sql/a.sql, then sql/a.sql without the
		// slash; the root itself gives "".
		return relative.startsWith("/") ? relative.substring(1) : relative; //$NON-NLS-1$
	}

	/**
	 * 根节点
	 * @return 最上层的节点
	 */
	public ITreeNode getRoot() {
		ITreeNode node = this;
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	/**
	 * 显示本节点的树
	 * @return 树，节点还未显示时为null
	 */
	public ResourceTreeViewer getTree() {
		// Without its own tree, a node asks its parent, so the lookup ends at the root
		// ResourceNavigator set.
		if (tree == null && parent instanceof ResourceNode) {
			return ((ResourceNode) parent).getTree();
		}
		return tree;
	}

	public void setTree(ResourceTreeViewer tree) {
		this.tree = tree;
	}

	/**
	 * 重新读取子节点并刷新树
	 */
	public void refresh() {
		// Children are removed before the viewer refresh, so the refresh sees this node without
		// them.
		removeChildren();
		ResourceTreeViewer viewer = getTree();
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh(this);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getAdapter(Class adapter) {
		if (adapter == File.class) {
			return getFile();
		}
		// Other adapter types go to the platform adapter manager.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Classes must match exactly: a FileNode and a FolderNode with one path are not equal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		String path = getFullPath();
		// A node without a path equals only itself.
		return path != null && path.equals(((ResourceNode) obj).getFullPath());
	}

	@Override
	public int hashCode() {
		String path = getFullPath();
		// Matches equals: equal nodes share a path and so a hash; nodes without a path hash to 0.
		return path == null ? 0 : path.hashCode();
	}
}
