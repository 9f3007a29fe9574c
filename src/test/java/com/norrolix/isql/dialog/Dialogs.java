package com.norrolix.isql.dialog;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/** Drives modal dialogs from a display timer: schedule what to do with the next dialog, then run the code that opens it. */
public final class Dialogs {
    private Dialogs() {
    }

    /** Once a dialog of the type is open (within 20 s), runs the action on it on the UI thread. */
    public static <T extends Window> void when(Class<T> type, Consumer<T> action) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 20000;
        display.timerExec(50, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (type.isInstance(shell.getData()) && shell.isVisible()) {
                        display.asyncExec(() -> action.accept(type.cast(shell.getData()))); // once the dialog's event loop runs
                        return;
                    }
                }
                if (System.currentTimeMillis() < end) {
                    display.timerExec(50, this);
                }
            }
        });
    }

    /** Presses the dialog's button with that label (mnemonics ignored), as a click does. */
    public static void press(Window dialog, String label) {
        find(dialog.getShell(), Button.class, b -> b.getText().replace("&", "").equals(label)).notifyListeners(SWT.Selection, new Event());
    }

    /** The first visible control of the type under the parent that meets the condition, or null. */
    public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> condition) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && condition.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Edits a cell as a double-click, typing and Enter do (column = table column, row header included). */
    public static void editCell(Table table, int row, int column, String text) {
        Rectangle bounds = table.getItem(row).getBounds(column);
        Event event = new Event();
        event.x = bounds.x + 2;
        event.y = bounds.y + 2;
        event.button = 1;
        table.notifyListeners(SWT.MouseDown, event);
        event.count = 2;
        table.notifyListeners(SWT.MouseDoubleClick, event);
        Text editor = find(table, Text.class, t -> t.isVisible());
        editor.setText(text);
        editor.notifyListeners(SWT.DefaultSelection, new Event());
    }
}
