package com.norrolix.tool.advisor;

import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * 工作台顾问的基类。
 */
public abstract class BaseWorkbenchAdvisor extends WorkbenchAdvisor {
}
