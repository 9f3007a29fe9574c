/*
 * Tree viewer for the SQL navigator view; it passes id, parent and style unchanged to
 * ResourceTreeViewer and adds nothing.
 */
package com.norrolix.isql.view.navigator;

import com.norrolix.common.gui.navigator.ResourceTreeViewer;

import org.eclipse.swt.widgets.Composite;

/**
 * SQL管理视图的树
 */
public class SqlTreeViewer extends ResourceTreeViewer
{
    public SqlTreeViewer(String viewerId, Composite parent, int style)
    {
        super(viewerId, parent, style);
    }
}
