/*
 * Shows a preference page of field editors bound to the same store IsqlPreference reads, so saved
 * values are seen by its getters. createFieldEditors builds eight checkboxes, a
 * minimum-free-memory number field and a SQL-file-encoding combo, then registers them with
 * addField. The limit-memory checkbox overrides valueChanged, doLoad and doLoadDefault so the
 * number field is enabled only while the checkbox is ticked.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class IsqlPreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage
{
  /**
   * No workbench state is needed; the store is already set in the constructor.
   */
  @Override
  public void init(IWorkbench workbench)
  {
  }
  /**
   * GRID lays each editor out in a shared grid. Setting the store here, before createFieldEditors
   * runs, makes every editor load and save through IsqlPreference's store.
   */
  public IsqlPreferencePage()
  {
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(IsqlPreference.getPreferenceStore());
  }
  /**
   * Held as a field because the anonymous limit-memory editor refers to it in its overrides, which
   * run after this method has assigned it.
   */
  private IntegerFieldEditor minFreeMemoryFieldEditor;
  private ComboFieldEditor sqlFileEncodingFieldEditor;
  @Override
  protected void createFieldEditors()
  {
    final Composite fieldParentComposite = getFieldEditorParent();
    
    BooleanFieldEditor multiSessionFieldEditor = new BooleanFieldEditor(
        "isql.multiSession",
        Messages.getMessage("isql.preference.isql_preference_page.mult_session"), fieldParentComposite);
    BooleanFieldEditor autoOpenEditorFieldEditor = new BooleanFieldEditor(
        "isql.autoOpenEditor",
        Messages.getMessage("isql.preference.isql_preference_page.open_editor_after_connect"),
        fieldParentComposite);
    BooleanFieldEditor autoCommitFieldEditor = new BooleanFieldEditor(
        "isql.autoCommit", Messages.getMessage("isql.preference.isql_preference_page.auto_commit"),
        fieldParentComposite);
    BooleanFieldEditor escapeProcessingFieldEditor = new BooleanFieldEditor(
        "isql.escapeProcessing",
        Messages.getMessage("isql.preference.isql_preference_page.escape_processing"),
        fieldParentComposite);
    BooleanFieldEditor showPlanFieldEditor = new BooleanFieldEditor(
        "isql.showPlan",
        Messages.getMessage("isql.preference.isql_preference_page.show_execute_plan"),
        fieldParentComposite);
    BooleanFieldEditor continueWhenErrorFieldEditor = new BooleanFieldEditor(
        "isql.continueWhenError",
        Messages.getMessage("isql.preference.isql_preference_page.execute_after_error_appear"),
        fieldParentComposite);
    BooleanFieldEditor closePreviousResultPagesFieldEditor = new BooleanFieldEditor(
        "isql.closePreviousResultPages",
        Messages.getMessage("isql.preference.isql_preference_page.close_resultset_and_execute_plan_before_execute_sql"),
        fieldParentComposite);
    BooleanFieldEditor sqlLogFieldEditor = new BooleanFieldEditor(
        "isql.sqlLog", Messages.getMessage("isql.preference.isql_preference_page.sql_log"),
        fieldParentComposite);
    
    // The three overrides keep the memory field's enabled state in step with the checkbox.
    // valueChanged covers a user click, doLoad covers loading the stored value, and doLoadDefault
    // covers restoring defaults.
    BooleanFieldEditor limitMemoryFieldEditor = new BooleanFieldEditor(
        "isql.limitMemory",
        Messages.getMessage("isql.preference.isql_preference_page.limit_memory"),
        fieldParentComposite) {
      @Override
      protected void valueChanged(boolean oldValue, boolean newValue) {
        super.valueChanged(oldValue, newValue);
        
        minFreeMemoryFieldEditor.setEnabled(newValue, fieldParentComposite);
      }
      @Override
      protected void doLoad() {
        super.doLoad();
        
        minFreeMemoryFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
      }
      @Override
      protected void doLoadDefault() {
        super.doLoadDefault();
        
        minFreeMemoryFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
      }
    };
    
    // The leading spaces in the label indent it so it reads as a sub-option of the limit-memory
    // checkbox placed just above it.
    minFreeMemoryFieldEditor = new IntegerFieldEditor(
        "isql.minFreeMemory", "   " + Messages.getMessage("isql.preference.isql_preference_page.min_reserve_memory"),
        fieldParentComposite)
    {
      @Override
      protected void doFillIntoGrid(Composite parent, int numColumns)
      {
        // Lays out into the page's field parent, then narrows the text box to an 80-pixel width
        // hint aligned to the start of its cell instead of filling the row.
        super.doFillIntoGrid(fieldParentComposite, numColumns);
        GridData gridData = (GridData)getTextControl().getLayoutData();
        gridData.widthHint = 80;
        gridData.horizontalAlignment = SWT.BEGINNING;
      }
    };
    
    // Sets an initial enabled state before any value is loaded; the doLoad override later applies
    // the stored checkbox value.
    minFreeMemoryFieldEditor.setEnabled(limitMemoryFieldEditor.getBooleanValue(), fieldParentComposite);
    // Values below 1, such as 0 or a negative number, are reported as invalid and the page will
    // not accept them.
    minFreeMemoryFieldEditor.setValidRange(1, Integer.MAX_VALUE);
    
    // Each row is a label and the value stored under isql.sqlFileEncoding. Auto-detect stores an
    // empty string, and the local entry stores the JVM's file.encoding property read when the page
    // is built.
    String[][] encodings = new String[][] {
        { Messages.getMessage("isql.preferencepage.sqlfileencoding.auto_detect"), "" },
        { Messages.getMessage("isql.preferencepage.sqlfileencoding.local"),
            System.getProperty("file.encoding") }, { "GB2312", "GB2312" },
        { "GBK", "GBK" }, { "GB18030", "GB18030" }, { "UTF-8", "UTF-8" },
        { "UTF-16", "UTF-16" }, { "ISO-8859-1", "ISO-8859-1" }};
        
    sqlFileEncodingFieldEditor = new ComboFieldEditor(
        "isql.sqlFileEncoding",
        Messages.getMessage("isql.preferencepage.sqlfileencoding.label.text"), encodings,
        fieldParentComposite);
    
    // The order of addField calls sets the on-page order, which differs from the order the editors
    // were built in. The memory field is added right after its checkbox so the indented label sits
    // beneath it.
    addField(autoOpenEditorFieldEditor);
    addField(multiSessionFieldEditor);
    addField(autoCommitFieldEditor);
    addField(escapeProcessingFieldEditor);
    addField(showPlanFieldEditor);
    addField(continueWhenErrorFieldEditor);
    addField(closePreviousResultPagesFieldEditor);
    addField(sqlLogFieldEditor);
    addField(limitMemoryFieldEditor);
    addField(minFreeMemoryFieldEditor);
    addField(sqlFileEncodingFieldEditor);
  }
}
