/*
 * Modal dialog that shows an SQLTable in an EtTableViewer and copies selected cells to the
 * clipboard on Ctrl+C. A key listener on the table detects the shortcut. copy() turns the
 * selection into tab-separated text, with rows separated by the line separator.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * sql et命令执行结果选择复制弹出对话框
 */
class EtDialog extends AbstractDialog {
    private EtTableViewer etTv;
    private SQLTable table;

    public EtDialog(Shell parent, SQLTable table) {
        super(parent, SWT.MAX);
        this.table = table;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("isql.editor.message_text.sql_et"));
        newShell.setSize(600, 400);
        SWTUtility.centerShell(newShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        GridLayout gl = new GridLayout(1, true);
        comp.setLayout(gl);
        etTv = new EtTableViewer(comp);
        GridData gd = new GridData(GridData.FILL_BOTH);
        etTv.getTable().setLayoutData(gd);
        etTv.setElements(table.getColumnNames(), table.getRows());

        etTv.getTable().addKeyListener(new KeyListener() {
            // Holds the time of the last Ctrl press or release. Both callbacks share it.
            private long ctrlTs = 0;

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.CTRL) {
                    ctrlTs = System.currentTimeMillis();
                }
                // Copying happens when the state mask is exactly CTRL, or when a Ctrl event came
                // less than 500 ms ago, so a C released just after Ctrl still counts. 99 is the
                // key code of 'c'. With Shift also held, only the time check can match.
                if ((e.stateMask == SWT.CTRL || Math.abs(System.currentTimeMillis() - ctrlTs) < 500)
                        && e.keyCode == 99) {
                    Point[] selCells = etTv.getSelectedCells();
                    // With no selected cells, nothing is copied and the clipboard is left as it
                    // was.
                    if (selCells == null || etTv.getSelectedCells().length == 0) {
                        return;
                    }
                    copy();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.CTRL) {
                    ctrlTs = System.currentTimeMillis();
                }
            }
        });

        return comp;
    }

    protected boolean hasCancelButton() {
        return false;
    }

    public boolean isHelpAvailable() {
        return false;
    }

    public boolean isModalDialog() {
        return true;
    }

    /**
     * Expects a non-null selection array; the key handler checks for that before calling.
     */
    private void copy() {
        SWTUtility.showBusyCursor();
        StringBuilder sb = new StringBuilder();
        Point[] selectedCells = etTv.getSelectedCells();
        if (selectedCells.length != 0) {
            int row = selectedCells[0].y;
            for (Point point : selectedCells) {
                // Each Point has x as the column and y as the row, and a row's cells must come
                // together. Cells (0,0),(1,0),(0,1),(1,1) with values a, b, c, d build "a\tb\t".
                // On the row change, the trailing tab becomes a line separator, giving
                // "a\tb\nc\td\t".
                if (row != point.y) {
                    row = point.y;
                    sb.replace(sb.length() - 1, sb.length(), StringUtil.LINE_SEPARATOR);
                }
                String cellValue = String.valueOf(etTv.getColumnText(etTv.getElement(point.y), point.x));
                sb.append(cellValue).append("\t");
            }
            // Drops the final trailing tab, leaving "a\tb\nc\td".
            sb.deleteCharAt(sb.length() - 1);
        }
        Clipboard cb = new Clipboard(getShell().getDisplay());
        cb.setContents(new Object[] { sb.toString() }, new Transfer[] { TextTransfer.getInstance() });
        // The Clipboard holds system resources, so it is disposed once its contents are set.
        cb.dispose();
        SWTUtility.showNormalCursor();
    }
}
