/*
 * Shows one page per execute item so the user can review its SQL and enter values for its
 * parameters in an editable table, then, on OK, copies those values into each item's params list.
 * Pages are built lazily: selecting a page disposes the previous page's widgets and rebuilds the
 * selected one, so only one page's controls exist at a time. Entered values survive page switches
 * because they live in the Parameter objects, not in the widgets. Large-object parameters (CLOB,
 * LONGVARCHAR, BLOB, LONGVARBINARY) are edited through a content viewer dialog rather than inline.
 * OK validates every page before any item is bound.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.executor.ExecuteItem;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.isql.model.Parameter;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;
import com.norrolix.tool.preference.ToolPreference;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 输入参数窗口
 */
public class ParameterInputDialog extends AbstractPropertyDialog {

    /**
     * One page per execute item, in executeItemList order, so a page's position here is the index
     * passed to selectPage and selectionPageChanged.
     */
    private List<InputParameterPage> inputParameterPages = new ArrayList<InputParameterPage>();
    private List<ExecuteItem> executeItemList;
    /**
     * Parallel to executeItemList: element i holds the parameters of item i, and addPages reads
     * both lists with the same index.
     */
    private List<List<Parameter>> parametersList;
    /**
     * Used here only to look up the configured null display text.
     */
    private Session session;

    /**
     * Index of the page whose widgets currently exist. It is -1 until the first selection, so that
     * first call has nothing to dispose.
     */
    private int lastSelectIndex = -1;
    
