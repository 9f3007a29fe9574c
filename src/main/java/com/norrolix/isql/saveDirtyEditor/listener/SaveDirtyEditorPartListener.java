/*
 * Ties snapshots to the editor life cycle for SqlEditor parts, and only while the
 * save-dirty-editor preference is on. Opening creates the part's SaveSnapshotJob, activation
 * records the editor in the XML file and wakes the job, and deactivation puts it to sleep. Closing
 * completes the job; outside shutdown, it first deletes the snapshot and the record.
 */
package com.norrolix.isql.saveDirtyEditor.listener;

import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.saveDirtyEditor.SaveDirtyUtils;
import com.norrolix.isql.saveDirtyEditor.action.DeleteSnapshotAction;
import com.norrolix.isql.saveDirtyEditor.scheduler.SaveSnapshotJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public final class SaveDirtyEditorPartListener implements IPartListener {
	
	public SaveDirtyEditorPartListener(){
		
	}
	
	public void partActivated(final IWorkbenchPart part) {
		if(!canProcess(part)) return;
		save((IEditorPart)part);
		SaveSnapshotJob job = findJobFor((IEditorPart)part);
		if(job != null)
			job.wakeUp();
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(final IWorkbenchPart part) {
		if (!canProcess(part))
			return;

		// A close by the user drops the snapshot and the record. During workbench shutdown both
		// stay, so that the editor is restored at the next start.
		if (!PlatformUI.getWorkbench().isClosing()) {
			// The delete runs through SafeRunner, so if it fails, the failure is logged and the
			// record is still removed.
			SaveDirtyUtils.run(new DeleteSnapshotAction((IEditorPart)part));
			SaveDirtyUtils.removeDirtyEditor((IEditorPart)part);
		}
		
		SaveSnapshotJob job = findJobFor((IEditorPart)part);
		if (job != null) {
			job.complete();
			
		}
	}
	
	public void partDeactivated(IWorkbenchPart part) {
		if (!canProcess(part))
			return;
		
		SaveSnapshotJob job = findJobFor((IEditorPart)part);
		if (job != null) {
			job.sleep();
		}
	}

	private SaveSnapshotJob findJobFor(final IEditorPart part) {
		// Each job in this family is cast to SaveSnapshotJob. The first job whose isForInput
		// accepts the part is returned, and null means none matched.
		Job[] jobs = Job.getJobManager().find("com.norrolix.isql:Jobs");
		for (int i = 0; i < jobs.length; i++) {
			SaveSnapshotJob job = (SaveSnapshotJob)jobs[i];
			if (job.isForInput(part)) {
				return job;
			}				
		}
		return null;
	}

	public void partOpened(final IWorkbenchPart part) {
		if (!canProcess(part))
			return;

		// The job is not kept in this listener; later events reach it only through findJobFor.
		new SaveSnapshotJob((IEditorPart)part);
	}
	
	private boolean canProcess(IWorkbenchPart part) {
		if (!IsqlPreference.isEnableSaveDirtyEditor()) {
			return false;
		}
		if (part instanceof SqlEditor) {
			return true;
		} else {
			return false;
		}
	}
	
	private void save(IEditorPart editPart) {
		try {
			// The saving preference is true only while the record is written, and the finally
			// block resets it even if the write fails; the exception is printed and swallowed, so
			// activation continues.
			PlatformUI.getPreferenceStore().setValue("saving", true);
			SaveDirtyUtils.saveDirtyEditor(editPart);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			PlatformUI.getPreferenceStore().setValue("saving", false);
		}
	}
}
