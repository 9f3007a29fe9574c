/*
 * Static helpers that reach the Eclipse workbench from anywhere. getActiveWorkbenchWindow is the
 * base lookup: it falls back to the first open window when none is active, and returns null when
 * the workbench is not running. The page, editor, part and view getters each build on the previous
 * lookup and pass a null through instead of throwing. getActiveShell and openEditor add their own
 * fallback and failure handling, and setHelp ignores calls outside a running workbench.
 */
package com.norrolix.tool;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 工作台的访问入口：当前窗口、页面、编辑器、部件与视图。
 */
public final class WorkbenchManager {

    private WorkbenchManager() {
    }

    /**
     * 取得当前工作台窗口，没有活动窗口时取第一个窗口。
     * @return 工作台窗口，工作台未运行或没有窗口时为null
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        // Checked first because PlatformUI.getWorkbench throws when no workbench is running, for
        // example early in start-up.
        if (!PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // The active window is null outside the UI thread or while another shell such as a dialog
        // is active, so the first window stands in.
        if (window == null) {
            IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            if (windows.length > 0) {
                window = windows[0];
            }
        }
        return window;
    }

    /**
     * 取得当前外壳：工作台窗口的外壳，没有时取显示的活动外壳。
     * @return 外壳
     */
    public static Shell getActiveShell() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        // A disposed shell cannot parent dialogs, so the lookup falls through to the display's
        // active shell, which can itself be null.
        if (window != null && window.getShell() != null && !window.getShell().isDisposed()) {
            return window.getShell();
        }
        return Display.getDefault().getActiveShell();
    }

    /**
     * 取得当前页面。
     * @return 页面，没有时为null
     */
    public static IWorkbenchPage getActivePage() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        return window == null ? null : window.getActivePage();
    }

    /**
     * 取得当前编辑器。
     * @return 编辑器，没有时为null
     */
    public static IEditorPart getActiveEditor() {
        IWorkbenchPage page = getActivePage();
        return page == null ? null : page.getActiveEditor();
    }

    /**
     * 取得当前部件。
     * @return 部件，没有时为null
     */
    public static IWorkbenchPart getActivePart() {
        IWorkbenchPage page = getActivePage();
        return page == null ? null : page.getActivePart();
    }

    /**
     * 取得当前页面中已打开的视图。
     * @param viewId 视图id
     * @return 视图，未打开时为null
     */
    public static IViewPart getView(String viewId) {
        IWorkbenchPage page = getActivePage();
        return page == null ? null : page.findView(viewId);
    }

    /**
     * 在当前页面打开编辑器。
     * @param input 编辑器输入
     * @param editorId 编辑器id
     * @param activate 是否激活
     * @return 编辑器
     * @throws PartInitException 编辑器无法打开
     */
    public static IEditorPart openEditor(IEditorInput input, String editorId, boolean activate)
            throws PartInitException {
        IWorkbenchPage page = getActivePage();
        // With no page there is nowhere to open, which is reported as the same checked exception
        // callers already handle for editor failures.
        if (page == null) {
            throw new PartInitException("No active workbench page"); //$NON-NLS-1$
        }
        // If an editor on an equal input is already open, the page returns that editor instead of
        // opening a second one.
        return page.openEditor(input, editorId, activate);
    }

    /**
     * 为控件设置帮助上下文。
     * @param control 控件
     * @param helpId 帮助上下文id
     */
    public static void setHelp(Control control, String helpId) {
        // Null or disposed controls and a workbench that is not running are skipped without error,
        // so callers need no checks of their own.
        if (PlatformUI.isWorkbenchRunning() && control != null && !control.isDisposed()) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(control, helpId);
        }
    }
}
