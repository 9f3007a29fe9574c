/*
 * Lays out the perspective with the editor area visible and the database navigator taking the left
 * quarter. The outline and SQL navigator are stacked below the database navigator, and the SQL log
 * sits below the editor area.
 */
package com.norrolix.isql.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Isql透视图：编辑区，左边是数据库导航视图。
 */
public class IsqlPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
        // Must be added first, because the next two views are placed relative to this view's id.
        layout.addView("com.norrolix.manager.view.navigator.DatabaseNavigator", IPageLayout.LEFT, 0.25f, //$NON-NLS-1$
            layout.getEditorArea());
        // SQL编辑器的语句大纲，在数据库导航视图下面
        layout.addView(IPageLayout.ID_OUTLINE, IPageLayout.BOTTOM, 0.6f,
            "com.norrolix.manager.view.navigator.DatabaseNavigator"); //$NON-NLS-1$
        // SQL管理视图在数据库导航视图下面，SQL日志视图在编辑区下面
        layout.addView("com.norrolix.isql.view.navigator.SqlNavigator", IPageLayout.BOTTOM, 0.5f, //$NON-NLS-1$
            "com.norrolix.manager.view.navigator.DatabaseNavigator"); //$NON-NLS-1$
        // For a bottom split the reference part keeps the given ratio, so the editor area keeps
        // 80% of the height and the log gets the lower fifth.
        layout.addView("com.norrolix.isql.view.log.SqlLogView", IPageLayout.BOTTOM, 0.8f, layout.getEditorArea()); //$NON-NLS-1$
    }
}
