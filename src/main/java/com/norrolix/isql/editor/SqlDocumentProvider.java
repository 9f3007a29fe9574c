/*
 * Loads a SQL file from a path-based editor input into a SqlDocument and writes it back using the
 * same character encoding. createDocument hands each new document to setDocumentContent, which
 * picks the encoding, stores it on the document and marks it opened. doSaveDocument later reads
 * that stored encoding and marks the document saved. Whether the text may be edited depends on the
 * owning editor's executing state and on the file's write permission. No annotation model or
 * operation runner is supplied, and state always counts as validated.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * 	解析SqlEditorInput内容的Document提供者。
 */
public class SqlDocumentProvider extends AbstractDocumentProvider {
	
	/**
	 * Owning editor, consulted for its current input when firing dirty events and for its
	 * executing flag in isModifiable.
	 */
	private SqlEditor sqlEditor;
	
	public SqlDocumentProvider(SqlEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
	}
	
	@Override
	protected IDocument createDocument(Object element) throws CoreException {
		if (element instanceof IEditorInput) {
			IDocument document = new SqlDocument(this);
			try {
				setDocumentContent(document, (IEditorInput) element);
			} catch(Exception e) {
				// A read failure is only reported; the document is still returned, possibly empty,
				// so the editor opens anyway.
				ExceptionDialog.showException(WorkbenchManager.getActiveShell(), Messages.getMessage("isql.editor.sql_document_provider.file_read_fail"), e);				
			}
			return document;
		}
		// Inputs that are not editor inputs get no document.
		return null;
	}

	private void setDocumentContent(IDocument document, IEditorInput input) throws CoreException {
		Reader reader= null;
		try {
			if (input instanceof IPathEditorInput) {
				File file = ((IPathEditorInput) input).getPath().toFile();
				byte[] bytes = FileUtil.readBytes(file);
				EncodingDetector encodingDetector = new EncodingDetector();
				String encoding = null;
				// An empty encoding preference means the encoding is detected from the file's
				// bytes; otherwise the preference is used whatever the content.
				if(StringUtil.isEmpty(IsqlPreference.getSqlFileEncoding())){
					int type = encodingDetector.detectEncoding(bytes); 
					encoding = Encoding.javaname[type];
				}else{
					encoding = IsqlPreference.getSqlFileEncoding();
				}
				// The chosen encoding is recorded on the document so that doSaveDocument writes
				// with the same one.
				document.set(new String(bytes, encoding));
				((SqlDocument)document).setEncoding(encoding);
				((SqlDocument)document).documentOpened();
			}
		} catch (FileNotFoundException e) {
			
		}catch (Exception e) {
			// Any other failure, such as an unsupported encoding name from new String, is rethrown
			// unchecked and ends up in createDocument's dialog.
			throw new RuntimeException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Save is enabled only while the document is dirty; if the editor's input has no element info,
	 * nothing is changed or fired.
	 */
	public void fireElementDirtyStateChanged(boolean isDirty) {
		ElementInfo elementInfo = getElementInfo(this.sqlEditor.getEditorInput());
		if (elementInfo != null) {
			elementInfo.fCanBeSaved = isDirty;
			super.fireElementDirtyStateChanged(sqlEditor.getEditorInput(), isDirty);
		}
	}


	@Override
	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
		if (element instanceof IPathEditorInput) {
			IPathEditorInput pei = (IPathEditorInput) element;
			IPath path = pei.getPath();
			File file = path.toFile();
			try {
				// createNewFile is a no-op when the file already exists, so the exists check that
				// follows covers both new and existing files.
				file.createNewFile();
				if(!file.exists()){
					throw new CoreException(new Status(IStatus.ERROR, "com.norrolix.isql", 0, Messages.getMessage("isql.editor.sql_document_provider.file_create_fail"), null));
				}
				if (!file.canWrite()) {
					throw new CoreException(new Status(IStatus.ERROR,"com.norrolix.isql",0,Messages.getMessage("isql.editor.sql_document_provider.file_is_read_only"),null));
				}
				String encoding = ((SqlDocument)document).getEncoding();
				// A document that never received an encoding, for example because loading failed,
				// is written as UTF-8.
				FileUtil.writeText(file, document.get(), encoding == null?Encoding.javaname[Encoding.UTF8]:encoding);				
			}
			catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.norrolix.isql", 0, Messages.getMessage("isql.editor.sql_document_provider.file_save_fail"), e));
			}
			((SqlDocument)document).documentSaved();
		}
	}

	@Override
	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
		return null;
	}

	/**
	 * Delegates to the input's exists(), so an unsaved temporary input is reported as deleted.
	 */
	public boolean isDeleted(Object element) {
		if (element instanceof IPathEditorInput) {
			IPathEditorInput pei = (IPathEditorInput) element;
			return !pei.exists();
		}
		return false;
	}

	/**
	 * While the editor is executing, editing is always refused.
	 */
	public boolean isModifiable(Object element) {
		if(sqlEditor.isExecuting()){
			return false;
		}
		
		if (element instanceof IPathEditorInput) {
			IPathEditorInput pei = (IPathEditorInput) element;
			File file = pei.getPath().toFile();
			// A file that does not exist yet is treated as writable, since saving will create it.
			if (!file.canWrite() && file.exists()) 
				return false;
			else 
				return true;
		}
		// Inputs without a path are never editable.
		return false;
	}

	public boolean isReadOnly(Object element) {
		return !isModifiable(element);
	}

	@Override
	public boolean isStateValidated(Object element) {
		return true;
	}

	@Override
	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		return null;
	}

}
