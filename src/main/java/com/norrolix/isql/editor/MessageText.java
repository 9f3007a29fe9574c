package com.norrolix.isql.editor;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * 消息区：显示执行过程的消息。带格式的消息(错误、链接)以内部标记写成，append(text, true)时解析标记：
 * 错误显示为红色，点击错误选中出错的SQL语句；重连链接重新连接会话；执行号链接显示该次执行的ET结果。
 */
public class MessageText extends StyledText {

	/** 标记：开始 */
	private static final char MARK_BEGIN = '\u0001';
	/** 标记：数据与显示文本的分隔 */
	private static final char MARK_TEXT = '\u0002';
	/** 标记：结束 */
	private static final char MARK_END = '\u0003';

	private static final char TYPE_ERROR = 'E'; // 错误，数据为起止位置
	private static final char TYPE_RECONNECT = 'R'; // 重连链接
	private static final char TYPE_ET = 'T'; // 执行号链接，数据为执行号

	private SqlEditor sqlEditor;
	private IAction clearAction;
	private IAction copyAction;
	private IAction selectAllAction;
	private ISelectionProvider selectionProvider;

	/** 可点击的区域 */
	private final List<Link> links = new ArrayList<Link>();

	private static class Link {
		int offset;
		int length;
		char type;
		String data;
	}

