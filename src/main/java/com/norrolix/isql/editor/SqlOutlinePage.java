/*
 * Shows the SQL editor's text as a tree of its statements and keeps the tree selection and the
 * editor selection in step. init hooks document, selection and caret listeners onto the editor,
 * and those listeners read treeViewer, which createControl assigns. The root node lexes the whole
 * document into one child per statement, and any edit swaps in a fresh root so the lexing runs
 * again. Picking a node selects its statement text in the editor. Script statements, written
 * between backticks, expand into the statements of the named file. Two Boolean flags stop each
 * side's selection change from echoing back to the other.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.sql.yacc.SQLLexer.SqlPosition;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class SqlOutlinePage extends ContentOutlinePage {

	private SqlEditor editor;
	
	private CommonTreeViewer treeViewer;
	/**
	 * Shared by every SqlNode to detect the encoding of the script files it reads.
	 */
	private EncodingDetector encodingDetector = new EncodingDetector();
	
	private IDocumentListener editorDocumentListener;
	private SelectionListener editorSelectionListener;
	private CaretListener editorCaretListener;
	
	/**
	 * True while an editor listener selects a tree node, so selectionChanged ignores the event
	 * that this causes instead of pushing the selection back into the editor.
	 */
	private Boolean isEditorChange = false;
	/**
	 * True while selectionChanged sets the text selection, so widgetSelected skips the event and
	 * does not select a tree node in turn.
	 */
	private Boolean isTreeViewerChange = false;
	
	public SqlOutlinePage(SqlEditor editor){
		super();
		this.editor = editor;
	}
	
	public void init(IPageSite pageSite) {
		super.init(pageSite);
		
		//添加内容变动事件
		editorDocumentListener = new IDocumentListener() {
			
			// Replacing the root drops every loaded node; the new root lexes the current document
			// again.
			@Override
			public void documentChanged(DocumentEvent event) {
				//编辑器内容变化，需要更新treeViewer数据
				treeViewer.setRoot(new SqlParentNode());
			}
			
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
			}
		};
		
		//SqlTextViewer选择内容变动事件
		editorSelectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(isTreeViewerChange){
					//TreeViewer改变触发Item改变,过滤这次选择事件
					return;
				}
				StyledText text = editor.getSqlTextViewer().getTextWidget();
				String selectionText = text.getSelectionText();
				if(!StringUtil.isNotEmpty(selectionText)){
					//如果没有选中项，不需要响应事件
					return;
				}
				// The smaller end of the selection is the anchor; the top-level statement whose
				// start and end offsets contain it becomes the tree selection.
				Point p = text.getSelection();
				int s = Math.min(p.x, p.y);
				ITreeNode root = treeViewer.getRoot();
				// Every matching node gets selected in turn, so when ranges touch at a shared
				// offset, the last match stays selected.
				for(ITreeNode treeNode:root.getChildren()){
					SqlPosition sqlPosition = ((SqlBean)treeNode.getNodeObject()).getSqlPosition();
					if(s >= sqlPosition.startOffset && s <= sqlPosition.endOffset){
						isEditorChange = true;
						treeViewer.setSelectionNode(treeNode);
						isEditorChange = false;
					}
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection is handled the same way as a plain selection.
				widgetSelected(e);
			}
		};
		
		//Caret位置移动事件
		editorCaretListener = new CaretListener() {
			
			@Override
			public void caretMoved(CaretEvent event) {
				// Same lookup as widgetSelected, but it runs with or without selected text and
				// ignores isTreeViewerChange.
				int s = event.caretOffset;
				ITreeNode root = treeViewer.getRoot();
				for(ITreeNode treeNode:root.getChildren()){
					SqlPosition sqlPosition = ((SqlBean)treeNode.getNodeObject()).getSqlPosition();
					if(s >= sqlPosition.startOffset && s <= sqlPosition.endOffset){
						isEditorChange = true;
						treeViewer.setSelectionNode(treeNode);
						isEditorChange = false;
					}
				}
			}
		};
		editor.getDocument().addDocumentListener(editorDocumentListener);
		StyledText styledText = editor.getSqlTextViewer().getTextWidget();
		styledText.addSelectionListener(editorSelectionListener);
		styledText.addCaretListener(editorCaretListener);
	}

	public void createControl(Composite parent) {
		// super.createControl is not called, so there is no second, hidden tree: the selection methods
		// below use this one.
		// SWT.MULTI allows several statements to be selected for DeleteAction.
		treeViewer = new CommonTreeViewer(parent, SWT.MULTI) {
			@Override
			public Image getNodeImage(ITreeNode treeNode, boolean expand) {
				Image image = super.getNodeImage(treeNode, expand);
				// Nodes without an image of their own fall back to an open or closed folder icon,
				// depending on whether they are expanded.
				if (image == null) {
					image = expand?ImageFactory.getImage(Images.FOLDER_OPEN):ImageFactory.getImage(Images.FOLDER_CLOSE);
				}
				return image;
			}
			@Override
			public void updatePopupMenu(IMenuManager menuManager) {
				// The menu appears only when every selected node is a top-level statement; one
				// script child in the selection suppresses it entirely.
				ITreeNode[] treeNodes = getSelectionNodes();
				if(treeNodes == null || treeNodes.length == 0){
					return;
				}
				for(ITreeNode treeNode:treeNodes){
					if(!(treeNode.getParent()instanceof SqlParentNode)){
						return;
					}
				}
				super.updatePopupMenu(menuManager);
			}
		};
		// The page itself listens, so tree selections reach selectionChanged.
		treeViewer.addSelectionChangedListener(this);
		treeViewer.setRoot(new SqlParentNode());
		
		WorkbenchManager.setHelp(getControl(), "com.norrolix.manager.OutlineView");
	}
	
	public Control getControl() {
		return treeViewer.getControl();
	}
	
	protected TreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	public ISelection getSelection() {
		// Guards against calls made before createControl has built the tree.
		return treeViewer == null ? StructuredSelection.EMPTY : treeViewer.getSelection();
	}
	
	public void setSelection(ISelection selection) {
		treeViewer.setSelection(selection);
	}
	
	public void setFocus() {
		
		if(!this.treeViewer.getControl().isDisposed()){
			this.treeViewer.getControl().setFocus();
		}
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (isEditorChange)
			return;
		super.selectionChanged(event);
		
		ISelection selection = event.getSelection();
		if (selection.isEmpty()) {
			editor.resetHighlightRange();
		} else {
			ITreeNode treeNode = (ITreeNode)((IStructuredSelection)selection).getFirstElement();
			// Climbs to the top-level statement, because only those carry a SqlPosition; a
			// statement read from a script file selects its script line instead.
			while(true){
				if(treeNode.getParent() instanceof SqlParentNode){
					break;
				}
				treeNode = treeNode.getParent();
			}
			SqlPosition sqlPosition = ((SqlBean)treeNode.getNodeObject()).getSqlPosition();
			int start = sqlPosition.startOffset;
			// The length comes from the node text, not from endOffset; for example, start 10 with
			// text "select 1" selects offsets 10 to 18.
			int length = treeNode.getText().length();
			try {
				isTreeViewerChange = true;
				editor.getSqlTextViewer().getTextWidget().setSelection(start, start + length);
				isTreeViewerChange = false;
			} catch (IllegalArgumentException ex) {
				isTreeViewerChange = false;
				editor.resetHighlightRange();
			}
		}
	}
	
	@Override
	public void dispose() {
		// Detach the listeners before the tree is disposed, because they use the tree viewer. A closed
		// editor has taken its widget and document with it, so then there is nothing to detach.
		if (editor.getSqlTextViewer() != null && !editor.getSqlTextViewer().getTextWidget().isDisposed()) {
			StyledText styledText = editor.getSqlTextViewer().getTextWidget();
			styledText.removeCaretListener(editorCaretListener);
			styledText.removeSelectionListener(editorSelectionListener);
			editor.getDocument().removeDocumentListener(editorDocumentListener);
		}
		treeViewer.getTree().dispose();
		super.dispose();
	}
	
	/**
	 * Removes the selected top-level statements from the tree and cuts their text out of the
	 * document.
	 */
	public class DeleteAction extends Action{
		public DeleteAction(){
			super(Messages.getMessage("isql.editor.sql_outline_page.delete"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE));
		}
		@Override
		public void run() {
			ITreeNode[] selectNodes = treeViewer.getSelectionNodes();
			
			// Works from the last selected node back to the first; when the nodes are in document
			// order, each cut lies after the statements still waiting, so their stored offsets
			// stay valid.
			for(int i = selectNodes.length -1;i>=0;i--){
				if(selectNodes[i].hasChildren()){
					selectNodes[i].removeChildren();
				}
				treeViewer.removeNode(selectNodes[i]);
				SqlPosition sqlPosition = ((SqlBean)selectNodes[i].getNodeObject()).getSqlPosition();
				int start = sqlPosition.startOffset;
				int length = selectNodes[i].getText().length();
				// The node text ends before the statement's terminator, which is cut with it.
				String text = editor.getDocument().get();
				// For example, start 0 and "select 1" in "select 1;" give length 8; the character
				// at 8 is ';', so 9 characters are cut.
				if (start + length < text.length() && text.charAt(start + length) == ';') {
					length++;
				}
				editor.getSqlTextViewer().getTextWidget().setSelection(start, start + length);
				// The cut goes through the clipboard and changes the document, which also rebuilds
				// the root through documentChanged.
				editor.getSqlTextViewer().getTextWidget().cut();
			}
			
			treeViewer.setRoot(new SqlParentNode());
		}
	}
	
	/**
	 * The root of the tree; its children are loaded from a lexer pass over the editor's current
	 * text.
	 */
	class SqlParentNode extends AbstractTreeNode{

		@Override
		protected void loadChildren() {
			SQLLexer sqlLexer = new SQLLexer();
			try {
				sqlLexer.parse(new StringReader(editor.getDocument().get()));
			} catch (IOException e) {
				// After an IOException, whatever statements the lexer collected are still used.
				e.printStackTrace();
			}
			ArrayList<String> sqls = sqlLexer.getSqls();
			ArrayList<SqlPosition> sqlPositions = sqlLexer.getSqlPositions();
			
			if(sqls == null)
				return;
			
			int num = 0;
			for(String sql:sqls){
				SqlBean sqlBean = new SqlBean();
				// Statements and positions are paired by index, so the position list must be at
				// least as long as the statement list.
				SqlPosition sqlPosition = sqlPositions.get(num++);
				sqlBean.setSql(sql);
				sqlBean.setSqlPosition(sqlPosition);
				SqlNode treeNode = new SqlNode(this);
				treeNode.setNodeObject(sqlBean);
				this.addChild(treeNode);
			}
		}
		
		@Override
		public boolean hasChildren() {
			// Always expandable, even when the document holds no statements.
			return true;
		}
		
	}
	
	/**
	 * One statement; only script statements have children, which are the statements of the named
	 * file and carry no position.
	 */
	public class SqlNode extends AbstractTreeNode{
		
		public SqlNode(ITreeNode parent){
			this.parent = parent;
		}
		
		protected void loadChildren() {
			if(((SqlBean)nodeObject).isScript()){
				String sql = ((SqlBean)nodeObject).getSql();
				// Drops the first and last character; for example "`a.sql`" gives the path
				// "a.sql".
				String scriptPath = sql.substring(1,sql.length()-1);
				byte[] bytes = null;
				Boolean isException = false;
				try {
					bytes = FileUtil.readBytes(new File(scriptPath));
				} catch (IOException e) {
					e.printStackTrace();
					isException = true;
				}
				// A file that can't be read leaves the script node without children.
				if(!isException){
					int encodingIndex = encodingDetector.detectEncoding(bytes);
					// The detected index selects a Java charset name; if the JVM rejects that
					// name, the platform default charset decodes the bytes.
					String encoding = Encoding.javaname[encodingIndex];
					String fileContent = null;
					try{
						fileContent = new String(bytes,encoding);
					}catch(UnsupportedEncodingException ex){
						fileContent = new String(bytes);
					}
					// Makes sure the file text ends with a line separator before it is lexed.
					if(!fileContent.endsWith(StringUtil.LINE_SEPARATOR)){
						fileContent += StringUtil.LINE_SEPARATOR;
					}
					SQLLexer sqlLexer = new SQLLexer();
					try {
						sqlLexer.parse(new StringReader(fileContent));
					} catch (IOException e) {
						e.printStackTrace();
					}
					ArrayList<String> sqls = sqlLexer.getSqls();
					for(String str:sqls){
						SqlBean sqlBean = new SqlBean();
						sqlBean.setSql(str);
						SqlNode treeNode = new SqlNode(this);
						treeNode.setNodeObject(sqlBean);
						this.addChild(treeNode);
					}
				}
				
			}
		}
		
		public String getCollapseImage() {
			// Maps the statement type to an image key; every value that getType returns has its
			// own case.
			switch (((SqlBean)nodeObject).getType()) {
			case SqlBean.ALTER:
				return Images.NODE_ALTER;
			case SqlBean.CALL:
				return Images.CALL_NODE;
			case SqlBean.CREATE:
				return Images.CREATE_NODE;
			case SqlBean.DELETE:
				return Images.DELETE_NODE;
			case SqlBean.DROP:
				return Images.DROP_NODE;
			case SqlBean.INSERT:
				return Images.INSERT_NODE;
			case SqlBean.SELECT:
				return Images.SELECT_NODE;
			case SqlBean.SCRIPT:
				return Images.SCRIPT_NODE;
			case SqlBean.TRUNCATE:
				return Images.TRUNCATE_NODE;
			case SqlBean.UPDATE:
				return Images.UPDATE_NODE;
			case SqlBean.OTHER:
				return Images.OTHER_NODE;
			default:
				return null;
			}
		}

		public String getExpandImage() {
			return getCollapseImage();
		}

		@Override
		public boolean hasChildren() {
			// Script nodes report children even when their file later proves unreadable.
			if(((SqlBean)nodeObject).isScript()){
				return true;
			}
			return false;
		}

		@Override
		public String getText() {
			return ((SqlBean)nodeObject).getSql();
		}

		public IAction[] getSingleActions() {
			// Delete is offered only on top-level statements, whose offsets refer to the editor
			// document.
			if(this.getParent()instanceof SqlParentNode){
				return new IAction[]{new DeleteAction()};
			}else{
				return null;
			}
		}
	}
	
	/**
	 * Holds one statement's text and, for top-level statements, its position in the document; the
	 * type comes from the leading keyword.
	 */
	public class SqlBean{
		public static final int ALTER = 1;
		public static final int CALL = 2;
		public static final int CREATE = 3;
		public static final int DELETE = 4;
		public static final int DROP = 5;
		public static final int INSERT = 6;
		public static final int SELECT = 7;
		public static final int SCRIPT = 8;
		public static final int TRUNCATE = 9;
		public static final int UPDATE = 10;
		public static final int OTHER = 11;
		
		private String sql;
		
		private SqlPosition sqlPosition;
		
		public String getSql() {
			return sql;
		}

		public void setSql(String sql) {
			this.sql = sql;
		}
		
		public SqlPosition getSqlPosition() {
			return sqlPosition;
		}

		public void setSqlPosition(SqlPosition sqlPosition) {
			this.sqlPosition = sqlPosition;
		}
		
		public Boolean isScript(){
			// A leading backtick marks a script reference; an empty sql makes substring throw.
			String symbol = sql.substring(0, 1);
			if(symbol.equals("`")){
				return true;
			}
			return false;
		}
		
		/**
		 * Compares prefixes of increasing length, ignoring case: "Select * from t" fails at 4 and
		 * 5 characters and matches "select" at 6. The prefix alone decides, so "dropx" is DROP.
		 * Text too short for the next check is OTHER, for example "alt".
		 */
		public int getType(){
			if(isScript()){
				return SCRIPT;
			}
			int len = sql.length();
			String keyWord;
			if (len < 4)
				return OTHER;
			keyWord = sql.substring(0, 4).toLowerCase();
			if(keyWord.equals("call")){
				return CALL;
			}else if(keyWord.equals("drop")){
				return DROP;
			}
			if (len < 5)
				return OTHER;
			keyWord = sql.substring(0, 5).toLowerCase();
			if (keyWord.equals("alter")) {
				return ALTER;
			}
			if (len < 6)
				return OTHER;
			keyWord = sql.substring(0, 6).toLowerCase();
			if (keyWord.equals("select")) {
				return SELECT;
			} else if (keyWord.equals("update")) {
				return UPDATE;
			} else if (keyWord.equals("delete")) {
				return DELETE;
			} else if (keyWord.equals("insert")) {
				return INSERT;
			} else if (keyWord.equals("create")) {
				return CREATE;
			}
			if (len < 8)
				return OTHER;
			keyWord = sql.substring(0, 8).toLowerCase();
			if (keyWord.equals("truncate")) {
				return TRUNCATE;
			} else {
				return OTHER;
			}
		}
	}
	
}
