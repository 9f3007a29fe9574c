/*
 * Sets up each workbench window. Before the window opens it turns on the cool bar and status line
 * and sets the title. After it opens it registers a part listener for SQL editor snapshots, and
 * restores editors left unsaved only when the save-dirty-editor preference is on.
 */
package com.norrolix.isql.advisor;

import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.saveDirtyEditor.SaveDirtyUtils;
import com.norrolix.isql.saveDirtyEditor.listener.SaveDirtyEditorPartListener;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * 应用程序的工作台窗口顾问。
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    /**
     * Each window gets its own ApplicationActionBarAdvisor for its menus and toolbars.
     */
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setTitle("ISQL"); //$NON-NLS-1$
    }

    /**
     * 窗口打开后：开始为SQL编辑器保存快照，并在自动保存打开时恢复上次未保存的编辑器。
     */
    public void postWindowOpen() {
        // The listener is added before restoring, so editors reopened by restoreSqlEditor open
        // while it is already registered.
        getWindowConfigurer().getWindow().getPartService().addPartListener(new SaveDirtyEditorPartListener());
        if (IsqlPreference.isEnableSaveDirtyEditor()) {
            SaveDirtyUtils.restoreSqlEditor();
        }
    }
}
