/*
 * start blocks while the workbench runs, then maps its return code to a restart or a normal exit;
 * stop closes a running workbench from outside.
 */
package com.norrolix.isql.advisor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Isql应用程序：以ApplicationWorkbenchAdvisor运行工作台。
 */
public class Application implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            // Only RETURN_RESTART asks the launcher to restart; every other code exits normally.
            return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            Display display = PlatformUI.getWorkbench().getDisplay();
            // syncExec runs the close on the display's UI thread and waits for it.
            display.syncExec(() -> PlatformUI.getWorkbench().close());
        }
    }
}
