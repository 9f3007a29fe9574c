/*
 * Stand-in for the Nebula DateChooser widget org.eclipse.nebula.widgets.datechooser.DateChooserCombo
 * (Nebula is served by no Maven registry): a text field for a date with a button that drops down an SWT
 * calendar; only the members FlashbackQueryDialog calls.
 */
package org.eclipse.nebula.widgets.datechooser;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A date field with a drop-down calendar.
 */
public class DateChooserCombo extends Composite {
    private final Text text;

    private final Button dropDownButton;

    private DateFormatter formatter = new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * @param parent the parent
     * @param style the style of the text field (e.g. SWT.BORDER)
     */
    public DateChooserCombo(Composite parent, int style) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        setLayout(layout);

        text = new Text(this, style | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        dropDownButton = new Button(this, SWT.ARROW | SWT.DOWN);
        dropDownButton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
        dropDownButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                openCalendar();
            }
        });
    }

    /**
     * Sets the formatter that parses and shows the date.
     * @param formatter the formatter
     */
    public void setFormatter(DateFormatter formatter) {
        Date value = getValue();
        this.formatter = formatter;
        text.setText(formatter.formatForEdit(value));
    }

    /**
     * Sets the date shown.
     * @param date the date, or null for an empty field
     */
    public void setValue(Date date) {
        text.setText(formatter.formatForEdit(date));
    }

    /**
     * @return the date typed or picked, or null while the text is empty or incomplete
     */
    public Date getValue() {
        return formatter.parse(text.getText());
    }

    /**
     * @return the date in the display pattern, or the raw text when it is not a complete date
     */
    public String getText() {
        Date value = getValue();
        return value == null ? text.getText() : formatter.formatForDisplay(value);
    }

    /**
     * Adds a listener told when the text changes, by typing or by a calendar pick.
     * @param listener the listener
     */
    public void addModifyListener(ModifyListener listener) {
        text.addModifyListener(listener);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
        dropDownButton.setEnabled(enabled);
    }

    /**
     * Drops down a calendar under the field; a pick sets the date and closes it.
     */
    private void openCalendar() {
        final Shell popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
        popup.setLayout(new FillLayout());
        final DateTime calendar = new DateTime(popup, SWT.CALENDAR | SWT.BORDER);
        Date value = getValue();
        if (value != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(value);
            calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        calendar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                pick(calendar);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                pick(calendar);
                popup.close();
            }
        });
        popup.addListener(SWT.Deactivate, (Event e) -> popup.close());
        popup.pack();
        Point location = toDisplay(0, getSize().y);
        popup.setLocation(location);
        popup.open();
    }

    private void pick(DateTime calendar) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        setValue(c.getTime());
        text.setFocus();
    }
}
