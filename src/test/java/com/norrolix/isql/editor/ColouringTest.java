/*
 * Tests change the shared preference store and then read colours, frame pixels and widget settings
 * back from editors that are already open, so they check that store changes reach those editors.
 * Colours are read through fg, which takes the foreground of the style range at an offset. The
 * bracket frame is measured by painting the widget into an image and counting pixels of the frame
 * colour. The After method returns every touched key to its default and closes the editors, so
 * each test starts from the defaults.
 */
package com.norrolix.isql.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.junit.After;
import org.junit.Test;

import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.IsqlPreference.SQLTextAttribute;
import com.norrolix.isql.preference.PreferenceConstants;
import com.norrolix.isql.preference.SyntaxColoringPreferencePage;

/** Syntax colouring, bracket matching and the SQL-editor preferences in open editors. */
public class ColouringTest {
    private static final RGB RED = new RGB(200, 0, 0);
    /**
     * The plug-in's shared store: values set here would stay for later tests unless restore resets
     * them.
     */
    private final IPreferenceStore store = IsqlPreference.getPreferenceStore();

    @After
    public void restore() {
        // Resetting each attribute colour undoes both the datatype colour set by the first test
        // and whatever the syntax page's OK stored.
        for (SQLTextAttribute a : IsqlPreference.sqlTextAttributes) {
            store.setToDefault(a.colorPreference);
        }
        for (String key : new String[] { PreferenceConstants.PREFERENCE_ISQL_EDITOR_SYNTAX_COLORING, "tabWidth",
                "lineNumberRuler", "showWhitespaceCharacters", "undoHistorySize", PreferenceConstants.PREFERENCE_ISQL_EDITOR_FONT }) {
            store.setToDefault(key);
        }
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void colouringFollowsThePreferencesAndTheSyntaxPageOnOk() throws Exception {
        // Offset 0 is the keyword select, offset 8 falls inside the literal 'x', and the offset of
        // "int" marks the data type.
        String sql = "select 'x' from dual; create table a(b int)";
        StyledText text = Editors.open(null, sql).getSqlTextViewer().getTextWidget();
        int type = sql.indexOf("int");
        assertEquals(new RGB(0, 0, 255), fg(text, 0));
        assertEquals(new RGB(255, 0, 0), fg(text, 8));
        // Changing the store alone recolours the open editor; no reopen or refresh call is made.
        PreferenceConverter.setValue(store, "isql.editor.sql.datatype.color", RED);
        assertEquals(RED, fg(text, type));
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_EDITOR_SYNTAX_COLORING, false);
        // With colouring off, the range at offset 0 has no foreground, and an editor opened
        // afterwards starts uncoloured as well.
        assertNull(fg(text, 0));
        assertNull(fg(Editors.open(null, sql).getSqlTextViewer().getTextWidget(), 0));
        // Colouring is switched back on before the page part, so the final asserts on text see
        // colours again.
        store.setToDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_SYNTAX_COLORING);

