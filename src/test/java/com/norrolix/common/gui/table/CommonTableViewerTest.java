/*
 * Drives real SWT widgets by sending mouse events straight to a Table. The first test covers
 * in-place editing in the template parameter dialog. The second covers cell selection, focus, row
 * headers and row removal in CommonTableViewer. click and doubleClick aim at the centre of a cell,
 * and find walks the widget tree depth first for the first visible control of a given type.
 */
package com.norrolix.common.gui.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.isql.dialog.TemplateParaReplaceDialog;
import com.norrolix.isql.editor.SqlTextViewer;
import com.norrolix.isql.harness.Ui;

public class CommonTableViewerTest {
    /**
     * Each test creates its own shell, and closeShell disposes it afterwards so widgets do not
     * carry over into the next test.
     */
    private Shell shell;

    @After
    public void closeShell() {
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }

    /** The template dialog's value cell is edited in place; modify stores it and Replace All uses it. */
    @Test
    public void editedCellGoesThroughModifyIntoTheTemplateDialog() {
        shell = new Shell(Display.getCurrent());
        shell.setLayout(new FillLayout());
        SqlTextViewer sqlViewer = new SqlTextViewer(shell, null, null, false, SWT.MULTI);
        // The placeholder appears twice, and the final assertion expects both occurrences replaced
        // by the single edited value.
        sqlViewer.setDocument(new Document("select <id,INT,5> from t where a = <id,INT,5>"));
        TemplateParaReplaceDialog dialog = new TemplateParaReplaceDialog(shell);
        dialog.setSQLViewer(sqlViewer);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Table table = find(dialog.getShell(), Table.class);
        // Lets pending layout and painting finish before cell bounds are measured.
        Ui.processEvents();

        doubleClick(table, 0, 1); // the parameter name column cannot be edited
        // No Text editor means the double click on the name column opened nothing.
        assertNull(find(table, Text.class));
        doubleClick(table, 0, 3); // the value column (after the row header)
        Text editor = find(table, Text.class);
        assertEquals("5", editor.getText());
        editor.setText("42");
        // DefaultSelection, which Enter sends in a text field, commits the edit through modify
        // into the table item.
        editor.notifyListeners(SWT.DefaultSelection, new Event());
        Ui.processEvents();
        assertEquals("42", table.getItem(0).getText(3));

        // Relies on Replace All being the first visible Button in depth-first order among the
        // dialog's widgets.
        Button replaceAll = find(dialog.getShell(), Button.class);
        replaceAll.notifyListeners(SWT.Selection, new Event());
        assertEquals("select 42 from t where a = 42", sqlViewer.getTextWidget().getText());
    }

    /** Cells are selected, reported (x = column, y = row) and turned into row selections as the grid expects. */
    @Test
    public void cellSelectionIsReportedAsTheGridExpects() {
        shell = new Shell(Display.getCurrent());
        shell.setLayout(new FillLayout());
        // Cell text comes straight from the row's value at the data column index.
        CommonTableViewer viewer = new CommonTableViewer(shell, SWT.MULTI | SWT.BORDER) {
            protected Object getColumnText(Object element, int columnIndex) {
                return ((SQLRow) element).getValue(columnIndex);
            }
        };
        SQLRow[] rows = new SQLRow[4];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SQLRow(new Object[] { "a" + i, "b" + i, "c" + i });
        }
        viewer.setElements(new String[] { "A", "B", "C" }, rows);
        List<Object> events = new ArrayList<Object>();
        viewer.addSelectionChangedListener(e -> events.add(e.getSelection()));
        shell.setSize(500, 300);
        shell.open();
        Ui.processEvents();
        Table table = (Table) viewer.getTable();

        // Table column 2 is data column 1 because the first table column holds the row header.
        click(table, 1, 2, SWT.NONE); // cell B1 (column 0 of the table is the row header)
        click(table, 2, 3, SWT.SHIFT); // to C2
        // Shift extends the selection from B1 to C2, giving four cells in row-major order as
        // (column, row) points.
        assertArrayEquals(new Point[] { new Point(1, 1), new Point(2, 1), new Point(1, 2), new Point(2, 2) },
                viewer.getSelectedCells());
        assertArrayEquals(new int[] { 1, 2 }, viewer.getSelectionIndices());
        // The structured selection holds the row objects themselves, taken from cell rows 1 and 2.
        assertEquals(List.of(rows[1], rows[2]), ((IStructuredSelection) viewer.getSelection()).toList());
        assertEquals(2, viewer.getFocusCell().getRow());
        assertEquals(2, viewer.getFocusCell().getColumn());
        // Each click produces at least one change event; more may arrive.
        assertTrue(events.size() >= 2);

        viewer.setSelection(3); // a whole row, as paste after "add row" needs
        assertArrayEquals(new Point[] { new Point(0, 3), new Point(1, 3), new Point(2, 3) }, viewer.getSelectedCells());

        // Clicking row 0's header selects that whole row, so three cells, and the header shows the
        // 1-based row number.
        click(table, 0, 0, SWT.NONE); // the row header selects the row and focuses column -1
        assertEquals(-1, viewer.getFocusCell().getColumn());
        assertEquals(3, viewer.getSelectedCells().length);
        assertEquals("1", table.getItem(0).getText(0));

        viewer.remove(new Object[] { rows[0] });
        assertEquals(3, viewer.getElementCount());
        assertEquals(rows[1], viewer.getElement(0));
        // After the first row is removed, the old row 1 moves to index 0 and its header is
        // renumbered to 1.
        assertEquals("1", table.getItem(0).getText(0));
    }

    private static void click(Table table, int row, int tableColumn, int stateMask) {
        // The event carries the cell centre so the viewer's hit testing lands inside the intended
        // cell; it is sent directly to the listeners, not through the OS queue.
        Rectangle r = table.getItem(row).getBounds(tableColumn);
        Event e = new Event();
        e.x = r.x + r.width / 2;
        e.y = r.y + r.height / 2;
        e.button = 1;
        e.stateMask = stateMask;
        table.notifyListeners(SWT.MouseDown, e);
        table.notifyListeners(SWT.MouseUp, e);
    }

    private static void doubleClick(Table table, int row, int tableColumn) {
        Rectangle r = table.getItem(row).getBounds(tableColumn);
        Event e = new Event();
        e.x = r.x + r.width / 2;
        e.y = r.y + r.height / 2;
        e.button = 1;
        // count 2 together with MouseDoubleClick forms the double click; processEvents lets any
        // editor be created before the caller looks for it.
        e.count = 2;
        table.notifyListeners(SWT.MouseDown, e);
        table.notifyListeners(SWT.MouseDoubleClick, e);
        Ui.processEvents();
    }

    private static <T extends Control> T find(Control control, Class<T> type) {
        // The control itself is checked first and then its children depth first; invisible
        // controls never match.
        if (type.isInstance(control) && control.isVisible()) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
