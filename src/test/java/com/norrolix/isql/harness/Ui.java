package com.norrolix.isql.harness;

import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** Helpers for tests that run on the UI thread (as every test in this harness does). */
public final class Ui {
    private Ui() {
    }

    /** The page of the (first) workbench window. */
    public static IWorkbenchPage page() {
        IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (w == null) { // no window manager under Xvfb: there may be no "active" shell
            w = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        }
        return w.getActivePage();
    }

    /** Runs every pending UI event (asyncExecs, paints, layout, ...) and returns. */
    public static void processEvents() {
        Display d = Display.getCurrent();
        while (d.readAndDispatch()) {
            // keep going
        }
    }

    /**
     * Spins the event loop until {@code condition} holds: this is how a test on the UI thread waits for
     * UI work (asyncExec, handlers, jobs that end in syncExec/asyncExec). Never Thread.sleep() alone
     * on the UI thread: nothing would be dispatched.
     */
    public static void waitUntil(String what, BooleanSupplier condition, long timeoutMs) {
        Display d = Display.getCurrent();
        long end = System.nanoTime() + timeoutMs * 1_000_000;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
            }
            if (!d.readAndDispatch()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new AssertionError("interrupted waiting for " + what);
                }
            }
        }
    }

    /** Waits until no job is running or waiting, dispatching UI events meanwhile. */
    public static void waitForJobs(long timeoutMs) {
        waitUntil("all jobs to finish", () -> Job.getJobManager().isIdle(), timeoutMs);
    }
}
