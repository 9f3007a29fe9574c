/*
 * Extends the projection viewer with highlighting of matching SQL pairs, turns folding on, makes
 * delete and select-all depend on the text, and provides a selection setter that also notifies
 * selection listeners.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.common.gui.text.highlight.match.DefaultPairMatcher;
import com.norrolix.common.gui.text.highlight.match.MatchingPairPainter;
import com.norrolix.common.gui.text.highlight.match.SQLMatchingPairs;
import com.norrolix.common.util.ReflectUtil;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class SqlTextViewer extends ProjectionViewer {
	private DefaultPairMatcher pairMatcher = null;
	private MatchingPairPainter pairPainter = null;
	
	public SqlTextViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean showsAnnotationOverview, int styles) {
		super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
		this.pairMatcher = new DefaultPairMatcher(SQLMatchingPairs.getInstance());
		// The painter is added as a paint listener on the widget and as a viewer painter; dispose
		// removes it from the viewer.
		this.pairPainter = new MatchingPairPainter(this, this.pairMatcher);
		this.pairPainter.setColor(new Color(getTextWidget().getDisplay(), 192, 192, 192));
		getTextWidget().addPaintListener(this.pairPainter);
		addPainter(this.pairPainter);
		// Turns projection mode, and with it folding, on.
		doOperation(TOGGLE);
		setDocumentPartitioning(TextViewerConfiguration.DOCUMENT_PARTITIONING);
	}
	
	public boolean canDoOperation(int operation) {
		// Nothing is allowed while the widget is missing or redrawing is switched off.
		if ((getTextWidget() == null) || (!redraws())) {
			return false;
		}
		switch (operation) {
		// DELETE and SELECT_ALL need some text; DELETE also needs the viewer to be editable.
		case DELETE: 
			if ((!isEditable()) || (getTextWidget().getCharCount() <= 0)) {
				return false;
			}
			return true;
		case SELECT_ALL: 
			if (getTextWidget().getCharCount() <= 0) {
				return false;
			}
			return true;
		}
		return super.canDoOperation(operation);
	}
	
	/**
	 * StyledText.setSelection does not notify selection listeners, so sendSelectionEvent is called
	 * by reflection to make them react.
	 */
	public void setSelection(int start, int end){
		getTextWidget().setSelection(start, end);
		/**
		 *通过反射调用StyledText#sendSelectionEvent，触发选择事件
		 */
		ReflectUtil.executeMethod(getTextWidget(), "sendSelectionEvent");
	}
	
	/**
	 * Releases only the pair painter; the null check lets a second call pass.
	 */
	public void dispose() {
		if (this.pairPainter != null) {
			removePainter(this.pairPainter);
			this.pairPainter.deactivate(true);
			this.pairPainter.dispose();
			this.pairPainter = null;
		}
	}
}
