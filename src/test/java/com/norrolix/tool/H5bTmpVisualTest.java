package com.norrolix.tool;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.norrolix.isql.dialog.FlashbackQueryDialog;
import com.norrolix.isql.harness.Ui;
import com.norrolix.tool.plan.PlanImageCanvas;
import com.norrolix.tool.plan.PlanParser;

public class H5bTmpVisualTest {
    @Test
    public void show() throws Exception {
        if (System.getenv("H5B_VISUAL") == null) return;
        Shell shell = new Shell(Ui.page().getWorkbenchWindow().getShell(), SWT.SHELL_TRIM);
        shell.setLayout(new FillLayout());
        new PlanImageCanvas(shell, new PlanParser().parse("1   #NSET2: [2, 5, 30]\n2     #PRJT2: [2, 5, 30]; exp\n3       #HASH2 INNER JOIN: [2, 5, 60]; KEY_NUM(1)\n4         #CSCN2: [1, 10, 30]; IDX(A)\n5         #SSEK2: [1, 3, 30]; IDX_B(B)"));
        shell.setBounds(650, 20, 600, 400);
        shell.open();
        FlashbackQueryDialog d = new FlashbackQueryDialog(Ui.page().getWorkbenchWindow().getShell());
        d.setBlockOnOpen(false);
        d.open();
        d.getShell().setLocation(20, 450);
        Ui.waitUntil("never", () -> false, 25000);
    }
}
