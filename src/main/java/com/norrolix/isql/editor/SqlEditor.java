/*
 * Runs as an SQL editor whose part is split vertically, with the SQL text on top and a result tab
 * folder below. createActions registers one ExecuteAction per executor type. Each action run makes
 * sure a connected session exists, may ask for a flashback condition or an autotrace level, and
 * then hands the editor to SqlEngine.execute with the shared EditorExecuteListener. That listener
 * picks the executor's document, sets the executing flag, locks the text while a run lasts and
 * unlocks it afterwards. RulerStatusProcessor marks running and failed statements on the ruler
 * through the display's asyncExec. The executing and actionValid flags together decide, in
 * updateActionState, which execute actions are enabled.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.command.ExecuteHandler;
import com.norrolix.isql.dialog.AutoTraceDialog;
import com.norrolix.isql.dialog.FlashbackQueryDialog;
import com.norrolix.isql.editor.assistant.SqlContentAssistant;
import com.norrolix.isql.editor.assistant.SqlContentAssistantProcessor;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.executor.ExecuteItem;
import com.norrolix.isql.executor.IExecuteListener;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.isql.executor.IResultProcessor;
import com.norrolix.isql.executor.ISpoolProcessor;
import com.norrolix.isql.executor.IStatusProcessor;
import com.norrolix.isql.executor.SQLExecutor;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;
import com.norrolix.tool.dialog.ConnectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * SQL编辑器：上部是SQL文本，下部是消息和结果的标签页。各执行命令经编辑器的Action交给SqlEngine执行。
 */
public class SqlEditor extends AbstractDecoratedTextEditor implements SqlEditorSub {

	/**
	 * 编辑器id
	 */
	public static final String ID = "com.norrolix.isql.editor.SqlEditor"; //$NON-NLS-1$

	/**
	 * 清空Action的id(编辑器的和消息区的同一个id)
	 */
	public static final String CLEAR_ACTION_ID = "com.norrolix.ui.action.edit.clear"; //$NON-NLS-1$

	/**
	 * The connected session used for execution; ensureSession replaces it through the connect
	 * dialog when it is null or no longer connected.
	 */
	private Session session;
	/**
	 * True from beforeExecuting to afterExecuting; while set, every execute action except stop is
	 * disabled and the clear action does nothing.
	 */
	private boolean executing;
	/**
	 * False while a result table operation runs (see setActionValid); execute actions need both
	 * this and !executing to be enabled.
	 */
	private boolean actionValid = true;
	/**
	 * Filled from the flashback dialog just before a flashback run and read back through
	 * getFlashbackQueryCondition; it keeps the last value between runs.
	 */
	private String flashbackQueryCondition;
	/**
	 * Filled from the autotrace dialog just before an autotrace run and read back through
	 * getAutoTraceLevel.
	 */
	private int autoTraceLevel;
	private AutoTraceDialog autoTraceDialog; // 复用：输入的级别不是数字时保留上次的级别
	private boolean preCompileEnable;
	/**
	 * Non-null only while executeQuery is running the execute-all action; beforeExecuting then
	 * builds a QueryDocument from it instead of using the editor text.
	 */
	private String queryText; // 查询快捷键执行的语句

	/**
	 * Created in createVerticalRuler; holds the marker of the running statement and the error
	 * marks.
	 */
	private SqlEditorRulerColumn rulerColumn;
	/**
	 * Created in createPartControl, so it is null before the part's controls exist; the listener
	 * and dispose check it for null or disposal.
	 */
	private ResultTabFolder resultTabFolder;
	private MessageProcessor messageProcessor;
	private ResultProcessor resultProcessor;
	private SpoolProcessor spoolProcessor;
	private IStatusProcessor statusProcessor;
	/**
	 * Created lazily by getAdapter, then reused for every later outline request.
	 */
	private SqlOutlinePage outlinePage;
	/**
	 * Kept so that preference changes can recompute syntax coloring into the same configuration
	 * the viewer already uses.
	 */
	private SqlSourceViewerConfiguration configuration;

