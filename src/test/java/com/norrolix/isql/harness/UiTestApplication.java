package com.norrolix.isql.harness;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.namespace.HostNamespace;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;

import com.norrolix.isql.advisor.ApplicationWorkbenchAdvisor;

/**
 * Test runner application (id {@code com.norrolix.isql.uitest}, declared in the test fragment's fragment.xml).
 * <p>
 * Starts the workbench exactly like {@code com.norrolix.isql.advisor.Application} does, with the plug-in's real
 * {@link ApplicationWorkbenchAdvisor}, and registers itself as the workbench's {@link ITestHarness}
 * (public API {@code org.eclipse.ui.testing}): once the workbench is up (window open, early startup
 * done) the workbench calls {@link #runTests()} in a thread of its own. The JUnit 4 run then happens
 * on the UI thread ({@link TestableObject#runTest} = {@code Display.syncExec}), like PDE's / Tycho's
 * "UI harness, UI thread". Afterwards the workbench is closed and the exit code is
 * 0 = all passed, 1 = a test failed, 2 = no test ran (workbench died first, no test class, harness error),
 * 3 = watchdog timeout.
 * <p>
 * System properties: {@code harness.tests} = comma-separated class names (simple or qualified) to run
 * instead of every {@code *Test} class of the fragment; {@code harness.testTimeoutSec} (default 300) =
 * watchdog: a test (or the startup) taking longer gets all threads dumped and the JVM halted (exit 3).
 */
public class UiTestApplication implements IApplication, ITestHarness {

    private TestableObject testable;
    private volatile Summary summary; // null until JUnit has run
    private static volatile long lastProgress = System.nanoTime(); // watchdog: start of the current test

    @Override
    public Object start(IApplicationContext context) throws Exception {
        startWatchdog(Integer.getInteger("harness.testTimeoutSec", 300));
        testable = PlatformUI.getTestableObject();
        testable.setTestHarness(this);
        Display display = PlatformUI.createDisplay();
        try {
            PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
        } finally {
            display.dispose();
        }
        if (summary == null) {
            System.out.println("HARNESS ERROR: no test ran (the workbench ended before the tests, or see above)");
            return 2;
        }
        System.out.println(summary.closingLine());
        return summary.failed > 0 ? 1 : summary.total() > 0 ? EXIT_OK : 2;
    }

    @Override
    public void stop() {
        // the workbench is closed by testingFinished()
    }

    /** Called by the workbench in its "WorkbenchTestable" thread once startup is complete. */
    @Override
    public void runTests() {
        testable.testingStarting(); // ErrorDialog.AUTOMATED_MODE etc.: no blocking error dialogs
        try {
            List<Class<?>> classes = findTestClasses();
            if (classes.isEmpty()) {
                System.out.println("HARNESS ERROR: no test class found (harness.tests=" + System.getProperty("harness.tests") + ")");
                return; // summary stays null: exit code 2
            }
            System.out.printf("HARNESS: workbench up %.1f s after JVM start; running %d test classes inside it%n",
                    java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime() / 1e3, classes.size());
            testable.runTest(() -> summary = runJUnit(classes)); // Display.syncExec: tests run on the UI thread
        } catch (Throwable t) {
            System.out.println("HARNESS ERROR: " + t);
            t.printStackTrace(System.out);
        } finally {
            // leave nothing behind that could block workbench.close(): "Save changes?" prompts, open dialogs
            PlatformUI.getWorkbench().getDisplay().syncExec(UiTestApplication::closeEditorsAndDialogs);
            testable.testingFinished(); // closes the workbench on the UI thread -> start() returns
        }
    }

