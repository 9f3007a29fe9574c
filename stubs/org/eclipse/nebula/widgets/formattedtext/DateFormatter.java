/*
 * Stand-in for the Nebula FormattedText widget's org.eclipse.nebula.widgets.formattedtext.DateFormatter
 * (Nebula is served by no Maven registry): only what FlashbackQueryDialog and the DateChooserCombo
 * stand-in use.
 */
package org.eclipse.nebula.widgets.formattedtext;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a date field: one pattern for typing the date, one for showing it.
 */
public class DateFormatter {
    private final String editPattern;

    private final String displayPattern;

    /**
     * @param editPattern pattern of the text typed by the user
     * @param displayPattern pattern of the text shown and read back
     */
    public DateFormatter(String editPattern, String displayPattern) {
        this.editPattern = editPattern;
        this.displayPattern = displayPattern;
    }

    /**
     * Parses a typed text strictly with the edit pattern.
     * @param text the typed text
     * @return the date, or null while the text is empty or incomplete
     */
    public Date parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(editPattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text.trim(), position);
        if (date == null || position.getIndex() != text.trim().length()) {
            return null;
        }
        // A complete text is as long as the pattern's own rendering ("2024-1-5" is not complete)
        if (text.trim().length() != format.format(date).length()) {
            return null;
        }
        return date;
    }

    /**
     * Formats a date with the edit pattern, for the text field.
     * @param date the date
     * @return the text, "" for null
     */
    public String formatForEdit(Date date) {
        return date == null ? "" : new SimpleDateFormat(editPattern).format(date); //$NON-NLS-1$
    }

    /**
     * Formats a date with the display pattern.
     * @param date the date
     * @return the text, "" for null
     */
    public String formatForDisplay(Date date) {
        return date == null ? "" : new SimpleDateFormat(displayPattern).format(date); //$NON-NLS-1$
    }
}
