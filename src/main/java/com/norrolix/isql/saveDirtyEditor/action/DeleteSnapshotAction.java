/*
 * Deletes the editor's snapshot file when it exists, and does nothing if the file is missing; a
 * deletion failure goes to the base handler when run through SafeRunner.
 */
package com.norrolix.isql.saveDirtyEditor.action;

import com.norrolix.common.util.FileUtil;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;

public final class DeleteSnapshotAction extends BaseSnapshotAction {

	public DeleteSnapshotAction(IEditorPart editorPart) {
		super(editorPart);
	}

	public void run() throws CoreException {
		File snapshotFile = getSnapshotFile();
		if (!snapshotFile.exists()) {
			return;
		}
		FileUtil.delete(snapshotFile);
	}

}
