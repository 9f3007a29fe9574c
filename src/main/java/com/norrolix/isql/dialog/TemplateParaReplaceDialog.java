/*
 * Lets the user change the values of template placeholders of the form <name,type,value> in an SQL
 * text viewer and writes them back. setSQLViewer must be called before the dialog area is built,
 * because createDialogArea calls getPara, which reads the viewer text. getPara fills parallel
 * lists: one entry per placeholder occurrence for replacing, and one entry per distinct name for
 * the table rows. Editing a value cell updates every occurrence that has that name. Replace All
 * then swaps each occurrence for its value and closes the dialog.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.SqlTextViewer;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TemplateParaReplaceDialog extends AbstractDialog {
    private SqlTextViewer sqlViewer;
    /**
     * paraName, paraType and paraValue share an index: one entry per distinct placeholder name, in
     * first-seen order. They become the table rows.
     */
    private List<String> paraName = new ArrayList<String>();
    private List<String> paraType = new ArrayList<String>();
    private List<String> paraValue = new ArrayList<String>();
    /**
     * replaceName and replaceValue share an index: one entry per occurrence, in match order.
     * replaceAll reads replaceValue by that same order.
     */
    private List<String> replaceValue = new ArrayList<String>();
    private List<String> replaceName = new ArrayList<String>();
    protected Object result;

    protected Shell shell;
    private CommonTableViewer tableViewer;

    public TemplateParaReplaceDialog(Shell parentShell) {
        super(parentShell);
        // DIALOG_TRIM gives a title bar, a close box and a border, so the shell cannot be resized
        // or maximized.
        setShellStyle(SWT.DIALOG_TRIM);
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages
                .getMessage("isql.dialog.template_para_replace_dialog.title.replace_template_parameter"));
        shell.setSize(500, 375);
        // The help context id is the prefix plus the simple class name, giving
        // "com.norrolix.manager.TemplateParaReplaceDialog".
        WorkbenchManager.setHelp(shell,
                "com.norrolix.manager." + TemplateParaReplaceDialog.class.getSimpleName()); //$NON-NLS-1$
    }

    public void setSQLViewer(SqlTextViewer sqlViewer) {
        this.sqlViewer = sqlViewer;
    }

    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        tableViewer = new CommonTableViewer(rootComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL) {
            protected boolean canModify(Object element, int columnIndex) {
                // Only the third column, the value, can be edited. Name and type are read-only.
                if (columnIndex == 2) {
                    return true;
                }
                return false;
            }

            protected void modify(Object element, int columnIndex, Object newValue) {
                SQLRow row = (SQLRow) element;
                // The edited value is trimmed, so "  7 " becomes "7". Every occurrence whose name
                // equals the row's name in column 0 gets it. With two "<id,...>" placeholders,
                // both end up with 7.
                String trimmedValue = StringUtil.trimToEmpty(newValue.toString());
                for (int k = 0; k < replaceValue.size(); k++) {
                    if (replaceName.get(k).equals(row.getValue(0))) {
                        replaceValue.set(k, trimmedValue);
                    }
                }

                // The table cell shows the trimmed value, matching what replaceAll will write.
                super.modify(element, columnIndex, trimmedValue);
            }

            protected Object getColumnText(Object element, int columnIndex) {
                SQLRow sqlRow = (SQLRow) element;
                return sqlRow.getValue(columnIndex);
            }

            protected int getColumnWidth(int columnIndex) {
                if (columnIndex == 0) {
                    return 150;
                } else if (2 == columnIndex) {
                    return 200;
                }
                return super.getColumnWidth(columnIndex);
            }

            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }
        };
        tableViewer.getTable().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
        // The three column headers are set first with no rows. Rows are supplied further down,
        // once getPara has read the text.
        tableViewer.setElements(new String[] {
                Messages.getMessage("isql.dialog.template_para_replace_dialog.tv.parameter"),
                Messages.getMessage("isql.dialog.template_para_replace_dialog.tv.type"),
                Messages.getMessage("isql.dialog.template_para_replace_dialog.tv.value") }, new Object[0]);

        Composite btnComposite = new Composite(rootComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        btnComposite.setLayout(gridLayout);
        btnComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        Button replaceAllButton = new Button(btnComposite, SWT.PUSH);
        replaceAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                replaceAll();
            }
        });
        replaceAllButton.setText(Messages
                .getMessage("isql.dialog.template_para_replace_dialog.button.replace_all"));
        setButtonLayoutData(replaceAllButton);

        // This reads sqlViewer, so the viewer must already be set here.
        getPara();

        // If no placeholder is found, the table stays empty and Replace All is disabled.
        if (paraName.size() > 0) {
            SQLRow[] rows = new SQLRow[paraName.size()];
            for (int i = 0; i < paraName.size(); i++) {
                rows[i] = new SQLRow(3);
                rows[i].setValue(0, paraName.get(i));
                rows[i].setValue(1, paraType.get(i));
                rows[i].setValue(2, paraValue.get(i));
            }
            tableViewer.setElements(rows);
        } else {
            replaceAllButton.setEnabled(false);
        }

        return rootComposite;
    }

    /**
     * 进行全部参数替换
     */
    private void replaceAll() {
        String text = sqlViewer.getTextWidget().getText();
        // A placeholder has the form <name,type,value> with no '<' or '>' inside, e.g. "<id,INT,5>",
        // so a comparison such as "a < 5" before it is not taken in.
        String myRegex = "<[^<>]+\\,[^<>]+\\,[^<>]+>";
        Pattern p = Pattern.compile(myRegex);
        Matcher m = p.matcher(text);
        int i = 0;
        // Matches come from the text captured before the loop, in the same order getPara saw them,
        // so the i-th match pairs with replaceValue(i). The widget text is read again on each
        // pass. String.replace swaps every copy of the placeholder string, so a later identical
        // placeholder finds nothing left to replace. For example, "<id,INT,5> = <id,INT,5>" with
        // value 9 becomes "9 = 9".
        while (m.find()) {
            String para = m.group();
            sqlViewer.getTextWidget().setText(
                    sqlViewer.getTextWidget().getText().replace(para, replaceValue.get(i)));
            i++;
        }
        // The dialog closes right after replacing, so one dialog does one replacement pass.
        super.close();

    }

    /**
     * 获取sql中的模版参数名
     */
    public void getPara() {
        String text = sqlViewer.getTextWidget().getText();

        // This pattern is the same as the one in replaceAll, so both methods see the same sequence
        // of matches and the list indices line up.
        String expression = "<[^<>]+\\,[^<>]+\\,[^<>]+>";
        Pattern p = Pattern.compile(expression);

        Matcher m = p.matcher(text);
        while (m.find()) {
            String placeholder = m.group();
            Pattern pattern = Pattern.compile(",");
            String[] para = pattern.split(placeholder, 3);
            // Splitting "<id,INT,5>" at its first two commas gives "<id", "INT" and "5>"; a value
            // keeps its own commas. The '<' is dropped from the name and the '>' from the value,
            // leaving id, INT and 5.
            replaceValue.add(para[2].substring(0, para[2].length() - 1));
            replaceName.add(para[0].substring(1, para[0].length()));
            // Only the first occurrence of a name supplies the row's type and value. For
            // "<id,INT,5> ... <id,INT,7>", the table shows one row (id, INT, 5), while
            // replaceValue holds 5 and 7 until that row is edited.
            if (!paraName.contains(para[0].substring(1, para[0].length()))) {
                paraName.add(para[0].substring(1, para[0].length()));
                paraType.add(para[1]);
                paraValue.add(para[2].substring(0, para[2].length() - 1));
            }

        }
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // The only button in the bar is Close. It uses CANCEL_ID, so closing this way leaves the
        // SQL text unchanged.
        super.createButton(parent, IDialogConstants.CANCEL_ID,
                Messages.getMessage("isql.dialog.template_para_replace_dialog.button.close"), false);

    }

}
