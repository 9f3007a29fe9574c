/*
 * Writes the editor's unsaved text to its snapshot file as UTF-8, the same encoding
 * restoreSqlEditor reads it back with. A part that is not dirty is skipped, so its snapshot keeps
 * its earlier contents.
 */
package com.norrolix.isql.saveDirtyEditor.action;

import com.norrolix.common.util.FileUtil;
import com.norrolix.isql.saveDirtyEditor.SaveDirtyUtils;

import java.io.File;

import org.eclipse.ui.IEditorPart;

public final class SaveSnapshotAction extends BaseSnapshotAction {
	public SaveSnapshotAction(IEditorPart editorPart) {
		super(editorPart);
	}

	public void run() throws Exception {
		if (!editorPart.isDirty()) {
			return;
		}
    	File snapshotFile = getSnapshotFile();
    	String content = SaveDirtyUtils.getDirtyContents(editorPart);
    	FileUtil.writeText(snapshotFile, content, "UTF-8");
	}

}
