/*
 * Checks that BusyExecutor.execute lets a worker reach the UI thread while it waits. It also
 * checks that a worker's exception ends up on the worker instead of escaping from execute.
 */
package com.norrolix.common.gui.busy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.isql.harness.Ui;

public class BusyExecutorTest {

    /** The result grid's loader hands rows to the UI with syncExec while execute waits: it must not block. */
    @Test
    public void workerReachesTheUiThreadWhileExecuteWaits() {
        final StringBuilder ui = new StringBuilder();
        AbstractNotifiable worker = new AbstractNotifiable() {
            protected void execute() throws Throwable {
                // syncExec returns only after the UI thread runs the runnable, so this line
                // completes only if execute keeps handling UI work while it waits.
                Display.getDefault().syncExec(() -> ui.append("rows added"));
                throw new IllegalStateException("failed");
            }
        };
        BusyExecutor.execute(Ui.page().getWorkbenchWindow().getShell(), worker);
        assertEquals("rows added", ui.toString());
        assertTrue(worker.isDone());
        assertEquals("failed", worker.getThrowable().getMessage());
    }
}
