/*
 * Adapts a SQL editor's text widget to the executor's document interface, so the executor can read
 * text and selection and move the selection without knowing the editor. Each call looks the widget
 * up anew through the editor and keeps no copy of the text.
 */
package com.norrolix.isql.editor;

import com.norrolix.isql.executor.IDocument;

import org.eclipse.jface.text.BadLocationException;

public class SqlExecutorDocument implements IDocument {
    private SqlEditor sqlEditor;

    public SqlExecutorDocument(SqlEditor sqlEditor) {
        this.sqlEditor = sqlEditor;
    }

    public String getText() {
        return sqlEditor.getSqlTextViewer().getTextWidget().getText();
    }

    public String getSelectionText() {
        return sqlEditor.getSqlTextViewer().getTextWidget().getSelectionText();
    }

    public Point getSelection() {
        // The SWT point is copied into the interface's own Point type; x is the selection start
        // offset and y its end.
        org.eclipse.swt.graphics.Point p = sqlEditor.getSqlTextViewer().getTextWidget().getSelection();
        return new Point(p.x, p.y);
    }

    public void setSelection(int start, int end) {
        sqlEditor.getSqlTextViewer().getTextWidget().setSelection(start, end);
    }

    public String getLineDelimiter() {
        return sqlEditor.getSqlTextViewer().getTextWidget().getLineDelimiter();
    }

    public int getLineLength(int line) {
        // Unlike the other methods this reads the viewer's document model, and a line index out of
        // range yields 0 instead of an exception.
        org.eclipse.jface.text.IDocument document = sqlEditor.getSqlTextViewer().getDocument();
        try {
            return document.getLineLength(line);
        } catch (BadLocationException e) {
            return 0;
        }
    }

    public int getLineAtOffset(int offset) {
        return sqlEditor.getSqlTextViewer().getTextWidget().getLineAtOffset(offset);
    }

    public int getOffsetAtLine(int line) {
        return sqlEditor.getSqlTextViewer().getTextWidget().getOffsetAtLine(line);
    }

    public int getLineCount() {
        return sqlEditor.getSqlTextViewer().getTextWidget().getLineCount();
    }

}
