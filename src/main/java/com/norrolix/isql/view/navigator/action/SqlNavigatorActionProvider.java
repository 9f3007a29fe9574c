/*
 * Builds the SQL navigator's actions once in buildActions and registers them by key, then decides
 * on each call which of them appear in the context menu and toolbar and which keys count as
 * global. fillActionBars removes the Open, delete and rename keys, rebuilds the context menu
 * (which adds back the keys that fit the current selection), fills the toolbar once and then calls
 * the base method. Afterwards un-import is enabled only when an external folder directly under the
 * root is selected. The shared globalActionKeys collection therefore reflects the last selection
 * the menu was built for.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.RefreshAction;
import com.norrolix.common.gui.navigator.action.ResourceActionProvider;
import com.norrolix.common.gui.navigator.node.FileNode;
import com.norrolix.common.gui.navigator.node.FolderNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.isql.view.navigator.node.SQLRootNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;

/**
 * SQL管理关联的Action提供者
 */
public class SqlNavigatorActionProvider extends ResourceActionProvider
{
    /**
     * 打开文件Action
     */
    private OpenFileAction openFileAction;
    /**
     * 新建SQL组Action
     */
    private NewGroupAction newRootGroupAction;
    /**
     * SQL组刷新Action
     */
    private RootRefreshAction rootRefreshAction;
    /**
     * 新建SQL组Action
     */
    private NewGroupAction newGroupAction;
    /**
     * 新建SQL文件Action
     */
    private NewFileAction newFileAction;
    /**
     * 删除SQL对象Action
     */
    private DeleteAction deleteAction;
    /**
     * 重命名SQL对象Action
     */
    private RenameAction renameAction;
    /**
     * 刷新SQL对象Action
     */
    private RefreshAction refreshAction;
    /**
     * 打开SQL文件夹Action
     */
    private ExplorerAction explorerAction;
    /**
     * 导入外部文件夹Action
     */
    private ImportAction importAction;
    /**
     * 取消导入文件夹Action
     */
    private UnImportAction unImportAction;
    
