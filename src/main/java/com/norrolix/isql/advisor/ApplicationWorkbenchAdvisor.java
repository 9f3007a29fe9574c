/*
 * Workbench advisor that the platform asks for a window advisor and for the first window's
 * perspective; it returns a new ApplicationWorkbenchWindowAdvisor per call and a fixed perspective
 * id.
 */
package com.norrolix.isql.advisor;

import com.norrolix.tool.advisor.BaseWorkbenchAdvisor;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * 应用程序的工作台顾问配置类。
 * 
 * @see org.eclipse.ui.application.WorkbenchAdvisor
 */
public class ApplicationWorkbenchAdvisor extends BaseWorkbenchAdvisor {

    /**
     * 创建一个新Isql工作台窗口顾问
     * 
     * @param configurer
     *            IWorkbenchWindowConfigurer参数
     * @return 窗口顾问实例
     */
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    /**
     * 返回应用程序的初始窗口的透视图的id。
     */
    public String getInitialWindowPerspectiveId() {
        // This id has to match the registered perspective for the first window to open with it.
        return "com.norrolix.isql.perspective.IsqlPerspective"; //$NON-NLS-1$
    }
}
