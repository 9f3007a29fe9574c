/*
 * Draws a plan tree as a scrollable diagram of boxes joined by lines. On the first paint,
 * layoutNodes measures text with the paint GC, and place gives each node a rectangle in diagram
 * coordinates, stored in bounds. The total size goes to imageSize and sets the scroll bar ranges.
 * paint shifts every rectangle by origin, which the scroll bar listeners and updateScrollBars keep
 * equal to the negated scroll position.
 */
package com.norrolix.tool.plan;

import com.norrolix.common.gui.util.ColorFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * 执行计划图：根节点在上，每个节点画成一个框（名称，代价与行数），父子之间连线，可滚动。
 */
public class PlanImageCanvas extends Canvas {
	// 框内边距
	private static final int PADDING = 6;

	// 同层相邻框的间距
	private static final int H_GAP = 20;

	// 层间距
	private static final int V_GAP = 30;

	// 画布边距
	private static final int MARGIN = 10;

	// 框的底色
	private static final RGB NODE_BACKGROUND = new RGB(255, 255, 225);

	private PlanTree planTree;

	// 每个节点的框，画布坐标
	private Map<PlanTreeNode, Rectangle> bounds;

	// 整幅图的大小
	private Point imageSize = new Point(0, 0);

	// 滚动原点
	private Point origin = new Point(0, 0);

	/**
	 * 构造方法。
	 * @param parent 父Composite
	 * @param planTree 执行计划
	 */
	public PlanImageCanvas(Composite parent, PlanTree planTree) {
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE);
		this.planTree = planTree;
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		// Before the first paint imageSize is 0 by 0, so the bars have nothing to scroll until
		// layout runs.
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				updateScrollBars();
			}
		});
		getHorizontalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Negated: scrolling 50 pixels right moves every box 50 pixels left.
				origin.x = -getHorizontalBar().getSelection();
				redraw();
			}
		});
		getVerticalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				origin.y = -getVerticalBar().getSelection();
				redraw();
			}
		});
	}

	/**
	 * 计算每个节点的框：叶子从左到右排开，父节点居中于子节点之上。
	 * @param gc 用于量取文字
	 */
	private void layoutNodes(GC gc) {
		bounds = new HashMap<PlanTreeNode, Rectangle>();
		int lineHeight = gc.getFontMetrics().getHeight();
		// Two text lines plus padding above and below; with a 15 pixel line height every box is
		// 15*2 + 6*2 = 42 pixels tall.
		int boxHeight = lineHeight * 2 + PADDING * 2;
		int right = place(planTree.getRoot(), MARGIN, MARGIN, boxHeight, gc);
		// place returns only the right edge, so the bottom is taken from the lowest rectangle.
		int bottom = MARGIN;
		for (Rectangle r : bounds.values()) {
			bottom = Math.max(bottom, r.y + r.height);
		}
		imageSize = new Point(right + MARGIN, bottom + MARGIN);
	}

	/**
	 * 放置一个子树。
	 * @return 子树右边界
	 */
	private int place(PlanTreeNode node, int left, int top, int boxHeight, GC gc) {
		Point nameSize = gc.textExtent(node.getName());
		Point infoSize = gc.textExtent(getInfo(node));
		int boxWidth = Math.max(nameSize.x, infoSize.x) + PADDING * 2;
		int childTop = top + boxHeight + V_GAP;
		int right = left;
		int firstCenter = -1;
		int lastCenter = -1;
		for (PlanTreeNode child : node.getSubNodes()) {
			// Children go left to right; the first starts at this subtree's left edge, and each
			// later one starts H_GAP past the right edge of the previous subtree.
			right = place(child, right == left ? left : right + H_GAP, childTop, boxHeight, gc);
			Rectangle r = bounds.get(child);
			if (firstCenter < 0) {
				firstCenter = r.x + r.width / 2;
			}
			lastCenter = r.x + r.width / 2;
		}
		int x;
		if (firstCenter < 0) {
			x = left;
		} else {
			// A parent is centred over the span from its first child's centre to its last child's
			// centre: centres 50 and 150 with a 60 pixel box give x = 100 - 30 = 70. Math.max
			// keeps a wide parent from moving left of its subtree, and a leaf simply sits at left.
			x = Math.max(left, (firstCenter + lastCenter) / 2 - boxWidth / 2);
		}
		bounds.put(node, new Rectangle(x, top, boxWidth, boxHeight));
		// A parent wider than its children widens the subtree, so the next sibling starts after
		// the parent's box.
		return Math.max(right, x + boxWidth);
	}

	private String getInfo(PlanTreeNode node) {
		return "[" + node.getCost() + ", " + node.getCard() + ", " + node.getCpuTime() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private void paint(GC gc) {
		// Layout needs a GC to measure text, so it runs on the first paint and its result is kept
		// after that.
		if (bounds == null) {
			layoutNodes(gc);
			updateScrollBars();
		}
		int lineHeight = gc.getFontMetrics().getHeight();
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Edges run from each parent's bottom centre to each child's top centre and are drawn
		// before the boxes, which paint over their ends.
		for (Map.Entry<PlanTreeNode, Rectangle> entry : bounds.entrySet()) {
			Rectangle p = entry.getValue();
			for (PlanTreeNode child : entry.getKey().getSubNodes()) {
				Rectangle c = bounds.get(child);
				gc.drawLine(origin.x + p.x + p.width / 2, origin.y + p.y + p.height, origin.x + c.x + c.width / 2,
						origin.y + c.y);
			}
		}
		for (Map.Entry<PlanTreeNode, Rectangle> entry : bounds.entrySet()) {
			PlanTreeNode node = entry.getKey();
			Rectangle r = entry.getValue();
			int x = origin.x + r.x;
			int y = origin.y + r.y;
			gc.setBackground(ColorFactory.getColor(NODE_BACKGROUND));
			gc.fillRectangle(x, y, r.width, r.height);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.drawRectangle(x, y, r.width, r.height);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			// Transparent text keeps the box fill visible behind it; the info line sits one line
			// height lower.
			gc.drawText(node.getName(), x + PADDING, y + PADDING, true);
			gc.drawText(getInfo(node), x + PADDING, y + PADDING + lineHeight, true);
		}
	}

	private void updateScrollBars() {
		Rectangle client = getClientArea();
		ScrollBar hBar = getHorizontalBar();
		ScrollBar vBar = getVerticalBar();
		// Maximum is the diagram size and the thumb is the visible part, so the scrollable range
		// is their difference.
		hBar.setMaximum(imageSize.x);
		hBar.setThumb(Math.min(imageSize.x, client.width));
		vBar.setMaximum(imageSize.y);
		vBar.setThumb(Math.min(imageSize.y, client.height));
		// Clamps the offset when the window grows: with an 800 pixel wide diagram, a 600 pixel
		// client and selection 300, origin.x becomes -200; once the client is 800 or wider it
		// becomes 0.
		origin.x = -Math.min(hBar.getSelection(), Math.max(0, imageSize.x - client.width));
		origin.y = -Math.min(vBar.getSelection(), Math.max(0, imageSize.y - client.height));
		redraw();
	}
}
