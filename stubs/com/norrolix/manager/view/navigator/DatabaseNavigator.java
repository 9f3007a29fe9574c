/*
 * Stand-in for the host program's database navigator view (com.norrolix.manager.view.navigator.DatabaseNavigator),
 * which this plug-in runs inside: a plain view listing the sessions opened through ConnectDialog as
 * ISessionProvider nodes, with Connect and Disconnect buttons; getAdapter(Viewer.class) answers its TreeViewer,
 * through which New/Open editor find the selected session.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.persistence.session.ISessionListener;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.tool.dialog.ConnectDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.part.ViewPart;

/**
 * The database navigator: one node per open session.
 */
public class DatabaseNavigator extends ViewPart {
    /** The view id. */
    public static final String ID = "com.norrolix.manager.view.navigator.DatabaseNavigator"; //$NON-NLS-1$

    private TreeViewer treeViewer;

    private final List<SessionNode> nodes = new ArrayList<SessionNode>();

    private final ISessionListener sessionListener = new ISessionListener() {
        public void sessionOpened(Session session) {
            SessionNode node = new SessionNode(session);
            nodes.add(node);
            if (!treeViewer.getControl().isDisposed()) {
                treeViewer.refresh();
                treeViewer.setSelection(new StructuredSelection(node), true);
            }
        }

        public void sessionClosed(Session session) {
            nodes.removeIf(node -> node.getSession() == session);
            if (!treeViewer.getControl().isDisposed()) {
                treeViewer.refresh();
            }
        }
    };

    public void createPartControl(Composite parent) {
        parent.setLayout(new GridLayout(2, true));
        Button connectButton = new Button(parent, SWT.PUSH);
        connectButton.setText("Connect"); //$NON-NLS-1$
        connectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        connectButton.addListener(SWT.Selection, (Event e) -> new ConnectDialog(getSite().getShell()).open());
        Button disconnectButton = new Button(parent, SWT.PUSH);
        disconnectButton.setText("Disconnect"); //$NON-NLS-1$
        disconnectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        disconnectButton.addListener(SWT.Selection, (Event e) -> {
            Object node = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
            if (node instanceof SessionNode) {
                ConnectDialog.closeSession(((SessionNode) node).getSession());
            }
        });

        treeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        treeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        treeViewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object input) {
                return ArrayContentProvider.getInstance().getElements(input);
            }

            public Object[] getChildren(Object element) {
                return new Object[0];
            }

            public Object getParent(Object element) {
                return null;
            }

            public boolean hasChildren(Object element) {
                return false;
            }
        });
        treeViewer.setLabelProvider(new LabelProvider());
        treeViewer.setInput(nodes);
        getSite().setSelectionProvider(treeViewer);
        ConnectDialog.addSessionListener(sessionListener);
    }

    public void setFocus() {
        treeViewer.getControl().setFocus();
    }

    public void dispose() {
        ConnectDialog.removeSessionListener(sessionListener);
        super.dispose();
    }

    @SuppressWarnings("unchecked")
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == Viewer.class) {
            return (T) treeViewer;
        }
        return super.getAdapter(adapter);
    }

    /**
     * A navigator node for one session.
     */
    static class SessionNode implements ISessionProvider {
        private final Session session;

        SessionNode(Session session) {
            this.session = session;
        }

        public Session getSession() {
            return session;
        }

        public String toString() {
            return session.getName() + " (" + session.getHost() + ":" + session.getPort() + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + session.getUserName() + ")"; //$NON-NLS-1$
        }
    }
}
