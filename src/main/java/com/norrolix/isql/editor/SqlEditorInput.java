/*
 * Editor input for an SQL editor, backed either by a real file or by an untitled temporary buffer.
 * With no file, the constructor builds a numbered default name from a class-wide counter, skipping
 * names already used by open editors. Path and snapshot location are fixed at construction. Title
 * and tooltip append session details from the attached editor. Equality and hashing depend only on
 * the path.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

public class SqlEditorInput  implements IPathEditorInput {

	/**
	 * Shared by every instance and only ever incremented, so default names are not reused within
	 * one run.
	 */
	private static int COUNTER = 1;
	
	private SqlEditor editor;
	private File file;
	private IPath path;
	private boolean temp;
	
	private int index = 1;
	
	private String snapshotFilePath;
	
	private boolean saving = false;
	

	/** 快照文件名的后缀 */
	private static final String SNAPSHOT_NAME_SUFFIX = ".snapshot";
	
	
	public SqlEditorInput(File file) {
		// A null file always yields a temporary input.
		this(file, file == null);
	} 
	
	public SqlEditorInput(File file, boolean temp) {
		if(file == null) {
			// Example: with COUNTER at 3 and an editor already open under the name for 3, the loop
			// moves on to 4 and leaves COUNTER at 5.
			index = COUNTER;
			COUNTER++;
			String editorName = Messages.getMessage("isql.editor.sql_editor_input.default_name", new Object[] {index});
			while(existEditor(editorName)) {
				index = COUNTER;
				COUNTER++;
				editorName = Messages.getMessage("isql.editor.sql_editor_input.default_name", new Object[] {index});
			}
			// The default name becomes a relative file, so its absolute path resolves against the
			// process working directory.
			file = new File(editorName);
		}
		this.temp = temp;
		this.file = file;
		this.path = new Path(file.getAbsolutePath());
		// The snapshot lives in the workspace root under the file name plus the suffix, e.g.
		// "a.sql" gives "a.sql.snapshot".
		snapshotFilePath = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),getSnapshotName(file.getName())).getAbsolutePath();
	}
	
	public final String getSnapshotName(String name) {
		if (!name.endsWith(SNAPSHOT_NAME_SUFFIX)) {
			return name + SNAPSHOT_NAME_SUFFIX;
		}
		return name;
	}

	
	public void setEditor(SqlEditor editor) {
		this.editor = editor;
	}
	
	public void setTemp(boolean temp) {
		this.temp = temp;
	}
	
	public boolean isTemp() {
		return this.temp;
	}
	
	
	private boolean existEditor(String name) {
		// Needs an active workbench page; names are compared against every open editor reference.
		IEditorReference[] edRefs = WorkbenchManager.getActivePage().getEditorReferences();
		if(edRefs != null && edRefs.length > 0) {
			for(IEditorReference edRef : edRefs) {
				if(name.equals(edRef.getName())){
					return true;
				}
			}
		}
		return false;
	}

	public boolean exists() {
		// Returns false only for a temporary input while the "saving" preference is off.
		if(temp && (!temp || !PlatformUI.getPreferenceStore().getBoolean("saving"))){
			return false;
		}
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(path.toString());
	}

	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		// Only the file changes; path, snapshot path, equality and hash keep their
		// construction-time values.
		this.file = file;
	}
	
	public String getName() {
		return this.file.getName();
	}
		
	public String getTitle() {
		String title = getName();
		// Before an editor is attached, the title is just the file name.
		Session session = editor == null ? null : editor.getSession();
		if (session != null) { 
			title += " - ";
			if (session.getName() == null) {
				title += session.getHost();
			} else {
				title += session.getName();
			}
		}
		return title;
	}

	public String getToolTipText() {
		String toolTip = "";
		if (this.temp) {
			toolTip = this.getName();
		} else {
			try {
				// Canonical path is preferred, falling back to the absolute path if it cannot be
				// resolved.
				toolTip = this.file.getCanonicalPath();
			} catch (IOException e) {
				toolTip =this.file.getAbsolutePath();
			}
		}
		Session session = editor != null ? editor.getSession() : null;
		if (session == null)
			return toolTip;
		toolTip += " - ";
		if (session.getName() != null) {
			toolTip += session.getName();
		}
		// When Globals.BMJ is set, the user name is left out of the connection details.
		if(Globals.BMJ){
			toolTip += "(" + session.getHost() + ":" + session.getPort() + ")";			
		}else{
			toolTip += "(" + session.getHost() + ":" + session.getPort() + "/" + session.getUserName() + ")";			
		}
		return toolTip;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if(adapter == File.class) {
			return this.file;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public IPath getPath() {
		return this.path;
	}
	
	@Override
	public int hashCode() {
		// Hash matches equals, both using only the path, so two inputs for the same location are
		// equal even if one is temporary.
		return path.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof SqlEditorInput)) {
			return false;
		}
		SqlEditorInput other = (SqlEditorInput) obj;
		return path.equals(other.path);
	}

	public String getSnapshotFilePath() {
		return snapshotFilePath;
	}

	public void setSnapshotFilePath(String snapshotFilePath) {
		this.snapshotFilePath = snapshotFilePath;
	}

	public boolean isSaving() {
		return saving;
	}

	public void setSaving(boolean saving) {
		this.saving = saving;
	}

}
