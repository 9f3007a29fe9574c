package com.norrolix.isql.editor.assistant;

import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.preference.IsqlPreference;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import plsql.DBObjectType;

/**
 * 提示框中的一项: choosing it replaces the word being typed with the proposal's name, in double quotes
 * when the preference "add double quotes for object names" is on and the proposal is an object name.
 */
public class SqlCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6 {

	private ProposalInfo proposalInfo;

	private int replacementOffset;

	private int replacementLength;

	private String replacementString;

	/**
	 * @param proposalInfo 候选项
	 * @param replacementOffset document offset of the word being typed
	 * @param replacementLength its length
	 * @param previousWord the word before it
	 * @param filterWord the typed prefix, lower case
	 */
	public SqlCompletionProposal(ProposalInfo proposalInfo, int replacementOffset, int replacementLength,
			String previousWord, String filterWord) {
		this.proposalInfo = proposalInfo;
		this.replacementOffset = replacementOffset;
		this.replacementLength = replacementLength;
		this.replacementString = getReplacementString(proposalInfo);
	}

	/**
	 * 对象名称按设置添加双引号
	 */
	private static String getReplacementString(ProposalInfo proposalInfo) {
		switch (proposalInfo.getType()) {
		case KEY_WORD:
		case MORE:
		case SYSTEM_FUNCTION:
		case DATA_TYPE:
			return proposalInfo.getName();
		default:
			return IsqlPreference.isAddDoubleQuoteForObjectName()
					? "\"" + proposalInfo.getName().replace("\"", "\"\"") + "\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					: proposalInfo.getName();
		}
	}

	@Override
	public void apply(IDocument document) {
		if (proposalInfo.getType() == DBObjectType.MORE) {
			return;
		}
		try {
			document.replace(replacementOffset, replacementLength, replacementString);
		} catch (BadLocationException e) {
			// the document changed under the popup: nothing to replace
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		return new Point(replacementOffset + (proposalInfo.getType() == DBObjectType.MORE ? replacementLength
				: replacementString.length()), 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	@Override
	public String getDisplayString() {
		return getStyledDisplayString().getString();
	}

	@Override
	public StyledString getStyledDisplayString() {
		StyledString text = new StyledString(proposalInfo.getName());
		if (proposalInfo.getType() != DBObjectType.MORE) {
			String kind = proposalInfo.getType().name().toLowerCase().replace('_', ' ');
			text.append(proposalInfo.getParentName() != null ? " - " + proposalInfo.getParentName() + " " + kind //$NON-NLS-1$ //$NON-NLS-2$
					: " - " + kind, StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
		}
		return text;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