	private IAction clearAction;
	/**
	 * Every ExecuteAction in creation order, so updateActionState can switch them all at once.
	 */
	private final List<ExecuteAction> executeActions = new ArrayList<ExecuteAction>();
	/**
	 * One listener instance passed to every SqlEngine.execute call of this editor.
	 */
	private final IExecuteListener executeListener = new EditorExecuteListener();

	/**
	 * The preference store must be set before processSyntaxColoring reads it through
	 * getPreferenceStore(). The configuration must be set before the part's controls are created.
	 */
	public SqlEditor() {
		setDocumentProvider(new SqlDocumentProvider(this));
		setPreferenceStore(IsqlPreference.getPreferenceStore());
		configuration = new SqlSourceViewerConfiguration();
		IsqlPreference.processSyntaxColoring(getPreferenceStore(), configuration);
		configuration.setColoring(IsqlPreference.isUseSyntaxColoring());
		setSourceViewerConfiguration(configuration);
		preCompileEnable = IsqlPreference.isPreCompileEnable();
	}

	/**
	 * 编辑器的SQL文本配置：语法着色、内容辅助和对象定义链接
	 */
	class SqlSourceViewerConfiguration extends TextViewerConfiguration {
		/**
		 * Proposals come from an SqlContentAssistantProcessor bound to this editor, for the
		 * default content type only, and pop up on their own after 300 ms.
		 */
		@Override
		public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
			SqlContentAssistant assistant = new SqlContentAssistant();
			assistant.setContentAssistProcessor(new SqlContentAssistantProcessor(SqlEditor.this), IDocument.DEFAULT_CONTENT_TYPE);
			assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
			assistant.enableAutoActivation(true);
			assistant.setAutoActivationDelay(300);
			return assistant;
		}

