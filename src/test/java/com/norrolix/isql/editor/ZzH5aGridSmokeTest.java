package com.norrolix.isql.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.command.NewEditorHandler;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.isql.harness.Ui;

public class ZzH5aGridSmokeTest {
    @Test
    public void smoke() throws Exception {
        ConnectDialog dialog = new ConnectDialog(Ui.page().getWorkbenchWindow().getShell());
        dialog.setBlockOnOpen(false);
        dialog.open();
        find(dialog.getShell()).setText("SYSDBA");
        dialog.getOkButton().notifyListeners(SWT.Selection, new Event());
        Session session = dialog.getSession();
        SqlEditor editor = (SqlEditor) NewEditorHandler.openEditor(session);
        editor.getDocument().set("select x, 'v'||x as s, null as n from system_range(1, 250)");
        Ui.processEvents();
        IHandlerService hs = PlatformUI.getWorkbench().getService(IHandlerService.class);
        hs.executeCommand("com.norrolix.ui.action.query.executeAll", null);
        Ui.waitUntil("result", () -> {
            ResultTabFolder f = editor.getResultTabFolder();
            for (CTabItem it : f.getItems()) if (it.getControl() instanceof ResultTabItem) return true;
            return false;
        }, 20000);
        Ui.processEvents();
        ResultTabFolder f = editor.getResultTabFolder();
        ResultTabItem item = null;
        for (CTabItem it : f.getItems()) if (it.getControl() instanceof ResultTabItem) item = (ResultTabItem) it.getControl();
        ResultTableViewer v = item.getResultTableViewer();
        System.out.println("H5A rows=" + v.getElementCount() + " cols=" + v.getColumnCount() + " text=" + v.getItemText(0, 1) + " hdr=" + ((Table) v.getTable()).getItem(0).getText(0));
        Table table = (Table) v.getTable();
        Rectangle r = table.getItem(2).getBounds(2);
        Event e = new Event(); e.x = r.x + 3; e.y = r.y + 3; e.button = 1;
        table.notifyListeners(SWT.MouseDown, e); table.notifyListeners(SWT.MouseUp, e);
        System.out.println("H5A cells=" + java.util.Arrays.toString(v.getSelectedCells()) + " focus=" + v.getFocusCell().getRow() + "," + v.getFocusCell().getColumn());
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) { if (!Display.getCurrent().readAndDispatch()) Thread.sleep(10); }
        Shell shell = Ui.page().getWorkbenchWindow().getShell();
        GC gc = new GC(shell.getDisplay());
        Rectangle b = shell.getBounds();
        Image img = new Image(shell.getDisplay(), b.width, b.height);
        gc.copyArea(img, b.x, b.y);
        gc.dispose();
        ImageLoader l = new ImageLoader(); l.data = new ImageData[] { img.getImageData() };
        l.save("/tmp/h5a-grid.png", SWT.IMAGE_PNG);
    }
    private static Text find(Control control) {
        if (control instanceof Text && (control.getStyle() & SWT.PASSWORD) != 0) return (Text) control;
        if (control instanceof Composite) for (Control c : ((Composite) control).getChildren()) { Text t = find(c); if (t != null) return t; }
        return null;
    }
}