    /**
     * 构造Action
     */
    protected void buildActions()
    {
    	// idx and text are reused for the import and un-import tooltips.
    	int idx = -1;
    	String text = null;
        // This toolbar copy ignores selection events; newGroupAction below keeps the inherited
        // selection handling.
        newRootGroupAction = new NewGroupAction()
        {
            public void selectionChanged(SelectionChangedEvent event) {}
        };
        newRootGroupAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.SQL_GROUP));
        newRootGroupAction.setToolTipText(Messages.getMessage("isql.view.navigator.action.sql_navigator_action_provider.new_root_group"));
        
        importAction = new ImportAction();
        text = importAction.getText();
        // The tooltip is the text before the first '(', e.g. "Import (I)" gives "Import "; without
        // a '(' the whole text is used.
        idx = text.indexOf('(');
        importAction.setToolTipText(text.substring(0, idx>=0?idx:text.length()));
        importAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.IMPORT));
        
        unImportAction = new UnImportAction();
        text = unImportAction.getText();
        idx = text.indexOf('(');
        unImportAction.setToolTipText(text.substring(0, idx>=0?idx:text.length()));
        unImportAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT));
        
        // Only the root refresh action gets its own tooltip; the menu actions below keep their
        // defaults.
        rootRefreshAction = new RootRefreshAction();
        rootRefreshAction.setToolTipText(Messages.getMessage("isql.view.navigator.action.sql_navigator_action_provider.refresh_root_group"));
        newGroupAction = new NewGroupAction();
        newFileAction = new NewFileAction();
        openFileAction = new OpenFileAction();
        deleteAction = new DeleteAction();
        renameAction = new RenameAction();
        refreshAction = new RefreshAction();
        explorerAction = new ExplorerAction();
        
        // Open, delete, rename and refresh use the platform's standard command keys; the others
        // use local keys.
        actionRegistry.registerAction("org.eclipse.ui.navigator.Open", openFileAction);
        actionRegistry.registerAction("importExtGroup", importAction);
        actionRegistry.registerAction("unImportExtGroup", unImportAction);
        actionRegistry.registerAction("newRootGroup", newRootGroupAction);
        // The key is registered exactly as spelled here, so any lookup must use the same spelling.
        actionRegistry.registerAction("refeshRootGroup", rootRefreshAction);
        actionRegistry.registerAction("newGroup", newGroupAction);
        actionRegistry.registerAction("newFile", newFileAction);
        actionRegistry.registerAction("org.eclipse.ui.edit.delete", deleteAction);
        actionRegistry.registerAction("org.eclipse.ui.edit.rename", renameAction);
        actionRegistry.registerAction("org.eclipse.ui.file.refresh", refreshAction);
        actionRegistry.registerAction("sqlExplorerAction", explorerAction);
    }
    
    /**
     * 声明全局Action
     */
    protected void declareGlobalActionKeys()
    {
        // Delete and rename start as global, but fillActionBars removes them again and
        // fillContextMenu adds them back only for suitable selections; refresh stays global.
        globalActionKeys.add("org.eclipse.ui.edit.delete");
        globalActionKeys.add("org.eclipse.ui.edit.rename");
        globalActionKeys.add("org.eclipse.ui.file.refresh");
    }

    /**
     * 填充菜单栏
     *
     * @param actionBars 菜单栏
     */
    @Override
	public void fillActionBars(IActionBars actionBars)
    {
        // These are removed before fillContextMenu so that only the keys it adds for the current
        // selection remain when the base method runs.
        globalActionKeys.remove("org.eclipse.ui.navigator.Open");
        globalActionKeys.remove("org.eclipse.ui.edit.delete");
        globalActionKeys.remove("org.eclipse.ui.edit.rename");
        fillContextMenu(actionBars.getMenuManager());
        IToolBarManager toolbar = actionBars.getToolBarManager();
        // The toolbar is cleared and filled once, so repeated calls do not duplicate items.
        // (Emptying and refilling it on every call hides the view's toolbar.)
        if (toolbar.find("newRootGroup") == null) {
        toolbar.removeAll();
        toolbar.add(newRootGroupAction);
        toolbar.add(new Separator());
        toolbar.add(importAction);
        toolbar.add(unImportAction);
        toolbar.add(new Separator());
        toolbar.add(rootRefreshAction);
        }
        super.fillActionBars(actionBars);
        
        // Off by default; it is turned on below only when a matching node is found.
        unImportAction.setEnabled(false);
        ITreeNode selectNodes[] = null; 
        if(this.getResourceViewer()!=null){
        	selectNodes = this.getResourceViewer().getSelectionNodes();
        }else{
        	// Without a viewer, un-import stays disabled.
        	return;
        }
        
        if(selectNodes!=null && selectNodes.length>0){
        	for(ITreeNode node : selectNodes){
        		if(node instanceof SQLFolderNode){
        			// Only an external folder whose parent is the root qualifies, so an external
        			// folder nested deeper does not; one match is enough to stop the loop.
        			if(((SQLFolderNode)node).isExt() && node.getParent() instanceof SQLRootNode){
        				unImportAction.setEnabled(true);
        				return;
        			}
        		}
        	}
        }
    }

    /**
     * 创建菜单
     *
     * @param menu 菜单控件
     */
    public void fillContextMenu(IMenuManager menu)
    {
        // The menu is rebuilt from scratch on every call.
        menu.removeAll();
        // The context selection is assumed to be a StructuredSelection.
        StructuredSelection selection = (StructuredSelection) getContext().getSelection();
        if (selection.size() == 1) 
        {
            Object element = selection.getFirstElement();
            // With the root selected the menu has no rename or delete, and neither key is added
            // back.
            if (element == getResourceViewer().getRoot()) 
            {
                menu.add(newGroupAction);
                menu.add(newFileAction);
                menu.add(new Separator());
                menu.add(explorerAction);
                menu.add(new Separator());
                menu.add(refreshAction);
            } 
            else 
            {
                if (element instanceof FileNode) 
                {
                    // The contains check keeps a single Open entry however often the menu is
                    // rebuilt.
                    if (!globalActionKeys.contains("org.eclipse.ui.navigator.Open"))
                        globalActionKeys.add("org.eclipse.ui.navigator.Open");
                    menu.add(openFileAction);
                    menu.add(new Separator());
                } 
                else
                {
                    menu.add(newGroupAction);
                    menu.add(newFileAction);
                    menu.add(new Separator());
                }
                menu.add(explorerAction);
                menu.add(new Separator());
                menu.add(renameAction);
                menu.add(deleteAction);
                // Only folders get a refresh entry.
                if (element instanceof FolderNode) 
                {
                    menu.add(new Separator());
                    menu.add(refreshAction);
                }
                if (!globalActionKeys.contains("org.eclipse.ui.edit.delete"))
                    globalActionKeys.add("org.eclipse.ui.edit.delete");
                if (!globalActionKeys.contains("org.eclipse.ui.edit.rename"))
                    globalActionKeys.add("org.eclipse.ui.edit.rename");
            }
        } 
        else if (selection.size() > 1) 
        {
            // With several nodes selected, delete is the only entry.
            menu.add(deleteAction);
            if (!globalActionKeys.contains("org.eclipse.ui.edit.delete"))
                globalActionKeys.add("org.eclipse.ui.edit.delete");
        } 
        else 
        {
            // With nothing selected, the menu offers top-level creation and refresh, and no keys
            // are added back, so delete and rename stay removed.
            menu.add(newGroupAction);
            menu.add(newFileAction);
            menu.add(new Separator());
            menu.add(refreshAction);
        }
    }
}
