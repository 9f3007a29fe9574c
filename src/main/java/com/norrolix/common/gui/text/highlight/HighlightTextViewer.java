/*
 * A source viewer without a vertical ruler that creates its own empty document and can be
 * configured more than once. Each configure call first unconfigures any earlier configuration. It
 * then keeps the configuration if it is a TextViewerConfiguration, and drops the undo manager when
 * undo is turned off. setUndoable only takes effect on a configure call made after it.
 */
package com.norrolix.common.gui.text.highlight;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Composite;

/**
 * SQL语法高亮的文本视图。
 */
public class HighlightTextViewer extends SourceViewer {
	// 高亮配置
	private TextViewerConfiguration configuration;
	// 是否已配置
	private boolean configured = false;
	// 是否可撤销
	private boolean undoable = true;

	/**
	 * 构造函数
	 * @param parent 父面板
	 * @param style 文本控件样式
	 * @param configure 是否立即使用新的高亮配置
	 */
	public HighlightTextViewer(Composite parent, int style, boolean configure) {
		super(parent, null, style);
		setDocument(new Document());
		if (configure) {
			configure(new TextViewerConfiguration());
		}
	}

	/**
	 * 设置是否可撤销，在configure之前调用
	 * @param undoable 是否可撤销
	 */
	public void setUndoable(boolean undoable) {
		this.undoable = undoable;
	}

	@Override
	public void configure(SourceViewerConfiguration configuration) {
		// 重复配置时先撤销原配置，避免重复安装高亮
		if (configured) {
			unconfigure();
		}
		super.configure(configuration);
		if (configuration instanceof TextViewerConfiguration) {
			this.configuration = (TextViewerConfiguration) configuration;
		}
		// This check has to come after super.configure, because the undo manager is installed
		// there. Disconnecting and clearing it leaves the viewer with no undo at all.
		if (!undoable && fUndoManager != null) {
			fUndoManager.disconnect();
			fUndoManager = null;
		}
		configured = true;
	}

	@Override
	public void unconfigure() {
		super.unconfigure();
		configured = false;
	}

	/**
	 * 获取最近使用的高亮配置
	 * @return 高亮配置
	 */
	public TextViewerConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * 设置文本
	 * @param text 文本
	 */
	public void setText(String text) {
		getDocument().set(text);
	}
}
