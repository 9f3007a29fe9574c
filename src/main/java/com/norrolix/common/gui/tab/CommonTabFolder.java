/*
 * Extends the SWT custom tab folder so that a caller adds a tab by handing over a control and a
 * title, and each new tab takes whichever image setTabImage stored last. The constructor runs
 * init, which turns off the simple look, applies the inactive selection colours and registers a
 * close listener that disposes a closed tab's control. setActive swaps the selected tab's colours
 * between the system title-bar colours and the plain widget colours. computeTabHeight gives the
 * larger of the current tab height and a control's preferred height.
 */
package com.norrolix.common.gui.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * 通用页签：用addControl把控件加为页签，页签图片取setTabImage最近设置的图片；
 * 激活时页签显示为激活样式。关闭页签时一并释放其控件。
 */
public class CommonTabFolder extends CTabFolder {
	// 新页签使用的图片
	private Image tabImage;

	/**
	 * 构造函数，最后调用init
	 * @param parent 父面板
	 * @param style 样式
	 */
	public CommonTabFolder(Composite parent, int style) {
		super(parent, style);
		// init runs inside the constructor, before any subclass constructor body or field
		// initializer, so an overriding init must not rely on subclass fields being set yet.
		init();
	}

	/**
	 * 初始化，子类重载时先调用super.init()
	 */
	protected void init() {
		setSimple(false);
		setActive(false);
		addCTabFolder2Listener(new CTabFolder2Adapter() {
			public void close(CTabFolderEvent event) {
				// 用页签上的关闭按钮关闭时，页签的控件也释放
				Control control = ((CTabItem) event.item).getControl();
				if (control != null && !control.isDisposed()) {
					// Only the page control is disposed here; the tab item itself is left to the
					// folder's own close handling.
					control.dispose();
				}
			}
		});
	}

	/**
	 * 设置之后添加的页签的图片
	 * @param image 图片
	 */
	public void setTabImage(Image image) {
		this.tabImage = image;
	}

	/**
	 * 设置激活/失活样式
	 * @param active 是否激活
	 */
	public void setActive(boolean active) {
		Display display = getDisplay();
		if (active) {
			Color background = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
			Color gradient = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT);
			// With one percent value of 100 the fill runs from the title background to the
			// gradient colour over the full height, and true makes it vertical.
			setSelectionBackground(new Color[] { background, gradient }, new int[] { 100 }, true);
			setSelectionForeground(display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
		} else {
			setSelectionBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			setSelectionForeground(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		}
	}

	/**
	 * 添加可关闭的页签
	 * @param control 页签控件，父面板须是本页签
	 * @param title 标题
	 * @return 页签项
	 */
	public CTabItem addControl(Control control, String title) {
		return addControl(control, title, true);
	}

	/**
	 * 添加页签
	 * @param control 页签控件，父面板须是本页签
	 * @param title 标题
	 * @param closeable 是否显示关闭按钮
	 * @return 页签项
	 */
	public CTabItem addControl(Control control, String title, boolean closeable) {
		CTabItem item = new CTabItem(this, closeable ? SWT.CLOSE : SWT.NONE);
		item.setText(title);
		// A null tabImage leaves the tab without an image, and a later setTabImage call does not
		// change tabs that already exist.
		item.setImage(tabImage);
		item.setControl(control);
		return item;
	}

	/**
	 * 计算能放下右上角控件的页签高度
	 * @param control 右上角控件
	 * @return 页签高度
	 */
	public int computeTabHeight(Control control) {
		int height = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		// Example: a toolbar whose preferred height is 28 against a tab height of 22 gives 28.
		return Math.max(height, getTabHeight());
	}
}
