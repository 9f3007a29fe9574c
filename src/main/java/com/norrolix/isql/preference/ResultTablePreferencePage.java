/*
 * Eclipse preference page that edits result table settings in the isql preference store. It covers
 * cell content size, paging and page size, an optional row limit with its maximum, the table font
 * and column details in headers. Each editor is laid out in a grid and registered with addField.
 * The row-limit checkbox and the max-rows editor are coupled: whenever the checkbox changes, is
 * loaded or is reset to default, the max-rows field is enabled to match it.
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

/**
 * Results显示页面首选项
 * 
 */
public class ResultTablePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * Held as a field so the anonymous row-limit checkbox can reach it; it stays null until
     * createFieldEditors assigns it.
     */
    private IntegerFieldEditor maxRowCountFieldEditor;

    public ResultTablePreferencePage() {
        // GRID makes all field editors share one column layout, so labels and controls line up.
        super(GRID);
        setPreferenceStore(IsqlPreference.getPreferenceStore());
    }

    /**
     * Nothing from the workbench is needed; the store is already set in the constructor.
     */
    public void init(IWorkbench workbench) {
    }

    public void createFieldEditors() {
        final Composite fieldParentComposite = getFieldEditorParent();
        // 单元格最大显示内容字符数
        IntegerFieldEditor maxLobSizeFieldEditor = new IntegerFieldEditor( "isql.result.maxLobSize", Messages.getMessage("isql.preference.result_table_preference_page.max_lob_size"), fieldParentComposite) {
            protected void doFillIntoGrid(Composite parent, int numColumns) {
                // Fills into the page's shared field parent rather than the passed parent, then
                // narrows the text box to 80 pixels and left-aligns it so it does not stretch
                // across the page.
                super.doFillIntoGrid(fieldParentComposite, numColumns);
                GridData gd = (GridData) getTextControl().getLayoutData();
                gd.widthHint = 80;
                gd.horizontalAlignment = GridData.BEGINNING;
            }
        };
        // Accepts only 1 to Integer.MAX_VALUE; entering 0 or a negative number marks the page
        // invalid until corrected.
        maxLobSizeFieldEditor.setValidRange(1, Integer.MAX_VALUE);
        // 结果集是否分页显示控制
        BooleanFieldEditor pagedResultSetValueFieldEditor = new BooleanFieldEditor("isql.result.pagedResultSet", Messages.getMessage("isql.preference.result_table_preference_page.resultset_paged_show"), fieldParentComposite);
        // 加载行数
        IntegerFieldEditor pageSizeFieldEditor = new IntegerFieldEditor("isql.result.pageSize", Messages.getMessage("isql.preference.result_table_preference_page.load_line_count"), fieldParentComposite) {
            protected void doFillIntoGrid(Composite parent, int numColumns) {
                super.doFillIntoGrid(fieldParentComposite, numColumns);
                GridData gd = (GridData) getTextControl().getLayoutData();
                gd.widthHint = 80;
                gd.horizontalAlignment = GridData.BEGINNING;
            }
        };
        pageSizeFieldEditor.setValidRange(1, Integer.MAX_VALUE);
        // 结果集最大显示行数控制
        BooleanFieldEditor limitResultSetFieldEditor = new BooleanFieldEditor("isql.result.limitResultSet", Messages.getMessage("isql.preference.result_table_preference_page.limit_resultset_show_line"), fieldParentComposite) {
            @Override
            protected void valueChanged(boolean oldValue, boolean newValue) {
                // Keeps the superclass behaviour, which fires the property change, before syncing
                // the dependent field.
                super.valueChanged(oldValue, newValue);
                // 当"结果集最大显示行数"被选中时，允许修改"最大显示行数",否则不允许
                maxRowCountFieldEditor.setEnabled(newValue, fieldParentComposite);
            }

            @Override
            protected void doLoad() {
                // After the stored value is read into the checkbox, the max-rows field is enabled
                // to match it. The referenced field is assigned further down in
                // createFieldEditors, before these callbacks can run.
                super.doLoad();
                maxRowCountFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
            }

            @Override
            protected void doLoadDefault() {
                // Same sync as doLoad, so "Restore Defaults" also updates the max-rows field's
                // enabled state.
                super.doLoadDefault();
                maxRowCountFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
            }
        };
        // 最大显示行数
        maxRowCountFieldEditor = new IntegerFieldEditor( "isql.result.maxRows", "   " + Messages.getMessage("isql.preference.result_table_preference_page.resultset_max_show_line"), fieldParentComposite) {
            protected void doFillIntoGrid(Composite parent, int numColumns) {
                super.doFillIntoGrid(fieldParentComposite, numColumns);
                GridData gd = (GridData) getTextControl().getLayoutData();
                gd.widthHint = 80;
                gd.horizontalAlignment = GridData.BEGINNING;
            }
        };
        // Sets an initial enabled state from the checkbox as it stands now; the doLoad override
        // corrects it once stored values are loaded.
        maxRowCountFieldEditor.setEnabled(limitResultSetFieldEditor.getBooleanValue(), fieldParentComposite);
        maxRowCountFieldEditor.setValidRange(1, Integer.MAX_VALUE);
        // 设置默认字体首选项
        FontFieldEditor fontEditor = new FontFieldEditor("isql.result.font", Messages.getMessage("isql.preference.result_table_preference_page.table_font"), fieldParentComposite);
        fontEditor.setChangeButtonText(Messages.getMessage("isql.preference.result_table_preference_page.choose"));
		BooleanFieldEditor showColumnDetailOnHeaderEditor = new BooleanFieldEditor("isql.showColumnDetailOnHeader", Messages.getMessage("manager.preference.manager_preference_page.showColumnDetailOnHeader"),
				fieldParentComposite);
		
        // Registration order decides the order in which the editors are loaded, stored and reset.
        addField(maxLobSizeFieldEditor);
        addField(pagedResultSetValueFieldEditor);
        addField(pageSizeFieldEditor);
        addField(limitResultSetFieldEditor);
        addField(maxRowCountFieldEditor);
        addField(fontEditor);
        addField(showColumnDetailOnHeaderEditor);
    }
}
