/*
 * Navigator view for SQL files, rooted at one folder chosen once when the class loads and shared
 * by every instance through the static root node. The folder is created if it is missing, wrapped
 * in an SQLRootNode that getRoot returns, and shown in an SqlTreeViewer.
 */
package com.norrolix.isql.view.navigator;

import com.norrolix.common.gui.navigator.ResourceNavigator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.isql.view.navigator.node.SQLRootNode;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * SQL管理控件实现类
 */
public class SqlNavigator extends ResourceNavigator
{
    /**
     * 控件ID
     */
    public final static String ID = "com.norrolix.isql.view.navigator.SqlNavigator";
    
    /**
     * 根节点
     */
    private final static SQLRootNode rootNode;
    
    static{
    	
    	// A system property can override the root folder. Otherwise it is local/isql in the
    	// workspace, beside the snapshots.
    	String rootDir = System.getProperty("norrolix.isql.explorer.root");
    	// Example: with the workspace at /ws on Linux, the root becomes /ws/local/isql.
    	if(rootDir == null){
    		rootDir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile() + File.separator + "local" +File.separator +"isql";
    	}
    	File root = new File(rootDir);
        if (!root.exists())
            root.mkdirs();
        // The root node has a null parent because it is the top of the tree.
        rootNode = new SQLRootNode(null, root);
    }

	protected ITreeNode getRoot() {
		return rootNode;
	}

	protected CommonViewer createCommonViewerObject(Composite aParent) 
	{
		// The view site's ID becomes the viewer ID, with multi-select and both scroll bars.
		return new SqlTreeViewer(getViewSite().getId(), aParent, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);
	}
}