    private static Summary runJUnit(List<Class<?>> classes) {
        Summary s = new Summary();
        JUnitCore junit = new JUnitCore();
        junit.addListener(new RunListener() {
            private final Set<Description> notPassed = new TreeSet<>((a, b) -> a.toString().compareTo(b.toString()));

            @Override
            public void testStarted(Description d) {
                lastProgress = System.nanoTime();
                System.out.println("RUN  " + d.getClassName() + "." + d.getMethodName());
            }

            @Override
            public void testFailure(Failure f) {
                s.failed++;
                notPassed.add(f.getDescription());
                s.failures.add(f);
                System.out.println("FAIL " + f.getTestHeader());
                System.out.println(f.getTrimmedTrace()); // stack trace (causes included) minus JUnit/harness frames
            }

            @Override
            public void testAssumptionFailure(Failure f) {
                s.skipped++;
                notPassed.add(f.getDescription());
                System.out.println("SKIP " + f.getTestHeader() + ": " + f.getMessage());
            }

            @Override
            public void testIgnored(Description d) {
                s.skipped++;
                System.out.println("SKIP " + d.getDisplayName() + " (@Ignore)");
            }

            @Override
            public void testFinished(Description d) {
                if (!notPassed.contains(d)) {
                    s.passed++;
                }
            }
        });
        long t0 = System.nanoTime();
        junit.run(classes.toArray(new Class<?>[0]));
        System.out.printf("HARNESS: JUnit finished in %.1f s%n", (System.nanoTime() - t0) / 1e9);
        for (Failure f : s.failures) {
            System.out.println("FAILED: " + f.getTestHeader() + ": " + f.getMessage());
        }
        return s;
    }

    /** Every top-level, non-abstract *Test class of the fragment(s) attached to this bundle's host. */
    private static List<Class<?>> findTestClasses() throws ClassNotFoundException {
        Bundle host = FrameworkUtil.getBundle(UiTestApplication.class); // fragment classes belong to the host
        Set<String> names = new TreeSet<>();
        for (BundleWire wire : host.adapt(BundleWiring.class).getProvidedWires(HostNamespace.HOST_NAMESPACE)) {
            Enumeration<URL> entries = wire.getRequirer().getBundle().findEntries("/", "*Test.class", true);
            while (entries != null && entries.hasMoreElements()) {
                String path = entries.nextElement().getPath();
                if (!path.contains("$")) {
                    names.add(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        String only = System.getProperty("harness.tests", "").trim();
        List<String> wanted = only.isEmpty() ? List.of() : Arrays.asList(only.split("\\s*,\\s*"));
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!wanted.isEmpty() && wanted.stream().noneMatch(w -> name.equals(w) || name.endsWith("." + w))) {
                continue;
            }
            Class<?> c = UiTestApplication.class.getClassLoader().loadClass(name);
            if (!java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                classes.add(c);
            }
        }
        return classes;
    }

    private static void closeEditorsAndDialogs() {
        List<Shell> windowShells = new ArrayList<>();
        for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            windowShells.add(w.getShell());
            for (IWorkbenchPage p : w.getPages()) {
                p.closeAllEditors(false);
            }
        }
        for (Shell shell : Display.getCurrent().getShells()) {
            if (!windowShells.contains(shell) && !shell.isDisposed()) {
                shell.close();
            }
        }
    }

    /** A test (or the startup before the first one) that takes longer than {@code seconds}: dump threads, exit 3. */
    private static void startWatchdog(int seconds) {
        Thread t = new Thread(() -> {
            while (System.nanoTime() - lastProgress < seconds * 1_000_000_000L) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            System.out.println("HARNESS TIMEOUT: no progress for " + seconds + " s (a blocking dialog?); thread dump:");
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                System.out.println("\"" + e.getKey().getName() + "\" " + e.getKey().getState());
                for (StackTraceElement el : e.getValue()) {
                    System.out.println("    at " + el);
                }
            }
            System.out.flush();
            Runtime.getRuntime().halt(3);
        }, "harness-watchdog");
        t.setDaemon(true);
        t.start();
    }

    private static final class Summary {
        int passed, failed, skipped;
        final List<Failure> failures = new ArrayList<>();

        int total() {
            return passed + failed + skipped;
        }

        String closingLine() { // the plain closing line CI reads: 'N passed, N failed[, N skipped]'
            return passed + " passed, " + failed + " failed" + (skipped > 0 ? ", " + skipped + " skipped" : "");
        }
    }
}
