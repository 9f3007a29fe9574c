/*
 * Shows a modal dialog in which the user picks or types an auto-trace level and reads a hint for
 * the chosen level. The level is read from the combo only when OK is pressed, and callers read it
 * afterwards through getAutoTraceLevel.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AutoTraceDialog extends AbstractDialog{
	/**
	 * Stays 0 until OK is pressed with integer text, and is left unchanged when the text is
	 * rejected.
	 */
	private int autoTraceLevel;
	private Combo autoTraceLevelCombo;
	
    public AutoTraceDialog(Shell shell){
        super(shell);
        // The style has no resize, minimize or maximize flags, so the fixed size set in
        // configureShell is what the user gets.
        setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
    }
    
	public int getAutoTraceLevel() {
		return autoTraceLevel;
	}
    
    @Override
    protected void configureShell(Shell shell){
        super.configureShell(shell);
        shell.setText(Messages.getMessage("isql.dialog.auto_trace_dialog.title.auto_trace"));
        shell.setSize(500, 150);
        SWTUtility.centerShell(shell);
        shell.setImage(ImageFactory.getImage(Images.AUTOTRACE));
        
        WorkbenchManager.setHelp(shell, "com.norrolix.manager.AutoTraceDialog");
    }
    
    @Override
    protected Control createDialogArea(Composite parent){
        Composite rootContainer = (Composite)super.createDialogArea(parent);

        // The three columns are the label, the combo and the hint label, all in one row.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootContainer.setLayout(gridLayout);
        
        Label autoTraceLabel = new Label(rootContainer, SWT.NONE);
        autoTraceLabel.setText(Messages.getMessage("isql.dialog.auto_trace_dialog.label.auto_trace"));
        
        // Without SWT.READ_ONLY the combo also accepts typed text, so okPressed has to check the
        // text rather than rely on the selection.
        autoTraceLevelCombo = new Combo(rootContainer, SWT.BORDER);
        autoTraceLevelCombo.add("1");
        autoTraceLevelCombo.add("2");
        autoTraceLevelCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        autoTraceLevelCombo.select(0);
        final String info1 = new StringBuilder("(")
        .append(Messages.getMessage("isql.isql.dialog.auto_trace_dialog.label.auto_trace1_info")).append(")").toString();
        final String info2 = new StringBuilder("(")
        .append(Messages.getMessage("isql.isql.dialog.auto_trace_dialog.label.auto_trace2_info")).append(")").toString();
        
        final Label infoLabel = new Label(rootContainer, SWT.NONE);
        infoLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        infoLabel.setText(info1);
        // Index 0 ("1") shows the first hint, and any other selected index shows the second.
        autoTraceLevelCombo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (autoTraceLevelCombo.getSelectionIndex() == 0)
					infoLabel.setText(info1);
				else
					infoLabel.setText(info2);
			}
        });
        
        return rootContainer;
    }
    
    @Override
    protected void okPressed(){
    	String autoTraceLevelText = autoTraceLevelCombo.getText();
    	// Text that StringUtil.isInteger rejects, such as "abc", leaves autoTraceLevel as it was,
    	// which is 0 on first use, but the dialog still closes as OK.
    	if (StringUtil.isInteger(autoTraceLevelText))
    		autoTraceLevel = Integer.parseInt(autoTraceLevelText);
    	super.okPressed();
    }
}
