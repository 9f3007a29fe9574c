/*
 * Marks a file node as an SQL file, which OpenFileAction checks for; it adds no behaviour to
 * FileNode.
 */
package com.norrolix.isql.view.navigator.node;

import com.norrolix.common.gui.navigator.node.FileNode;
import com.norrolix.common.tree.ITreeNode;

import java.io.File;

/**
 * SQL文件节点
 */
public class SQLFileNode extends FileNode {

    public SQLFileNode(ITreeNode parent, File file) {
        super(parent, file);
    }
}
