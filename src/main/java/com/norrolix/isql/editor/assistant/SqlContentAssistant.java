/*
 * ContentAssistant for the SQL editor whose information-control creator returns null and which
 * shows colored labels; hidePopup exposes the inherited hide to outside callers.
 */
package com.norrolix.isql.editor.assistant;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.swt.widgets.Shell;

public class SqlContentAssistant extends ContentAssistant {

	public SqlContentAssistant() {
		setInformationControlCreator(new IInformationControlCreator() {
			@Override
			public IInformationControl createInformationControl(Shell parent) {
				return null;
			}
		});
		enableColoredLabels(true);
	}

	/**
	 * 关闭提示框
	 */
	public void hidePopup() {
		this.hide();
	}
}