        // the page: Restore Defaults shows the default styles in the preview (also of a category
        // other than the selected one); OK hands them to the open editor
        Shell shell = new Shell(Display.getCurrent());
        try {
            shell.setLayout(new FillLayout());
            SyntaxColoringPreferencePage page = new SyntaxColoringPreferencePage();
            page.createControl(shell);
            StyledText preview = styledText(shell);
            // The preview starts from the store, so it shows the RED datatype colour set above.
            assertEquals(RED, fg(preview, preview.getText().indexOf("int")));
            // performDefaults is protected on PreferencePage, so reflection calls it as the
            // Restore Defaults button would.
            java.lang.reflect.Method restoreDefaults = org.eclipse.jface.preference.PreferencePage.class.getDeclaredMethod("performDefaults");
            restoreDefaults.setAccessible(true);
            restoreDefaults.invoke(page);
            // Restore Defaults changes the preview here; the open editor is only checked after OK.
            assertEquals(new RGB(0, 128, 0), fg(preview, preview.getText().indexOf("int")));
            page.performOk();
        } finally {
            shell.dispose();
        }
        // After OK the open editor shows the default colours for the data type and the keyword
        // alike.
        assertEquals(new RGB(0, 128, 0), fg(text, type));
        assertEquals(new RGB(0, 0, 255), fg(text, 0));
    }

    @Test
    public void theBracketPairAtTheCaretIsFramed() {
        SqlTextViewer viewer = Editors.open(null, "select (1 + (2)) from dual").getSqlTextViewer();
        // In "select (1 + (2)) from dual" offset 3 is inside the keyword with no bracket next to
        // it, which gives the baseline count of frame pixels at 15.
        viewer.setSelectedRange(3, 0);
        int before = framePixels(viewer.getTextWidget(), 15);
        viewer.setSelectedRange(8, 0); // just after the first '(': its ')' is at 15
        // The frame only has to add pixels of the frame colour, so the count just has to grow, not
        // reach an exact value.
        assertTrue(framePixels(viewer.getTextWidget(), 15) > before);
    }

    @Test
    public void editorPreferencesTakeEffectInOpenEditors() throws Exception {
        // The tab character in the text makes the tab width visible in the widget.
        SqlEditor editor = Editors.open(null, "select 1\tfrom dual");
        StyledText text = editor.getSqlTextViewer().getTextWidget();
        store.setValue("tabWidth", 7);
        // StyledText.getTabs reports the width in characters, so it equals the store value.
        assertEquals(7, text.getTabs());
        store.setValue("lineNumberRuler", true);
        // The editor's vertical ruler is a CompositeRuler, and its columns are scanned by class
        // simple name for the line number column.
        Iterator<?> columns = ((CompositeRuler) editor.getAdapter(IVerticalRulerInfo.class)).getDecoratorIterator();
        boolean lineNumbers = false;
        while (columns.hasNext()) {
            lineNumbers |= columns.next().getClass().getSimpleName().equals("LineNumberColumn");
        }
        assertTrue(lineNumbers);
        store.setValue("showWhitespaceCharacters", true);
        assertTrue(editor.getAction(ITextEditorActionConstants.SHOW_WHITESPACE_CHARACTERS).isChecked());
        PreferenceConverter.setValue(store, PreferenceConstants.PREFERENCE_ISQL_EDITOR_FONT, new FontData("Monospace", 17, SWT.NORMAL));
        assertEquals(17, text.getFont().getFontData()[0].getHeight());
        // A history size of 0 leaves nothing to undo, even though the replace below is an edit
        // that would otherwise be undoable.
        store.setValue("undoHistorySize", 0);
        editor.getDocument().replace(0, 0, "x");
        assertFalse(((ITextViewerExtension6) editor.getSqlTextViewer()).getUndoManager().undoable());
    }

    /**
     * Returns null both when no style range covers the offset and when the range has no
     * foreground, which is how uncoloured text shows.
     */
    private static RGB fg(StyledText text, int offset) {
        StyleRange range = text.getStyleRangeAtOffset(offset);
        return range == null || range.foreground == null ? null : range.foreground.getRGB();
    }

    /**
     * Depth-first with children in order, so the first StyledText found is returned; the test
     * takes it as the page's preview.
     */
    private static StyledText styledText(Control control) {
        if (control instanceof StyledText) {
            return (StyledText) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                StyledText found = styledText(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pixels of the painter's frame colour in the box of the character at offset, as painted. */
    private static int framePixels(StyledText text, int offset) {
        // Pending events are processed first, so the painter has drawn for the current caret
        // position.
        Ui.processEvents();
        // A range from offset to offset gives the box of the one character at offset.
        Rectangle r = text.getTextBounds(offset, offset);
        Image image = new Image(text.getDisplay(), text.getSize().x, text.getSize().y);
        GC gc = new GC(image);
        // Control.print renders the widget into the image, so pixels can be read without capturing
        // the screen.
        text.print(gc);
        gc.dispose();
        ImageData data = image.getImageData();
        image.dispose();
        int count = 0;
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                // Each pixel value is mapped through the palette, so the same RGB comparison works
                // for indexed and direct images.
                count += data.palette.getRGB(data.getPixel(x, y)).equals(new RGB(192, 192, 192)) ? 1 : 0;
            }
        }
        return count;
    }
}
