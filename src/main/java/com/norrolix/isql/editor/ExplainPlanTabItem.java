/*
 * Shows a parsed execution plan in three stacked views: a tree table, a drawn plan image and the
 * raw plan text. Only one view is visible at a time. init parses the text and builds the views,
 * show picks the visible one by index, and the two initNoExplain methods put a message in place of
 * a plan. The selected index is static, so every tab shares it, and a new tab opens on whichever
 * view was chosen last.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.dao.IExplainPlanDao;
import com.norrolix.tool.plan.PlanImageCanvas;
import com.norrolix.tool.plan.PlanParser;
import com.norrolix.tool.plan.PlanTree;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 执行计划查询结果选项卡.
 * 
 *
 */
public class ExplainPlanTabItem extends Composite {
	private StackLayout stackLayout;

	private ExplainPlanTableViewer explainPlanTableViewer;

	private Text explainPlanTextWidget;

	private PlanImageCanvas planImageCanvas;

	private Map<String, String> nodeMap;

	private Text noExplainText;
	
	/**
	 * Shared by all instances: 0 is the table, 1 the image, and any other value the text view;
	 * init opens each new tab on this index.
	 */
	private static int currentIndex = 0;

	public ExplainPlanTabItem(Composite parent, int style) {
		super(parent, style);
	}

	public void init(String explainPlan) {
		PlanParser planParser = new PlanParser();
		PlanTree planTree = null;
		// If parsing fails, the dialog is shown and no views are built, so stackLayout stays null
		// and show only records the index.
		try {
			planTree = planParser.parse(explainPlan);
		} catch (Exception e) {
			SimpleMessageDialog.openError(getShell(), Messages
					.getMessage("isql.editor.explain_plan_tab_item.error.can_not_show_plan"), e);
			return;
		}
		// Node descriptions for the table's last column, fetched from the DAO for each tab.
		IExplainPlanDao explainPlanDao = DaoFactory.getDao(IExplainPlanDao.class);
		nodeMap = explainPlanDao.getNodeMap();

		stackLayout = new StackLayout();
		setLayout(stackLayout);
		
		explainPlanTableViewer = new ExplainPlanTableViewer(this, planTree, nodeMap);
		planImageCanvas = new PlanImageCanvas(this, planTree);
		explainPlanTextWidget = new Text(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.MULTI);
		explainPlanTextWidget.setText(explainPlan);
		show(currentIndex);

		// Ctrl+A selects all, Ctrl+C copies the selection to the clipboard
		explainPlanTextWidget.addKeyListener(new KeyListener(){
			
			// Time of the last Ctrl press or release, so a letter released within 500 ms of Ctrl
			// still counts as a shortcut when stateMask no longer holds Ctrl.
			private long ctrlTs = 0;
			
			@Override
			public void keyPressed(KeyEvent e) {
				if( e.keyCode == SWT.CTRL ){

					ctrlTs = System.currentTimeMillis();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if( e.keyCode == SWT.CTRL ){
					ctrlTs = System.currentTimeMillis();
				}
				if( e.stateMask == SWT.CTRL || Math.abs(System.currentTimeMillis() - ctrlTs) < 500 ){
					// Key codes 97 and 99 are the characters 'a' and 'c'; nothing is copied when
					// the selection is empty.
					if( e.keyCode == 97 ){
						
						explainPlanTextWidget.selectAll();
					}else if( e.keyCode == 99 && StringUtil.isNotEmpty(explainPlanTextWidget.getSelectionText()) ){
						Clipboard cb = new Clipboard(Display.getCurrent());
						TextTransfer textTransfer = TextTransfer.getInstance();
						cb.setContents(new Object[]{explainPlanTextWidget.getSelectionText()}, new Transfer[]{textTransfer});
						// An SWT clipboard holds system resources, so it is disposed as soon as
						// the contents are set.
						cb.dispose();
					}
				}
			}
		});
	}

	public void initNoExplain() {
		
		// Views exist only after a successful init; the text view then shows the error, and the
		// shared index is reset to 0 so the next tab opens on the table.
		if( explainPlanTextWidget != null ){
			show(2);
			
			explainPlanTextWidget.setText("");
			explainPlanTextWidget.setText(Messages
					.getMessage("isql.editor.explain_plan_tab_item.error.can_not_show_plan"));
			
			currentIndex = 0;
		}else{
			GridLayout layout = new GridLayout();
			setLayout(layout);
	
			// Reuses a label left by an earlier call, so repeated calls don't stack up labels.
			Control[] children = getChildren();
			Label label = null;
			if (children != null && children.length > 0 && children[0] instanceof Label) {
				label = (Label) children[0];
			} else {
				label = new Label(this, SWT.NONE);
			}
			label.setText(Messages
					.getMessage("isql.editor.explain_plan_tab_item.error.can_not_show_plan"));
		}
	}
	
	public void initNoExplain(String mess) {
		if( explainPlanTextWidget != null ){
			show(2);
			explainPlanTextWidget.setText(mess);
			
			// Unlike initNoExplain(), this keeps the shared index at 2, so later tabs open on the
			// text view.
			currentIndex = 2;
		}else{
			currentIndex = 2;
			// Without views, the message goes into a scrollable read-only text that is created
			// once and refilled on later calls.
			if( noExplainText == null ){
				setLayout(new GridLayout());
				noExplainText = new Text(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.MULTI);
				noExplainText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			}
			noExplainText.setText(mess);
		}
	}

	/**
	 * A tab without a plan (placeholder or failed parse) has no views and only records the choice.
	 */
	public void show(int index) {
		currentIndex = index;
		if (stackLayout == null) {
			return;
		}
		if (index == 0) {
			stackLayout.topControl = explainPlanTableViewer.getTable();
		} else if (index == 1) {
			stackLayout.topControl = planImageCanvas;
		} else {
			stackLayout.topControl = explainPlanTextWidget;
		}

		layout();
	}
	
	public int getCurrentIndex(){
		return currentIndex;
	}
	
	/**
	 * True once init got past parsing and built the views; false for a placeholder or a failed
	 * parse.
	 */
	public boolean isInitExplain(){
		if( explainPlanTableViewer != null ){
			return true;
		}
		return false;
	}
}
