/*
 * Checks, through the workbench preference dialog, that the ISQL pages form the expected node tree
 * and write to the store that IsqlPreference reads. The test finds the root node by id and
 * compares the ids of its children. It then opens a dialog on that node with open(), ticks the
 * error check box, and enters values in the memory field through textAfter and type so that
 * validation runs. A second dialog restores the defaults. restore() resets both keys after each
 * test, even a failed one.
 */
package com.norrolix.isql.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

import com.norrolix.isql.dialog.Dialogs;
import com.norrolix.isql.harness.Ui;

/** Window > Preferences: the ISQL pages edit the store the program reads. */
public class IsqlPreferencePageTest {
    /**
     * Serves both as the preference node id passed to find and as the page the dialog opens on.
     */
    private static final String ROOT = "com.norrolix.isql.preference.IsqlPreferencePage";
    /**
     * The store IsqlPreference reads, so setToDefault and isDefault here see what the pages wrote.
     */
    private final IPreferenceStore store = IsqlPreference.getPreferenceStore();

    @After
    public void restore() {
        store.setToDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_CONTINUE_WHEN_ERROR);
        store.setToDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_MIN_FREE_MEMORY);
    }

    @Test
    public void thePagesSitUnderOneNodeRefuseOutOfRangeNumbersAndRestoreDefaults() {
        IPreferenceNode root = PlatformUI.getWorkbench().getPreferenceManager().find(ROOT);
        // The ids are sorted before comparing, so the check does not depend on the order the nodes
        // were registered in.
        assertArrayEquals(new String[] { "com.norrolix.isql.preference.MessageTextPreferencePage",
                "com.norrolix.isql.preference.ResultTablePreferencePage", "com.norrolix.isql.preference.SqlEditorPreferencePage" },
                Arrays.stream(root.getSubNodes()).map(IPreferenceNode::getId).sorted().toArray());
        // Checks only the first child of the SQL editor node.
        assertEquals("com.norrolix.isql.preference.SyntaxColoringPreferencePage",
                root.findSubNode("com.norrolix.isql.preference.SqlEditorPreferencePage").getSubNodes()[0].getId());

        PreferenceDialog dialog = open();
        Button box = Dialogs.find(dialog.getShell(), Button.class, b -> b.getText().equals("Continue executing after an error"));
        box.setSelection(true);
        // In SWT, setSelection sends no Selection event, so the event is sent by hand for the
        // field editor to take the new state.
        box.notifyListeners(SWT.Selection, new Event());
        Text memory = textAfter(dialog, "Minimum free memory (MB):");
        type(memory, "0");
        // The cast is needed because getSelectedPage returns Object; a value of 0 must make the
        // page invalid.
        assertFalse(((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).isValid());
        // 4096 is accepted, and Apply and Close stores both values, which are then read back
        // through the IsqlPreference getters.
        type(memory, "4096");
        Dialogs.press(dialog, "Apply and Close");
        assertTrue(IsqlPreference.isContinueWhenError());
        assertEquals(4096, IsqlPreference.getMinFreeMemory());

        // The first dialog closed with Apply and Close, so a new one is opened for Restore
        // Defaults.
        dialog = open();
        Dialogs.press(dialog, "Restore Defaults");
        Dialogs.press(dialog, "Apply and Close");
        assertTrue(store.isDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_CONTINUE_WHEN_ERROR));
        assertTrue(store.isDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_MIN_FREE_MEMORY));
    }

    private static PreferenceDialog open() {
        // The two nulls give no page filter and no data.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(Ui.page().getWorkbenchWindow().getShell(), ROOT, null, null);
        // Without this, open() would run the event loop until the dialog closed and the test would
        // stop there.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /** Sets the text as typing does (field editors validate on key strokes). */
    private static void type(Text text, String value) {
        text.setText(value);
        text.notifyListeners(SWT.KeyDown, new Event());
        text.notifyListeners(SWT.KeyUp, new Event());
    }

    /** The text field of the field editor with that label. */
    private static Text textAfter(PreferenceDialog dialog, String label) {
        // The label text is trimmed before comparing, so padding around a label's text does not
        // stop the match.
        Label l = Dialogs.find(dialog.getShell(), Label.class, x -> x.getText().trim().equals(label));
        Control[] siblings = l.getParent().getChildren();
        // Relies on the field editor's Text being the next sibling of its label: with children
        // [Label, Text], index 0 + 1 gives the Text; any other control between them makes the cast
        // fail.
        return (Text) siblings[Arrays.asList(siblings).indexOf(l) + 1];
    }
}
