/*
 * Manages the tab folder under the SQL editor: a permanent message tab at index 0, followed by
 * result, explain-plan and auto-trace tabs added as statements run. init builds the message tab
 * and a top-right composite holding an elapsed-time label and a toolbar. A selection listener
 * rebuilds that toolbar for the chosen tab and sets the close actions' enabled state from the item
 * count. setSqlEditor needs messageText from init, and addResult, addExplainPlan and addAutoTrace
 * need sqlEditor already set. Focus listeners hand the editor's copy, paste and select-all
 * commands to the focused tab control, and give the SQL text its own actions back when focus
 * leaves.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.action.CloseAction;
import com.norrolix.tool.action.CloseAllAction;
import com.norrolix.tool.action.CloseOthersAction;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class ResultTabFolder extends CommonTabFolder {
	private MessageText messageText;
	CLabel clockLabel;
	/**
	 * Reassigned by every startClock call. It is cancelled through this reference by stopClock, or
	 * by a tick whose UI update throws.
	 */
	Timer clockTimer;
	/**
	 * These five actions are null until addToolBar runs. The close actions are handed to the
	 * editor while the folder is active.
	 */
	private CloseResultAction closeAction;
	private CloseOthersResultAction closeOthersAction;
	private CloseAllResultAction closeAllAction;
	private ShowMessagesAction showMessagesAction;
	private ShowPlansAction showPlansAction;
	private SqlEditor sqlEditor;
	/**
	 * Used by the drop-down actions to place their menu below the toolbar and to forward clicks to
	 * its first item.
	 */
	private ToolBar toolBar;
	// 编辑器的复制、粘贴、全选命令(全局Action)对应的Action ID，以及SQL文本自己的这些Action
	private static final String[] GLOBAL_ACTION_IDS = { ITextEditorActionConstants.COPY,
			ITextEditorActionConstants.PASTE, ITextEditorActionConstants.SELECT_ALL };
	/**
	 * The SQL text's own copy, paste and select-all actions, in GLOBAL_ACTION_IDS order. They are
	 * captured in setSqlEditor and restored when a tab control loses focus.
	 */
	private IAction[] textActions;

	public ResultTabFolder(Composite parent) {
		super(parent, SWT.FLAT | SWT.BORDER | SWT.TOP | SWT.NO_BACKGROUND);
	}

	@Override
	protected void init() {
		// The base setup runs before this class adds its own tab and toolbar.
		super.init();

		// addResult, addExplainPlan and addAutoTrace each replace this image with one for the kind
		// of tab they add.
		setTabImage(ImageFactory.getImage(Images.MESSAGE));
		// 激活/失活事件的处理
		Listener resultTabFolderStateListener = new Listener() {

			public void handleEvent(Event event) {
				if (event.type == SWT.Activate) {
					ResultTabFolder.this.setActive(true);
					// addMessageTextWidget selects index 0, and the close actions never remove
					// that tab, so a selection is expected to exist here.
					Control control = ResultTabFolder.this.getSelection().getControl();

					if (!control.isDisposed()) {
						control.setFocus();
					}
				} else if (event.type == SWT.Deactivate) {
					ResultTabFolder.this.setActive(false);
				}
			}
		};

		addListener(SWT.Activate, resultTabFolderStateListener);
		addListener(SWT.Deactivate, resultTabFolderStateListener);

		// The message tab must exist before addToolBar, because the toolbar takes the clear action
		// from messageText.
		addMessageTextWidget();
		addToolBar();
	}

	private void addMessageTextWidget() {
		messageText = new MessageText(this);
		addControl(messageText, Messages.getMessage("isql.editor.result_tab_folder.message"), false);
		setSelection(0); // 标签页右边倒三角的工具栏按钮最初状态只显示消息筛选
		// The folder starts inactive; the Activate listener above switches it on.
		setActive(false);
	}

	private void addToolBar() {
		Composite comp = new Composite(this, SWT.NONE);
		// Two columns: the clock label on the left and the toolbar on the right.
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		comp.setLayout(gl);
		GridData gridData = null;

		clockLabel = new CLabel(comp, SWT.NONE);
		clockLabel.setAlignment(SWT.CENTER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 136;
		gridData.heightHint = 13;
		clockLabel.setLayoutData(gridData);
		// Stays hidden until startClock shows it.
		clockLabel.setVisible(false);

		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.NO_BACKGROUND);
		toolBar = toolBarManager.createControl(comp);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.heightHint = 22;
		toolBar.setLayoutData(gridData);

		// 以下将toolbar的Action设置关联
		closeAction = new CloseResultAction();
		closeOthersAction = new CloseOthersResultAction();
		closeAllAction = new CloseAllResultAction();
		showMessagesAction = new ShowMessagesAction();
		showPlansAction = new ShowPlansAction();
		// Only the message tab exists at this point, so there is nothing to close.
		closeAction.setEnabled(false);
		closeOthersAction.setEnabled(false);
		closeAllAction.setEnabled(false);
		// closeOthersAction is never placed on the toolbar; it is only reachable through the
		// editor binding in handleActionState.
		toolBarManager.add(showMessagesAction);
		toolBarManager.add(messageText.getClearAction());
		toolBarManager.add(new Separator());
		toolBarManager.add(closeAction);
		toolBarManager.add(closeAllAction);
		toolBarManager.update(true);
		toolBar.pack();
		// 标签页选择改变的事件处理
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The toolbar is rebuilt from scratch on every selection, so its contents always
				// match the selected tab.
				toolBarManager.removeAll();
				int index = getSelectionIndex();
				if (index == 0) {
					closeAction.setEnabled(false);
					closeOthersAction.setEnabled(false);
					// With the message tab selected, close-all is enabled only if other tabs
					// exist. For example, 3 items enable it and 1 item does not.
					closeAllAction.setEnabled(getItemCount() > 1);
					toolBarManager.add(showMessagesAction);
					toolBarManager.add(messageText.getClearAction());
				} else {
					closeAction.setEnabled(true);
					// Close-others needs a second non-message tab besides the selected one.
					// Message tab plus 2 results gives 3 items and enables it; message tab plus 1
					// result gives 2 items and disables it.
					closeOthersAction.setEnabled(getItemCount() > 2);
					closeAllAction.setEnabled(true);
					Control control = getSelection().getControl();
					// The plan-style menu is offered only for plan tabs, because its menu casts
					// the selected control to ExplainPlanTabItem.
					if (control instanceof ExplainPlanTabItem) {
						toolBarManager.add(showPlansAction);
					}
				}
				toolBarManager.add(new Separator());
				toolBarManager.add(closeAction);
				toolBarManager.add(closeAllAction);
				toolBarManager.update(true);
				toolBar.pack();
				// The composite is set again after pack, so the folder lays out the toolbar at its
				// new size.
				setTopRight(comp, SWT.RIGHT);
				// 工具栏更新之后接着要给焦点到tab控件
				getSelection().getControl().setFocus();
			}
		});
		setTopRight(comp, SWT.RIGHT);
		// The tab height is taken from the composite, so the toolbar fits in the tab row.
		setTabHeight(computeTabHeight(comp));
	}

	/**
	 * SQL语句运行时钟 
	 * 「描述」 启动时钟 
	 * 「语法」 void startClock()
	 */
	public void startClock() {
		// syncExec blocks until the UI thread has made the label visible, so the caller may be on
		// another thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					clockLabel.setVisible(true);
				} catch (Exception e) {
				}
			}
		});
		// The timer is a daemon, so its thread does not keep the JVM alive.
		clockTimer = new Timer(true);
		clockTimer.schedule(new TimerTask() {
			// The count is only read and written inside syncExec, so every access happens on the
			// UI thread.
			int count = 0;

			@Override
			public void run() {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						try {
							// Each tick shows the next of ten animation frames. At a 100 ms
							// period, the frames cycle once per second.
							clockLabel.setBackgroundImage(ImageFactory.getImage("loading_" + (count % 10) + ".png"));
							if (count % 10 == 0) {
								// The text changes on every tenth tick, which is once a second.
								// For example, count 37250 gives elapsed 3725, so hour 1, min
								// (3725-3600)/60 = 2 and sec 5, and the label shows "01:02:05".
								// Hours above 99 print with more than two digits.
								int elapsed = count / 10;
								int hour = elapsed / 3600;
								int min = (elapsed - hour * 3600) / 60;
								int sec = elapsed % 60;
								String elapsedStr = "";
								elapsedStr += hour < 10 ? "0" + hour : hour;
								elapsedStr += ":";
								elapsedStr += min < 10 ? "0" + min : min;
								elapsedStr += ":";
								elapsedStr += sec < 10 ? "0" + sec : sec;
								clockLabel.setText(elapsedStr);
							}
						} catch (Exception e) {
							try {
								// If any UI update fails (for example, the label has been
								// disposed), the timer is cancelled so no more ticks are queued.
								clockTimer.cancel();
							} catch (Exception e1) {
							}
						}
						// The count still advances when a tick's update failed.
						count++;
					}
				});
			}
		}, 0, 100);
	}

	/**
	 * 停止时钟 
	 * 「描述」 关闭时钟 
	 * 「语法」 void stopClock()
	 */
	public void stopClock() {
		try {
			// The timer is cancelled before the label is hidden, so no tick shows the label again.
			// If startClock never ran, clockTimer is null and the resulting NullPointerException
			// is swallowed.
			clockTimer.cancel();
		} catch (Exception e1) {
		}
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					clockLabel.setVisible(false);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * private方法的弹出菜单处理 
	 * 「描述」 hookContextMenu 
	 * 「语法」 MenuManager hookContextMenu(String menuName,Control control, ISelectionProvider selectionProvider)
	 */
	private MenuManager hookContextMenu(String menuName, Control control, ISelectionProvider selectionProvider) {
		// The "additions" separator gives contributed menu items a group to insert into.
		MenuManager menuManager = new MenuManager(menuName);
		menuManager.add(new Separator("additions"));
		control.setMenu(menuManager.createContextMenu(control));
		// The menu is registered under the editor site's id plus "." plus menuName, which lets
		// workbench contributions appear in it.
		sqlEditor.getSite().registerContextMenu(sqlEditor.getSite().getId() + "." + menuName, menuManager,
				selectionProvider);
		return menuManager;
	}

	/**
	 *  刷新活动 
	 * 「描述」 Action状态控制 
	 * 「语法」 void handleActionState()
	 */
	public void handleActionState() {
		Listener resultTabFolderStateListener = new Listener() {
			/**
			 * 激活/失活事件的处理
			 */
			public void handleEvent(Event event) {
				if (event.type == SWT.Activate) {
					// While the folder is active, the editor's close, close-others and close-all
					// commands act on result tabs; on deactivation the bindings are cleared.
					sqlEditor.setAction("org.eclipse.ui.file.close", closeAction);
					sqlEditor.setAction("org.eclipse.ui.file.closeOthers", closeOthersAction);
					sqlEditor.setAction("org.eclipse.ui.file.closeAll", closeAllAction);
				} else if (event.type == SWT.Deactivate) {
					sqlEditor.setAction("org.eclipse.ui.file.close", null);
					sqlEditor.setAction("org.eclipse.ui.file.closeOthers", null);
					sqlEditor.setAction("org.eclipse.ui.file.closeAll", null);
				}
			}
		};

		addListener(SWT.Activate, resultTabFolderStateListener);
		addListener(SWT.Deactivate, resultTabFolderStateListener);
		messageText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Only edits made while the message text has focus retarget find/replace, so
				// output appended while focus is elsewhere leaves the target alone.
				if (messageText.isFocusControl()) {
					sqlEditor.changeFindReplaceTarget();
				}
			}
		});
		// The message text gets its focus listener here; result tables get theirs in addResult.
		messageText.addFocusListener(new TabItemFocusListener(messageText));
	}

	/**
	 * 在TabItem的focus事件中要设置COPY/PASTE/SELECT_ALL等Action的支持者 
	 * 「描述」 TabItemFocusListener 
	 * 「语法」 class TabItemFocusListener implements FocusListener
	 */
	class TabItemFocusListener implements FocusListener {
		/**
		 * Typed as Object because it holds either the MessageText or a ResultTableViewer, and it
		 * is compared by identity or type.
		 */
		private Object itemControl;

		public TabItemFocusListener(Object itemControl) {
			this.itemControl = itemControl;
		}

		/**
		 * 获得焦点 
		 * 「描述」 focusGained 
		 * 「语法」 void focusGained(FocusEvent e)
		 */
		public void focusGained(FocusEvent e) {
			// Every binding is cleared first, so actions from the previously focused control do
			// not linger. Paste stays unbound for the message text.
			sqlEditor.changeFindReplaceTarget();
			sqlEditor.setAction(sqlEditor.getClearAction().getId(), null);
			sqlEditor.setAction(ITextEditorActionConstants.COPY, null);
			sqlEditor.setAction(ITextEditorActionConstants.PASTE, null);
			sqlEditor.setAction(ITextEditorActionConstants.SELECT_ALL, null);
			if (itemControl == messageText) {
				sqlEditor.setAction(sqlEditor.getClearAction().getId(), messageText.getClearAction());
				sqlEditor.setAction(ITextEditorActionConstants.COPY, messageText.getCopyAction());
				sqlEditor.setAction(ITextEditorActionConstants.SELECT_ALL, messageText.getSelectAllAction());

			} else if (itemControl instanceof ResultTableViewer) {
				ResultTableViewer tableViewer = (ResultTableViewer) itemControl;
				sqlEditor.setAction(ITextEditorActionConstants.COPY, tableViewer.getCopyAction());
				sqlEditor.setAction(tableViewer.getCopyWithHeadAction().getId(), tableViewer.getCopyWithHeadAction());
				sqlEditor.setAction(tableViewer.getCopyHeadAction().getId(), tableViewer.getCopyHeadAction());
				sqlEditor.setAction(ITextEditorActionConstants.PASTE, tableViewer.getPasteAction());
				sqlEditor.setAction(ITextEditorActionConstants.SELECT_ALL, tableViewer.getSelectAllAction());
				sqlEditor.setAction(tableViewer.getViewCellAction().getId(), tableViewer.getViewCellAction());

				sqlEditor.setAction(tableViewer.getExportAction().getId(), tableViewer.getExportAction());
				sqlEditor.setAction(tableViewer.getExportAllAction().getId(), tableViewer.getExportAllAction());
			}
			// Whatever the editor now holds for copy, paste and select-all becomes the global
			// handler, so keyboard shortcuts act on the focused control.
			setGlobalActions(sqlEditor.getAction(GLOBAL_ACTION_IDS[0]), sqlEditor.getAction(GLOBAL_ACTION_IDS[1]),
					sqlEditor.getAction(GLOBAL_ACTION_IDS[2]));
		}

		/**
		 * 当控制失去焦点事件 
		 * 「描述」 focusLost 
		 * 「语法」 void focusLost(FocusEvent e)
		 */
		public void focusLost(FocusEvent e) {
			// Gives the SQL editor back its own clear action and the text actions captured in
			// setSqlEditor.
			sqlEditor.setAction(sqlEditor.getClearAction().getId(), sqlEditor.getClearAction());
			setGlobalActions(textActions);
		}
	}

	/**
	 * 编辑器的全局Action在编辑器激活时取定，焦点改变时按当前的Action重设，使Ctrl+C等作用于有焦点的控件
	 */
	private void setGlobalActions(IAction... actions) {
		// actions must have at least GLOBAL_ACTION_IDS.length entries in the same order. Fewer
		// entries throw ArrayIndexOutOfBoundsException.
		IActionBars actionBars = sqlEditor.getEditorSite().getActionBars();
		for (int i = 0; i < GLOBAL_ACTION_IDS.length; i++) {
			actionBars.setGlobalActionHandler(GLOBAL_ACTION_IDS[i], actions[i]);
		}
		// Refreshes the action bars so the new handlers take effect.
		actionBars.updateActionBars();
	}

	public void setSqlEditor(SqlEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
		// The SQL text's actions are captured once here, before any tab focus listener rebinds
		// those IDs.
		textActions = new IAction[] { sqlEditor.getAction(GLOBAL_ACTION_IDS[0]), sqlEditor.getAction(GLOBAL_ACTION_IDS[1]),
				sqlEditor.getAction(GLOBAL_ACTION_IDS[2]) };
		messageText.setSqlEditor(sqlEditor);
		// The folder's menu has no selection provider; the message text supplies its own.
		hookContextMenu("tabFolderMenu", this, null);
		hookContextMenu("messageTextMenu", messageText, messageText.getSelectionProvider());
	}

	public SqlEditor getSqlEditor() {
		return sqlEditor;
	}

	public MessageText getMessageTextWidget() {
		return messageText;
	}

	public CloseAction getCloseAction() {
		return closeAction;
	}

	public CloseOthersAction getCloseOthersAction() {
		return closeOthersAction;
	}

	public CloseAllAction getCloseAllAction() {
		return closeAllAction;
	}

	public void addResult(String title, SQLResultSet sqlResultSet, int resultId, long elapsedTime,
			final boolean async) {
		setTabImage(ImageFactory.getImage(Images.RESULT));
		final ResultTabItem resultTabItem = new ResultTabItem(this, SWT.NONE);
		// The item is initialised with the result set before it is added as a tab.
		resultTabItem.init(sqlResultSet, resultId, elapsedTime);
		CTabItem tabItem = addControl(resultTabItem, title);
		// When the tab is closed, the result table is disposed if it still exists.
		tabItem.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				ResultTableViewer resultTableViewer = resultTabItem.getResultTableViewer();
				if (!resultTableViewer.getTable().isDisposed()) {
					resultTableViewer.getTable().dispose(); // 手动释放控件
				}
				System.gc();
			}
		});
		// The new tab is appended last, so the last item is selected.
		setSelection(getItem(getItemCount() - 1));
		// Loading depends on two inputs: not async gives load(true, false); async with the paged
		// preference gives load(false, true); async without it gives load(true, true).
		if (!async) {
			resultTabItem.load(true, async);
		} else if (IsqlPreference.isPagedResultSet()) {
			resultTabItem.load(false, async);
		} else {
			resultTabItem.load(true, async);
		}

		// 结果表格(及过滤结果表格)的右键菜单的注册
		for (ResultTableViewer resultTableViewer : new ResultTableViewer[] { resultTabItem.getResultTableViewer(),
				resultTabItem.getFilterTableViewer() }) {
			MenuManager menuManager = hookContextMenu("resultTableMenu", resultTableViewer.getTable(), resultTableViewer);
			resultTableViewer.setMenuManager(menuManager); // 记录
			resultTableViewer.getTable().addFocusListener(new TabItemFocusListener(resultTableViewer));
		}

		// Focus goes back to the SQL text, so the user can keep typing after a result arrives.
		sqlEditor.getSqlTextViewer().getTextWidget().setFocus();
	}

	public void addExplainPlan(String explainPlan) {
		// The editor's session becomes the current session before the plan tab is built.
		SessionContext.setCurrentSession(sqlEditor.getSession());
		setTabImage(ImageFactory.getImage(Images.EXPLAIN_PLAN));
		ExplainPlanTabItem explainPlanTabItem = new ExplainPlanTabItem(this, SWT.NONE);
		// An empty or missing plan gets a placeholder tab instead of a parsed one.
		if (StringUtil.isEmpty(explainPlan)) {
			explainPlanTabItem.initNoExplain();
		} else {
			explainPlanTabItem.init(explainPlan);
		}
		addControl(explainPlanTabItem, Messages.getMessage("isql.editor.result_tab_folder.execute_plan"));
		setSelection(getItem(getItemCount() - 1));
		// setSelection does not notify selection listeners, so the event is raised by hand to run
		// the toolbar rebuild. That handler focuses the tab, which is why focus is moved back
		// below.
		notifyListeners(SWT.Selection, new Event()); // 工具栏随选中的页签更新(显示计划样式菜单)
		
		sqlEditor.getSqlTextViewer().getTextWidget().setFocus();
	}

	public void addAutoTrace(String autoTrace) {
		SessionContext.setCurrentSession(sqlEditor.getSession());
		setTabImage(ImageFactory.getImage(Images.AUTOTRACE));
		AutoTraceTabItem autoTraceTabItem = new AutoTraceTabItem(this, SWT.NONE);
		
		// An empty trace builds a placeholder tab, the same way addExplainPlan handles an empty
		// plan.
		if (StringUtil.isEmpty(autoTrace)) {
			autoTraceTabItem.initNoAutoTrace();
		} else {
			autoTraceTabItem.init(autoTrace);
		}

		addControl(autoTraceTabItem, Messages.getMessage("isql.editor.result_tab_folder.auto_trace"));
		setSelection(getItem(getItemCount() - 1));
		notifyListeners(SWT.Selection, new Event()); // 工具栏随选中的页签更新(显示计划样式菜单)
		
		sqlEditor.getSqlTextViewer().getTextWidget().setFocus();
	}

	public void stopAll() {
		// Only result tabs are stopped; the message and plan tabs have nothing to stop.
		for (CTabItem tabItem : getItems()) {
			Control c = tabItem.getControl();
			if (c instanceof ResultTabItem) {
				ResultTabItem resultTabItem = (ResultTabItem) c;
				resultTabItem.stop();
			}
		}
	}

	class CloseResultAction extends CloseAction {

		@Override
		public void run() {
			// The tab item is disposed before its control, so the folder selects another tab and the
			// focus leaves the control while it still lives. The enable states below then follow the
			// remaining item count, where 1 means only the message tab remains.
			CTabItem tabItem = getSelection();
			Control control = tabItem.getControl();
			tabItem.dispose();
			control.dispose();

			if (getItemCount() == 1) {
				setEnabled(false);
				closeOthersAction.setEnabled(false);
				closeAllAction.setEnabled(false);
			} else if (getItemCount() == 2) {
				// With two items, one result tab is left, so close and close-all stay enabled.
				closeOthersAction.setEnabled(false);
			}
		}
	}

	class CloseOthersResultAction extends CloseOthersAction {

		@Override
		public void run() {
			int selectionIndex = getSelectionIndex();
			int count = getItemCount();
			List<CTabItem> tabItemList = new ArrayList<CTabItem>();
			// Walks from the last tab down to index 1, which keeps the message tab at 0 and skips
			// the selection. The tabs are collected first and disposed afterwards. For example, 5
			// items with index 2 selected collects 4, 3 and 1.
			for (int i = count - 1; i > 0; i--) {
				if (i != selectionIndex) {
					tabItemList.add(getItem(i));
				}
			}
			for (CTabItem tabItem : tabItemList) {
				Control control = tabItem.getControl();
				tabItem.dispose();
				control.dispose();
			}
			// Only the message tab and the selected tab remain, so there are no others to close.
			setEnabled(false);
		}
	}

	class CloseAllResultAction extends CloseAllAction {

		@Override
		public void run() {
			int count = getItemCount();

			// Disposing from the end keeps lower indices valid, and stopping above 0 keeps the
			// message tab.
			for (int i = count - 1; i > 0; i--) {
				CTabItem tabItem = getItem(i);
				Control control = tabItem.getControl();
				tabItem.dispose();
				control.dispose();
			}
			closeAction.setEnabled(false);
			closeOthersAction.setEnabled(false);
			setEnabled(false);
		}
	}

	class ShowMessagesAction extends Action {
		private Menu menu;

		public ShowMessagesAction() {
			// A drop-down style action with no label, shown on the toolbar only as an icon.
			super("", AS_DROP_DOWN_MENU);
			setToolTipText(Messages.getMessage("isql.editor.result_tab_folder.choose_display_classes"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.MESSAGE));
			setMenuCreator(new IMenuCreator() {

				public Menu getMenu(Menu parent) {
					// No menu is offered when requested from a parent menu; the action is used on
					// the toolbar only.
					return null;
				}

				public Menu getMenu(Control parent) {
					if (menu == null || menu.isDisposed()) {
						createMenu();
					}
					for (MenuItem menuItem : menu.getItems()) {
						menuItem.setSelection(false);
					}
					MessageProcessor messageProcessor = (MessageProcessor) sqlEditor.getMessageProcessor();
					// The message level is used directly as the menu item index, so the three
					// items in createMenu must stay in the order of those level values.
					menu.getItem(messageProcessor.getMessageLevel()).setSelection(true);

					return menu;
				}

				public void dispose() {
					menu.dispose();
					menu = null;
				}
			});
		}

		private void createMenu() {
			menu = new Menu(getShell(), SWT.POP_UP);

			// 全部
			MenuItem item1 = new MenuItem(menu, SWT.RADIO);
			item1.setText(Messages.getMessage("isql.editor.result_tab_folder.all_message"));
			item1.addSelectionListener(new ShowMessageSelectionListener(MessageProcessor.MESSAGE_LEVEL_ALL));

			// 成功消息
			MenuItem item2 = new MenuItem(menu, SWT.RADIO);
			item2.setText(Messages.getMessage("isql.editor.result_tab_folder.success_message"));
			item2.addSelectionListener(new ShowMessageSelectionListener(MessageProcessor.MESSAGE_LEVEL_SUCCESS));

			// 错误消息
			MenuItem item3 = new MenuItem(menu, SWT.RADIO);
			item3.setText(Messages.getMessage("isql.editor.result_tab_folder.error_message"));
			item3.addSelectionListener(new ShowMessageSelectionListener(MessageProcessor.MESSAGE_LEVEL_ERROR_FAIL));

			// 默认是全部消息
			menu.getItem(0).setSelection(true);
		}

		@Override
		public void runWithEvent(Event event) {
			// A click on the arrow already carries this detail and is left to the toolbar to open
			// the menu.
			if (event.detail == AS_DROP_DOWN_MENU) {
				return;
			}
			if (toolBar == null) {
				return;
			}
			// A click on the button body is turned into an arrow click below the toolbar. Item 0
			// is this action, because the toolbar rebuild adds it first when the message tab is
			// selected.
			event.detail = AS_DROP_DOWN_MENU;
			event.y += toolBar.getSize().y;
			toolBar.getItem(0).notifyListeners(SWT.Selection, event);
		}
	}

	class ShowMessageSelectionListener implements SelectionListener {
		private int index;

		public ShowMessageSelectionListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			MenuItem item = (MenuItem) e.widget;
			// Radio items also fire when they lose the selection, so only the newly selected level
			// resets the messages.
			if (item != null && item.getSelection()) {
				MessageProcessor messageProcessor = (MessageProcessor) sqlEditor.getMessageProcessor();
				messageProcessor.resetMessage(index);
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
	}

	class ShowPlansAction extends Action {
		private Menu menu;

		public ShowPlansAction() {
			super("", AS_DROP_DOWN_MENU);
			setToolTipText(Messages.getMessage("isql.editor.result_tab_folder.choose_display_style"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPLAIN_PLAN));
			setMenuCreator(new IMenuCreator() {

				@Override
				public Menu getMenu(Menu parent) {
					return null;
				}

				@Override
				public Menu getMenu(Control parent) {
					if (menu == null || menu.isDisposed()) {
						createMenu();
					}
					// The toolbar offers this menu only while a plan tab is selected, so the cast
					// matches the selected control.
					ExplainPlanTabItem explainPlanTabItem = (ExplainPlanTabItem) getSelection().getControl();
					for (MenuItem menuItem : menu.getItems()) {
						menuItem.setSelection(false);
					}
					// getCurrentIndex is used as the item index: 0 table, 1 chart, 2 text, in the
					// order createMenu adds them.
					menu.getItem(explainPlanTabItem.getCurrentIndex()).setSelection(true);
					return menu;
				}

				@Override
				public void dispose() {
					menu.dispose();
					menu = null;
				}
			});
		}

		private void createMenu() {
			menu = new Menu(getShell(), SWT.POP_UP);

			// 表格形式
			MenuItem item1 = new MenuItem(menu, SWT.RADIO);
			item1.setText(Messages.getMessage("isql.editor.result_tab_folder.table"));
			item1.addSelectionListener(new ShowPlanSelectionListener(0));

			// 图形形式
			MenuItem item2 = new MenuItem(menu, SWT.RADIO);
			item2.setText(Messages.getMessage("isql.editor.result_tab_folder.chart"));
			item2.addSelectionListener(new ShowPlanSelectionListener(1));

			// 文本形式
			MenuItem item3 = new MenuItem(menu, SWT.RADIO);
			item3.setText(Messages.getMessage("isql.editor.result_tab_folder.text"));
			item3.addSelectionListener(new ShowPlanSelectionListener(2));

			// 默认是表格形式
			item1.setSelection(true);
		}

		@Override
		public void runWithEvent(Event event) {
			if (event.detail == AS_DROP_DOWN_MENU) {
				return;
			}
			if (toolBar == null) {
				return;
			}
			event.detail = AS_DROP_DOWN_MENU;
			event.y += toolBar.getSize().y;
			// Item 0 is this action, because the toolbar rebuild adds it first when a plan tab is
			// selected.
			toolBar.getItem(0).notifyListeners(SWT.Selection, event);
		}
	}

	class ShowPlanSelectionListener implements SelectionListener {
		private int index;

		public ShowPlanSelectionListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The radio item that loses the selection fires too; only the chosen style is shown.
			if (!((MenuItem) e.widget).getSelection()) {
				return;
			}
			ExplainPlanTabItem explainPlanTabItem = null;
			// The chosen style is applied to every plan tab in the folder, not just the selected
			// one.
			for (CTabItem tabItem : getItems()) {
				Control control = tabItem.getControl();
				if (!(control instanceof ExplainPlanTabItem)) {
					continue;
				}
				explainPlanTabItem = (ExplainPlanTabItem) control;
				explainPlanTabItem.show(index);
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
	}
}
