/*
 * Checks that a HighlightTextViewer colours each kind of SQL token from the attributes of its own
 * TextViewerConfiguration. Two viewers share one shell and one text. After the first viewer's
 * keyword attribute changes and both presentations are invalidated, only the first viewer shows
 * the new colour and style.
 */
package com.norrolix.common.gui.text.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.norrolix.isql.harness.Ui;

public class TextViewerConfigurationTest {

    /** Each kind of token gets its attribute; changing one instance's attribute restyles only that viewer. */
    @Test
    public void attributesColourTheirTokensPerInstance() {
        Shell shell = new Shell(Display.getCurrent());
        try {
            shell.setLayout(new FillLayout());
            HighlightTextViewer preview = new HighlightTextViewer(shell, SWT.MULTI, true);
            HighlightTextViewer other = new HighlightTextViewer(shell, SWT.MULTI, true);
            // The text places one example of each token kind at an offset the test can find. The
            // "--" inside the quoted string must stay string, the "int" inside the block comment
            // must stay comment, and only the last "int" is a datatype.
            String sql = "select count(*) from T where A = 'x -- y' -- note\n/* int\n*/ int;";
            preview.setText(sql);
            other.setText(sql);
            // Highlighting is applied through the display's event loop, so style ranges are read
            // only after the pending events have run.
            Ui.processEvents();
            TextViewerConfiguration c = preview.getConfiguration();
            StyledText text = preview.getTextWidget();
            assertEquals(c.KEYWORD_TEXT_ATTRIBUTE.getForeground(), fg(text, 0));
            assertEquals(SWT.BOLD, text.getStyleRangeAtOffset(0).fontStyle);
            assertEquals(c.FUNCTION_TEXT_ATTRIBUTE.getForeground(), fg(text, sql.indexOf("count")));
            assertEquals(c.SINGLE_QUOTE_STRING_TEXT_ATTRIBUTE.getForeground(), fg(text, sql.indexOf("y'")));
            assertEquals(c.SINGLE_LINE_COMMENT_TEXT_ATTRIBUTE.getForeground(), fg(text, sql.indexOf("note")));
            assertEquals(c.MULTI_LINE_COMMENT_TEXT_ATTRIBUTE.getForeground(), fg(text, sql.indexOf("int")));
            assertEquals(c.DATATYPE_TEXT_ATTRIBUTE.getForeground(), fg(text, sql.lastIndexOf("int")));

            Color red = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
            c.KEYWORD_TEXT_ATTRIBUTE.setForeground(red);
            c.KEYWORD_TEXT_ATTRIBUTE.setStyle(SWT.ITALIC);
            // Changing an attribute alone does not restyle the text; each viewer has to rebuild
            // its presentation. Invalidating the other viewer as well shows that it kept its own
            // keyword colour.
            preview.invalidateTextPresentation();
            other.invalidateTextPresentation();
            assertEquals(red, fg(text, 0));
            assertEquals(SWT.ITALIC, text.getStyleRangeAtOffset(0).fontStyle);
            assertNotEquals(red, fg(other.getTextWidget(), 0));
        } finally {
            shell.dispose();
        }
    }

    /**
     * Returns the foreground of the style range at the offset, or null when no range covers it, so
     * an unstyled offset fails the comparison instead of throwing.
     */
    private static Color fg(StyledText text, int offset) {
        StyleRange range = text.getStyleRangeAtOffset(offset);
        return range == null ? null : range.foreground;
    }
}
