/*
 * Periodically saves a snapshot of one SQL editor's unsaved text. The constructor registers the
 * job as a property listener on the editor and schedules the first run. Each run posts a
 * SaveSnapshotAction to the UI thread and reschedules itself with the interval read afresh. This
 * repeats until complete is called, the interval drops to zero or less, or the editor's window is
 * gone. Property events do the cleanup: when the editor turns clean its snapshot and dirty-editor
 * record are removed, and when its input changes the snapshot of the previous input is deleted.
 */
package com.norrolix.isql.saveDirtyEditor.scheduler;

import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.saveDirtyEditor.SaveDirtyUtils;
import com.norrolix.isql.saveDirtyEditor.action.DeleteSnapshotAction;
import com.norrolix.isql.saveDirtyEditor.action.SaveSnapshotAction;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

/**
 * 一个SQL编辑器的快照作业：每隔isql.save_interval秒把脏编辑器的内容写入快照文件。
 * 构造时即调度；间隔不大于0时视为关闭，作业不再调度。编辑器保存（变为不脏）时删除快照和记录，
 * 编辑器另存为时删除原输入的快照。complete()后作业结束。
 */
public class SaveSnapshotJob extends Job implements IPropertyListener {

	/** 快照作业的作业族，只用于本类 */
	public static final String FAMILY = "com.norrolix.isql:Jobs"; //$NON-NLS-1$

	private final IEditorPart editorPart;

	// 编辑器当前的输入，另存为后据此删除原快照
	private IEditorInput input;

	/**
	 * Written by complete and read by run on a job worker thread; volatile makes the write visible
	 * there.
	 */
	private volatile boolean completed = false;

	/**
	 * 创建并调度快照作业（在UI线程调用）
	 * @param editorPart SQL编辑器
	 */
	public SaveSnapshotJob(IEditorPart editorPart) {
		super(Messages.getMessage("isql.save_dirty_editor.save_snapshot_job.name")); //$NON-NLS-1$
		this.editorPart = editorPart;
		this.input = editorPart.getEditorInput();
		// A system job is kept out of the progress views.
		setSystem(true);
		editorPart.addPropertyListener(this);
		// A negative interval becomes a zero delay, so the first run happens at once, finds the
		// interval off and stops without rescheduling.
		schedule(Math.max(0, IsqlPreference.getSaveInterval()));
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Read again on every run, so a preference change takes effect at the next cycle.
		long interval = IsqlPreference.getSaveInterval();
		if (completed || interval <= 0) {
			return Status.OK_STATUS;
		}
		// 编辑器已关闭，而关闭时没有结束本作业（如当时自动保存已关闭）
		if (editorPart.getEditorSite().getWorkbenchWindow() == null) {
			complete();
			return Status.OK_STATUS;
		}
		Display display = SaveDirtyUtils.getDisplay(editorPart);
		// With saving of dirty editors disabled the job still reschedules, so it resumes as soon
		// as the preference is switched back on.
		if (IsqlPreference.isEnableSaveDirtyEditor() && !display.isDisposed()) {
			// The snapshot action works on the editor, so it runs on the UI thread; asyncExec lets
			// this worker thread go on without waiting.
			display.asyncExec(new Runnable() {
				public void run() {
					SaveDirtyUtils.run(new SaveSnapshotAction(editorPart));
				}
			});
		}
		schedule(interval);
		return Status.OK_STATUS;
	}

	@Override
	public boolean belongsTo(Object family) {
		return FAMILY.equals(family);
	}

	/**
	 * @param part 编辑器
	 * @return 是否本作业的编辑器
	 */
	public boolean isForInput(IEditorPart part) {
		return part == editorPart;
	}

	/**
	 * 结束作业，不再调度
	 */
	public void complete() {
		completed = true;
		editorPart.removePropertyListener(this);
		// cancel drops a pending schedule; if run is executing at that moment and reschedules, the
		// next run sees completed and returns without scheduling again.
		cancel();
	}

	public void propertyChanged(Object source, int propId) {
		if (propId == IEditorPart.PROP_INPUT) {
			// Compared with the stored previous input: after a save-as they differ, so the old
			// snapshot file is deleted; File.delete just returns false when there is no such file.
			if (input instanceof SqlEditorInput && !input.equals(editorPart.getEditorInput())) {
				new File(((SqlEditorInput) input).getSnapshotFilePath()).delete();
			}
			// Stored so that the next input change is compared with this one.
			input = editorPart.getEditorInput();
		} else if (propId == IEditorPart.PROP_DIRTY && !editorPart.isDirty()) {
			SaveDirtyUtils.run(new DeleteSnapshotAction(editorPart));
			SaveDirtyUtils.removeDirtyEditor(editorPart);
		}
	}
}
