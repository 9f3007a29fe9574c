/*
 * Shows the definition text of the object behind a SQL hyperlink in a modal, read-only dialog that
 * has no cancel button and no help. The constructor fixes the mode. With showSqlTree, the text is
 * formatted and shown in a PlsqlComposite, whose tree then selects the named inner object. Without
 * it, the raw DDL goes into a plain SqlTextViewer. createDialogArea builds the widget for the
 * chosen mode, and afterCreate fills it, so both steps depend on the same flag.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.format.SQLFormatter;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.PlsqlComposite;
import com.norrolix.isql.editor.SqlHyperlink;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SqlHyperlinkDialog extends AbstractDialog {

    private SqlHyperlink sqlHyperLink;
    private String ddl;
    private boolean showSqlTree;
    private String innerObjectName;

    private PlsqlComposite plsqlComp;
    private SqlTextViewer ddlTextViewer;

    public SqlHyperlinkDialog(Shell parent, SqlHyperlink sqlHyperLink, String ddl, boolean showSqlTree,
            String innerObjectName) {
        super(parent, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.MAX | SWT.RESIZE);
        this.sqlHyperLink = sqlHyperLink;
        this.ddl = ddl;
        this.showSqlTree = showSqlTree;
        this.innerObjectName = innerObjectName;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setSize(710, 560);
        // The title is the localized label, then " - ", then the hyperlink text, for example
        // "<label> - EMP".
        newShell.setText(getTitle());
        newShell.setImage(getImage());
    }

    protected String getTitle() {
        return Messages.getMessage("com.norrolix.isql.editor.SqlHyperlinkDialog.object_define") + " - "
                + sqlHyperLink.getHyperlinkText();
    }

    /**
     * The icon is looked up by the hyperlink's type label. An empty label gives null, so the shell
     * gets no image.
     */
    protected Image getImage() {
        String image = sqlHyperLink.getTypeLabel();
        if (StringUtil.isEmpty(image)) {
            return null;
        }
        return ImageFactory.getImage(image);
    }

    public boolean isHelpAvailable() {
        return false;
    }

    protected boolean isModalDialog() {
        return true;
    }

    protected boolean hasCancelButton() {
        return false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        // Only one of plsqlComp and ddlTextViewer is created. The other stays null, and
        // afterCreate must take the same branch to reach the one that exists.
        if (showSqlTree) {
            plsqlComp = new PlsqlComposite(rootContainer, SWT.NONE, "");
            // Both branches fill the dialog area and span two grid columns, so the dialog lays out
            // the same way in either mode.
            plsqlComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
            plsqlComp.getSqlTextViewer().setEditable(false);
        } else {
            ddlTextViewer = new SqlTextViewer(rootContainer);
            ddlTextViewer.getTextWidget().setLayoutData(
                    new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
            ddlTextViewer.setEditable(false);
        }
        return rootContainer;
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        if (showSqlTree) {
            // Only tree mode passes the DDL through SQLFormatter. The inner object node is
            // selected after the text is set.
            plsqlComp.getSqlTextViewer().setText(SQLFormatter.format(ddl));
            plsqlComp.selectInnerObjectNode(innerObjectName);
        } else {
            ddlTextViewer.setText(ddl);
        }
    }
}