		/**
		 * Only SqlHyperlinkDetector is used, bound to this editor.
		 */
		@Override
		public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
			return new IHyperlinkDetector[] { new SqlHyperlinkDetector(SqlEditor.this) };
		}

		/**
		 * Read from the plugin's preference store each time it is asked for, not cached.
		 */
		@Override
		public int getTabWidth(ISourceViewer sourceViewer) {
			return getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_ISQL_EDITOR_TAB_WIDTH);
		}

		/**
		 * The undo history limit comes from the plugin preference at the time the viewer is
		 * configured.
		 */
		@Override
		public org.eclipse.jface.text.IUndoManager getUndoManager(ISourceViewer sourceViewer) {
			return new org.eclipse.jface.text.TextViewerUndoManager(
					getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_ISQL_EDITOR_UNDO_LIMIT));
		}
	}

	/**
	 * The input is given this editor before super.doSetInput runs. The title is refreshed
	 * afterwards because the part name comes from the input.
	 */
	@Override
	protected void doSetInput(IEditorInput input) throws org.eclipse.core.runtime.CoreException {
		if (input instanceof SqlEditorInput) {
			((SqlEditorInput) input).setEditor(this);
		}
		super.doSetInput(input);
		updateTitle();
	}

	/**
	 * Only an SqlEditorInput supplies the part name and tooltip; other inputs keep the default
	 * title. setSession and saveAs also call this.
	 */
	private void updateTitle() {
		IEditorInput input = getEditorInput();
		if (input instanceof SqlEditorInput) {
			setPartName(((SqlEditorInput) input).getTitle());
			setTitleToolTip(input.getToolTipText());
		}
	}

	/**
	 * The cast relies on super returning a CompositeRuler. Adding the ruler column at index 0
	 * places it first among the decorators.
	 */
	@Override
	protected IVerticalRuler createVerticalRuler() {
		CompositeRuler ruler = (CompositeRuler) super.createVerticalRuler();
		rulerColumn = new SqlEditorRulerColumn();
		ruler.addDecorator(0, rulerColumn);
		return ruler;
	}

	/**
	 * Builds an SqlTextViewer, which getSqlTextViewer later casts to. Calling
	 * getSourceViewerDecorationSupport makes sure decoration support exists for the new viewer.
	 */
	@Override
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		ISourceViewer viewer = new SqlTextViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	@Override
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
		super.configureSourceViewerDecorationSupport(support);
		// 当前行的颜色使用插件自己的键
		support.setCursorLinePainterPreferenceKeys(PreferenceConstants.PREFERENCE_ISQL_EDITOR_HIGHLIGHT_CURRENT_LINE,
				PreferenceConstants.PREFERENCE_ISQL_EDITOR_CURRENT_LINE_HIGHLIGHT_COLOR);
	}

	/**
	 * super.createPartControl builds the text viewer inside the top half, so applyFont has to come
	 * after it. The processors are created only here, so their getters return null until then.
	 */
	@Override
	public void createPartControl(Composite parent) {
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		Composite top = new Composite(sashForm, SWT.NONE);
		top.setLayout(new FillLayout());
		super.createPartControl(top);
		applyFont();

		// The folder is given this editor before handleActionState sets up its initial action
		// states.
		resultTabFolder = new ResultTabFolder(sashForm);
		resultTabFolder.setSqlEditor(this);
		resultTabFolder.handleActionState();
		// Gives the SQL text 60% of the height and the results 40%.
		sashForm.setWeights(new int[] { 60, 40 });

		messageProcessor = new MessageProcessor(this);
		resultProcessor = new ResultProcessor(this);
		spoolProcessor = new SpoolProcessor();
		// Messages are also passed to the spool processor.
		messageProcessor.setSpoolProcessor(spoolProcessor);
		statusProcessor = new RulerStatusProcessor();

		// SQL文本获得焦点时恢复编辑器自己的复制、粘贴、全选和清空Action
		final IAction copyAction = getAction(ITextEditorActionConstants.COPY);
		final IAction pasteAction = getAction(ITextEditorActionConstants.PASTE);
		final IAction selectAllAction = getAction(ITextEditorActionConstants.SELECT_ALL);
		getSqlTextViewer().getTextWidget().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				setAction(ITextEditorActionConstants.COPY, copyAction);
				setAction(ITextEditorActionConstants.PASTE, pasteAction);
				setAction(ITextEditorActionConstants.SELECT_ALL, selectAllAction);
				setAction(CLEAR_ACTION_ID, clearAction);
				changeFindReplaceTarget();
			}
		});
		// At this point nothing is executing, so stop starts disabled and the other actions follow
		// actionValid.
		updateActionState();
	}

	@Override
	protected void initializeKeyBindingScopes() {
		setKeyBindingScopes(new String[] { "org.eclipse.ui.textEditorScope" }); //$NON-NLS-1$
	}

	/**
	 * Registers eleven execute actions under their ExecuteHandler ids, each paired with an
	 * SQLExecutor type, so that getAction(id) finds them.
	 */
	@Override
	protected void createActions() {
		super.createActions();
		addExecuteAction(ExecuteHandler.EXECUTE_ALL, SQLExecutor.EXECUTE_ALL);
		addExecuteAction(ExecuteHandler.EXECUTE_BULK, SQLExecutor.EXECUTE_BULK);
		addExecuteAction(ExecuteHandler.EXECUTE_STEP, SQLExecutor.EXECUTE_STEP);
		addExecuteAction(ExecuteHandler.EXECUTE_SCRIPT, SQLExecutor.EXECUTE_SCRIPT);
		addExecuteAction(ExecuteHandler.EXECUTE_COMMIT, SQLExecutor.EXECUTE_COMMIT);
		addExecuteAction(ExecuteHandler.EXECUTE_ROLLBACK, SQLExecutor.EXECUTE_ROLLBACK);
		addExecuteAction(ExecuteHandler.EXECUTE_PLAN, SQLExecutor.EXECUTE_PLAN);
		addExecuteAction(ExecuteHandler.EXECUTE_FLASHBACK, SQLExecutor.EXECUTE_FLASHBACK);
		addExecuteAction(ExecuteHandler.EXECUTE_AUTOTRACE, SQLExecutor.EXECUTE_AUTOTRACE);
		addExecuteAction(ExecuteHandler.EXECUTE_ALL_EDITOR, SQLExecutor.EXECUTE_ALL_EDITOR);
		addExecuteAction(ExecuteHandler.EXECUTE_STOP, SQLExecutor.EXECUTE_STOP);

		// Empties the whole document, but not during a run, because the text is locked and belongs
		// to the executor then.
		clearAction = new Action(Messages.getMessage("isql.editor.sql_editor.clear")) { //$NON-NLS-1$
			@Override
			public void run() {
				if (!executing) {
					getDocument().set(""); //$NON-NLS-1$
				}
			}
		};
		// The message area's clear action uses the same id, so switching focus swaps which action
		// is bound under one key.
		clearAction.setId(CLEAR_ACTION_ID);
		setAction(CLEAR_ACTION_ID, clearAction);

		// 内容辅助(Ctrl+Space)
		IAction assistAction = new Action() {
			@Override
			public void run() {
				getSqlTextViewer().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
			}
		};
		// Bound to the content assist command id so that its key binding reaches this action.
		assistAction.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", assistAction); //$NON-NLS-1$
		// SqlTextViewer只在有文本时允许删除和全选，文本变化时要更新这两个Action
		markAsContentDependentAction(ITextEditorActionConstants.DELETE, true);
		markAsContentDependentAction(ITextEditorActionConstants.SELECT_ALL, true);
	}

	/**
	 * Keeps the action in executeActions for enabling and also registers it with the editor under
	 * its id.
	 */
	private void addExecuteAction(String id, int type) {
		ExecuteAction action = new ExecuteAction(id, type);
		executeActions.add(action);
		setAction(id, action);
	}

	/**
	 * 执行Action：运行前确保有已连接的会话
	 */
	class ExecuteAction extends Action {
		/**
		 * One of the SQLExecutor.EXECUTE_* constants; it chooses the branch taken in run and in
		 * updateActionState.
		 */
		private final int type;

		ExecuteAction(String id, int type) {
			this.type = type;
			setId(id);
		}

		/**
		 * Stop is handled first and skips both the executing check and the session check, so it
		 * works during a run; it stops the engine and every result tab.
		 */
		@Override
		public void run() {
			if (type == SQLExecutor.EXECUTE_STOP) {
				SqlEngine.stop(SqlEditor.this);
				resultTabFolder.stopAll();
				return;
			}
			// The other types return silently during a run, or when no session can be obtained,
			// for example when the connect dialog is cancelled.
			if (executing || !ensureSession()) {
				return;
			}
			// Opens a new dialog for each run; cancelling it aborts the run and leaves the
			// previous condition in place.
			if (type == SQLExecutor.EXECUTE_FLASHBACK) {
				FlashbackQueryDialog dialog = new FlashbackQueryDialog(getSite().getShell());
				if (dialog.open() != Window.OK) {
					return;
				}
				flashbackQueryCondition = dialog.getFlashbackCondition();
			} else if (type == SQLExecutor.EXECUTE_AUTOTRACE) {
				// The dialog is created once per editor and then reused.
				if (autoTraceDialog == null) {
					autoTraceDialog = new AutoTraceDialog(getSite().getShell());
				}
				AutoTraceDialog dialog = autoTraceDialog;
				if (dialog.open() != Window.OK) {
					return;
				}
				autoTraceLevel = dialog.getAutoTraceLevel();
			} else if (type == SQLExecutor.EXECUTE_ALL_EDITOR) {
				// 执行编辑器中的所有语句，不管选择
				int caret = getSqlTextViewer().getTextWidget().getCaretOffset();
				getSqlTextViewer().getTextWidget().setSelection(caret);
			}
			SqlEngine.execute(SqlEditor.this, type, executeListener);
		}
	}

	/**
	 * 执行查询快捷键的语句：和执行全部一样显示消息和结果，执行的是给定的语句而不是编辑器的文本
	 */
	public void executeQuery(String sql) {
		// The finally block clears the field even if the run throws, so later runs read the editor
		// text. QueryDocument is used only if beforeExecuting runs before run() returns.
		queryText = sql;
		try {
			getAction(ExecuteHandler.EXECUTE_ALL).run();
		} finally {
			queryText = null;
		}
	}

	/**
	 * 查询快捷键的语句作为执行器的文档；语句的位置不对应编辑器的文本，不选择
	 */
	class QueryDocument extends SqlExecutorDocument {
		private final String sql;

		QueryDocument(String sql) {
			super(SqlEditor.this);
			this.sql = sql;
		}

		public String getText() {
			return sql;
		}

		public String getSelectionText() {
			return ""; //$NON-NLS-1$
		}

		/**
		 * Always an empty selection at offset 0, because the query's offsets do not match the
		 * editor text.
		 */
		public Point getSelection() {
			return new Point(0, 0);
		}

		/**
		 * Ignored, so the executor cannot move the selection in the editor text through this
		 * document.
		 */
		public void setSelection(int start, int end) {
		}
	}

	/**
	 * 编辑器没有会话或会话已关闭时，用连接对话框取得一个会话
	 */
	private boolean ensureSession() {
		// Fast path: an existing connected session is kept without showing any dialog.
		if (session != null && session.isConnect()) {
			return true;
		}
		ConnectDialog dialog = new ConnectDialog(getSite().getShell());
		// Both a cancelled dialog and a null session leave the current session unchanged.
		if (dialog.open() != Window.OK || dialog.getSession() == null) {
			return false;
		}
		setSession(dialog.getSession());
		return true;
	}

	/**
	 * 执行过程监听：执行状态、可编辑状态、时钟、关闭以前的结果页
	 */
	class EditorExecuteListener implements IExecuteListener {
		/**
		 * Installs the executor's document before the flag and the locking change, using queryText
		 * when executeQuery set it. Error marks from the previous run are cleared.
		 */
		@Override
		public void beforeExecuting() {
			SqlEngine.getSQLExecutor(SqlEditor.this).setSqlDocument(
					queryText != null ? new QueryDocument(queryText) : new SqlExecutorDocument(SqlEditor.this));
			executing = true;
			updateActionState();
			getSqlTextViewer().setEditable(false);
			rulerColumn.removeAllErrorMarks();
		}

		@Override
		public void afterParse(List<ExecuteItem> executeItems) {
			// Previous result pages are closed only when the preference asks for it; the clock
			// starts only after parsing has succeeded.
			if (IsqlPreference.closePreviousResultPages()) {
				resultTabFolder.getCloseAllAction().run();
			}
			resultTabFolder.startClock();
		}

		@Override
		public void afterExecuting(boolean success) {
			// The flag is cleared before the disposal check, so it stays correct even if the
			// editor was closed during the run.
			executing = false;
			if (resultTabFolder == null || resultTabFolder.isDisposed()) {
				return;
			}
			resultTabFolder.stopClock();
			// isEditable() is used instead of true, so an input that is read-only stays read-only
			// after the run.
			getSqlTextViewer().setEditable(isEditable());
			updateActionState();
			// The editor was read-only while running; a dialog of the run left that state in the status line.
			updateStatusField(ITextEditorActionConstants.STATUS_CATEGORY_ELEMENT_STATE);
			getSqlTextViewer().getTextWidget().setFocus();
		}
	}

	/**
	 * 状态处理：在标尺上显示正在执行的语句和出错的语句
	 */
	class RulerStatusProcessor implements IStatusProcessor {
		/**
		 * The line is 1-based. The second argument is true only for a top-level item, meaning one
		 * whose parent is null and so did not come from a script.
		 */
		@Override
		public void executing(final ExecuteItem executeItem) {
			asyncOnRuler(() -> rulerColumn.setStackLine(lineOf(executeItem), executeItem.parent == null));
		}

		@Override
		public void failed(final ExecuteItem executeItem) {
			// The selection is clamped to the current text length. For example, with startOffset
			// 5, endOffset 12 and 100 characters it receives 5 and 13; with only 10 characters it
			// receives 5 and 10.
			asyncOnRuler(() -> {
				rulerColumn.addErrorMark(Integer.valueOf(lineOf(executeItem)));
				// 选中出错的语句
				int length = getSqlTextViewer().getTextWidget().getCharCount();
				getSqlTextViewer().setSelection(Math.min(top(executeItem).startOffset, length),
						Math.min(top(executeItem).endOffset + 1, length));
			});
		}

		@Override
		public void finished() {
			asyncOnRuler(() -> rulerColumn.removeStackLine());
		}

		private int lineOf(ExecuteItem executeItem) {
			return getSqlTextViewer().getTextWidget().getLineAtOffset(
					Math.min(top(executeItem).startOffset, getSqlTextViewer().getTextWidget().getCharCount())) + 1;
		}

		/**
		 * 脚本中语句的位置在脚本文件里，取编辑器中引用脚本的执行项
		 */
		private ExecuteItem top(ExecuteItem executeItem) {
			// Walks the parent links up to the root item, whose offsets refer to the editor text.
			while (executeItem.parent != null) {
				executeItem = executeItem.parent;
			}
			return executeItem;
		}

		/**
		 * Defers the ruler change to the UI thread. Disposal is checked again inside the deferred
		 * code because the folder can be disposed before that code runs; the ruler is redrawn
		 * after each change.
		 */
		private void asyncOnRuler(final Runnable runnable) {
			if (resultTabFolder.isDisposed()) {
				return;
			}
			resultTabFolder.getDisplay().asyncExec(() -> {
				if (!resultTabFolder.isDisposed()) {
					runnable.run();
					rulerColumn.redraw();
				}
			});
		}
	}

	/**
	 * Stop is enabled only while executing; every other action needs both !executing and
	 * actionValid.
	 */
	private void updateActionState() {
		for (ExecuteAction action : executeActions) {
			if (SQLExecutor.EXECUTE_STOP == action.type) {
				action.setEnabled(executing);
			} else {
				action.setEnabled(!executing && actionValid);
			}
		}
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * A temp input has no file to write to, so saving turns into save-as.
	 */
	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		IEditorInput input = getEditorInput();
		if (input instanceof SqlEditorInput && ((SqlEditorInput) input).isTemp()) {
			doSaveAs();
			return;
		}
		super.doSave(progressMonitor);
	}

	/**
	 * The dialog asks before overwriting. When the dialog is cancelled the monitor is marked
	 * canceled so the caller knows nothing was saved.
	 */
	@Override
	protected void performSaveAs(IProgressMonitor progressMonitor) {
		FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
		dialog.setFilterNames(com.norrolix.tool.Globals.SQL_FILE_FILTER_NAMES);
		dialog.setFilterExtensions(com.norrolix.tool.Globals.SQL_FILE_FILTER_EXTENSIONS);
		dialog.setFileName(getEditorInput().getName());
		dialog.setOverwrite(true);
		String fileName = dialog.open();
		if (fileName == null) {
			if (progressMonitor != null) {
				progressMonitor.setCanceled(true);
			}
			return;
		}
		saveAs(new File(fileName), progressMonitor);
	}

	/**
	 * 另存为文件：以新的输入保存，编辑器转到该输入
	 */
	void saveAs(File file, IProgressMonitor progressMonitor) {
		// Order matters: it announces the change, saves the current input's document under the new
		// input with overwrite set, reports the change, and only then switches input and title. On
		// a CoreException an error dialog is shown and the editor stays on the old input.
		SqlEditorInput newInput = new SqlEditorInput(file);
		try {
			getDocumentProvider().aboutToChange(newInput);
			getDocumentProvider().saveDocument(progressMonitor, newInput, getDocumentProvider().getDocument(getEditorInput()), true);
			getDocumentProvider().changed(newInput);
			setInputWithNotify(newInput);
			updateTitle();
		} catch (org.eclipse.core.runtime.CoreException e) {
			com.norrolix.tool.dialog.ExceptionDialog.showException(getSite().getShell(), e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// The outline page is created on first request and the same one is returned afterwards.
		if (adapter == IContentOutlinePage.class) {
			if (outlinePage == null) {
				outlinePage = new SqlOutlinePage(this);
			}
			return (T) outlinePage;
		}
		// Returns null while the message text has focus, so find/replace does not target the SQL
		// text then.
		if (adapter == IFindReplaceTarget.class && resultTabFolder != null
				&& resultTabFolder.getMessageTextWidget().isFocusControl()) {
			return null;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * The engine is shut down first, then the clock is stopped and the viewer disposed, before
	 * super releases the rest.
	 */
	@Override
	public void dispose() {
		SqlEngine.shutdown(this);
		if (resultTabFolder != null && !resultTabFolder.isDisposed()) {
			resultTabFolder.stopClock();
		}
		if (getSqlTextViewer() != null) {
			getSqlTextViewer().dispose();
		}
		super.dispose();
	}

	// ------------------------------------------------------------------------------------------
	// 其他部件使用的成员

	public SqlTextViewer getSqlTextViewer() {
		// The cast holds because createSourceViewer builds an SqlTextViewer; the result is null
		// before the controls exist.
		return (SqlTextViewer) getSourceViewer();
	}

	public IDocument getDocument() {
		return getDocumentProvider().getDocument(getEditorInput());
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Also refreshes the part name and tooltip.
	 */
	public void setSession(Session session) {
		this.session = session;
		updateTitle();
	}

	public IMessageProcessor getMessageProcessor() {
		return messageProcessor;
	}

	public IResultProcessor getResultProcessor() {
		return resultProcessor;
	}

	public ISpoolProcessor getSpoolProcessor() {
		return spoolProcessor;
	}

	public IStatusProcessor getStatusProcessor() {
		return statusProcessor;
	}

	public String getFlashbackQueryCondition() {
		return flashbackQueryCondition;
	}

	public int getAutoTraceLevel() {
		return autoTraceLevel;
	}

	/**
	 * Requires createPartControl to have run, because resultTabFolder is null before that.
	 */
	public MessageText getMessageTextWidget() {
		return resultTabFolder.getMessageTextWidget();
	}

	public ResultTabFolder getResultTabFolder() {
		return resultTabFolder;
	}

	public IAction getClearAction() {
		return clearAction;
	}

	/**
	 * 查找/替换的目标随焦点在SQL文本和消息区之间切换
	 */
	public void changeFindReplaceTarget() {
		// Updating the find action makes it ask for its target again, which goes through
		// getAdapter and its focus check.
		IAction findAction = getAction(ITextEditorActionConstants.FIND);
		if (findAction instanceof org.eclipse.ui.texteditor.IUpdate) {
			((org.eclipse.ui.texteditor.IUpdate) findAction).update();
		}
	}

	/**
	 * 结果表格操作期间(false)禁止执行，操作结束(true)后恢复
	 */
	public void setActionValid(boolean actionValid) {
		// Re-evaluates every execute action right away.
		this.actionValid = actionValid;
		updateActionState();
	}

	public boolean isExecuting() {
		return executing;
	}

	/**
	 * rulerColumn is null until the ruler is created. Only turning the option off clears and
	 * redraws the error marks.
	 */
	public void resetPreCompileEnable(boolean preCompileEnable) {
		this.preCompileEnable = preCompileEnable;
		if (!preCompileEnable && rulerColumn != null) {
			rulerColumn.removeAllErrorMarks();
			rulerColumn.redraw();
		}
	}

	/**
	 * Coloring changes are recomputed into the existing configuration and the presentation is
	 * invalidated to repaint. A font change reapplies the font. super always runs afterwards.
	 */
	@Override
	protected void handlePreferenceStoreChanged(org.eclipse.jface.util.PropertyChangeEvent event) {
		if (IsqlPreference.isSyntaxColoringProperty(event.getProperty())
				|| PreferenceConstants.PREFERENCE_ISQL_EDITOR_SYNTAX_COLORING.equals(event.getProperty())) {
			IsqlPreference.processSyntaxColoring(getPreferenceStore(), configuration);
			configuration.setColoring(IsqlPreference.isUseSyntaxColoring());
			getSqlTextViewer().invalidateTextPresentation();
		} else if (PreferenceConstants.PREFERENCE_ISQL_EDITOR_FONT.equals(event.getProperty())) {
			applyFont();
		}
		super.handlePreferenceStoreChanged(event);
	}

	/**
	 * 编辑器字体取首选项页保存的字体(AbstractTextEditor只在其不是默认值时用一次)
	 */
	private void applyFont() {
		org.eclipse.swt.graphics.Font font = com.norrolix.common.gui.util.FontFactory.getFont(
				org.eclipse.jface.preference.PreferenceConverter.getFontDataArray(getPreferenceStore(),
						PreferenceConstants.PREFERENCE_ISQL_EDITOR_FONT));
		// The ruler gets the same font as the text, so its lines stay aligned with the text lines.
		getSqlTextViewer().getTextWidget().setFont(font);
		((CompositeRuler) getVerticalRuler()).setFont(font);
	}

	@Override
	protected void editorContextMenuAboutToShow(org.eclipse.jface.action.IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// Adds the clear action to the additions group of the context menu.
		menu.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, clearAction);
	}
}
