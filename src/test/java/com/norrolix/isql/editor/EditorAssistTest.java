/*
 * Checks that the content assistant built by the SQL editor's own source viewer configuration
 * proposes a table, created through the editor's session, when asked at the end of an unfinished
 * FROM clause. The assist preference is switched on for the test and reset afterwards, together
 * with closing the editors.
 */
package com.norrolix.isql.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.After;
import org.junit.Test;

import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;

/** The SQL editor's own configuration hands the content assistant the editor's session. */
public class EditorAssistTest {

    @After
    public void restore() {
        IsqlPreference.getPreferenceStore().setToDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_ASSISTANT_ENABLE);
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void theEditorsAssistantProposesTablesAfterFrom() throws Exception {
        // Assist is switched on only through the store, and restore puts the default back.
        IsqlPreference.getPreferenceStore().setValue(PreferenceConstants.PREFERENCE_ISQL_EDITOR_ASSISTANT_ENABLE, true);
        SqlEditor editor = Editors.open(Editors.session("15238"), "create table if not exists assist_t(id int);");
        Editors.run(editor, com.norrolix.isql.command.ExecuteHandler.EXECUTE_ALL);
        // The document is 14 characters long, so offset 14 below is its end, just after the space
        // that follows from.
        editor.getDocument().set("select * from ");
        // getSourceViewerConfiguration is protected in AbstractTextEditor, so reflection reaches
        // the configuration the editor really uses.
        Method configuration = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
        configuration.setAccessible(true);
        IContentAssistant assistant = ((SourceViewerConfiguration) configuration.invoke(editor))
                .getContentAssistant(editor.getSqlTextViewer());
        ICompletionProposal[] proposals = assistant.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE)
                .computeCompletionProposals(editor.getSqlTextViewer(), 14);
        // Names are compared upper-cased, so the proposal may show the table name in either case.
        assertTrue(Arrays.stream(proposals).anyMatch(p -> p.getDisplayString().toUpperCase().startsWith("ASSIST_T")));
        // Computing proposals must leave the text unchanged: the widget still holds the same 14
        // characters.
        assertEquals(editor.getSqlTextViewer().getTextWidget().getCharCount(), 14);
    }
}
