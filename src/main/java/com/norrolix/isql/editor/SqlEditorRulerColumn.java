package com.norrolix.isql.editor;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ILineRange;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TypedListener;

/**
 * 
 * Vertical ruler column showing error marks and the current execution line.
 * 
 */
public class SqlEditorRulerColumn implements IVerticalRulerColumn {
    /** Is <code>true</code> on Mac. */
    private static final boolean IS_MAC = Util.isMac();

    /** The parent composite ruler */
    private CompositeRuler fParentRuler;
    /** The cached text viewer */
    ITextViewer fCachedTextViewer;
    /** The cached text widget */
    private StyledText fCachedTextWidget;
    /** The columns's canvas */
    private Canvas fCanvas;
    /**
     * Top pixel of the text widget at the last paint. viewportChanged compares against it to skip
     * redraws when the scroll position has not changed.
     */
    private int fScrollPos;
    /** The buffer for double buffering */
    private Image fBuffer;
    private InternalListener fInternalListener = new InternalListener();
    
    private Font fFont;
    /**
     * Indicates whether this ruler column reacts on text changes in the
     * underlying text viewer.
     */
    private boolean fSensitiveToTextChanges = false;
    /** The foreground color */
    private Color fForeground;
    /** Lock guarding the posted state of the redraw runnable */
    private Object fRunnableLock = new Object();
    /**
     * True while fRunnable is queued on the display, so at most one asynchronous redraw is pending
     * at a time.
     */
    private boolean fIsRunnablePosted = false;
    /**
     * Internal mouse event handler
     */
    private MouseHandler fMouseHandler;
    /**
     * 1-based line numbers carrying an error mark
     */
    private List<Integer> bpList = new ArrayList<Integer>();
    /**
     * Selects the image for the execution arrow: the top-of-stack image when true, otherwise the
     * non-top image.
     */
    public boolean isTopStack;
    /**
     * 1-based line of the execution arrow. 0 means none, because painted lines are model line + 1
     * and so are always at least 1.
     */
    private int stackLine = 0;
    /** Runnable which redraws the column */
    private Runnable fRunnable = new Runnable() {
        // Clear the flag before redrawing, so a text change that arrives during the redraw can
        // post another one.
        public void run() {
            synchronized (fRunnableLock) {
                fIsRunnablePosted = false;
            }
            redraw();
        }
    };
    public boolean updateBreakPoint;
    
    /**
     * Line numbers are 1-based. Duplicates are kept in the list, but a line is painted only once.
     */
    public void addErrorMark(Integer lineNumber) {
        bpList.add(lineNumber);
        redraw();
    }
    
    public void removeAllErrorMarks() {
        bpList.clear();
        redraw();
    }