	public MessageText(Composite parent) {
		super(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		setFont(IsqlPreference.getMessageTextFont());
		createActions();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (e.button != 1 || getSelectionCount() > 0) {
					return;
				}
				int offset = getOffsetAt(e.x, e.y);
				if (offset < 0) {
					return;
				}
				for (Link link : links) {
					if (offset >= link.offset && offset < link.offset + link.length) {
						linkActivated(link);
						return;
					}
				}
			}
		});
		addListener(SWT.Selection, event -> {
			boolean hasSelection = getSelectionCount() > 0;
			copyAction.setEnabled(hasSelection);
		});
	}

	private int getOffsetAt(int x, int y) {
		try {
			return getOffsetAtPoint(new Point(x, y));
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	private void createActions() {
		clearAction = new Action(Messages.getMessage("isql.editor.message_text.clear")) { //$NON-NLS-1$
			@Override
			public void run() {
				clear();
			}
		};
		clearAction.setId(SqlEditor.CLEAR_ACTION_ID);
		copyAction = new Action(Messages.getMessage("isql.editor.message_text.copy")) { //$NON-NLS-1$
			@Override
			public void run() {
				copy();
			}
		};
		copyAction.setEnabled(false);
		selectAllAction = new Action(Messages.getMessage("isql.editor.message_text.select_all")) { //$NON-NLS-1$
			@Override
			public void run() {
				selectAll();
				copyAction.setEnabled(getCharCount() > 0);
			}
		};
		selectionProvider = new ISelectionProvider() {
			@Override
			public void setSelection(ISelection selection) {
			}

			@Override
			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			}

			@Override
			public ISelection getSelection() {
				String text = getSelectionText();
				return text.isEmpty() ? StructuredSelection.EMPTY : new StructuredSelection(text);
			}

			@Override
			public void addSelectionChangedListener(ISelectionChangedListener listener) {
			}
		};
	}

	public void setSqlEditor(SqlEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
	}

	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public IAction getClearAction() {
		return clearAction;
	}

	public IAction getCopyAction() {
		return copyAction;
	}

	public IAction getSelectAllAction() {
		return selectAllAction;
	}

	/**
	 * 清空消息
	 */
	public void clear() {
		setText(""); //$NON-NLS-1$
		links.clear();
		copyAction.setEnabled(false);
	}

	@Override
	public void append(String text) {
		append(text, false);
	}

	/**
	 * 追加消息
	 * 
	 * @param text
	 *            消息
	 * @param styled
	 *            是否带格式标记
	 */
	public void append(String text, boolean styled) {
		if (text == null) {
			return;
		}
		if (!styled || text.indexOf(MARK_BEGIN) < 0) {
			super.append(text);
		} else {
			int pos = 0;
			while (pos < text.length()) {
				int begin = text.indexOf(MARK_BEGIN, pos);
				int sep = begin < 0 ? -1 : text.indexOf(MARK_TEXT, begin);
				int end = sep < 0 ? -1 : text.indexOf(MARK_END, sep);
				if (end < 0) {
					super.append(text.substring(pos));
					break;
				}
				super.append(text.substring(pos, begin));
				char type = text.charAt(begin + 1);
				String visible = text.substring(sep + 1, end);
				int offset = getCharCount();
				super.append(visible);
				StyleRange style = new StyleRange();
				style.start = offset;
				style.length = visible.length();
				if (type == TYPE_ERROR) {
					style.foreground = ColorFactory.getColor(new RGB(255, 0, 0));
				}
				if (type != TYPE_ERROR || sep > begin + 2) {
					style.underline = type != TYPE_ERROR;
					Link link = new Link();
					link.offset = offset;
					link.length = visible.length();
					link.type = type;
					link.data = text.substring(begin + 2, sep);
					links.add(link);
				}
				setStyleRange(style);
				pos = end + 1;
			}
		}
		limitSize();
		setTopIndex(getLineCount() - 1);
	}

	/**
	 * 超过消息最大行数时删除最早的消息
	 */
	private void limitSize() {
		int maxLines = IsqlPreference.getMessageMaxSize();
		if (maxLines > 0 && getLineCount() > maxLines) {
			int cut = getOffsetAtLine(getLineCount() - maxLines);
			replaceTextRange(0, cut, ""); //$NON-NLS-1$
			List<Link> kept = new ArrayList<Link>();
			for (Link link : links) {
				link.offset -= cut;
				if (link.offset >= 0) {
					kept.add(link);
				}
			}
			links.clear();
			links.addAll(kept);
		}
	}

	private static String mark(char type, String data, String visible) {
		return MARK_BEGIN + String.valueOf(type) + data + MARK_TEXT + visible + MARK_END;
	}

	/**
	 * 错误信息(红色)
	 */
	public String buildErrorText(String msg) {
		return mark(TYPE_ERROR, "", String.valueOf(msg)); //$NON-NLS-1$
	}

	/**
	 * 错误信息，点击时选中start到end之间的SQL
	 */
	public String buildErrorText(String msg, int start, int end) {
		return mark(TYPE_ERROR, start + "," + end, String.valueOf(msg)); //$NON-NLS-1$
	}

	/**
	 * 执行项的错误信息，可带链接(如重连)
	 */
	public String buildErrorText(String msg, String indexText, int start, int end, String link) {
		return buildErrorText(msg, indexText, start, end, link, null);
	}

	/**
	 * 执行项的错误信息，可带链接(如重连)和服务器的打印输出
	 */
	public String buildErrorText(String msg, String indexText, int start, int end, String link, String printMsg) {
		StringBuilder text = new StringBuilder();
		text.append(buildErrorText(Messages.getMessage("isql.editor.message_text.error_in_sql", //$NON-NLS-1$
				new Object[] { indexText, String.valueOf(msg) }), start, end));
		if (link != null) {
			text.append(' ').append(mark(TYPE_RECONNECT, "", link)); //$NON-NLS-1$
		}
		text.append(StringUtil.LINE_SEPARATOR);
		if (StringUtil.isNotEmpty(printMsg)) {
			text.append(printMsg).append(StringUtil.LINE_SEPARATOR);
		}
		return text.toString();
	}

	/**
	 * 成功信息中的执行号变为链接，点击显示该次执行的ET结果
	 */
	public String parseSuccessTextForEt(String msg, Object executeId) {
		return parseSuccessTextForEt(msg, executeId, null);
	}

	/**
	 * 成功信息中的执行号变为链接，并附上警告
	 */
	public String parseSuccessTextForEt(String msg, Object executeId, String warning) {
		String text = msg;
		if (executeId != null) {
			String id = String.valueOf(executeId);
			int idx = msg.lastIndexOf(id);
			if (idx >= 0) {
				text = msg.substring(0, idx) + mark(TYPE_ET, id, id) + msg.substring(idx + id.length());
			}
		}
		if (StringUtil.isNotEmpty(warning)) {
			text += StringUtil.LINE_SEPARATOR + warning;
		}
		return text;
	}

	private void linkActivated(Link link) {
		if (sqlEditor == null) {
			return;
		}
		if (link.type == TYPE_ERROR) {
			String[] range = link.data.split(","); //$NON-NLS-1$
			int start = Integer.parseInt(range[0]);
			int end = Integer.parseInt(range[1]);
			int length = sqlEditor.getSqlTextViewer().getTextWidget().getCharCount();
			sqlEditor.getSqlTextViewer().setSelection(Math.min(start, length), Math.min(end + 1, length));
			sqlEditor.getSqlTextViewer().getTextWidget().setFocus();
		} else if (link.type == TYPE_RECONNECT) {
			reconnect();
		} else if (link.type == TYPE_ET) {
			showEt(link.data);
		}
	}

	private void reconnect() {
		Session session = sqlEditor.getSession();
		try {
			session.connect();
			append(Messages.getMessage("isql.editor.message_text.reconnected") + StringUtil.LINE_SEPARATOR); //$NON-NLS-1$
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}
	}

	/**
	 * 执行服务器的ET命令，显示该次执行各步骤的耗时
	 */
	private void showEt(String executeId) {
		try (Statement statement = sqlEditor.getSession().getConnection().createStatement();
				ResultSet rs = statement.executeQuery("ET(" + Long.parseLong(executeId) + ")")) { //$NON-NLS-1$ //$NON-NLS-2$
			new EtDialog(getShell(), new SQLTable(rs)).open();
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}
	}
}
