/*
 * Keeps a record of open SQL editors in an XML file in the workspace root, and reopens them later
 * with their snapshot text. saveDirtyEditor and removeDirtyEditor add or drop one dirtyEditor
 * element per editor name. getDirtyProperties reads all of those elements back as string arrays,
 * and restoreSqlEditor uses the arrays to open each editor and load its snapshot file. Each XML
 * method prepares, parses, edits and rewrites the whole file by itself, so no document is held
 * between calls. The other helpers read the display, the snapshot path or the unsaved text of an
 * editor part.
 */
package com.norrolix.isql.saveDirtyEditor;

import com.norrolix.common.util.FileUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public final class SaveDirtyUtils {

	private SaveDirtyUtils() {

	}

	public final static Display getDisplay(IEditorPart editorPart) {
		return editorPart.getEditorSite().getWorkbenchWindow()
				.getWorkbench().getDisplay();
	}

	/**
	 * SafeRunner calls the runnable's run and passes any exception it throws to the runnable's
	 * handleException, so the exception does not reach the caller.
	 */
	public final static void run(ISafeRunnable runnable) {
		SafeRunner.run(runnable);
	}

	/**
	 * Returns the snapshot file path held by the input, not the path of the edited file; the cast
	 * throws if the input is not a SqlEditorInput.
	 */
	public final static String getFullPathAsString(IEditorPart part) {
		SqlEditorInput editorInput = (SqlEditorInput) part.getEditorInput();
		return editorInput.getSnapshotFilePath();
	}

	/**
	 * Reads the live document through the editor's document provider, so unsaved edits are
	 * included; returns null when the part is not a text editor or the provider has no document
	 * for its input.
	 */
	public final static String getDirtyContents(IEditorPart part) {
		if (part instanceof ITextEditor) {
			ITextEditor editor = (ITextEditor) part;
			IDocumentProvider provider = editor.getDocumentProvider();
			IDocument document = provider.getDocument(editor.getEditorInput());
			return document == null ? null : document.get();
		}
		return null;
	}
	
	
	/**
	 * root
	 *  dirtyEditors
	 *   dirtyEditor name="..." file_name="..." temp="false|true" snapshotFile="..."
	 */
	private static final String rootSymbol = "root";
	private static final String dirtyEditorsSymbol = "dirtyEditors";
	private static final String dirtyEditorSymbol = "dirtyEditor";
	private static final String editorNameAttribute = "name";
	private static final String fileNameAttribute = "file_name";
	private static final String tempAttribute = "temp";
	private static final String snapshotFileAttribute = "snapshotFile";
	public static final String DIRTY_EDITOR_FILE_NAME = "manager_dirty_editor.xml";

	/**
	 * Resolves the XML file in the workspace root; if that lookup throws, the bare file name is
	 * returned instead, which File then treats as relative to the process working directory.
	 */
	private static String getDirtyEditorFilePath(){
		String filePath = SaveDirtyUtils.DIRTY_EDITOR_FILE_NAME;
		try {
			filePath = new File(ResourcesPlugin.getWorkspace().getRoot()
					.getLocation().toFile(), DIRTY_EDITOR_FILE_NAME).getAbsolutePath();
		} catch (Exception ignored) {
		}
		return filePath;
	}

	/**
	 * Quotes a value as an XPath string literal, so quotes in the value
	 * cannot break or alter the expression.
	 */
	private static String toXPathLiteral(String value) {
		// With no apostrophe the value fits in single quotes, so abc becomes 'abc'.
		if (value == null || value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		// With an apostrophe but no double quote, the value goes in double quotes, so it's becomes
		// "it's".
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		// With both quote kinds, the value is split at each apostrophe and rejoined by concat,
		// with each apostrophe given as its own double-quoted piece: a'b"c becomes concat('a',
		// "'", 'b"c').
		StringBuilder builder = new StringBuilder("concat('");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\'') {
				builder.append("', \"'\", '");
			} else {
				builder.append(c);
			}
		}
		builder.append("')");
		return builder.toString();
	}
	
	public static void saveDirtyEditor(IEditorPart editorPart) {
		// The file is prepared with the root element name before it is parsed; the document is
		// then edited in memory and written back whole at the end.
		FileUtil.createXmlFile(getDirtyEditorFilePath(), rootSymbol);
		
		File configFile = new File(getDirtyEditorFilePath());
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		Object document = xmlReader.parse(configFile);
		Object rootElement = xmlReader.getRootElement(document);
		XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
		// The dirtyEditors container is created on first use, so a newly prepared file gets it
		// here.
		Object dirtyEditorsElement = xmlReader.getNode(rootElement, dirtyEditorsSymbol);
		if (dirtyEditorsElement == null) {
			dirtyEditorsElement = xmlWriter.addChildElement(rootElement, dirtyEditorsSymbol);
		}
		SqlEditorInput input = (SqlEditorInput) editorPart.getEditorInput();
		String name = input.getName();
		// Records are keyed by editor name, so two editors with the same name share one element
		// and the later save overwrites the earlier one.
		String path = dirtyEditorSymbol + "[@" + editorNameAttribute + "=" + toXPathLiteral(name) + "]";
		Object dirtyEditorElement = xmlReader.getNode(dirtyEditorsElement, path);
		if (dirtyEditorElement == null) {
			dirtyEditorElement = xmlWriter.addChildElement(dirtyEditorsElement, dirtyEditorSymbol);
		}
		// Clearing an existing element before adding the four attributes again leaves no stale
		// values or children from an earlier save.
		xmlWriter.removeAttributes(dirtyEditorElement);
		xmlWriter.removeChildNodes(dirtyEditorElement);
		xmlWriter.addAttribute(dirtyEditorElement, editorNameAttribute, name);
		xmlWriter.addAttribute(dirtyEditorElement, fileNameAttribute, input.getPath().toString());
		xmlWriter.addAttribute(dirtyEditorElement, tempAttribute, String.valueOf(input.isTemp()));
		xmlWriter.addAttribute(dirtyEditorElement, snapshotFileAttribute, input.getSnapshotFilePath());
		xmlWriter.write(document, configFile);
	}
	
	/**
	 * The file is rewritten only when a matching element is found; if there is no container or no
	 * matching name, it is left untouched.
	 */
	public static void removeDirtyEditor(IEditorPart editorPart) {
		FileUtil.createXmlFile(getDirtyEditorFilePath(), rootSymbol);
		
		File configFile = new File(getDirtyEditorFilePath());
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		Object document = xmlReader.parse(configFile);
		Object rootElement = xmlReader.getRootElement(document);
		XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
		Object dirtyEditorsElement = xmlReader.getNode(rootElement, dirtyEditorsSymbol);
		if (dirtyEditorsElement != null) {
			SqlEditorInput input = (SqlEditorInput) editorPart.getEditorInput();
			String name = input.getName();
			String path = dirtyEditorSymbol + "[@" + editorNameAttribute + "=" + toXPathLiteral(name) + "]";
			Object dirtyEditorElement = xmlReader.getNode(dirtyEditorsElement, path);
			if (dirtyEditorElement != null) {
				xmlWriter.removeNode(dirtyEditorElement);
				xmlWriter.write(document, configFile);
			}
			
		}
		
	}
	
	/**
	 * Returns one array per dirtyEditor element, ordered name, file_name, snapshotFile, temp. This
	 * differs from the order in which the attributes are written, and restoreSqlEditor depends on
	 * these indexes. A missing container or an empty list gives an empty list.
	 */
	public static List<String[]> getDirtyProperties() {
		List<String[]> attributes = new ArrayList<String[]>();
		FileUtil.createXmlFile(getDirtyEditorFilePath(), rootSymbol);
		
		File configFile = new File(getDirtyEditorFilePath());
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		Object document = xmlReader.parse(configFile);
		Object rootElement = xmlReader.getRootElement(document);
		Object dirtyEditorsElement = xmlReader.getNode(rootElement, dirtyEditorsSymbol);
		if (dirtyEditorsElement != null) {
			List<Object> dirtyEditors = xmlReader.getNodeList(dirtyEditorsElement, dirtyEditorSymbol);
			if (dirtyEditors == null || dirtyEditors.size() <= 0) {
				return attributes;
			}
			for (Object dirtyEditor : dirtyEditors) {
				String[] s = new String[4];
				s[0] = xmlReader.getAttributeValue(dirtyEditor, editorNameAttribute);
				s[1] = xmlReader.getAttributeValue(dirtyEditor, fileNameAttribute);
				s[2] = xmlReader.getAttributeValue(dirtyEditor, snapshotFileAttribute);
				s[3] = xmlReader.getAttributeValue(dirtyEditor, tempAttribute);
				attributes.add(s);
			}
		}
		return attributes;
	}
	
	/**
	 * Reopens each recorded editor whose snapshot file still exists, with the snapshot's text. Any
	 * exception is printed and skips all remaining entries.
	 */
	public static void restoreSqlEditor(){
        try{
            // Checks the workspace-root path directly; if that lookup throws, the catch below
            // handles it and nothing is restored.
            File sqlEditorFile = new File(ResourcesPlugin.getWorkspace().getRoot()
                    .getLocation().toFile(), SaveDirtyUtils.DIRTY_EDITOR_FILE_NAME);
            if(!sqlEditorFile.exists()){
            	return;
            }
            List<String[]> props = SaveDirtyUtils.getDirtyProperties();
            if (props.size() <= 0){
            	return;
            }
            // Entries with no file name, or whose snapshot file no longer exists, are skipped.
            // Each remaining entry becomes an input that carries the snapshot path and the temp
            // flag. Boolean.parseBoolean makes anything other than true (in any case) false.
            for(String[] p : props){
            	String fileName = p[1];
            	if (fileName == null) {
            		continue;
            	}
                String snapshotFileName = p[2];
                File snapshotFile = new File(snapshotFileName);
                if (!snapshotFile.exists()) {
                	continue;
                }
                File newFile = new File(fileName);
            	SqlEditorInput sqlEditorInput = new SqlEditorInput(newFile);
            	
                sqlEditorInput.setSnapshotFilePath(snapshotFileName);
                String temp = p[3];
                sqlEditorInput.setTemp(Boolean.parseBoolean(temp));
                IEditorPart part = WorkbenchManager.openEditor(sqlEditorInput, "com.norrolix.isql.editor.SqlEditor", true);
                // The editor shows the snapshot text (UTF-8), not the file, and so is dirty.
                if (part instanceof ITextEditor) {
                	ITextEditor editor = (ITextEditor) part;
                	editor.getDocumentProvider().getDocument(editor.getEditorInput())
                			.set(new String(FileUtil.readBytes(snapshotFile), "UTF-8"));
                }
            }
            
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
}
