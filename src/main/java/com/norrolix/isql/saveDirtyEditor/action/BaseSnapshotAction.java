/*
 * Shared base for snapshot actions run through SafeRunner. It holds the editor part, builds the
 * snapshot file from the input's snapshot path on every call, and logs any failure from run with
 * an empty message.
 */
package com.norrolix.isql.saveDirtyEditor.action;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.isql.editor.SqlEditorInput;

import java.io.File;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.ui.IEditorPart;

abstract class BaseSnapshotAction implements ISafeRunnable {
    Log log = LogFactory.getLog(BaseSnapshotAction.class);
	protected final IEditorPart editorPart;

	BaseSnapshotAction(IEditorPart editorPart) {
		this.editorPart = editorPart;
	}

	protected final File getSnapshotFile() {
		SqlEditorInput input = (SqlEditorInput)editorPart.getEditorInput();
		return new File(input.getSnapshotFilePath());
	}
	
	public final void handleException(Throwable exception) {
        log.error("", exception);
	}
	
}
