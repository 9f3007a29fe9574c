/*
 * Drives the result grid through the same actions its toolbar, context menu and workbench commands
 * use, against one database session opened for the whole class. Each test gets a viewer from
 * query(), which opens an editor, runs the SQL and takes the last result tab. table() rebuilds rg
 * before each test, and restore() resets the listed preferences and closes the editors. Dialogs
 * that actions open are answered by onDialog, which must be armed before the action that opens
 * one. Their label and text contents collect in seen for later assertions.
 */
package com.norrolix.isql.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.command.ExecuteHandler;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.model.ResultFilter;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;
import com.norrolix.tool.dialog.TableViewContentOperator;

/** The result grid's jobs, driven as its toolbar, context menu and the editor's commands drive them. */
public class ResultGridTest {
    /**
     * Shared by the tests and the static helpers sql, rows and count; opened once in connect().
     */
    private static Session session;
    /**
     * Holds the Label and Text contents of dialogs visited by onDialog, cleared before each test
     * so assertions see only that test's dialogs.
     */
    private static final List<String> seen = new ArrayList<>();
    private final IPreferenceStore store = IsqlPreference.getPreferenceStore();
    /**
     * The latest editor opened by query() or by a test.
     */
    private SqlEditor editor;

    @BeforeClass
    public static void connect() {
        session = Editors.session("15271");
    }

    @Before
    public void table() throws Exception {
        // rgl is dropped too, so the cell-content test can create it afresh. rg gets three rows
        // and a column comment that the status bar shows later.
        sql("drop table if exists rgl; drop table if exists rg; create table rg(id int primary key, name varchar(20));"
                + "comment on column rg.name is 'the name'; insert into rg values(1, 'a'), (2, 'b'), (3, 'c')");
        seen.clear();
    }

    @After
    public void restore() {
        // Every preference in this list is reset even when a test failed midway, so the next test
        // starts from defaults.
        for (String key : new String[] { PreferenceConstants.PREFERENCE_ISQL_RESULT_PAGE_SIZE,
                PreferenceConstants.PREFERENCE_ISQL_RESULT_PAGED_RESULTSET, PreferenceConstants.PREFERENCE_ISQL_RESULT_LIMIT_RESULTSET,
                PreferenceConstants.PREFERENCE_ISQL_RESULT_MAX_ROWS, PreferenceConstants.PREFERENCE_ISQL_SPOOL_ENABLE,
                PreferenceConstants.PREFERENCE_ISQL_SPOOL_FILE, PreferenceConstants.PREFERENCE_ISQL_SPOOL_DATA_FILE_TYPE,
                PreferenceConstants.PREFERENCE_ISQL_GENERAL_MIN_FREE_MEMORY }) {
            store.setToDefault(key);
        }
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void pagingFetchesMoreAndAllStopsAndMovesTheSelection() throws Exception {
        // Page size 10 over 25 rows: the first fetch loads 10, the next page brings the count to
        // 20, and the last page loads the remaining 5 for 25. After that, both paging actions are
        // disabled.
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_RESULT_PAGE_SIZE, 10);
        ResultTableViewer v = query("select x from system_range(1, 25)");
        assertEquals(10, v.getElementCount());
        v.nextPageAction.run();
        assertEquals(20, v.getElementCount());
        v.lastPageAction.run();
        assertEquals(25, v.getElementCount());
        assertFalse(v.nextPageAction.isEnabled() || v.lastPageAction.isEnabled());
        v.lastRowAction.run();
        // Selection indexes are zero-based, so the last of 25 rows is index 24.
        assertEquals(24, v.getSelectionIndex());
        v.previousRowAction.run();
        assertEquals(23, v.getSelectionIndex());
        v.firstRowAction.run();
        v.nextRowAction.run();
        assertEquals(1, v.getSelectionIndex());

        ResultTableViewer big = query("select x from system_range(1, 300000)");
        // The stop is queued on the display timer before the fetch starts, so it can only fire if
        // the last-page fetch keeps dispatching UI events while it loads.
        Display.getCurrent().timerExec(300, () -> big.stopAction.run());
        big.lastPageAction.run();
        assertTrue(big.getElementCount() < 300000);
        // The stop leaves rows unfetched, so last page stays enabled.
        assertTrue(big.lastPageAction.isEnabled());
    }

