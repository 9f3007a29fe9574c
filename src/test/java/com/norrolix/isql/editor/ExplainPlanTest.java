/*
 * Tests drive the SQL editor's explain plan, autotrace, flashback and execute-id commands against
 * one shared session whose two tables are created once for the class. Modal dialogs opened by a
 * command are answered by Dialogs.when callbacks scheduled before the blocking Editors.run.
 * Results are read back from the editor's result tab folder. Plan trees are flattened by rows and
 * nodes into indented names, so the tree view and the parsed plan text can be compared line for
 * line. After each test the show-plan preference is reset and every editor is closed.
 */
package com.norrolix.isql.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.command.ExecuteHandler;
import com.norrolix.isql.dialog.AutoTraceDialog;
import com.norrolix.isql.dialog.Dialogs;
import com.norrolix.isql.dialog.FlashbackQueryDialog;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;
import com.norrolix.tool.plan.PlanImageCanvas;
import com.norrolix.tool.plan.PlanParser;
import com.norrolix.tool.plan.PlanTreeNode;

/** Explain plan, autotrace, flashback query and the ET link from the editor's commands, against the database replacement. */
public class ExplainPlanTest {
    private static Session session;
    private final IPreferenceStore store = IsqlPreference.getPreferenceStore();

    @BeforeClass
    public static void connect() throws Exception {
        // ep_t holds ids 1 to 5, and ep_u holds ids 1 to 10 with tid = mod(id, 5) + 1, giving 2,
        // 3, 4, 5, 1, 2, 3, 4, 5, 1, so every tid matches an ep_t row and each occurs twice.
        session = Editors.session("15281");
        try (Statement st = session.getConnection().createStatement()) {
            st.execute("drop table if exists ep_u; drop table if exists ep_t; create table ep_t(id int primary key, name varchar(20));"
                    + "create table ep_u(id int, tid int); insert into ep_t select x, 'n' || x from system_range(1, 5);"
                    + "insert into ep_u select x, mod(x, 5) + 1 from system_range(1, 10)");
        }
    }

    @After
    public void closeEditors() {
        store.setToDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_SHOW_PLAN);
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void planOfAJoinShowsOneTreeInEveryViewAndTheStyleMenuSwitchesAllPlanTabs() throws Exception {
        SqlEditor editor = Editors.open(session, "select t.name, u.id from ep_t t join ep_u u on u.tid = t.id where t.id > 2;\n"
                + "insert into ep_u values(99, 1)");
        // Planning the two statements leaves three tabs, and tab 1 is read as the join's plan.
        Editors.run(editor, ExecuteHandler.EXECUTE_PLAN);
        ResultTabFolder folder = editor.getResultTabFolder();
        assertEquals(Editors.messages(editor), 3, folder.getItemCount());
        // The plan tab's children are used by position: 0 the tree, 1 the image canvas, 2 the plan
        // text.
        ExplainPlanTabItem plan = (ExplainPlanTabItem) folder.getItem(1).getControl();
        List<String> rows = new ArrayList<>();
        for (TreeItem item : ((Tree) plan.getChildren()[0]).getItems()) {
            rows(item, "", rows);
        }
        List<String> lines = new ArrayList<>();
        // The plan text is parsed again and flattened the same way, so the tree must show exactly
        // the parsed nodes, in the same order and at the same depth.
        nodes(new PlanParser().parse(((Text) plan.getChildren()[2]).getText()).getRoot(), "", lines);
        assertEquals(lines, rows);
        // Top-level items get no indent and each level adds two spaces, so six spaces put the join
        // at depth 3.
        assertTrue(rows.toString(), rows.contains("      NEST LOOP INNER JOIN2"));
        assertTrue(plan.getChildren()[1] instanceof PlanImageCanvas);
        try (Statement st = session.getConnection().createStatement(); ResultSet rs = st.executeQuery("select count(*) from ep_u where id = 99")) {
            rs.next();
            // The insert was only explained, so its row with id 99 must be absent.
            assertEquals(0, rs.getInt(1)); // planned, not run
        }

        // Two more plan tabs are added, an empty one at index 3 and a copy of the join's plan at
        // index 4, so the switch below also reaches tabs that are not selected.
        folder.addExplainPlan(""); // a tab without a plan takes the style too, before the ones after it
        folder.addExplainPlan(((Text) plan.getChildren()[2]).getText());
        // setSelection sends no Selection event, so the event is sent by hand with the tab as its
        // item.
        folder.setSelection(1);
        Event select = new Event();
        select.item = folder.getItem(1);
        folder.notifyListeners(SWT.Selection, select);
        ToolBar toolBar = Dialogs.find((Composite) folder.getTopRight(), ToolBar.class, t -> true);
        ActionContributionItem style = (ActionContributionItem) toolBar.getItem(0).getData();
        Menu styles = style.getAction().getMenuCreator().getMenu(toolBar);
        // The radio state is set by hand before notifying, as a real click would leave it.
        styles.getItem(0).setSelection(false);
        styles.getItem(1).setSelection(true);
        styles.getItem(1).notifyListeners(SWT.Selection, new Event());
        // Both items are notified, as SWT does for radio menu items, and the plan tabs must still
        // end with the chosen style.
        styles.getItem(0).notifyListeners(SWT.Selection, new Event()); // the radio item that lost the selection fires too
        // Tab 3, the empty one, is not checked; the plan tabs before and after it must all show
        // the image canvas.
        for (int i : new int[] { 1, 2, 4 }) {
            Composite tab = (Composite) folder.getItem(i).getControl();
            assertTrue(((StackLayout) tab.getLayout()).topControl instanceof PlanImageCanvas);
        }
    }