    public ParameterInputDialog(Shell parent,Session session, List<ExecuteItem> executeItemList, List<List<Parameter>> parametersList) {
        super(parent);
        this.session = session;
        this.executeItemList = executeItemList;
        this.parametersList = parametersList;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setSize(810, 660);
        setHelpAvailable(false);
        newShell.setText(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.title"));
    }

    protected void addInputParameterPage(ExecuteItem executeItem, List<Parameter> parameters) {
        // The page title is formatted from executeItem.index. The composite starts empty; its
        // widgets are made only in createPage.
        Composite rootComposite = newPage(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.page.name", new Object[] { Integer.valueOf(executeItem.index) }));
        inputParameterPages.add(new InputParameterPage(rootComposite, executeItem, parameters));
    }

    protected boolean isModalDialog() {
        return true;
    }

    @Override
    protected void okPressed() {
        // Every page is checked before any is bound, so no item gets params while another page is
        // invalid. The first failing page is selected and the dialog stays open; check has already
        // shown the error.
        int index=0;
        for (InputParameterPage page : inputParameterPages) {
            if (!page.check()) {
                selectPage(index);
                return;
            }
            index++;
        }
        // Reached only when all pages passed check.
        for (InputParameterPage page : inputParameterPages) {
            page.bindParameters();
        }
        super.okPressed();
    }

    @Override
    protected void addPages() {
        // Requires parametersList to have at least as many entries as executeItemList.
        for (int i = 0; i < executeItemList.size(); i++) {
            addInputParameterPage(executeItemList.get(i), parametersList.get(i));
        }
    }

    @Override
    protected String getSectionTitle() {
        return Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.section.title");
    }

    @Override
    protected void selectionPageChanged(int index) {
        // Only the previous page's children are disposed; its Parameter values remain. Reselecting
        // the same index disposes that page and rebuilds it.
        if(lastSelectIndex>=0&&lastSelectIndex<inputParameterPages.size()){
            inputParameterPages.get(lastSelectIndex).disposePage();
        }
        // Rebuilds all widgets, listeners and the context menu from scratch on each selection.
        inputParameterPages.get(index).createPage();
        lastSelectIndex = index;
        super.selectionPageChanged(index);
    }

    /**
     * Builds and tears down the widgets for one execute item and edits its Parameter list in
     * place. It also validates that list and binds it back to the item.
     */
    class InputParameterPage {
        private Text lineText;
        private SqlTextViewer sqlText;
        private CommonTableViewer paramTv;

        private ExecuteItem executeItem;
        private List<Parameter> parameters;

        private Composite rootComposite;
        private TableViewContentOperator viewContentOperator;
        private ViewContentAction viewContentAction;

        public InputParameterPage(Composite rootComposite, ExecuteItem executeItem, List<Parameter> parameters) {
            this.rootComposite = rootComposite;
            this.executeItem = executeItem;
            this.parameters = parameters;
        }
        
        public void disposePage(){
            // Only the children are disposed, so rootComposite stays usable for the next
            // createPage.
            Control[] childs = rootComposite.getChildren();
            for(Control child:childs){
                child.dispose();
            }
        }
        
        public void createPage(){
            GridLayout gridLayout = new GridLayout();
            // Four grid columns: each label takes one cell and its field spans the other three,
            // while the parameter label and table span all four.
            gridLayout.numColumns = 4;
            rootComposite.setLayout(gridLayout);

            Label lineLabel = new Label(rootComposite, SWT.NONE);
            lineLabel.setText(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.label.line"));

            lineText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
            lineText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
            lineText.setEditable(false);

            Label sqlLabel = new Label(rootComposite, SWT.NONE);
            sqlLabel.setText(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.label.sql"));
            sqlText = new SqlTextViewer(rootComposite);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
            gd.heightHint = 100;
            sqlText.getTextWidget().setLayoutData(gd);
            sqlText.setEditable(false);

            Label paramLabel = new Label(rootComposite, SWT.NONE);
            paramLabel.setText(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.label.param"));
            paramLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
            // Table columns are 0 name, 1 type name, 2 precision, 3 scale, 4 mode and 5 value.
            paramTv = new CommonTableViewer(rootComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI) {
                protected boolean canModify(Object element, int columnIndex) {
                    Parameter parameter = (Parameter) element;
                    // Only the value column is editable inline, and only for non-LOB types; for
                    // example a VARCHAR value is editable but a CLOB is not, because LOBs go
                    // through the view content action.
                    if(columnIndex==5&&parameter.getParameterType() != Types.CLOB&&parameter.getParameterType() != Types.LONGVARCHAR && parameter.getParameterType() != Types.BLOB&&parameter.getParameterType() != Types.LONGVARBINARY){
                        return true;
                    }else{
                        return false;
                    }
                }

                protected void modify(Object element, int columnIndex, Object newValue) {
                    Parameter parameter = (Parameter) element;
                    // Text equal to the session's null display string is stored as null, so typing
                    // that text sets SQL NULL instead of a literal string.
                    String newText = String.valueOf(newValue);
                    if (StringUtil.equals(newText, ToolPreference.getNullDisplay(session))) {
                        newValue = null;
                    }
                    parameter.setValue(newValue);
                    super.modify(element, columnIndex, newValue);
                    refresh(element);
                }

                protected Object getColumnText(Object element, int columnIndex) {
                    Parameter parameter = (Parameter) element;
                    switch (columnIndex) {
                    case 0:
                        return parameter.getName();
                    case 1:
                        return parameter.getParameterTypeName();
                    case 2:
                        // A precision of 0 is shown as blank instead of 0.
                        if (parameter.getPrecision() == 0)
                            return "";
                        else
                            return parameter.getPrecision();
                    case 3:
                        // The scale cell is keyed on precision, so scale is blank whenever
                        // precision is 0, whatever the scale value.
                        if (parameter.getPrecision() == 0)
                            return "";
                        else
                            return parameter.getScale();
                    case 4:
                        // Maps DatabaseMetaData procedure column modes to labels; any other code
                        // shows blank.
                        switch (parameter.getParameterMode()) {
                        case DatabaseMetaData.procedureColumnIn:
                            return "IN";
                        case DatabaseMetaData.procedureColumnInOut:
                            return "IN OUT";
                        case DatabaseMetaData.procedureColumnOut:
                            return "OUT";
                        case DatabaseMetaData.procedureColumnUnknown:
                            return "UNKNOWN";
                        default:
                            return "";
                        }
                    case 5:
                        // The null test comes first, so a null LOB shows the null display text. A
                        // non-null LOB shows a marker rather than its content.
                        if(parameter.getValue()==null){
                            return ToolPreference.getNullDisplay(session);
                        }else if(parameter.getParameterType() == Types.CLOB||parameter.getParameterType() == Types.LONGVARCHAR){
                            return SQLUtil.COLUMN_VALUE_CLOB;
                        }
                        else if(parameter.getParameterType() == Types.BLOB||parameter.getParameterType() == Types.LONGVARBINARY){
                            return SQLUtil.COLUMN_VALUE_BLOB;
                        }else{
                            return parameter.getValue();
                        }
                    default:
                        return "";
                    }
                }

                protected int getColumnStyle(int columnIndex) {
                    if (columnIndex == 0 || columnIndex == 1 || columnIndex == 5)
                        return SWT.LEFT;
                    else if (columnIndex == 2 || columnIndex == 3)
                        return SWT.RIGHT;
                    else
                        return SWT.CENTER;
                }

                // The value column (5) takes the default width of 150.
                protected int getColumnWidth(int columnIndex) {
                    switch (columnIndex) {
                    case 0:
                        return 100;
                    case 1:
                        return 120;
                    case 2:
                        return 80;
                    case 3:
                        return 45;
                    case 4:
                        return 65;
                    default:
                        return 150;
                    }
                }
            };

            gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
            paramTv.getTable().setLayoutData(gd);
            // This call sets the six column headers with no rows; the setElements call below then
            // loads the parameters as rows.
            paramTv.setElements(new String[] { Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.name"),
                    Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.parameterTypeName"), Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.precision"),
                    Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.scale"), Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.parameterMode"), Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.paramTv.value") }, new Object[0]);

            lineText.setText(executeItem.index + "");
            sqlText.setText(executeItem.sql);
            paramTv.setElements(parameters.toArray(new Parameter[0]));
            // Double-click opens the content viewer only for LOB types, which cannot be edited
            // inline. The row comes from the focus cell regardless of its column.
            paramTv.addDoubleClickListener(new IDoubleClickListener() {
                @Override
                public void doubleClick(DoubleClickEvent event) {
                    TableCell focusCell = paramTv.getFocusCell();
                    Parameter parameter = (Parameter)paramTv.getItem(focusCell.getRow()).getData();
                    int parameterType = parameter.getParameterType();
                    if (parameterType == Types.CLOB || parameterType == Types.LONGVARCHAR || parameterType == Types.BLOB || parameterType == Types.LONGVARBINARY) {
                        fillViewContentOperator(focusCell);
                        viewContentAction.run();
                    }
                }
            });

            // Receives the result of the content viewer and writes it into the Parameter of the
            // focused row. With fileWay set, the string is wrapped as FileBlob when binary and
            // FileClob otherwise; without it, the string is stored as text.
            viewContentOperator = new TableViewContentOperator() {
                @Override
                public void saveData(Object data, boolean setNull, boolean fileWay, boolean binary) {
                    // The row is resolved again from the focus cell at save time, not from the
                    // cell that opened the viewer.
                    TableCell focusCell = paramTv.getFocusCell();
                    Parameter parameter = (Parameter)paramTv.getItem(focusCell.getRow()).getData();
                    if (setNull) {
                        parameter.setValue(null);
                    }else{
                        String value = (String)data;
                        if (value == null) {
                            parameter.setValue(null);
                        }else{
                            if (fileWay) {
                                if (binary) {
                                    parameter.setValue(new FileBlob(value));
                                } else {
                                    parameter.setValue(new FileClob(value));
                                }
                            }else{
                                // Whitespace-only text becomes null unless the type is CHAR,
                                // VARCHAR, LONGVARCHAR or CLOB. So "  " is kept for a VARCHAR but
                                // becomes null for an INTEGER. This branch refreshes the row and
                                // returns.
                                if ((value.trim().length() == 0) && parameter.getParameterType() != Types.CHAR && parameter.getParameterType() != Types.VARCHAR && parameter.getParameterType() != Types.LONGVARCHAR && parameter.getParameterType() != Types.CLOB) {
                                    parameter.setValue(null);
                                    paramTv.refresh(parameter);
                                    return;
                                }
                                parameter.setValue(value);
                            }
                        }
                    }
                    // Redraws the row so the value column reflects the new value or marker.
                    paramTv.refresh(parameter);
                }
            };

            MenuManager popupMenuManager = new MenuManager();
            // The viewer's null text matches the table's null display, so null looks the same in
            // both places.
            viewContentAction = new ViewContentAction(Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.viewContentAction.text"), Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.viewContentAction.dialog_title"), viewContentOperator) {
                @Override
                protected AbstractViewContentDialog createViewContentDialog() {
                    return new TableViewContentDialog(getShell(), dialogTitle, operator, editable) {
                        @Override
                        protected String getNullStr() {
                            return ToolPreference.getNullDisplay(session);
                        }
                    };
                }
            };
            viewContentAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.EDIT));
            popupMenuManager.add(viewContentAction);

            // The context menu holds the single view content action.
            Menu menu = popupMenuManager.createContextMenu(paramTv.getTable());
            paramTv.getTable().setMenu(menu);
            popupMenuManager.addMenuListener(new IMenuListener() {
                @Override
                public void menuAboutToShow(IMenuManager manager) {
                    TableCell focusCell = paramTv.getFocusCell();

                    // The action is enabled only when the focus cell is in the value column. The
                    // operator is filled beforehand so that running the action from the menu edits
                    // that row.
                    viewContentAction.setEnabled((focusCell != null) && (focusCell.getColumn() == 5));
                    if (viewContentAction.isEnabled()) {
                        fillViewContentOperator(focusCell);
                    }
                }
            });

            // Needed because the widgets were added to a composite that was already laid out.
            rootComposite.layout();
        }

        /**
         * Describes the parameter as a nullable SQLColumn, with precision as its size, and loads
         * its current value. The content viewer edits that value and always opens editable.
         */
        private void fillViewContentOperator(TableCell focusCell) {
            Parameter parameter = (Parameter)paramTv.getItem(focusCell.getRow()).getData();
            SQLColumn sqlColumn = new SQLColumn();
            sqlColumn.setAllowNull(true);
            sqlColumn.setName(parameter.getName());
            sqlColumn.setTypeName(parameter.getParameterTypeName());
            sqlColumn.setScale(parameter.getScale());
            sqlColumn.setSize(parameter.getPrecision());
            viewContentOperator.setSqlColumn(sqlColumn);
            viewContentOperator.setData(parameter.getValue());
            viewContentAction.setEditable(true);
        }

        /**
         * The error message names the execute item's index and the parameter, and check returns
         * false at the first failure.
         */
        public boolean check() {
            Parameter parameter;
            for (Iterator<Parameter> it = parameters.iterator(); it.hasNext();) {
                parameter = it.next();
                // A null value is rejected only when getNullable() is parameterNoNulls. Any other
                // nullable value lets null through. Only the first offending parameter is reported.
                if ((parameter.getValue() == null) && (parameter.getNullable() == ParameterMetaData.parameterNoNulls)) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("com.norrolix.isql.dialog.ParameterInputDialog.tv.value.isNull", new Object[] { Integer.valueOf(executeItem.index), parameter.getName() }));
                    return false;
                }
            }
            return true;
        }

        /**
         * Replaces executeItem.params with a new list of values in parameter order, nulls
         * included, so each position matches its parameter. Entries may be null, strings, FileBlob
         * or FileClob.
         */
        public void bindParameters() {
            List<Object> params = new ArrayList<Object>();
            for (Parameter parameter : parameters) {
                params.add(parameter.getValue());
            }
            executeItem.params = params;
        }
    }

}
