/*
 * Shows autotrace output as a two-column table, or a message when there is none. init parses the
 * text line by line into AutoTraceItem objects held in autoTraceItemList, then builds an
 * AutoTraceTableViewer over that list. initNoAutoTrace shows only a label. If parsing throws, an
 * error dialog opens and the composite gets no table.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.model.AutoTraceItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class AutoTraceTabItem extends Composite {
    private AutoTraceTableViewer autoTraceTableViewer;
    private List<AutoTraceItem> autoTraceItemList;

    public AutoTraceTabItem(Composite parent, int style) {
        super(parent, style);
    }

    private List<AutoTraceItem> parseAutoTrace(String autoTraceSql) throws IOException {
        autoTraceItemList = new ArrayList<AutoTraceItem>();
        BufferedReader reader = new BufferedReader(new StringReader(autoTraceSql));
        String line = null;
        reader.readLine(); // first line, just ignore it
        while ((line = reader.readLine()) != null) {
            // The split is on a literal pipe. String.split keeps a leading empty string but drops
            // trailing ones, so "|a|b|" gives three columns ("", "a", "b") and "|a|b|c" gives
            // four.
            String[] columns = line.split("\\|");

            AutoTraceItem item = new AutoTraceItem();
            switch (columns.length) {
            // With three columns (a leading pipe), the name is at index 1 and the info at index 2,
            // both trimmed.
            case 3:
                item.setName(StringUtil.trim(columns[1]));
                item.setInfo(StringUtil.trim(columns[2]));
                break;
            // With four columns, the info is the last column followed by the third in parentheses.
            // "|a|b|c" gives name "a" and info "c ( b )".
            case 4:
                item.setName(StringUtil.trim(columns[1]));
                item.setInfo(StringUtil
                        .trim(new StringBuilder().append(columns[3]).append(" ( ").append(columns[2]).append(" )")
                                .toString()));
                break;
            // For any other count, the name is the first column and the rest are joined with "-",
            // untrimmed. "a|b|c|d|e" gives name "a" and info "b-c-d-e". A line with no pipe
            // becomes the name, with empty info.
            default:
                item.setName(StringUtil.trim(columns[0]));
                StringBuilder info = new StringBuilder();
                for (int i = 1; i < columns.length; i++) {
                    if (i == columns.length - 1) {
                        info.append(columns[i]);
                    } else {
                        info.append(columns[i]).append("-");
                    }
                }
                item.setInfo(info.toString());
                break;
            }

            autoTraceItemList.add(item);
        }

        return autoTraceItemList;
    }
    
    public void initNoAutoTrace() {
       
        GridLayout layout = new GridLayout();
        setLayout(layout);
        
        Control[] children = getChildren();
        Label label = null;
        // An existing first-child label is reused, so repeated calls update one label instead of
        // adding more.
        if(children != null && children.length > 0 && children[0] instanceof Label){
            label = (Label) children[0];
        }else{
            label = new Label(this, SWT.NONE);
        }
        
        label.setText(Messages.getMessage("isql.editor.autotrace_tab_item.error.no_autotrace_info"));

    }

    public void init(String autoTraceSql) {
        try {
            parseAutoTrace(autoTraceSql);
        } catch (IOException e) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.editor.autotrace_tab_item.error.no_autotrace_info"), e);
            return;
        }

        // Zero margins and spacing let the table fill the composite edge to edge.
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);
        autoTraceTableViewer = new AutoTraceTableViewer(this, autoTraceItemList);
        autoTraceTableViewer.getTable().setLayoutData(
                new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
                        | GridData.GRAB_VERTICAL));
        // The viewer's constructor sets only the column headers. The parsed rows are passed in
        // here.
        autoTraceTableViewer.setElements(autoTraceItemList.toArray());
    }
}
