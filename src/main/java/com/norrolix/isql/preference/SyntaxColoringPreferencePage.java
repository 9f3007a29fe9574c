/*
 * Edits SQL syntax highlighting preferences with a live preview. The page holds a master checkbox,
 * a list of highlighting categories, one shared color/bold/italic editor set and a read-only
 * sample SQL viewer. The shared style editors are re-pointed at the selected category's keys and
 * read and write a PreferenceStoreProxy over 27 keys (nine categories of color, bold and italic),
 * so style edits stay out of the real store until performOk copies them across.
 * storePropertyChanged updates widget enablement and restyles the preview; it is fed by the
 * proxy's listener, the checkbox's listener, initialize and performDefaults. initialize rewires
 * stores and listeners on the editors createFieldEditors built.
 */
package com.norrolix.isql.preference;

import static com.norrolix.isql.preference.IsqlPreference.sqlTextAttributes;

import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.text.highlight.HighlightTextViewer;
import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.preference.IsqlPreference.SQLTextAttribute;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/** 
 * <code>SyntaxColoringPreferencePage<code>
 * @批注 编辑器首选项页(语法高亮) 
 */

public class SyntaxColoringPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Built once when the class loads, so the localized comment texts are fetched at that time.
     * The sample holds keywords, types, a function, a string literal, operators and both comment
     * styles for the preview to color.
     */
    private static final String PREVIEW_CONTENT=new StringBuilder("--")
    .append(Messages.getMessage("isql.preference.syntax_coloring_preference_page.single_line_comment"))
    .append("\n")
    .append("create table USERS\n(\n")
    .append("  ID int,\n")
    .append("  NAME varchar(20),\n")
    .append("  AGE int\n);\n\n")
    .append("/*\n")
    .append(Messages.getMessage("isql.preference.syntax_coloring_preference_page.mult_line_comment"))
    .append("\n*/\n")
    .append("select * from USERS where NAME='peter';\n")
    .append("select count(*) from USERS where AGE<30;")
    .toString();
    /**
     * Staging store for the style keys listed in the constructor; its values reach the real store
     * only in performOk.
     */
    private PreferenceStoreProxy preferenceStoreProxy=null;
    private BooleanFieldEditor  syntaxColoringFieldEditor;
    private List colorListWidget;
    private Composite stylesComposite;
    private Composite colorFieldComposite;
    /**
     * One editor reused for every category; handleColorListWidgetSelection swaps its key, starting
     * from the keyword color key.
     */
    private ColorFieldEditor colorFieldEditor;
    private BooleanFieldEditor  boldFieldEditor;
    private BooleanFieldEditor italicFieldEditor;
    private HighlightTextViewer previewSQLViewer;
    /**
     * True while the preview has its highlighting configuration applied, so a style change can
     * re-apply it after coloring removed it.
     */
    private boolean textViewerConfigured;
    
     public SyntaxColoringPreferencePage()
     {
         super(FieldEditorPreferencePage.GRID);      
         setPreferenceStore(IsqlPreference.getPreferenceStore());
         // Each category's color, bold and italic keys are listed, 27 in all.
         this.preferenceStoreProxy=new PreferenceStoreProxy(getPreferenceStore(),new String[]{
                 "isql.editor.sql.keyword.color","isql.editor.sql.keyword.bold","isql.editor.sql.keyword.italic",
                 "isql.editor.sql.datatype.color","isql.editor.sql.datatype.bold","isql.editor.sql.datatype.italic",
                 "isql.editor.sql.function.color","isql.editor.sql.function.bold","isql.editor.sql.function.italic",
                 "isql.editor.sql.operator.color","isql.editor.sql.operator.bold","isql.editor.sql.operator.italic",
                 "isql.editor.sql.string.color","isql.editor.sql.string.bold","isql.editor.sql.string.italic",
                 "isql.editor.sql.single.comment.color","isql.editor.sql.single.comment.bold","isql.editor.sql.single.comment.italic",
                 "isql.editor.sql.multi.comment.color","isql.editor.sql.multi.comment.bold","isql.editor.sql.multi.comment.italic",
                 "isql.editor.sql.separator.color","isql.editor.sql.separator.bold","isql.editor.sql.separator.italic",
                 "isql.editor.sql.default.color","isql.editor.sql.default.bold","isql.editor.sql.default.italic"
         });
     }

     
     
     public void init(IWorkbench workbench){
    	 
     }
     
     /**
      * Receives value and validity events from the editors that still report to the page. These
      * are the color, bold and italic editors; the coloring checkbox is excluded because
      * initialize replaces its listener. The base call updates the page's valid state, and while
      * that is false nothing is stored.
      */
     public void propertyChange(final org.eclipse.jface.util.PropertyChangeEvent event)
     {
         super.propertyChange(event);
         if (false == isValid()) 
         {
             return;
         }
         // Storing the three style editors at once puts the current edit into the proxy, their
         // store after initialize. The preview and performOk then see it without waiting for OK.
         colorFieldEditor.store();
         boldFieldEditor.store();
         italicFieldEditor.store();
     }
     
	protected void createFieldEditors()
	{
	     final Composite fieldParentComposite=getFieldEditorParent();
	     syntaxColoringFieldEditor=new BooleanFieldEditor("isql.editor.syntax.coloring",
	    		 Messages.getMessage("isql.preference.syntax_coloring_preference_page.syntax_highlight"),
	             fieldParentComposite);
	     addField(syntaxColoringFieldEditor);
	     // This two-column composite puts the category list beside the style editors. It spans
	     // three cells of the page grid and gets a height of 120 vertical dialog units.
	     Composite colorComposite=new Composite(fieldParentComposite,SWT.NONE);
	     GridLayout gridLayout=new GridLayout(2,false);
	     gridLayout.marginHeight=0;
	     gridLayout.marginWidth=0;
	     GridData gridData=new GridData(SWT.FILL,SWT.BEGINNING,true,false);
	     gridData.horizontalSpan=3;
	     gridData.heightHint=DLUsToPixels.convertVerticalDLUsToPixels(120);
	     colorComposite.setLayout(gridLayout);
	     colorComposite.setLayoutData(gridData);
	     colorListWidget = new List(colorComposite,SWT.BORDER|SWT.SINGLE|SWT.V_SCROLL);
	     gridData=new GridData(SWT.BEGINNING,SWT.FILL,false,true);
	     gridData.widthHint=DLUsToPixels.convertVerticalDLUsToPixels(180);
	     colorListWidget.setLayoutData(gridData);
	     colorListWidget.addSelectionListener(new SelectionAdapter() 
	     {
	            public void widgetSelected(SelectionEvent e)
	            {
	                   handleColorListWidgetSelection();
	            }
	     });
	     // Items are added in sqlTextAttributes order, so a list index is also an index into
	     // sqlTextAttributes, which handleColorListWidgetSelection relies on.
	     for(SQLTextAttribute sqlTextAttribute:sqlTextAttributes)
	     {
	             colorListWidget.add(sqlTextAttribute.description);
	     }
	     stylesComposite=new Composite(colorComposite,SWT.NONE);
	     gridData=new GridData(SWT.FILL,SWT.FILL,true,true);
	     stylesComposite.setLayoutData(gridData);
	     colorFieldComposite=new Composite(stylesComposite,SWT.NONE);
	     gridData=new GridData(SWT.BEGINNING,SWT.TOP,true,false);
	     gridData.widthHint=DLUsToPixels.convertVerticalDLUsToPixels(80);
	     colorFieldComposite.setLayoutData(gridData);
	     // Starts on the keyword keys. handleColorListWidgetSelection renames all three style
	     // editors to the selected category's keys before loading them.
	     colorFieldEditor=new ColorFieldEditor("isql.editor.sql.keyword.color",
	    		 Messages.getMessage("isql.preference.syntax_coloring_preference_page.color"),
	             colorFieldComposite);
	     addField(colorFieldEditor);
	     boldFieldEditor=new BooleanFieldEditor("isql.editor.sql.keyword.bold",
	    		 Messages.getMessage("isql.preference.syntax_coloring_preference_page.bold"),
	             stylesComposite)
	     {
	            // Reports two controls, which sets how many grid columns this checkbox's layout
	            // uses inside stylesComposite.
	            public int getNumberOfControls(){return 2;}
	     };
	     addField(boldFieldEditor);
	     italicFieldEditor=new BooleanFieldEditor("isql.editor.sql.keyword.italic",
	    		 Messages.getMessage("isql.preference.syntax_coloring_preference_page.italic"),
	             stylesComposite)
	     {
	            public int getNumberOfControls(){return 2;}
	     };
	     addField(italicFieldEditor);
	     final Label label=new Label(fieldParentComposite,SWT.NONE);
	     label.setText(Messages.getMessage("isql.preference.syntax_coloring_preference_page.view"));
	     // The previewer spans three cells below its label and fills the remaining page space.
	     final Control previewer=createPreviewer(fieldParentComposite);
	     gridData=new GridData(SWT.FILL,SWT.FILL,true,true);
	     gridData.horizontalSpan=3;
	     previewer.setLayoutData(gridData);
	} 
	                                           
    protected void initialize()
    {
        // The base call loads every editor from the real store and makes the page each editor's
        // listener, so the rewiring below has to follow it.
        super.initialize();
        // Forwards each change the proxy reports, with its key and new value, to
        // storePropertyChanged.
        preferenceStoreProxy.addPropertyChangeListener(new IPropertyChangeListener(){                                                
               public void propertyChange(PropertyChangeEvent event)
               {
            	   storePropertyChanged(event.getProperty(),event.getNewValue(),null);
               }
        }); 
        // Replaces the page as the checkbox's single listener, so toggles go straight to
        // storePropertyChanged. For example, unticking gives false, which disables the list and
        // style editors and removes the preview's highlighting.
        syntaxColoringFieldEditor.setPropertyChangeListener(new IPropertyChangeListener(){
               public void propertyChange(PropertyChangeEvent event)
               {
                   storePropertyChanged("isql.editor.syntax.coloring",event.getNewValue(),null);
               }
        });
        // the style editors work on the proxy until the page is confirmed
        colorFieldEditor.setPreferenceStore(preferenceStoreProxy);
        boldFieldEditor.setPreferenceStore(preferenceStoreProxy);
        italicFieldEditor.setPreferenceStore(preferenceStoreProxy);
        // Must follow the store switch so the first category loads from the proxy. Selecting index
        // 0 is also needed because with no selection getSelectionIndex returns -1, which is not a
        // valid index into sqlTextAttributes.
        colorListWidget.setSelection(0);
        handleColorListWidgetSelection();
        // Reads the saved setting, the same value the checkbox has just loaded.
        boolean syntaxColoring=getPreferenceStore().getBoolean("isql.editor.syntax.coloring");
        if(syntaxColoring)
        {
               storePropertyChanged("isql.editor.syntax.coloring",true,null);
               // Each of these 27 calls reapplies every category from the proxy, so the preview
               // ends up fully styled from the staged values.
               for(SQLTextAttribute sqlTextAttribute:sqlTextAttributes)
               {
                      storePropertyChanged(sqlTextAttribute.colorPreference,preferenceStoreProxy.getString(sqlTextAttribute.colorPreference),sqlTextAttribute);
                      storePropertyChanged(sqlTextAttribute.boldPreference,preferenceStoreProxy.getBoolean(sqlTextAttribute.boldPreference),sqlTextAttribute);
                      storePropertyChanged(sqlTextAttribute.italicPreference,preferenceStoreProxy.getBoolean(sqlTextAttribute.italicPreference),sqlTextAttribute);
               }        
        }
        else 
        {
               storePropertyChanged("isql.editor.syntax.coloring",false,null);
        }
    } 
                                           
    private Control createPreviewer(Composite parent)
    {
        this.previewSQLViewer=new HighlightTextViewer(parent,SWT.MULTI|SWT.BORDER|SWT.FULL_SELECTION,false);
        // Undo is off and the text is read-only, so the preview only ever shows PREVIEW_CONTENT.
        this.previewSQLViewer.setUndoable(false);
        this.previewSQLViewer.setEditable(false);
        this.previewSQLViewer.configure(new TextViewerConfiguration());
        this.previewSQLViewer.setText(PREVIEW_CONTENT);
        // configure above applied the highlighting, so the flag starts true.
        textViewerConfigured=true;
        return previewSQLViewer.getControl();
    }
                                           
    /**
     * The coloring key toggles the style widgets and the preview's configuration. Any other key
     * restyles the preview from the proxy.
     */
    private void storePropertyChanged(final String property,final Object value,SQLTextAttribute sqlTextAttribute)
    {
         if("isql.editor.syntax.coloring".equals(property))
         {
             // The cast needs a Boolean. Callers pass a literal, the checkbox's getBooleanValue or
             // the checkbox's event value.
             final boolean useSyntaxColoring=(Boolean)value;
             colorListWidget.setEnabled(useSyntaxColoring);
             colorFieldEditor.setEnabled(useSyntaxColoring, colorFieldComposite);
             boldFieldEditor.setEnabled(useSyntaxColoring,stylesComposite);
             italicFieldEditor.setEnabled(useSyntaxColoring, stylesComposite);
             if(useSyntaxColoring)
             {
                  // Reapplies the viewer's existing configuration object, the one
                  // processSyntaxColoring fills, so turning coloring back on restores the staged
                  // styles.
                  previewSQLViewer.configure(previewSQLViewer.getConfiguration());
                  textViewerConfigured=true;
             }
             else
             {
                  // unconfigure drops the highlighting and refresh redraws the sample as plain
                  // text.
                  previewSQLViewer.unconfigure();
                  previewSQLViewer.refresh();
                  textViewerConfigured=false;
             }        
         }
         else
         {                
            // A key of any category, not only the selected one (Restore Defaults resets all 27),
            // restyles the preview: every category is applied from the proxy.
            IsqlPreference.processSyntaxColoring(preferenceStoreProxy,previewSQLViewer.getConfiguration());
            // If coloring had removed the configuration, a style change re-applies it so that the
            // change is visible.
            if(!textViewerConfigured)
            {
                previewSQLViewer.configure(previewSQLViewer.getConfiguration());
                textViewerConfigured=true;
            }
         }
         // Redraws in both branches so the new presentation shows at once.
         previewSQLViewer.invalidateTextPresentation();
    }
                                           
    private void handleColorListWidgetSelection()
    {
         // Expects a selected item; initialize selects index 0 before the first call.
         final int index=colorListWidget.getSelectionIndex();
         final SQLTextAttribute sqlTextAttribute=sqlTextAttributes.get(index);
         // Keys are renamed before load, so each editor reads the new category from the proxy.
         // Edits to the previous category are not lost, because propertyChange already stored them
         // in the proxy.
         colorFieldEditor.setPreferenceName(sqlTextAttribute.colorPreference);
         boldFieldEditor.setPreferenceName(sqlTextAttribute.boldPreference);
         italicFieldEditor.setPreferenceName(sqlTextAttribute.italicPreference);
         colorFieldEditor.load();
         boldFieldEditor.load();
         italicFieldEditor.load();
    }
                                           
    protected void performDefaults()
    {
         // The base loads each editor's default: the checkbox from the real store, and the style
         // editors from the proxy for the shown category only.
         super.performDefaults();
         // The checkbox's default is loaded without an event, so enablement and preview follow here
         storePropertyChanged("isql.editor.syntax.coloring",syntaxColoringFieldEditor.getBooleanValue(),null);
         // Resets all nine categories in the proxy, not just the shown one, so OK then copies
         // defaults for every category.
         for(SQLTextAttribute sqlTextAttribute:sqlTextAttributes)
         {
              preferenceStoreProxy.setToDefault(sqlTextAttribute.colorPreference);
              preferenceStoreProxy.setToDefault(sqlTextAttribute.boldPreference);
              preferenceStoreProxy.setToDefault(sqlTextAttribute.italicPreference);
         }
    }
                                           
    public boolean performOk()
    {
        for(SQLTextAttribute sqlTextAttribute:sqlTextAttributes)
        {
              // Copies the staged values of all 27 keys into the real store; on Cancel this never
              // runs, and the real store keeps its old values.
              getPreferenceStore().setValue(sqlTextAttribute.colorPreference,preferenceStoreProxy.getString(sqlTextAttribute.colorPreference));
              getPreferenceStore().setValue(sqlTextAttribute.boldPreference,preferenceStoreProxy.getBoolean(sqlTextAttribute.boldPreference));
              getPreferenceStore().setValue(sqlTextAttribute.italicPreference,preferenceStoreProxy.getBoolean(sqlTextAttribute.italicPreference));
        }
        // The base then stores each editor, writing the checkbox to the real store and the style
        // editors only to the proxy.
        return super.performOk();   
    }                                      
}
