package com.norrolix.isql.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Isql透视图：编辑区，左边是数据库导航视图。
 */
public class IsqlPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
        layout.addView("com.norrolix.manager.view.navigator.DatabaseNavigator", IPageLayout.LEFT, 0.25f, //$NON-NLS-1$
            layout.getEditorArea());
    }
}
