/*
 * Finds the partner of the bracket or quote just left of the caret. analyze scans the whole
 * document, marking each character as code, quoted or comment and pairing each opening quote with
 * its closing quote. It rescans only when the modification stamp or the text length changes, or
 * when a different document is passed. match answers quotes from that pairing and brackets by a
 * depth-counting walk over code characters, and records the anchor side for getAnchor.
 */
package com.norrolix.common.gui.text.highlight.match;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ICharacterPairMatcher;

/**
 * 配对字符匹配器：光标左边的字符是括号或引号时，找出与之配对的字符。
 * 字符串、带引号的标识符和注释中的括号不参与匹配。
 */
public class DefaultPairMatcher implements ICharacterPairMatcher {
	// 字符类别：代码、字符串或标识符内部、注释
	private static final byte CODE = 0;
	private static final byte QUOTED = 1;
	private static final byte COMMENT = 2;

	private SQLMatchingPairs pairs;
	// 最近一次匹配时光标字符的位置（LEFT或RIGHT）
	private int anchor = LEFT;
	// 按文档修改戳缓存的字符类别
	private IDocument cachedDocument;
	/**
	 * With an unknown stamp the cache is never reused, so documents without IDocumentExtension4
	 * are rescanned on every match.
	 */
	private long cachedStamp = IDocumentExtension4.UNKNOWN_MODIFICATION_STAMP;
	private String cachedText;
	private byte[] cachedKinds;
	// 每个引号字符配对的另一个引号的位置，不是引号时为-1
	private int[] cachedQuotePeers;

	public DefaultPairMatcher(SQLMatchingPairs pairs) {
		this.pairs = pairs;
	}

	public IRegion match(IDocument document, int offset) {
		if (document == null || offset < 1 || offset > document.getLength()) {
			return null;
		}
		analyze(document);
		int pos = offset - 1;
		char c = cachedText.charAt(pos);
		if (pairs.isQuote(c)) {
			int peer = cachedQuotePeers[pos];
			if (peer < 0) {
				return null;
			}
			// LEFT when the caret's quote opens the pair, RIGHT when it closes it.
			anchor = peer > pos ? LEFT : RIGHT;
			return region(pos, peer);
		}
		// This check comes after the quote case because quote characters themselves are marked
		// QUOTED.
		if (cachedKinds[pos] != CODE) {
			return null;
		}
		if (pairs.isOpeningBracket(c)) {
			int peer = findBracket(pos, c, pairs.getPeer(c), 1);
			anchor = LEFT;
			return peer < 0 ? null : region(pos, peer);
		}
		if (pairs.isClosingBracket(c)) {
			int peer = findBracket(pos, c, pairs.getPeer(c), -1);
			anchor = RIGHT;
			return peer < 0 ? null : region(pos, peer);
		}
		return null;
	}

	public int getAnchor() {
		return anchor;
	}

	public void clear() {
	}

	public void dispose() {
		cachedDocument = null;
		cachedText = null;
		cachedKinds = null;
		cachedQuotePeers = null;
	}

	private IRegion region(int a, int b) {
		// The range includes both characters: positions 5 and 2 give offset 2 and length 4.
		int start = Math.min(a, b);
		return new Region(start, Math.max(a, b) - start + 1);
	}

	/**
	 * 按嵌套层次找配对括号，只看代码中的字符
	 */
	private int findBracket(int pos, char self, char peer, int step) {
		// The walk starts on the bracket itself, so depth is 1 at once. For "(a(b))" going forward
		// from 0, depth becomes 1, then 2, then 1, then 0 at index 5, which is returned. The
		// result is -1 when no partner is found.
		int depth = 0;
		for (int i = pos; i >= 0 && i < cachedText.length(); i += step) {
			if (cachedKinds[i] != CODE) {
				continue;
			}
			char c = cachedText.charAt(i);
			if (c == self) {
				depth++;
			} else if (c == peer) {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 从头扫描文档，标出每个字符的类别和引号的配对位置
	 */
	private void analyze(IDocument document) {
		long stamp = document instanceof IDocumentExtension4 ? ((IDocumentExtension4) document)
				.getModificationStamp() : IDocumentExtension4.UNKNOWN_MODIFICATION_STAMP;
		String text = document.get();
		if (document == cachedDocument && stamp != IDocumentExtension4.UNKNOWN_MODIFICATION_STAMP
				&& stamp == cachedStamp && text.length() == cachedText.length()) {
			return;
		}
		int length = text.length();
		byte[] kinds = new byte[length];
		int[] quotePeers = new int[length];
		java.util.Arrays.fill(quotePeers, -1);
		String lineComment = pairs.getLineCommentStart();
		String blockStart = pairs.getBlockCommentStart();
		String blockEnd = pairs.getBlockCommentEnd();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if (text.startsWith(lineComment, i)) {
				int end = i;
				while (end < length && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
					end++;
				}
				java.util.Arrays.fill(kinds, i, end, COMMENT);
				i = end;
			} else if (text.startsWith(blockStart, i)) {
				int end = text.indexOf(blockEnd, i + blockStart.length());
				// An unclosed block comment covers the rest of the text.
				end = end < 0 ? length : end + blockEnd.length();
				java.util.Arrays.fill(kinds, i, end, COMMENT);
				i = end;
			} else if (pairs.isQuote(c)) {
				// 找结束引号，两个连续引号是引号本身
				int end = i + 1;
				// A doubled quote is stepped over as content. For 'it''s', the quotes at 3 and 4
				// are skipped and the quote at 6 closes the string, so 0 and 6 become peers.
				while (end < length) {
					if (text.charAt(end) == c) {
						if (end + 1 < length && text.charAt(end + 1) == c) {
							end += 2;
							continue;
						}
						break;
					}
					end++;
				}
				if (end < length) {
					quotePeers[i] = end;
					quotePeers[end] = i;
					java.util.Arrays.fill(kinds, i, end + 1, QUOTED);
					i = end + 1;
				} else {
					// An unterminated quote marks the rest of the text QUOTED and gets no peer, so
					// match returns null on it.
					java.util.Arrays.fill(kinds, i, length, QUOTED);
					i = length;
				}
			} else {
				i++;
			}
		}
		cachedDocument = document;
		cachedStamp = stamp;
		cachedText = text;
		cachedKinds = kinds;
		cachedQuotePeers = quotePeers;
	}
}