    private Color getBackground(Display display) {
        // A shared colour instead of a new one at every paint
        return ColorFactory.getColor(new RGB(236, 233, 216));
    }

    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#getControl()
     */
    public Control getControl() {
        return fCanvas;
    }
    
    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#getWidth()
     */
    public int getWidth() {        
        // Fixed width in pixels. Mark images are drawn at x = 0 and are not scaled.
        return 16;
    }

    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#createControl(org.eclipse.jface.text.source.CompositeRuler, org.eclipse.swt.widgets.Composite)
     */
    public Control createControl(CompositeRuler parentRuler, Composite parentControl) {
        fParentRuler= parentRuler;
    
        fCachedTextViewer= parentRuler.getTextViewer();
        fCachedTextWidget= fCachedTextViewer.getTextWidget();
        
        // Only fMouseHandler receives full mouse events. Any other listener added to the canvas is
        // wrapped and gets double-clicks only.
        fCanvas = new Canvas(parentControl, SWT.NO_FOCUS) {
            @Override
            public void addMouseListener(MouseListener listener) {
                // fMouseHandler is assigned just before it is registered, so this identity check
                // matches it.
                if (listener == fMouseHandler)
                    super.addMouseListener(listener);
                else {
                    TypedListener typedListener = null;
                    if (listener != null) {
                        typedListener = new TypedListener (listener);
                    }                
                    addListener (SWT.MouseDoubleClick, typedListener);
                }
            }
        };
        fCanvas.setBackground(getBackground(fCanvas.getDisplay())); // ruler background
        fCanvas.setForeground(fForeground);
        
        fCanvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                // The viewer is nulled on dispose, so paint events after disposal draw nothing.
                if (fCachedTextViewer != null)
                    doubleBufferPaint(event.gc);
            }
        });
    
        fCanvas.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // This must run before the viewer is nulled, because it needs the viewer to remove
                // the listeners.
                handleDispose();
                fCachedTextViewer= null;
                fCachedTextWidget= null;
            }
        });
        
        fMouseHandler= new MouseHandler();
        fCanvas.addMouseListener(fMouseHandler);
        fCanvas.addMouseMoveListener(fMouseHandler);

        if (fCachedTextViewer != null) {
            fCachedTextViewer.addViewportListener(fInternalListener);
            fCachedTextViewer.addTextListener(fInternalListener);
            // The widget font is used only if setFont was not called before the control was
            // created.
            if (fFont == null) {
                if (fCachedTextWidget != null && !fCachedTextWidget.isDisposed())
                    fFont = fCachedTextWidget.getFont();
            }
        }
        
        if (fFont != null) {
            fCanvas.setFont(fFont);
        }
        
        return fCanvas;
    }
    
    /**
     * Disposes the column's resources.
     */
    private void handleDispose() {
    
        if (fCachedTextViewer != null) {
            fCachedTextViewer.removeViewportListener(fInternalListener);    
            fCachedTextViewer.removeTextListener(fInternalListener);
        }
    
        if (fBuffer != null) {
            fBuffer.dispose();
            fBuffer= null;
        }
    }
    
    /**
     * Double buffer drawing.
     *
     * @param dest the GC to draw into
     */
    private void doubleBufferPaint(GC dest) {
    
        Point size= fCanvas.getSize();
        
        // SWT cannot create an Image with a zero width or height, so a collapsed canvas is not
        // painted.
        if (size.x <= 0 || size.y <= 0)
            return;
    
        // The buffer is reused while the canvas size stays the same and is recreated after a
        // resize.
        if (fBuffer != null) {
            Rectangle r= fBuffer.getBounds();
            if (r.width != size.x || r.height != size.y) {
                fBuffer.dispose();
                fBuffer= null;
            }
        }
        if (fBuffer == null)
            fBuffer= new Image(fCanvas.getDisplay(), size.x, size.y);
        
        GC gc= new GC(fBuffer);
        gc.setFont(fCanvas.getFont());
        if (fForeground != null)
            gc.setForeground(fForeground);
        
        try {
            gc.setBackground(getBackground(fCanvas.getDisplay())); // ruler background
            gc.fillRectangle(0, 0, size.x, size.y);
            ILineRange visibleLines = JFaceTextUtil.getVisibleModelLines(fCachedTextViewer);
            // With no visible lines, the cleared buffer is not copied to dest. The finally block
            // still disposes gc.
            if (visibleLines == null) {
                return;
            }
            // Recorded so viewportChanged can skip redraws that would not move anything.
            fScrollPos= fCachedTextWidget.getTopPixel();
            doPaint(gc, visibleLines);
        } finally {
            gc.dispose();
        }
        
        dest.drawImage(fBuffer, 0, 0);
    }
    
    /* Whether the whole content of the text widget is visible */
    private boolean isViewerCompletelyShown() {
        return JFaceTextUtil.isShowingEntireContents(fCachedTextWidget);
    }
    
    public void removeStackLine() {
        stackLine = 0;
        isTopStack = false;
    }
    
    public void setStackLine(int stackLine, boolean isTopStack) {
        this.stackLine = stackLine;
        this.isTopStack = isTopStack;
    }
    
    /**
     * Draws this ruler column.
     *
     * @param gc the GC to draw into
     * @param visibleLines the visible model lines
     */
    private void doPaint(GC gc, ILineRange visibleLines) {
    
        Display display= fCachedTextWidget.getDisplay();
        // Start above 0 by the pixels of the top line that are scrolled out of view, so marks line
        // up with partially visible text.
        int y= -JFaceTextUtil.getHiddenTopLinePixels(fCachedTextWidget);
        int lastLine= end(visibleLines);
        // Model lines are 0-based and the end is exclusive (see end).
        for (Integer line= visibleLines.getStartLine(); line < lastLine; ++line) {
            
            int widgetLine= JFaceTextUtil.modelLineToWidgetLine(fCachedTextViewer, line);
            // A model line with no widget line, such as one hidden by folding, is skipped without
            // advancing y, so it takes no space.
            if (widgetLine == -1)
                continue;
            
            int lineOffset = fCachedTextWidget.getOffsetAtLine(widgetLine);
            int lineheight = fCachedTextWidget.getLineHeight(lineOffset);

            // paint break point
            if (bpList != null) {
                search: for (Integer bp : bpList) {
                    // Marks are 1-based while line is 0-based. A mark for model line 4 is stored
                    // as 5.
                    if (bp == line + 1) {
                        paintBreakPoint(line, y, lineheight, gc, display, ImageFactory.getImage(Images.SQL_ERROR));
                        break search;                        
                    }                
                }               
            }
            
            // paint run line directive
            if (stackLine == line+1) {
                paintRunLineArrow(line, isTopStack, y, lineheight, gc, display);
            }
            
            // Advance by each line's own height, so lines of different heights keep the marks
            // aligned.
            y+= lineheight;
        }
    }
    
    private int end(ILineRange range) {
        // The end is exclusive. For example, start 10 with 5 lines gives 15, and the loop covers
        // lines 10 to 14.
        return range.getStartLine() + range.getNumberOfLines();
    }
    
    /**
     * Example: a widget baseline of 14 with ascent 11 and leading 1 gives a bias of 2. A negative
     * bias is clamped to 0.
     */
    private int getBaselineBias(GC gc, int widgetLine) {
        /*
         * Calculate the bias needed to compensate for a baseline mismatch between the text widget
         * and the line number ruler for the current line.
         */
        int offset = fCachedTextWidget.getOffsetAtLine(widgetLine);
        int widgetBaseline = fCachedTextWidget.getBaseline(offset);
        FontMetrics fm = gc.getFontMetrics();
        int fontBaseline = fm.getAscent() + fm.getLeading();
        int baselineBias = widgetBaseline - fontBaseline;
        return Math.max(0, baselineBias);
    }
    
    /**
     * Draws the given mark image on the given line.
     *
     * @param line the model line
     * @param y the y coordinate of this line
     * @param gc the GC to draw into
     * @param display the display
     * @param image the image to draw
     */
    private void paintBreakPoint(int line, int y, int lineheight, GC gc, Display display,Image image) {

        int widgetLine= JFaceTextUtil.modelLineToWidgetLine(fCachedTextViewer, line);
        
        int baselineBias= getBaselineBias(gc, widgetLine);

        gc.drawImage(image, 0, y + baselineBias);
    }

    private void paintRunLineArrow(int line, boolean isTopStack, int y, int lineheight, GC gc, Display display) {
        int widgetLine = JFaceTextUtil.modelLineToWidgetLine(fCachedTextViewer, line);
        
        int baselineBias = getBaselineBias(gc, widgetLine);

        Image image = null;
        if (isTopStack) {
            image = ImageFactory.getImage(Images.ARROW_TOP);
        } else {
            image = ImageFactory.getImage(Images.ARROW_NON_TOP);
        }
        gc.drawImage(image, 0, y + baselineBias);

    }
    
    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#redraw()
     */
    public void redraw() {
        // Does nothing before createControl or after the canvas is disposed.
        if (fCachedTextViewer != null && fCanvas != null && !fCanvas.isDisposed()) {
            // On Mac the canvas is repainted through a paint event and flushed with update().
            // Elsewhere it is painted directly through a GC on the canvas.
            if (IS_MAC) {
                fCanvas.redraw();
                fCanvas.update();
            } else {
                GC gc= new GC(fCanvas);
                try {
                    doubleBufferPaint(gc);
                } catch (Exception e) {
                }
                gc.dispose();
            }
        }
    }
    
    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#setModel(org.eclipse.jface.text.source.IAnnotationModel)
     */
    public void setModel(IAnnotationModel model) {
    }
    
    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#setFont(org.eclipse.swt.graphics.Font)
     */
    public void setFont(Font font) {
        // Stored even before the canvas exists, so that createControl can apply it.
        fFont= font;
        if (fCanvas != null && !fCanvas.isDisposed()) {
            fCanvas.setFont(fFont);
        }
    }
    
    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#setForeground(org.eclipse.swt.graphics.Color)
     */
    public void setForeground(Color foreground) {
        // Used at the next paint. The existing canvas foreground is not changed.
        fForeground= foreground;
    }
    
    /**
     * Schedules an asynchronous redraw of the ruler column on the display thread.
     */
    private void postRedraw() {
    
        // Nothing is posted after disposal, so the runnable never paints a dead canvas.
        if (fCanvas == null || fCanvas.isDisposed())
            return;
        
        Display d= fCanvas.getDisplay();
        if (d != null) {
            synchronized (fRunnableLock) {
                if (fIsRunnablePosted)
                    return;
                fIsRunnablePosted = true;
            }
            // The runnable runs later on the UI thread and clears fIsRunnablePosted.
            d.asyncExec(fRunnable);
        }
    }
    
    /**
     * The internal listener class. 
     * 
     */
    class InternalListener implements IViewportListener, ITextListener {
    
        /**
         * Indicates that the text viewer has live redraw mode, i.e. it permanently
         * maintains the widget lines.
         */
        private boolean fCachedRedrawState= true;
        
        /*
         * @see IViewportListener#viewportChanged(int)
         */
        public void viewportChanged(int verticalPosition) {
            // Skips redraws while the viewer has redraw turned off, or when the scroll position
            // equals the one from the last paint.
            if (fCachedRedrawState && verticalPosition != fScrollPos)
                redraw();
        }
        
        public void textChanged(TextEvent event) {
            // Recorded before the early returns below, so viewportChanged always sees the current
            // redraw state.
            fCachedRedrawState = event.getViewerRedrawState();
            int len = bpList.size();
            // With no marks, nothing is adjusted, no redraw is posted and fSensitiveToTextChanges
            // is left unchanged.
            if (!fCachedRedrawState || len == 0) {
                return;
            }  else {
                // Insertions and deletions move the marks too, a moved mark keeps its new
                // line, and marks on removed lines go. Marks above the first line that starts at or
                // after the edit stay; "a\nb" (1) replaced by "x\ny\nz" (2) moves marks below by +1.
                int replacedLines = getLines(event.getReplacedText());
                int newLines = getLines(event.getText());
                int first = fCachedTextWidget.getLineAtOffset(event.getOffset()) + 1;
                if (event.getOffset() != fCachedTextWidget.getOffsetAtLine(first - 1)) {
                    first++;
                }
                List<Integer> kept = new ArrayList<Integer>();
                for (Integer bp : bpList) {
                    if (bp >= first) {
                        updateBreakPoint = true;
                        if (bp < first + replacedLines) {
                            continue;
                        }
                        bp += newLines - replacedLines;
                    }
                    // Marks past the last line, or on a line whose text is empty, are dropped.
                    // getLine takes a 0-based index.
                    if (bp <= fCachedTextWidget.getLineCount() && StringUtil.isNotEmpty(fCachedTextWidget.getLine(bp - 1))) {
                        kept.add(bp);
                    } else {
                        updateBreakPoint = true;
                    }
                }
                bpList = kept;
                boolean viewerCompletelyShown= isViewerCompletelyShown();
                // A redraw is posted when marks changed, when the whole content is visible now or
                // was on the previous change, or when the event carries no document event.
                if (updateBreakPoint || viewerCompletelyShown || fSensitiveToTextChanges || event.getDocumentEvent() == null) {
                    postRedraw();
                }
                updateBreakPoint = false;
                // Remembered for the next change, so a redraw still happens right after the
                // content grows past the visible area.
                fSensitiveToTextChanges= viewerCompletelyShown;
            }
        }
    }
    
    /**
     * Returns the lines in the given string.
     *
     * @param text the text
     * @return the number of lines in the given string
     */
    private int getLines(String text) {
        // Counts line breaks: "\r\n" counts once, and a lone '\r' or '\n' counts once each. For
        // example, "a\r\nb\nc" gives 2.
        if (text == null)
            return 0;
        int count= 0;
        int len= text.length();
        for (int pos= 0; pos < len; ++pos) {
            char chr= text.charAt(pos);
            if (chr == '\r') {
                ++count;
                if (pos + 1 < len && text.charAt(pos + 1) == '\n')
                    ++pos;
            } else if (chr == '\n') {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * The column's mouse handler.
     */
    class MouseHandler implements MouseListener, MouseMoveListener {

        /*
         * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDoubleClick(MouseEvent event) {
            
            Integer lineNumber= fParentRuler.getLineOfLastMouseButtonActivity();
            // -1 means the composite ruler has no line for the last mouse activity. In that case
            // the location is not updated.
            if (lineNumber.equals(-1))
                return;
            
            fParentRuler.setLocationOfLastMouseButtonActivity(event.x, event.y);
        }
        
        /*
         * @see org.eclipse.swt.events.MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseMove(MouseEvent event) {
            // Keeps the ruler's last mouse location current, so getLineOfLastMouseButtonActivity
            // reflects the pointer.
            fParentRuler.setLocationOfLastMouseButtonActivity(event.x, event.y);
        }
        
        /*
         * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseUp(MouseEvent event) {            
        }
        
        /*
         * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDown(MouseEvent event) {
            fParentRuler.setLocationOfLastMouseButtonActivity(event.x, event.y);
        }
    }
}