    @Test
    public void refreshReRunsTheQuery() throws Exception {
        ResultTableViewer v = query("select * from rg");
        sql("insert into rg(id) values(4)");
        v.refreshAction.run();
        assertEquals(4, v.getElementCount());
    }

    @Test
    public void filterShowsTheMatchingRowsAndClearingBringsAllBack() throws Exception {
        ResultTableViewer v = query("select * from rg");
        // Filters are put straight into the tab's field; the filter dialog the action opens is
        // then answered with OK.
        ResultTabItem tab = v.resultTabItem;
        ResultFilter filter = new ResultFilter();
        filter.setColumnName("ID");
        filter.setOperator(">");
        filter.setValue("1");
        tab.filters = List.of(filter);
        onDialog("OK");
        tab.filterAction.setChecked(true);
        tab.filterAction.run();
        // The filter ID > 1 keeps ids 2 and 3 of the three rows.
        assertEquals(2, shown(tab).getItemCount());
        // No dialog answer is armed here: unchecking is expected to bring back all rows on its
        // own.
        tab.filterAction.setChecked(false);
        tab.filterAction.run();
        assertEquals(3, shown(tab).getItemCount());
        onDialog("OK");
        tab.filterAction.setChecked(true);
        tab.filterAction.run();
        // A refresh of the filtered grid is expected to drop the filter, uncheck the action and
        // show all three rows again.
        tab.getFilterTableViewer().refreshAction.run();
        assertFalse(tab.filterAction.isChecked());
        assertEquals(3, shown(tab).getItemCount());
    }

    @Test
    public void singleRecordShowsTheRowAsLinesAndTheCommentShowsOnSelection() throws Exception {
        ResultTableViewer v = query("select id, name from rg");
        // Data column 1 is NAME in row 1 (id 2); the status bar's second child shows that column's
        // comment.
        click(v.getTable(), 1, 1);
        assertEquals("the name", ((Label) v.statusComposite.getChildren()[1]).getText());
        v.toggleRowAction.setChecked(true);
        v.toggleRowAction.run();
        // In single-record mode the stack shows another table with one line per column. Its column
        // 1 holds the column name and its column 2 the value.
        Table row = shown(v.resultTabItem);
        assertEquals(2, row.getItemCount());
        assertEquals("NAME", row.getItem(1).getText(1));
        assertEquals("b", row.getItem(1).getText(2));
        onDialog("OK");
        // Double-clicking the value opens a viewer dialog, and its text 'b' lands in seen.
        doubleClick(row, 1, 1);
        assertTrue(seen.toString(), seen.contains("b"));
        v.toggleRowAction.setChecked(false);
        v.toggleRowAction.run();
        // Unchecking puts the grid table back on top of the stack.
        assertEquals(v.getTable(), shown(v.resultTabItem));
    }

    @Test
    public void editModeSavesOneTransactionCancelsAndRefusesAResultWithoutKey() throws Exception {
        ResultTableViewer v = query("select id, name from rg");
        // Edit mode is accepted here because rg has a primary key.
        v.updateAction.run();
        assertTrue(v.isUpdatable());
        v.addRowAction.run();
        // The added row follows the three loaded ones, at index 3.
        SQLRow added = (SQLRow) v.getElement(3);
        v.modify(added, 0, "4");
        v.modify(added, 1, "d");
        v.modify(v.getElement(1), 1, "B");
        // Row 0 (id 1) is deleted while row 1 is renamed and the new row filled. okAction then
        // saves all three changes together, giving 2:B,3:c,4:d.
        v.setSelection(0);
        v.deleteRowAction.run();
        v.okAction.run();
        assertEquals("2:B,3:c,4:d", rows("select id || ':' || name from rg order by id"));
        v.modify(v.getElement(0), 1, "x");
        // Cancel drops the pending x, and the grid shows the saved B again.
        v.cancelAction.run();
        assertEquals("B", v.getItemText(0, 1));
        v.modify(v.getElement(0), 1, "y");
        // Leaving edit mode with an unsaved change is expected to ask first; answering No discards
        // the y.
        onDialog("No");
        v.updateAction.run();
        assertFalse(v.isUpdatable());
        assertEquals("B", v.getItemText(0, 1));

        // A system_range result has no primary key, so edit mode is refused with a message naming
        // it.
        ResultTableViewer noKey = query("select x from system_range(1, 3)");
        onDialog("OK");
        noKey.updateAction.run();
        assertFalse(noKey.isUpdatable());
        assertTrue(seen.toString(), seen.toString().contains("primary key"));
    }

