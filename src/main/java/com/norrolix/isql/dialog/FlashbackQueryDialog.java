/*
 * Lays out two radio choices in one grid: a timestamp from a date chooser and a time chooser, or a
 * transaction id typed as text. Listeners on the timestamp radio, the date chooser and the id
 * field keep the OK button enabled only while the input they watch is usable. The radio listener
 * also enables the active mode's widgets and disables the other mode's widgets. When OK is
 * pressed, okPressed turns the chosen inputs into a clause string that callers read afterwards.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that builds a flashback clause from either a timestamp or a transaction id.
 * getFlashbackCondition returns the clause after OK.
 */
public class FlashbackQueryDialog extends AbstractDialog{
	/**
	 * Starts empty, so a dialog closed without OK yields "".
	 */
	private String flashbackCondition = "";
	private Text flashbackTrxidText;
	private Button flashbackTimestampButton;
	private Button flashbackTrxidButton;
	private DateChooserCombo flashbackDateChooser;
	private SWTTimeChooser flashbackTimeChooser;
	protected Shell shell;

    public FlashbackQueryDialog(Shell shell){
        super(shell);
        setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
    }
    
    /**
     * Gives the anonymous listeners below a reference to the dialog itself.
     */
    private FlashbackQueryDialog getFlashbackQueryDialog() {
    	return this;
    }
    
    public Button getFlashbackTimestampButton() {
		return flashbackTimestampButton;
	}

	public Button getFlashbackTrxidButton() {
		return flashbackTrxidButton;
	}

	public String getFlashbackCondition() {
		return flashbackCondition;
	}
	
	public Text getFlashbackTrxidText() {
		return flashbackTrxidText;
	}
	
	/**
	 * Accepts only non-negative int text: "0" and "42" pass, while "-1", "", "abc" and a value
	 * past the int range, which throws NumberFormatException, all fail.
	 */
	private boolean isValid(String content) {
		if((content == null) || (content.length() == 0)) {
			return false;
		}
		try {
			int num = Integer.parseInt(content);
			if(num >= 0) {
				return true;
			}
			else {
				return false;
			}
		} catch (NumberFormatException e) {
			return false; 
		}
	}
    
    @Override
    protected void configureShell(Shell shell){
        super.configureShell(shell);
        shell.setText(Messages.getMessage("isql.dialog.flashback_query_dialog.title.flashback_query_condition"));
        shell.setSize(500, 200);
        SWTUtility.centerShell(shell);
        shell.setImage(ImageFactory.getImage(Images.FLASHBACK));
        
        WorkbenchManager.setHelp(shell, "com.norrolix.manager.FlashbackQueryDialog");
    }
    
    @Override
    protected Control createDialogArea(Composite parent){
        Composite rootContainer = (Composite)super.createDialogArea(parent);
        
        // Row one holds the timestamp radio, the date chooser and the time chooser. Row two holds
        // the id radio and the id text, leaving the third cell empty.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootContainer.setLayout(gridLayout);
        
        flashbackTimestampButton = new Button(rootContainer, SWT.RADIO);
        flashbackTimestampButton.setText(Messages.getMessage("isql.dialog.flashback_query_dialog.label.flashback_query_timestamp"));
        flashbackTimestampButton.setSelection(true);
        // SWT sends a selection event to a radio button both when it gains and when it loses
        // selection. This one listener therefore handles switching into either mode, and the id
        // radio needs none of its own.
        flashbackTimestampButton.addSelectionListener(new SelectionListener(){
            @Override
            public void widgetDefaultSelected(SelectionEvent e){
                // Ignored
            }

            @Override
            public void widgetSelected(SelectionEvent e){
            	FlashbackQueryDialog dialog = getFlashbackQueryDialog();
            	if(flashbackTimestampButton.getSelection()) {
            		// The OK state is recomputed from the newly active mode's input, so a bad id
            		// left behind does not block a valid date.
            		if(flashbackDateChooser.getValue() == null) {
            			dialog.getOkButton().setEnabled(false);
            		}
            		else {
            			dialog.getOkButton().setEnabled(true);
            		}
            		flashbackDateChooser.setEnabled(true);
            		flashbackTimeChooser.setEnabled(true);
            		flashbackTrxidText.setEnabled(false);
            	}
            	else {
            		if(!isValid(flashbackTrxidText.getText())) {
            			dialog.getOkButton().setEnabled(false);
            		}
            		else {
            			dialog.getOkButton().setEnabled(true);
            		}
            		flashbackDateChooser.setEnabled(false);
            		flashbackTimeChooser.setEnabled(false);
            		flashbackTrxidText.setEnabled(true);
            	}
            	
            }
        });
        
        flashbackDateChooser = new DateChooserCombo(rootContainer, SWT.BORDER);
        flashbackDateChooser.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        // The display and edit pattern both use yyyy-MM-dd, and okPressed copies that text into
        // the clause as is.
        flashbackDateChooser.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
        flashbackDateChooser.setValue(DateUtil.parse(new Date(), "yyyy-MM-dd"));
        // Checks only the date value and not which radio is on, so editing the date can re-enable
        // OK while in id mode.
        flashbackDateChooser.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				FlashbackQueryDialog dialog = getFlashbackQueryDialog();
        		if(flashbackDateChooser.getValue() == null) {
        			dialog.getOkButton().setEnabled(false);
        		}
        		else {
        			dialog.getOkButton().setEnabled(true);
        		}
			}
		});
        
        flashbackTimeChooser = new SWTTimeChooser(rootContainer, SWT.BORDER);
        flashbackTimeChooser.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        flashbackTrxidButton = new Button(rootContainer, SWT.RADIO);
        flashbackTrxidButton.setText(Messages.getMessage("isql.dialog.flashback_query_dialog.label.flashback_query_trxid"));
        flashbackTrxidButton.setSelection(false);
        
        flashbackTrxidText = new Text(rootContainer, SWT.BORDER);
        flashbackTrxidText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Starts disabled with "0", which passes isValid, so switching to id mode keeps OK enabled
        // by default.
        flashbackTrxidText.setEnabled(false);
        flashbackTrxidText.setText("0");
        // Runs on every edit, so typing "-" or clearing the field disables OK until the text is a
        // non-negative int again.
        flashbackTrxidText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e){
				FlashbackQueryDialog dialog = getFlashbackQueryDialog();
				if(!isValid(flashbackTrxidText.getText())) {
        			dialog.getOkButton().setEnabled(false);
        		}
        		else {
        			dialog.getOkButton().setEnabled(true);
        		}
			}
        	
        });
        
        return rootContainer;
    }
    
    @Override
    protected void okPressed(){
    	// The timestamp form joins the date text and the time editor text with a space inside
    	// single quotes: "when timestamp '<date> <time>'". The id form is unquoted, so "42" yields
    	// "when trxid 42".
    	if(flashbackTimestampButton.getSelection()) {
    		String date = flashbackDateChooser.getText();
    		String time = flashbackTimeChooser.getTimeEditor().getText(); 
    		flashbackCondition = new StringBuilder("when timestamp '").append(date.concat(" ").concat(time)).append("'").toString();
    	}
    	else {
    		flashbackCondition = new StringBuilder("when trxid ").append(flashbackTrxidText.getText()).toString();
    	}
    	super.okPressed();
    }
}
