/*
 * Composite holding a time text box and up/down arrow buttons. Arrow keys and buttons both go
 * through step, which parses the text, changes the field under the caret with wrap-around and
 * writes the formatted text back. Focus loss and Return go through normalize, which parses the
 * text, clamps it and rewrites it as HH:mm:ss. The verify listener only lets digits and colons in,
 * so parse sees nothing else typed.
 */
package com.norrolix.common.gui.calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * 时间选择控件：一个"HH:mm:ss"格式的时间文本框和增减按钮。
 * 上下箭头键或按钮增减光标所在的时、分、秒；离开文本框时文本规范为"HH:mm:ss"。
 */
public class SWTTimeChooser extends Composite {
	// 时间文本框
	private Text timeText;

	/**
	 * 构造函数
	 * @param parent 父面板
	 * @param style 文本框样式（如SWT.BORDER）
	 */
	public SWTTimeChooser(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		timeText = new Text(this, style);
		timeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		timeText.setText("00:00:00"); //$NON-NLS-1$
		// Eight characters is exactly the length of HH:mm:ss.
		timeText.setTextLimit(8);
		timeText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Every inserted character is checked; a deletion has empty text and passes. One
				// bad character vetoes the whole edit, pasted text included.
				for (char c : e.text.toCharArray()) {
					if (!Character.isDigit(c) && c != ':') {
						e.doit = false;
						return;
					}
				}
			}
		});
		timeText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				normalize();
			}
		});
		// 回车确认对话框之前先规范文本
		timeText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					normalize();
				}
			}
		});
		timeText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
					step(e.keyCode == SWT.ARROW_UP ? 1 : -1);
					// Stops the key from also moving the caret, so the caret stays in the field
					// just changed.
					e.doit = false;
				}
			}
		});

		Button upButton = new Button(this, SWT.ARROW | SWT.UP);
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				step(1);
			}
		});
		Button downButton = new Button(this, SWT.ARROW | SWT.DOWN);
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				step(-1);
			}
		});
	}

	/**
	 * 获取时间文本框，文本为"HH:mm:ss"
	 * @return 时间文本框
	 */
	public Text getTimeEditor() {
		return timeText;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The text box and both buttons are set as well, so all children show the same state.
		for (Control child : getChildren()) {
			child.setEnabled(enabled);
		}
	}

	/**
	 * 把光标所在的时、分或秒增减一
	 * @param delta 1或-1
	 */
	private void step(int delta) {
		int caret = timeText.getCaretPosition();
		int[] hms = parse(timeText.getText());
		// Caret 0–2 picks hours, 3–5 minutes, 6–8 seconds; e.g. caret 4 in 12:59:30 picks minutes.
		int field = caret <= 2 ? 0 : caret <= 5 ? 1 : 2;
		int max = field == 0 ? 24 : 60;
		// Adding max before the modulo keeps the result non-negative: minutes 0 with delta -1
		// gives (0-1+60)%60 = 59, hours 23 with delta 1 gives (23+1+24)%24 = 0.
		hms[field] = (hms[field] + delta + max) % max;
		timeText.setText(format(hms));
		// Puts the caret back after setText, so repeated steps stay on the same field.
		timeText.setSelection(caret);
	}

	/**
	 * 文本规范为"HH:mm:ss"，超出范围的值取最大值
	 */
	private void normalize() {
		String text = format(parse(timeText.getText()));
		// Comparing first avoids a setText, and its modify events, when the text is already
		// normal.
		if (!text.equals(timeText.getText())) {
			timeText.setText(text);
		}
	}

	private static int[] parse(String text) {
		int[] hms = new int[3];
		// Limit -1 keeps empty parts; empty or non-numeric parts become 0 and missing ones stay 0,
		// e.g. "7:5" gives 07:05:00.
		String[] parts = text.split(":", -1); //$NON-NLS-1$
		for (int i = 0; i < 3 && i < parts.length; i++) {
			try {
				hms[i] = parts[i].length() == 0 ? 0 : Integer.parseInt(parts[i]);
			} catch (NumberFormatException e) {
				hms[i] = 0;
			}
		}
		// Out-of-range values are clamped, not wrapped: 99:75:00 becomes 23:59:00.
		hms[0] = Math.min(hms[0], 23);
		hms[1] = Math.min(hms[1], 59);
		hms[2] = Math.min(hms[2], 59);
		return hms;
	}

	private static String format(int[] hms) {
		return String.format("%02d:%02d:%02d", hms[0], hms[1], hms[2]); //$NON-NLS-1$
	}
}