    @Test
    public void showPlanPreferenceAddsAPlanToANormalRun() throws Exception {
        // With show plan on, a plain run adds a plan tab after the result, and that third tab must
        // have its explain initialised.
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_GENERAL_SHOW_PLAN, true);
        SqlEditor editor = Editors.open(session, "select * from ep_t");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        assertEquals(3, editor.getResultTabFolder().getItemCount());
        assertTrue(((ExplainPlanTabItem) editor.getResultTabFolder().getItem(2).getControl()).isInitExplain());
    }

    @Test
    public void autotraceShowsTheResultAndTheTraceOfTheLevelAndKeepsItForANonNumber() throws Exception {
        SqlEditor editor = Editors.open(session, "select * from ep_t where id > 1");
        // The query matches ids 2 to 5, hence ROWS|4; level 2 also reports the execute time.
        List<String> trace = autotrace(editor, "2");
        assertTrue(trace.toString(), trace.contains("ROWS|4") && trace.contains("EXECUTE TIME(US)") && trace.contains("NSET2"));
        // A level that is not a number keeps the level used before, 2, so the execute time is
        // still reported.
        assertTrue(autotrace(editor, "x").contains("EXECUTE TIME(US)"));
        trace = autotrace(editor, "1");
        // Level 1 still gives the row count but no execute time.
        assertTrue(trace.contains("ROWS|4") && !trace.contains("EXECUTE TIME(US)"));
    }

    @Test
    public void flashbackRunsTheQueryByTimestampAndByTransactionId() throws Exception {
        SqlEditor editor = Editors.open(session, "select * from ep_t t where t.id = 1");
        // One slot for each invalid input; OK must be disabled at both.
        boolean[] okEnabled = new boolean[2];
        Dialogs.when(FlashbackQueryDialog.class, d -> {
            DateChooserCombo date = Dialogs.find(d.getShell(), DateChooserCombo.class, c -> true);
            // Clearing the date must disable OK before a valid date is set and OK is pressed.
            date.setValue(null);
            okEnabled[0] = d.getOkButton().isEnabled();
            date.setValue(new Date());
            Dialogs.press(d, "OK");
        });
        String sql = flashback(editor);
        // The flashback clause goes right after the table name and before its alias, with the
        // timestamp written as a literal.
        assertTrue(sql, sql.matches("select \\* from ep_t when timestamp '[-0-9]+ [:0-9]+' t where t.id = 1"));
        Dialogs.when(FlashbackQueryDialog.class, d -> {
            d.getFlashbackTimestampButton().setSelection(false);
            d.getFlashbackTrxidButton().setSelection(true);
            // Selection is notified on the timestamp button, the one that lost the choice, as with
            // the radio menu items above.
            d.getFlashbackTimestampButton().notifyListeners(SWT.Selection, new Event());
            // A non-numeric transaction id disables OK; the numeric 7 is then accepted and appears
            // as is in the SQL.
            d.getFlashbackTrxidText().setText("abc");
            okEnabled[1] = d.getOkButton().isEnabled();
            d.getFlashbackTrxidText().setText("7");
            Dialogs.press(d, "OK");
        });
        assertEquals("select * from ep_t when trxid 7 t where t.id = 1", flashback(editor));
        assertFalse(okEnabled[0] || okEnabled[1]);
    }

    @Test
    public void etLinkOpensTheRecordedStepsOfTheRun() throws Exception {
        SqlEditor editor = Editors.open(session, "select * from ep_u where tid = 2");
        // A normal run writes an execute id into the messages, and the regex captures its digits.
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        MessageText messages = editor.getMessageTextWidget();
        Matcher m = Pattern.compile("Execute id: (\\d+)").matcher(messages.getText());
        assertTrue(messages.getText(), m.find());
        List<String> steps = new ArrayList<>();
        Dialogs.when(EtDialog.class, d -> {
            for (TableItem item : Dialogs.find(d.getShell(), Table.class, t -> true).getItems()) {
                steps.add(item.getText(1) + "|" + item.getText(2));
            }
            Dialogs.press(d, "OK");
        });
        // The click lands 2 pixels inside the first digit of the id, and a MouseUp there opens the
        // dialog.
        Point p = messages.getLocationAtOffset(m.start(1));
        Event click = new Event();
        click.button = 1;
        click.x = p.x + 2;
        click.y = p.y + 2;
        messages.notifyListeners(SWT.MouseUp, click);
        // Waits up to 20 s for the callback to fill steps from the dialog's table.
        Ui.waitUntil("the ET dialog", () -> !steps.isEmpty(), 20000);
        // Each step joins columns 1 and 2 with a bar.
        assertEquals("EXECUTE|2", steps.get(1));
        assertTrue(steps.toString(), steps.get(2).startsWith("#NSET2"));
    }

    /**
     * Pre-order walk that adds two spaces per level, the same shape as nodes, so the two lists
     * compare directly.
     */
    private static void rows(TreeItem item, String indent, List<String> rows) {
        rows.add(indent + item.getText(0));
        for (TreeItem child : item.getItems()) {
            rows(child, indent + "  ", rows);
        }
    }

    private static void nodes(PlanTreeNode node, String indent, List<String> lines) {
        lines.add(indent + node.getName());
        for (PlanTreeNode child : node.getSubNodes()) {
            nodes(child, indent + "  ", lines);
        }
    }

    /** Runs autotrace with the level typed into its dialog; the rows of the trace tab after the result tab, as NAME|info. */
    private static List<String> autotrace(SqlEditor editor, String level) throws Exception {
        Dialogs.when(AutoTraceDialog.class, d -> {
            Dialogs.find(d.getShell(), Combo.class, c -> true).setText(level);
            Dialogs.press(d, "OK");
        });
        Editors.run(editor, ExecuteHandler.EXECUTE_AUTOTRACE);
        ResultTabFolder folder = editor.getResultTabFolder();
        // The result tab sits just before the trace tab, which is the last one.
        assertTrue(folder.getItem(folder.getItemCount() - 2).getControl() instanceof ResultTabItem);
        List<String> rows = new ArrayList<>();
        for (TableItem item : Dialogs.find((AutoTraceTabItem) folder.getItem(folder.getItemCount() - 1).getControl(), Table.class,
                t -> true).getItems()) {
            // Name and info are the last two columns; each row adds both the bare name and
            // name|info, so callers can test either.
            String name = item.getText(item.getParent().getColumnCount() - 2);
            rows.add(name);
            rows.add(name + "|" + item.getText(item.getParent().getColumnCount() - 1));
        }
        return rows;
    }

    /** Runs a flashback query with the condition handed on by its dialog; the SQL its result keeps. */
    private static String flashback(SqlEditor editor) throws Exception {
        Editors.run(editor, ExecuteHandler.EXECUTE_FLASHBACK);
        ResultTabFolder folder = editor.getResultTabFolder();
        // The last tab holds the flashback result, and its result set keeps the SQL that was run,
        // with the clause inserted.
        ResultTableViewer viewer = ((ResultTabItem) folder.getItem(folder.getItemCount() - 1).getControl()).getResultTableViewer();
        // Waits up to 5 s for the single row with id 1 to reach the viewer.
        Ui.waitUntil("the row", () -> viewer.getElementCount() == 1, 5000);
        return viewer.getResultSet().getSql();
    }
}