    @Test
    public void cellContentIsViewedAndSetToNullFromAFileOrEditedText() throws Exception {
        // Row 1 has a clob and a blob, row 2 only nulls, and row 3 a clob alone.
        sql("create table rgl(id int primary key, note clob, data blob);"
                + "insert into rgl values(1, 'first', X'0102'), (2, null, null), (3, 'third', null)");
        ResultTableViewer v = query("select id, note, data from rgl order by id");
        onDialog("OK");
        // The clob viewer shows the text as is, and the blob viewer shows the bytes as hex with a
        // 0x prefix.
        doubleClick(v.getTable(), 0, 1);
        assertTrue(seen.toString(), seen.contains("first"));
        onDialog("OK");
        doubleClick(v.getTable(), 0, 2);
        assertTrue(seen.toString(), seen.contains("0x0102"));
        v.updateAction.run();
        // In edit mode the double-click opens an editor dialog; these steps set row 0's note to
        // NULL and confirm.
        onDialog("Set to NULL", "OK");
        doubleClick(v.getTable(), 0, 1);
        // The = step fills the dialog's text field, and OK writes that text into row 2's note.
        onDialog("=changed", "OK");
        doubleClick(v.getTable(), 2, 1);
        File file = File.createTempFile("isql", ".txt");
        Files.writeString(file.toPath(), "from a file");
        // Row 1's note is selected and the context menu shown, as a user would, before the content
        // operator loads the file into that cell.
        click(v.getTable(), 1, 1);
        v.getTable().getMenu().notifyListeners(SWT.Show, new Event());
        // viewContentOperator is private, so it is read by reflection.
        Field field = ResultTableViewer.class.getDeclaredField("viewContentOperator");
        field.setAccessible(true);
        ((TableViewContentOperator) field.get(v)).saveData(file.getPath(), false, true, false);
        v.okAction.run();
        // coalesce turns the nulled note into the word null, so all three outcomes show in one
        // string.
        assertEquals("1:null,2:from a file,3:changed", rows("select id || ':' || coalesce(note, 'null') from rgl order by id"));
    }

    @Test
    public void copyCopyWithHeaderCopyHeaderPasteAndSelectAll() throws Exception {
        ResultTableViewer v = query("select id, name from rg order by id");
        // A synthetic FocusIn stands in for clicking into the grid before the workbench Copy
        // command runs.
        v.getTable().notifyListeners(SWT.FocusIn, new Event());
        v.setSelection(1);
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(IWorkbenchCommandConstants.EDIT_COPY, null);
        // Cells are joined by tabs, and a header line ends with the platform line separator.
        assertEquals("2\tb", clipboard());
        v.getCopyWithHeadAction().run();
        assertEquals("ID\tNAME" + System.lineSeparator() + "2\tb", clipboard());
        v.getCopyHeadAction().run();
        assertEquals("ID\tNAME" + System.lineSeparator(), clipboard());
        v.getSelectAllAction().run();
        // Select all on 3 rows by 2 columns gives 6 cells.
        assertEquals(6, v.getSelectedCells().length);
        v.updateAction.run();
        // In edit mode, NAME of row 0 ('a') is copied and pasted over NAME of row 2; the row count
        // stays 3, so the paste replaced 'c' rather than adding a row.
        click(v.getTable(), 0, 1);
        v.getCopyAction().run();
        click(v.getTable(), 2, 1);
        v.getPasteAction().run();
        assertEquals(3, ((Table) v.getTable()).getItemCount());
        assertEquals("a", ((Table) v.getTable()).getItem(2).getText(2)); // row header, ID, NAME
        v.okAction.run();
        assertEquals("a,b,a", rows("select name from rg order by id"));
    }

