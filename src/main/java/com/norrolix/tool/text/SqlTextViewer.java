/*
 * Wraps HighlightTextViewer as a bordered, multi-line SQL view with both scroll bars, the JFace
 * text font and editing turned off.
 */
package com.norrolix.tool.text;

import com.norrolix.common.gui.text.highlight.HighlightTextViewer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 显示SQL的只读文本视图，带语法高亮；文本控件直接建在父面板上。
 */
public class SqlTextViewer extends HighlightTextViewer {

	/**
	 * 构造函数
	 * @param parent 父面板
	 */
	public SqlTextViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL, true);
		getTextWidget().setFont(JFaceResources.getTextFont());
		setEditable(false);
	}
}
