/*
 * Lets the user pick a SQL file and opens it in a SqlEditor bound to a session. execute shows an
 * open dialog filtered to SQL files, rejects files over the size limit and passes the rest to
 * openEditor. openEditor takes the session from the first node selected in the database navigator.
 * In multi-session mode it copies that session's settings into a newly connected session, then
 * opens the editor on the file and attaches the session.
 */
package com.norrolix.isql.command;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

/**
 * 命令处理器为打开文件的编辑器。
 */
public class OpenFileHandler extends AbstractHandler {

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
     * )
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        FileDialog dialog = new FileDialog(WorkbenchManager.getActiveShell(), SWT.OPEN);
        dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
        dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);

        String path = dialog.open();
        // The SWT file dialog returns null on cancel, so nothing further happens then.
        if (path != null && path.length() > 0) {
            File file = new File(path);
            // 文件大小上限为20MB
            if (file.length() > 20971520L) {
                // The message is shown together with an ExecutionException built only to carry the
                // same text.
                SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.open_file_handler.file_size_too_huge"), //$NON-NLS-1$
                    new ExecutionException(Messages.getMessage("isql.command.open_file_handler.file_size_too_huge"))); //$NON-NLS-1$
                return null;
            }

            openEditor(new File(path));
        }
        return null;
    }

    /**
     * 通过SQL文件打开编辑器。
     * 
     * @param file
     *            sql文件
     */
    public static void openEditor(File file) {
        Session session = null;
        // Same navigator view id as NewEditorHandler.DATABASE_NAVIGATOR_ID, written out literally
        // here.
        IViewPart viewPart = WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator"); //$NON-NLS-1$
        if (viewPart != null) {
            TreeViewer navigatorTreeViewer = (TreeViewer) viewPart.getAdapter(Viewer.class);
            StructuredSelection selection = (StructuredSelection) navigatorTreeViewer.getSelection();
            Object treeNode = selection.getFirstElement();
            // Without a session-providing selection, the file opens with no session attached.
            if (treeNode != null && treeNode instanceof ISessionProvider) {
                session = ((ISessionProvider) treeNode).getSession();
            }
        }
        // In multi-session mode each file editor gets its own connection copied from the selected
        // session's settings.
        if (session != null && IsqlPreference.isMultiSession()) {
            Session newSession = new Session();
            newSession.setName(session.getName());
            newSession.setHost(session.getHost());
            newSession.setPort(session.getPort());
            newSession.setUserName(session.getUserName());
            newSession.setPassword(session.getPassword());
            newSession.setAuthType(session.getAuthType());
            newSession.setOsAuthUserType(session.getOsAuthUserType());
            newSession.setJdbcURL(session.getJdbcURL());
            newSession.setDriverClass(session.getDriverClass());
            newSession.setMpp(session.isMpp());
            newSession.setGlobalMpp(session.isGlobalMpp());
            newSession.setProductEnvironment(session.isProductEnvironment());
            try {
            	// Connection failures are ignored, so the file still opens even if the copied
            	// session could not connect.
            	newSession.connect();
            } catch (Exception e) {
                // 忽略连接异常
            }
            session = newSession;
        }

        SqlEditorInput fileEditorInput = new SqlEditorInput(file);
        try {
            // The cast assumes this editor id creates a SqlEditor; failures to open surface as
            // PartInitException and are handled below.
            SqlEditor sqlEditor =
                (SqlEditor) WorkbenchManager.openEditor(fileEditorInput, "com.norrolix.isql.editor.SqlEditor", true); //$NON-NLS-1$
            sqlEditor.setSession(session);
        } catch (PartInitException e) {
            // The session connected for this editor alone is closed again.
            if (session != null && IsqlPreference.isMultiSession()) {
                session.close();
            }
            // The error dialog carries the PartInitException itself.
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                Messages.getMessage("isql.command.open_file_handler.file_open_fail"), e); //$NON-NLS-1$
        }

    }
}
