/*
 * Finds database objects named by the word under the mouse in the SQL editor and offers them as
 * hyperlinks. detectHyperlinks widens the hover offset to a region bounded by SQL delimiters and
 * reads that text. When the preference is on and the editor's connected session is idle, it asks
 * the editor DAO for matching objects and creates one SqlHyperlink per match. The static offset
 * helpers scan left and right from the offset and share isInvalidChar, which ignores delimiters
 * that sit inside double-quoted identifiers.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.model.DBObject;
import com.norrolix.isql.preference.IsqlPreference;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class SqlHyperlinkDetector extends AbstractHyperlinkDetector{
    private ISqlEditorDao sqlEditorDao = DaoFactory.getDao(ISqlEditorDao.class);
    private SqlEditor sqlEditor;
    
    public SqlHyperlinkDetector(SqlEditor sqlEditor) {
        this.sqlEditor = sqlEditor;
    }

    @Override
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer,
            IRegion region, boolean canShowMultipleHyperlinks) {
    	if(!IsqlPreference.isObjDefinitionPromptEnable()){
    		return null;
    	}
        String text = null;
        // The incoming region is replaced here, so only its offset is used.
        region = getHoverRegion(textViewer, region.getOffset());
        if (region.getLength() > -1) {
            try {
                text = textViewer.getDocument().get(region.getOffset(), region.getLength());
            } catch (BadLocationException e) {
                //ignore
            }
        }
        // An empty region, for example an offset on a space, yields empty text and no links.
        if (StringUtil.isNotEmpty(text)) {
            
            Session session = sqlEditor != null ? sqlEditor.getSession() : null;
            // No catalog query on a session that is running statements: the UI would wait for them.
            if (session == null  || !session.isConnect() || sqlEditor.isExecuting()) {
                return null;
            }
            // The editor's session is made current right before the object lookup.
            SessionContext.setCurrentSession(session);
            List<DBObject> list = sqlEditorDao.getDBObjects(text);
            if (list != null && list.size() > 0) {
                // Every link shares the same region and text. When nothing matches, the method
                // returns null rather than an empty array.
                IHyperlink[] linkArray = new IHyperlink[list.size()];
                for (int i=0; i < list.size(); i++) {
                    linkArray[i] = new SqlHyperlink(region, list.get(i), text);
                }
                return linkArray;
            }
        }
        return null;
    }

    public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        // For "select * from hr.emp;" with the offset inside emp, the start lands just after the
        // space before hr and the end on the semicolon, giving hr.emp.
        int start = getPreReplacementOffset(textViewer.getDocument().get(), offset);
        int end = getAfterReplacementOffset(textViewer.getDocument().get(), offset);
        return new Region(start, end - start);
    }
    
    public static int getPreReplacementOffset(String text, int offset) {
        int start = 0;
        // For an offset at or past the end, or on a delimiter, the start is the offset itself.
        if (text.length() <= offset || isInvalidChar(text, offset)) {
            return offset;
        }
        // If no delimiter precedes the offset, start stays 0, the beginning of the document.
        for (int i = offset - 1; i >= 0; i--) {
            if (isInvalidChar(text, i)) {
                start = i + 1;
                break;
            }
        }
        return start;
    }
    
    public static int getAfterReplacementOffset(String text, int offset) {
        int end = text.length();
        // The end is exclusive: it is the first delimiter at or after the offset, or the text
        // length when none follows.
        for (int i = offset; i < text.length(); i++) {
            if (isInvalidChar(text, i)) {
                end = i;
                break;
            }
        }
        return end;
    }

    private static boolean isInvalidChar(String text, int offset) {
        char character = text.charAt(offset);

        if (character == ' ' ||                     // 空格符
            character == '\n' || character == '\t'  // 换行符、制表符
            || character == '\r'                    // 回车符
            || character == '('                     // 括号
            || character == ')' 
            || character == ';' 
            || character == ',') {
            // A delimiter only counts when the double-quote count on at least one side is even. A
            // space in "my table" has one quote on each side, so it stays part of the identifier.
            int fCount = SQLUtil.getQuoteCount(text.substring(0, offset), "\"");
            int bCount = SQLUtil.getQuoteCount(text.substring(offset+1), "\"");                
            if (fCount % 2 == 0 || bCount % 2 == 0){
                return true;
            }
        }
        return false;
    }     

}
