/*
 * Adapts JFace's MatchingCharacterPainter to IPainter and PaintListener. It forwards paint,
 * deactivate, position manager, color and dispose calls to one wrapped painter built from the
 * given viewer and matcher.
 */
package com.norrolix.common.gui.text.highlight.match;

import org.eclipse.jface.text.IPaintPositionManager;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.MatchingCharacterPainter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;

/**
 * 配对字符的画笔：在与光标处字符配对的字符四周画框。
 * 绘制交给JFace的MatchingCharacterPainter，它激活时自己注册为文本控件的PaintListener，
 * 所以这里的paintControl不再重复绘制。
 */
public class MatchingPairPainter implements IPainter, PaintListener {
	private MatchingCharacterPainter painter;

	/**
	 * 构造函数
	 * @param sourceViewer 文本视图
	 * @param matcher 配对字符匹配器
	 */
	public MatchingPairPainter(ISourceViewer sourceViewer, ICharacterPairMatcher matcher) {
		// The wrapped painter asks this matcher, such as a DefaultPairMatcher, for the region to
		// frame.
		this.painter = new MatchingCharacterPainter(sourceViewer, matcher);
	}

	/**
	 * 设置框的颜色
	 * @param color 颜色，由调用者释放
	 */
	public void setColor(Color color) {
		painter.setColor(color);
	}

	public void paintControl(PaintEvent event) {
	}

	/**
	 * The reason code is passed through unchanged, so the wrapped painter decides whether to
	 * redraw.
	 */
	public void paint(int reason) {
		painter.paint(reason);
	}

	public void deactivate(boolean redraw) {
		painter.deactivate(redraw);
	}

	public void setPositionManager(IPaintPositionManager manager) {
		painter.setPositionManager(manager);
	}

	public void dispose() {
		painter.dispose();
	}
}
