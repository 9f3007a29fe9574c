/*
 * A document that tracks a dirty flag against a modification stamp recorded when the file is
 * opened or saved. After each change, returning to that stamp clears the flag and any other change
 * sets it; each flip is reported to the provider. documentOpened and documentSaved reset the stamp
 * without notifying.
 */
package com.norrolix.isql.editor;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;

/**
 * SQL编辑器的文档.
 */
public class SqlDocument extends Document {

	private long fSynchronizationStamp = -1;
	
	private boolean dirty = false;
	private String encoding;
	private SqlDocumentProvider sqlDocumentProvider;
	
	
	public SqlDocument(SqlDocumentProvider sqlDocumentProvider){
		super();
		fSynchronizationStamp = getModificationStamp();
		this.sqlDocumentProvider = sqlDocumentProvider;
	}
	
	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	protected void fireDocumentChanged(DocumentEvent event){
		super.fireDocumentChanged(event);
		// Only transitions notify the provider, so repeated edits while already dirty send
		// nothing.
		if(dirty && fSynchronizationStamp == event.getModificationStamp()) {
			dirty = false;
			sqlDocumentProvider.fireElementDirtyStateChanged(dirty);
		} else if(!dirty) {
			dirty = true;
			sqlDocumentProvider.fireElementDirtyStateChanged(dirty);
		}
	}
	
	/**
	 * 文件打开后触发.
	 */
	public void documentOpened(){
		fSynchronizationStamp = getModificationStamp();
		dirty = false;
	}
	
	/**
	 * 文件保存后触发.
	 */
	public void documentSaved(){
		fSynchronizationStamp = getModificationStamp();
		dirty = false;
	}
}
