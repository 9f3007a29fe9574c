/*
 * Drives the snapshots of unsaved SQL editors through the ENABLE and INTERVAL preference keys. The
 * first test sets interval 1, opens a temporary file, and changes its text. It waits for the
 * snapshot file and the getDirtyProperties record, and checks that restoreSqlEditor brings back
 * path, text and dirty state. Saving must then remove snapshot and record. The second test sets
 * interval 0 and expects no snapshot job or file for the editor. restore() resets both keys and
 * closes all editors without saving.
 */
package com.norrolix.isql.saveDirtyEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.After;
import org.junit.Test;

import com.norrolix.isql.command.OpenFileHandler;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.saveDirtyEditor.scheduler.SaveSnapshotJob;

/** Snapshots of unsaved SQL editors: written every interval, restored at start, dropped on save. */
public class SaveDirtyUtilsTest {
    /**
     * Raw key strings, which must match the keys the snapshot code reads.
     */
    private static final String ENABLE = "isql.enable_save_dirty_editor", INTERVAL = "isql.save_interval";
    private final IPreferenceStore store = IsqlPreference.getPreferenceStore();

    @After
    public void restore() {
        store.setToDefault(ENABLE);
        store.setToDefault(INTERVAL);
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void dirtyEditorIsSnapshottedRestoredWithItsTextAndCleanedOnSave() throws Exception {
        // A short interval, so the snapshot appears within the 10000 ms wait below.
        store.setValue(INTERVAL, 1);
        File file = File.createTempFile("snapshot", ".sql");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "select 1;");
        SqlEditor editor = open(file);
        // Changes only the document, so the editor turns dirty while the file still holds "select
        // 1;".
        editor.getDocument().set("select 2;");
        // The path is taken now because the snapshot file is checked again after the editor is
        // closed and saved.
        File snapshot = new File(((SqlEditorInput) editor.getEditorInput()).getSnapshotFilePath());
        // read gives null while the file is missing, so the wait ends only when the snapshot
        // exists with exactly the new text.
        Ui.waitUntil("the snapshot", () -> "select 2;".equals(read(snapshot)), 10000);
        assertTrue(recorded(file));

        // closed as at shutdown (the listener leaves snapshot and record), then the next start restores it
        store.setValue(ENABLE, false);
        Ui.page().closeEditor(editor, false);
        store.setValue(ENABLE, true);
        SaveDirtyUtils.restoreSqlEditor();
        // Assumes restoreSqlEditor leaves the restored editor active.
        SqlEditor restored = (SqlEditor) Ui.page().getActiveEditor();
        assertEquals(file.getAbsolutePath(), ((SqlEditorInput) restored.getEditorInput()).getPath().toOSString());
        assertEquals("select 2;", restored.getDocument().get());
        assertTrue(restored.isDirty());

        // Saves with no progress monitor; afterwards the file holds the edited text and both
        // snapshot and record must be gone.
        restored.doSave(null);
        assertEquals("select 2;", read(file));
        assertFalse(snapshot.exists());
        assertFalse(recorded(file));
    }

    @Test
    public void anIntervalOfZeroTakesNoSnapshots() throws Exception {
        store.setValue(INTERVAL, 0);
        File file = File.createTempFile("snapshot", ".sql");
        file.deleteOnExit();
        SqlEditor editor = open(file);
        editor.getDocument().set("select 3;");
        // After the wait, any SaveSnapshotJob the job manager still knows must belong to another
        // input.
        Ui.waitForJobs(10000);
        for (Job job : Job.getJobManager().find(SaveSnapshotJob.FAMILY)) {
            assertFalse(((SaveSnapshotJob) job).isForInput(editor));
        }
        assertFalse(new File(((SqlEditorInput) editor.getEditorInput()).getSnapshotFilePath()).exists());
    }

    private static SqlEditor open(File file) {
        OpenFileHandler.openEditor(file);
        Ui.processEvents();
        return (SqlEditor) Ui.page().getActiveEditor();
    }

    private static boolean recorded(File file) {
        // Each entry is a String array whose index 1 holds a file's absolute path; the first match
        // returns true.
        for (String[] entry : SaveDirtyUtils.getDirtyProperties()) {
            if (file.getAbsolutePath().equals(entry[1])) {
                return true;
            }
        }
        return false;
    }

    private static String read(File file) {
        try {
            // Gives null for a missing file and on any read error, so callers treat an unreadable
            // file like an absent one.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
