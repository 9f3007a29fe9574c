/*
 * Opens SQL editors bound to a database session, either on command or automatically after a
 * connect. The static block registers a listener with ConnectDialog when the class is initialised,
 * and that listener opens an editor if the preference allows it and the database navigator is the
 * active part. execute takes the session of the first node selected in the navigator. openEditor
 * may connect a separate session for the editor in multi-session mode, then opens an SqlEditor and
 * attaches the session.
 */
package com.norrolix.isql.command;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionListener;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * 新建编辑器命令处理
 */
@SuppressWarnings("restriction")
public class NewEditorHandler extends AbstractHandler {

    /**
     * 数据库导航视图id
     */
    public static final String DATABASE_NAVIGATOR_ID = "com.norrolix.manager.view.navigator.DatabaseNavigator"; //$NON-NLS-1$

    static {
        // A static initializer runs once per class load, so creating more handler instances does
        // not register more listeners.
        ConnectDialog.addSessionListener(new ISessionListener() {

            public void sessionOpened(Session session) {
                if (IsqlPreference.isAutoOpenEditor()) {
                    IWorkbenchPart activePart = WorkbenchManager.getActivePart();
                    if (activePart != null) {
                        // When any other part is active at connect time, no editor is opened.
                        if (StringUtil.equals(DATABASE_NAVIGATOR_ID, activePart.getSite().getId())) {
                            openEditor(session);
                        }
                    }
                }
            }

            public void sessionClosed(Session session) {

            }

        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
     * )
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        Session session = null;
        IViewPart viewPart = WorkbenchManager.getView(DATABASE_NAVIGATOR_ID);
        if (viewPart != null) {
            // The navigator view is expected to adapt to a TreeViewer with a structured selection;
            // the casts throw otherwise.
            TreeViewer navigatorTreeViewer = (TreeViewer) viewPart.getAdapter(Viewer.class);
            StructuredSelection selection = (StructuredSelection) navigatorTreeViewer.getSelection();
            Object treeNode = selection.getFirstElement();
            // With nothing selected, or a node that is not an ISessionProvider, session stays null
            // and the editor opens without a session.
            if (treeNode != null && treeNode instanceof ISessionProvider) {
                session = ((ISessionProvider) treeNode).getSession();
            }
        }
        openEditor(session);
        return null;
    }

    /**
     * 打开编辑器。
     * 
     * @param session
     *            会话。
     * @return 编辑器部件
     */
    public static IEditorPart openEditor(Session session) {
        // In multi-session mode each editor gets its own Session object built from the selected
        // session's settings; with the preference off, the given session itself is attached.
        if (session != null && IsqlPreference.isMultiSession()) {
            Session newSession = new Session();
            newSession.setName(session.getName());
            newSession.setHost(session.getHost());
            newSession.setPort(session.getPort());
            newSession.setUserName(session.getUserName());
            newSession.setPassword(session.getPassword());
            // The reconnect dialog setting is carried over as a generic key/value entry rather
            // than through a setter.
            newSession.set("reconnect_dialog", session.get("reconnect_dialog")); //$NON-NLS-1$ //$NON-NLS-2$
            newSession.setAuthType(session.getAuthType());
            newSession.setOsAuthUserType(session.getOsAuthUserType());
            newSession.setJdbcURL(session.getJdbcURL());
            newSession.setDriverClass(session.getDriverClass());
            newSession.setMpp(session.isMpp());
            newSession.setGlobalMpp(session.isGlobalMpp());
            newSession.setProductEnvironment(session.isProductEnvironment());
            try {
            	// A failed connect is swallowed, so the editor still opens with the new, possibly
            	// unconnected session.
            	newSession.connect();
            } catch (Exception e) {
                // 忽略连接异常
            }

            session = newSession;
        }
        // Created with a null file, unlike OpenFileHandler, which passes the chosen file.
        SqlEditorInput fileEditorInput = new SqlEditorInput(null);
        try {
            IEditorPart editorPart = WorkbenchManager.openEditor(fileEditorInput, "com.norrolix.isql.editor.SqlEditor", true); //$NON-NLS-1$
            if (editorPart == null || !(editorPart instanceof SqlEditor)) {
                SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.new_editor_handler.sql_editor_open_fail")); //$NON-NLS-1$
                return null;
            }

            SqlEditor sqlEditor = (SqlEditor) WorkbenchManager.openEditor(fileEditorInput, "com.norrolix.isql.editor.SqlEditor", true); //$NON-NLS-1$

            // The session may be null here, leaving the editor without a connection.
            sqlEditor.setSession(session);
            return sqlEditor;
        } catch (PartInitException e) {
            // The session connected for this editor alone is closed again.
            if (session != null && IsqlPreference.isMultiSession()) {
                session.close();
            }
            ExceptionDialog.showException(WorkbenchManager.getActiveShell(), Messages.getMessage("isql.command.new_editor_handler.sql_editor_open_fail"), e); //$NON-NLS-1$
        }
        return null;
    }
}