    @Test
    public void exportWritesLoadedOrAllRowsToEveryFormat() throws Exception {
        // Page size 2 over 3 rows: export writes the 2 loaded rows, while export all fetches and
        // writes all 3.
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_RESULT_PAGE_SIZE, 2);
        // The first row's name gets a CJK character and the HTML special characters, so count()
        // can check each format's encoding and escaping.
        sql("update rg set name = '\u4e2d<&>' where id = 1");
        ResultTableViewer v = query("select id, name from rg order by id");
        v.getTable().getMenu().notifyListeners(SWT.Show, new Event());
        for (String type : new String[] { "xls", "xlsx", "txt", "html", "sql", "json" }) {
            File loaded = File.createTempFile("isql", "." + type);
            File all = File.createTempFile("isql", "." + type);
            v.getExportAction().export(loaded.getPath());
            v.getExportAllAction().export(all.getPath());
            // The format name is the assertion message, so a failure says which format broke.
            assertEquals(type, 2, count(loaded, type));
            assertEquals(type, 3, count(all, type));
        }
    }

    @Test
    public void tabsCloseMessagesFilterAndClearAndTheClockRuns() throws Exception {
        editor = Editors.open(session, "select 1 from dual;\nselect nope from dual;\nselect 2 from dual;\nselect 3 from dual;");
        // Continue-on-error lets the failing second statement leave the other three to run.
        // restore() does not list this key, so it is reset in finally.
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_GENERAL_CONTINUE_WHEN_ERROR, true);
        try {
            Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        } finally {
            store.setToDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_CONTINUE_WHEN_ERROR);
        }
        ResultTabFolder folder = editor.getResultTabFolder();
        // Four tabs: the messages tab plus one for each of the three successful queries.
        assertEquals(4, folder.getItemCount());
        MessageText messages = folder.getMessageTextWidget();
        String all = messages.getText();
        // The level filter's drop-down is reached through the folder's top-right toolbar: its
        // second child, then that toolbar's first item.
        Menu levels = ((ActionContributionItem) ((ToolBar) ((Composite) folder.getTopRight()).getChildren()[1]).getItem(0)
                .getData()).getAction().getMenuCreator().getMenu(folder);
        // Item 2 narrows the text but keeps the nope error, and item 0 brings back the full text.
        levels.getItem(2).setSelection(true);
        levels.getItem(2).notifyListeners(SWT.Selection, new Event());
        assertTrue(messages.getText().contains("nope") && messages.getText().length() < all.length());
        levels.getItem(0).setSelection(true);
        levels.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(all, messages.getText());
        messages.getClearAction().run();
        assertEquals("", messages.getText());

        // With tab 2 selected, close others leaves it and the messages tab. Close then leaves only
        // the messages tab, which also survives Close All.
        folder.setSelection(2);
        folder.getCloseOthersAction().run();
        assertEquals(2, folder.getItemCount());
        folder.getCloseAction().run();
        assertEquals(1, folder.getItemCount());
        // A second run refills the folder, so Close All has result tabs to remove.
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        folder.getCloseAllAction().run();
        assertEquals(1, folder.getItemCount());

        // A cross join over 100000 by 100000 rows runs long enough to watch. The command goes
        // through the handler service here so the test can poll the clock while the statement
        // runs.
        editor.getDocument().set("select count(*) from system_range(1, 100000) a, system_range(1, 100000) b");
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(ExecuteHandler.EXECUTE_ALL, null);
        // The clock shows three two-digit fields; a last field of 1 to 9 proves it ticked during
        // the run.
        Ui.waitUntil("the clock", () -> folder.clockLabel.getText().matches("00:00:0[1-9]"), 5000);
        Editors.run(editor, ExecuteHandler.EXECUTE_STOP);
        assertFalse(folder.clockLabel.isVisible());
    }

    @Test
    public void rowLimitStopsTheLoadAndSpoolWritesTheFetchedRows() throws Exception {
        File spool = File.createTempFile("isql", ".lst");
        // Unpaged with a 15-row limit, a 40-row query loads just 15 rows, and the spool writes
        // them to a temp file in the shared data file type.
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_RESULT_PAGED_RESULTSET, false);
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_RESULT_LIMIT_RESULTSET, true);
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_RESULT_MAX_ROWS, 15);
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_SPOOL_ENABLE, true);
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_SPOOL_FILE, spool.getPath());
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_SPOOL_DATA_FILE_TYPE, PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_SHARE);
        ResultTableViewer v = query("select x from system_range(1, 40)");
        assertEquals(15, v.getElementCount());
        String text = Files.readString(spool.toPath());
        // Each spooled data row is a bare number; the file text is the failure message, to show
        // what was written.
        assertEquals(text, 15, text.lines().filter(line -> line.matches("\\d+")).count());

        // the memory guard: keeping 4 TB free (an int would wrap it below zero) stops after the first page
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_RESULT_PAGE_SIZE, 10);
        // 4096 * 1000 + 3000 is 4,099,000. With page size 10 the guard trips once the first page
        // is in, and its warning contains 'too large'.
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_GENERAL_MIN_FREE_MEMORY, 4096 * 1000 + 3000);
        onDialog("OK");
        assertEquals(10, query("select x from system_range(1, 40)").getElementCount());
        assertTrue(seen.toString(), seen.toString().contains("too large"));
    }

    @Test
    public void spoolPutsTheHeadingAndEachRowOnTheirOwnLinesWithSeparatedColumns() throws Exception {
        File spool = File.createTempFile("isql", ".lst");
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_SPOOL_ENABLE, true);
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_SPOOL_FILE, spool.getPath());
        query("select 1 as a, 'one' as b from dual union all select 2, null from dual");
        List<String> lines = Files.readAllLines(spool.toPath());
        int heading = lines.indexOf("A\tB");
        assertTrue(String.join("\n", lines), heading > 0);
        assertEquals(List.of("1\tone", "2\tNULL"), lines.subList(heading + 1, heading + 3));
    }

    /**
     * Each call opens a new editor on the class session and runs sql. The last tab is taken as the
     * result.
     */
    private ResultTableViewer query(String sql) throws Exception {
        editor = Editors.open(session, sql);
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        CTabFolder folder = editor.getResultTabFolder();
        return ((ResultTabItem) folder.getItem(folder.getItemCount() - 1).getControl()).getResultTableViewer();
    }

    /**
     * A tab's first child stacks the grid and the single-record table; the top control is the one
     * on screen.
     */
    private static Table shown(ResultTabItem tab) {
        return (Table) ((StackLayout) ((Composite) tab.getChildren()[0]).getLayout()).topControl;
    }

    /**
     * Builds a left-button event two pixels inside a cell. Bounds use column + 1 because the
     * table's first column is the row header, and the row is scrolled into view first so its
     * bounds are real.
     */
    private static Event at(Composite control, int row, int column) {
        Table table = (Table) control;
        table.showItem(table.getItem(row));
        Ui.processEvents();
        Rectangle r = table.getItem(row).getBounds(column + 1);
        Event e = new Event();
        e.x = r.x + 2;
        e.y = r.y + 2;
        e.button = 1;
        e.item = table.getItem(row);
        return e;
    }

    private static void click(Composite table, int row, int column) {
        table.notifyListeners(SWT.MouseDown, at(table, row, column));
        table.notifyListeners(SWT.MouseUp, at(table, row, column));
    }

    /**
     * Clicks first so the cell is selected, then sends DefaultSelection, which SWT uses for a
     * double-click.
     */
    private static void doubleClick(Composite table, int row, int column) {
        click(table, row, column);
        table.notifyListeners(SWT.DefaultSelection, at(table, row, column));
    }

    /** The next dialog (within 10 s): records its texts, then for each step sets its text ("=...") or presses that button. */
    private static void onDialog(String... steps) {
        Display display = Display.getCurrent();
        // Polls every 100 ms, up to 100 tries. A modal dialog runs its own event loop, so the
        // timer keeps firing while the action that opened it is blocked.
        display.timerExec(100, new Runnable() {
            int tries;

            public void run() {
                Shell dialog = null;
                for (Shell shell : display.getShells()) {
                    // Any visible shell with a parent counts as the dialog; if several match, the
                    // last one found is used.
                    if (shell.getParent() != null && shell.isVisible()) {
                        dialog = shell;
                    }
                }
                if (dialog == null) {
                    // After 100 misses it stops polling without a word, and the test's own
                    // assertions then fail.
                    if (++tries < 100) {
                        display.timerExec(100, this);
                    }
                    return;
                }
                List<Control> controls = new ArrayList<>();
                collect(dialog, controls);
                for (String step : steps) {
                    for (Control c : controls) {
                        // An = step fills every Text control in the dialog and does not end the
                        // scan, while a button step stops at the first matching button.
                        if (step.startsWith("=") && c instanceof Text) {
                            ((Text) c).setText(step.substring(1));
                        } else if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(step)) {
                            Button b = (Button) c;
                            // A check box is toggled here because notifying Selection alone does
                            // not change its state.
                            if ((b.getStyle() & SWT.CHECK) != 0) {
                                b.setSelection(!b.getSelection());
                            }
                            b.notifyListeners(SWT.Selection, new Event());
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Depth-first walk adding every control, so the step loop scans them in tree order.
     */
    private static void collect(Composite parent, List<Control> controls) {
        for (Control c : parent.getChildren()) {
            controls.add(c);
            if (c instanceof Label || c instanceof Text) {
                seen.add(c instanceof Label ? ((Label) c).getText() : ((Text) c).getText());
            }
            if (c instanceof Composite) {
                collect((Composite) c, controls);
            }
        }
    }

    private static String clipboard() {
        // A new Clipboard is made for each read and disposed afterwards, since each one holds a
        // native resource.
        Clipboard cb = new Clipboard(Display.getCurrent());
        try {
            return (String) cb.getContents(TextTransfer.getInstance());
        } finally {
            cb.dispose();
        }
    }

    /** The data rows a reader of that format finds in the file. */
    private static int count(File file, String type) throws Exception {
        // Excel files are read through POI; only the other formats need their text, decoded as
        // UTF-8.
        String text = type.startsWith("xls") ? "" : Files.readString(file.toPath(), StandardCharsets.UTF_8);
        switch (type) {
        case "xls":
        case "xlsx":
            try (Workbook book = WorkbookFactory.create(file)) {
                // Row 0 is the header, so row 1 cell 1 is the first data row's NAME, and the
                // header is also why one is taken off the row count.
                assertEquals("\u4e2d<&>", book.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
                return book.getSheetAt(0).getPhysicalNumberOfRows() - 1;
            }
        case "txt":
            // One header line, then one line per row: 3 rows make 4 lines, giving 3.
            return text.split("\r?\n").length - 1;
        case "html":
            assertTrue(text, text.contains("charset=UTF-8") && text.contains("\u4e2d&lt;&amp;&gt;"));
            // Splitting on <tr> gives a leading part plus one per row, header included. For 3 rows
            // that is 5 parts, giving 3.
            return text.split("<tr>").length - 2;
        case "json":
            // The database must parse the text as JSON or the query throws. Each row is one
            // object, so n objects split on { into n + 1 parts.
            try (PreparedStatement ps = session.getConnection().prepareStatement("select ? format json")) {
                ps.setString(1, text);
                ps.executeQuery().close();
            }
            return text.split("\\{").length - 1;
        default:
            // The sql export is checked by running it. Its inserts refill rg inside a transaction,
            // the matching rows are counted, and the change is rolled back.
            Connection c = session.getConnection();
            c.setAutoCommit(false);
            try (Statement st = c.createStatement()) {
                st.execute("delete from rg");
                for (String insert : text.split(";\r?\n")) {
                    st.execute(insert);
                }
                // The exported first row must keep its special name, while the others are matched
                // by id.
                return Integer.parseInt(rows("select count(*) from rg where name = '\u4e2d<&>' or id > 1"));
            } finally {
                // Rolling back and restoring auto-commit leaves rg unchanged for the next format
                // and the next test.
                c.rollback();
                c.setAutoCommit(true);
            }
        }
    }

    private static void sql(String sql) throws Exception {
        try (Statement st = session.getConnection().createStatement()) {
            st.execute(sql);
        }
    }

    private static String rows(String sql) throws Exception {
        try (Statement st = session.getConnection().createStatement()) {
            return rows(st.executeQuery(sql));
        }
    }

    /**
     * Joins the first column of each row with commas; no rows give an empty string, and a SQL null
     * shows as null.
     */
    private static String rows(ResultSet rs) throws Exception {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(1));
        }
        return String.join(",", values);
    }
}
