/*
 * Builds a grid-layout preference page bound to the isql preference store, with a font chooser,
 * two bounded integer limits for message output, and a checkbox. The checkbox drives the enabled
 * state of both integer editors: ticking it greys them out. The same rule is reapplied when values
 * are loaded from the store or reset to defaults, so after each of these the widgets match the
 * checkbox. Each field editor reads and writes its key through the page's standard load, apply and
 * Restore Defaults cycle.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MessageTextPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  public MessageTextPreferencePage() {
    // GRID makes the page give all field editors one shared column grid.
    super(GRID);
    // The store must be set before the editors load, since each editor reads and writes its value
    // in this store.
    setPreferenceStore(IsqlPreference.getPreferenceStore());
  }

  public void init(IWorkbench workbench) {}

  public void createFieldEditors() {
    Composite fieldParentComposite = getFieldEditorParent();
    FontFieldEditor fontEditor = new FontFieldEditor(PreferenceConstants.PREFERENCE_ISQL_MESSAGE_FONT,
        Messages.getMessage("isql.preference.message_text_preference_page.message_field_font"),
        fieldParentComposite);
    fontEditor.setChangeButtonText(Messages
        .getMessage("isql.preference.message_text_preference_page.button.choose"));
    addField(fontEditor);

    final IntegerFieldEditor sqlMaxLengthFieldEditor =
        new IntegerFieldEditor(PreferenceConstants.PREFERENCE_ISQL_MESSAGE_SQL_MAX_LENGTH, Messages
            .getMessage("isql.preference.message_text_preference_page.sql_max_length"),
            fieldParentComposite) {
          @Override
          protected void doFillIntoGrid(Composite parent, int numColumns) {
            // Lays out into the shared field parent, then narrows the number box to an 80-pixel
            // width hint aligned left instead of stretching across the row; the cast relies on the
            // superclass having given the text control GridData.
            super.doFillIntoGrid(fieldParentComposite, numColumns);
            GridData gridData = (GridData) getTextControl().getLayoutData();
            gridData.widthHint = 80;
            gridData.horizontalAlignment = GridData.BEGINNING;
          }
        };
    // Entries outside 0 to 999,999,999 are rejected by the editor and keep the page from being
    // applied; the upper bound fits in an int.
    sqlMaxLengthFieldEditor.setValidRange(0, 999999999);
    addField(sqlMaxLengthFieldEditor);

    final IntegerFieldEditor messageTextMaxSizeEditor =
        new IntegerFieldEditor(PreferenceConstants.PREFERENCE_ISQL_MESSAGE_TEXT_MAX_SIZE,
            Messages.getMessage(
                "isql.preference.message_text_preference_page.message_max_length"),
            fieldParentComposite) {
          @Override
          protected void doFillIntoGrid(Composite parent, int numColumns) {
            super.doFillIntoGrid(fieldParentComposite, numColumns);
            GridData gridData = (GridData) getTextControl().getLayoutData();
            gridData.widthHint = 80;
            gridData.horizontalAlignment = GridData.BEGINNING;
          }
        };
    // Same bounds as the SQL length limit.
    messageTextMaxSizeEditor.setValidRange(0, 999999999);
    addField(messageTextMaxSizeEditor);

    final BooleanFieldEditor notShowMessageFieldEditor =
        new BooleanFieldEditor(PreferenceConstants.PREFERENCE_ISQL_MESSAGE_NOT_SHOW,
            Messages.getMessage(
                "isql.preference.message_text_preference_page.message_no_show"),
            fieldParentComposite) {
          @Override
          protected void valueChanged(boolean oldValue, boolean newValue) {
            super.valueChanged(oldValue, newValue);
            // Runs when the user toggles the box: ticked means both limit fields are disabled,
            // unticked re-enables them.
            sqlMaxLengthFieldEditor.setEnabled(!newValue, fieldParentComposite);
            messageTextMaxSizeEditor.setEnabled(!newValue, fieldParentComposite);
          }

          @Override
          protected void doLoad() {
            // The superclass reads the stored value first, so getBooleanValue reflects it here;
            // both integer editors are declared above this one because this anonymous class
            // captures them.
            super.doLoad();
            sqlMaxLengthFieldEditor.setEnabled(!getBooleanValue(), fieldParentComposite);
            messageTextMaxSizeEditor.setEnabled(!getBooleanValue(), fieldParentComposite);
          }

          @Override
          protected void doLoadDefault() {
            // Restore Defaults path; without this the limit fields would keep the enabled state
            // that matched the previous value.
            super.doLoadDefault();
            sqlMaxLengthFieldEditor.setEnabled(!getBooleanValue(), fieldParentComposite);
            messageTextMaxSizeEditor.setEnabled(!getBooleanValue(), fieldParentComposite);
          }
        };
    addField(notShowMessageFieldEditor);
  }
}
