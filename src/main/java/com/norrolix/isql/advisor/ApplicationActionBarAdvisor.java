/*
 * Action bar advisor for the workbench window that adds no actions of its own and only passes its
 * configurer to the ActionBarAdvisor base.
 */
package com.norrolix.isql.advisor;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * 应用程序的操作栏配置类。
 * 
 * @see ActionBarAdvisor
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    /**
     * 构造方法
     * 
     * @param configurer
     *            IActionBarConfigurer的实例作为参数
     */
    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }
}
