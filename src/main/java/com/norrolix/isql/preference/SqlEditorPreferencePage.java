/*
 * Builds the SQL editor preferences page as a grid of JFace field editors bound to the
 * IsqlPreference store; their values are written back when the page is applied. Two checkboxes
 * control whether a dependent editor is enabled. SQL assist controls the
 * double-quote-for-object-names option, and auto-save controls the save interval. Each is
 * re-evaluated on every load, every default load and every user change. When Globals.DM8 is set,
 * an extra pre-compile checkbox pushes the stored setting, after storing it, to the SQL editors
 * open on the active workbench page. The save interval, tab width and undo limit editors share one
 * layout tweak that narrows their text box.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * <code>SqlEditorPreferencePage<code>
 * @批注 编辑器首选项页(文本)
 */
public class SqlEditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
     /**
      * Assigned in createFieldEditors after the auto-save checkbox whose overrides read it. This
      * works because those overrides run only on a load or a user change, and
      * FieldEditorPreferencePage loads the editors in initialize after createFieldEditors returns.
      */
     private IntegerFieldEditor saveIntervalEditor;
     public SqlEditorPreferencePage()
     {
         // GRID style lays every field editor out in one shared grid on the field editor parent.
         super(FieldEditorPreferencePage.GRID);
         // Set before createFieldEditors runs, so each editor added there loads from and stores to
         // the ISQL preference store.
         this.setPreferenceStore(IsqlPreference.getPreferenceStore());
     }

     /**
      * Needs nothing from the workbench; the store was already set in the constructor.
      */
     public void init(IWorkbench workbench){
    	 
     }
     
     public void createFieldEditors()
     {
         // Every editor is placed on this one parent, and the anonymous overrides below close over
         // it to change enablement and layout.
         final Composite fieldParentComposite = getFieldEditorParent();
         addField(new BooleanFieldEditor("lineNumberRuler",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.show_line_num"), 
        		 fieldParentComposite));
         addField(new BooleanFieldEditor("showWhitespaceCharacters",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.show_space"),
                 fieldParentComposite));
         addField(new BooleanFieldEditor("textDragAndDropEnabled",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.enable_text_drag"),
                 fieldParentComposite));
         addField(new BooleanFieldEditor("currentLine",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.highlight_current_line"), 
        		 fieldParentComposite));
         addField(new BooleanFieldEditor("isql.editor.returnnewline2newline",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.rn2n"),
                 fieldParentComposite));
         // Kept in a local because the SQL assist checkbox below enables or disables it. It is
         // built before that checkbox, so it exists when that checkbox first loads.
         final BooleanFieldEditor quoteObjectFieldEditor = new BooleanFieldEditor("isql.editor.addDoubleQuoteForObjectName",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.add_double_quotation_for_object_name"),
                 fieldParentComposite);
         addField(quoteObjectFieldEditor);
         // The pre-compile option is offered only when Globals.DM8 is set; otherwise this page
         // neither shows nor stores that key.
         if(Globals.DM8)
         {
        	 addField(new BooleanFieldEditor("isql.editor.preCompileEnable",
        			 Messages.getMessage("isql.preference.sql_editor_preference_page.pre_compile_enable"),
                     fieldParentComposite)
                 {
                         public void store()
                         {
                             // The base store runs first, for a changed value and for a restored
                             // default alike. The editors then get
                             // IsqlPreference.isPreCompileEnable() rather than this field's own
                             // value.
                             super.store();
                             // push the new setting to every open SQL editor
                             IWorkbenchPage activePage=WorkbenchManager.getActivePage();
                             IEditorReference[] editorReferences = activePage.getEditorReferences();
                             for (IEditorReference ref : editorReferences) 
                             {
                                   // With false, an editor that was never restored returns null
                                   // instead of being created. The instanceof test then skips it,
                                   // so only instantiated SQL editors are updated.
                                   IEditorPart editor = ref.getEditor(false);
                                   if(editor instanceof SqlEditor)
                                   {
                                       SqlEditor sqlEditor=(SqlEditor)editor;
                                       sqlEditor.resetPreCompileEnable(IsqlPreference.isPreCompileEnable());  
                                   }                         
                             }
                         }                        
                 });
         }
         final BooleanFieldEditor assistantEnableFieldEditor = new BooleanFieldEditor("isql.editor.assistantEnable",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.enable_sql_assist"),
                 fieldParentComposite)
         {
             // A user toggle greys the quote option out or enables it, e.g. unticking assist gives
             // newValue false and disables it.
             protected void valueChanged(boolean oldValue, boolean newValue)
             {
                 super.valueChanged(oldValue, newValue);
                 quoteObjectFieldEditor.setEnabled(newValue, fieldParentComposite);
             }
             // Loading the stored value raises no valueChanged, so the dependent enablement is
             // applied here too, and in doLoadDefault on Restore Defaults.
             protected void doLoad()
             {
                 super.doLoad();
                 quoteObjectFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
             }
             protected void doLoadDefault()
             {
                 super.doLoadDefault();
                 quoteObjectFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
             }
         };
         addField(assistantEnableFieldEditor);
         final BooleanFieldEditor objDefinitionPromptFieldEditor = new BooleanFieldEditor("isql.editor.promitObjectDefinition",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.object_definition_prompt"),
                 fieldParentComposite);
         addField(objDefinitionPromptFieldEditor);
         final BooleanFieldEditor enableSaveDirtyEditorFieldEditor =
                 new BooleanFieldEditor("isql.enable_save_dirty_editor",
                		 Messages.getMessage("isql.preference.sql_editor_preference_page.auto_save"),
                         fieldParentComposite)
                 {
                     // Same pattern as the assist checkbox, but for the save interval: the
                     // interval field is usable only while auto-save is ticked.
                     protected void valueChanged(boolean oldValue, boolean newValue)
                     {
                         super.valueChanged(oldValue, newValue);
                         saveIntervalEditor.setEnabled(newValue, fieldParentComposite);
                     }
                     protected void doLoad()
                     {
                         super.doLoad();
                         saveIntervalEditor.setEnabled(getBooleanValue(), fieldParentComposite);
                     }
                     protected void doLoadDefault()
                     {
                         super.doLoadDefault();
                         saveIntervalEditor.setEnabled(getBooleanValue(), fieldParentComposite);
                     }
                 };
         addField(enableSaveDirtyEditorFieldEditor);
         // The three leading spaces indent the label, setting the interval visually under the
         // auto-save checkbox.
         saveIntervalEditor = new IntegerFieldEditor("isql.save_interval",
        		 "   " + Messages.getMessage("isql.preference.sql_editor_preference_page.save_interval"),
                 fieldParentComposite)
         {
	             protected void doFillIntoGrid(final Composite parent,final int numColumns)
	             {
                    // The text control is created by the super call and carries the GridData
                    // changed next, so this order is required. The box is then fixed at 80 pixels
                    // and left-aligned instead of stretching across the row.
                    super.doFillIntoGrid(fieldParentComposite, numColumns);
                    GridData gridData=(GridData)getTextControl().getLayoutData();
                    gridData.widthHint=80;
                    gridData.horizontalAlignment=SWT.BEGINNING;
	             }                 
         };
         addField(saveIntervalEditor);
         final IntegerFieldEditor tabWidthFieldEditor=new IntegerFieldEditor("tabWidth",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.tab_width"),
        		 fieldParentComposite)
         {
             protected void doFillIntoGrid(final Composite parent,final int numColumns)
             {
                 super.doFillIntoGrid(fieldParentComposite, numColumns);
                 GridData gridData=(GridData)getTextControl().getLayoutData();
                 gridData.widthHint=80;
                 gridData.horizontalAlignment=SWT.BEGINNING;
             }             
         };
         // A value outside 1 to 16, such as 0 or 17, makes the editor invalid, and the page cannot
         // be applied until it is corrected.
         tabWidthFieldEditor.setValidRange(1, 16);
         addField(tabWidthFieldEditor);
         final IntegerFieldEditor undoLimitFieldEditor=new IntegerFieldEditor("undoHistorySize",
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.max_undo_count"), 
        		 fieldParentComposite)
         {
             protected void doFillIntoGrid(final Composite parent,final int numColumns)
             {
                 super.doFillIntoGrid(fieldParentComposite, numColumns);
                 GridData gridData=(GridData)getTextControl().getLayoutData();
                 gridData.widthHint=80;
                 gridData.horizontalAlignment=SWT.BEGINNING;
             }
         };
         // A negative count or one above 999999 marks the page invalid; 0 is accepted.
         undoLimitFieldEditor.setValidRange(0, 999999);
         addField(undoLimitFieldEditor);
         // Stores the font under the JFace text font key, but in the ISQL store set on this page.
         final FontFieldEditor fontEditor=new FontFieldEditor("org.eclipse.jface.textfont", 
        		 Messages.getMessage("isql.preference.sql_editor_preference_page.editor_font"),
                 fieldParentComposite);
         fontEditor.setChangeButtonText(Messages.getMessage("isql.preference.sql_editor_preference_page.choose"));
         addField(fontEditor);
     }     
}
