/*
 * Opens the selected SQL file's folder, or the selected folder itself, in the system file manager.
 * Known commands are tried in order until one runs without throwing, and an error dialog appears
 * if none does.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.ProcessCallable;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.view.navigator.node.SQLFileNode;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在系统文件管理器中打开所在目录
 *
 */
public class ExplorerAction extends ResourceAction
{
	/**
	 * 构造函数
	 */
	public ExplorerAction()
	{
		super(Messages.getMessage("isql.view.navigator.action.explorer_action.open_in_explorer"));
	}

	@Override
	public void run() 
	{
		// Only SQL file and folder nodes are handled; any other selection returns without doing
		// anything.
		Object element = getSelectionElement();
		List<String> commandList = new ArrayList<String>();
		String dirPath = "";
		if(element instanceof SQLFileNode){
			File file = (File)((SQLFileNode)element).getNodeObject();
			// For a file the parent directory is opened, e.g. /a/b/q.sql opens /a/b.
			dirPath = file.getParent();
		}else if(element instanceof SQLFolderNode){
			File file = (File)((SQLFolderNode)element).getNodeObject();
			dirPath = file.getAbsolutePath();
		}else{
			return;
		}
		// An empty path skips every launch attempt and shows no error.
		if (StringUtil.isNotEmpty(dirPath)) 
		{
			// 依次尝试可用的文件管理器命令，直到成功为止
			String[] execs = null;
			// When getOS returns 1 only explorer is tried; otherwise four commands are tried in
			// the listed order.
			if (SystemUtil.getOS() == 1)
				execs = new String[]{"explorer"};
			else
				execs = new String[]{"nautilus", "gnome-open", "konqueror" ,"dde-open"};
			
			int i;
			for (i = 0; i < execs.length; i++) 
			{
				// A new list for each attempt keeps the previous command and path out of the next
				// one.
				commandList = new ArrayList<String>();
				commandList.add(execs[i]);
				commandList.add(dirPath);

				ProcessCallable process = new ProcessCallable(commandList, null, null);
				try 
				{
                    process.call();      
				} catch (Exception e) {
					// A thrown exception counts as failure and moves on to the next command; a
					// normal return ends the loop.
					continue;
				} 
				break;
			}
			// i equals the array length only when every command threw, e.g. all four failing
			// leaves i at 4.
			if (i == execs.length) {
				SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), Messages.getMessage("isql.view.navigator.action.explorer_action.directory_open_fail"));
			}
		}
	}
}
