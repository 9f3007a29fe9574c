/*
 * Represents one database object found under the cursor in the SQL editor as a JFace hyperlink.
 * The detector creates one instance per matching object, and all of them share the hovered region
 * and text. JFace asks each link for its region, its type label and its display text, and calls
 * open when the user follows the link. open fetches the object's definition through the editor DAO
 * and shows it in a dialog. For code objects it also passes on the last lexed part of the hovered
 * text.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.dialog.SqlHyperlinkDialog;
import com.norrolix.isql.model.DBObject;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class SqlHyperlink implements IHyperlink {
    private DBObject dbObject;
    private IRegion fRegion;
    /**
     * The DAO is obtained once for each link, when the link is constructed.
     */
    private ISqlEditorDao sqlEditorDao = DaoFactory.getDao(ISqlEditorDao.class);
    /**
     * This is the raw hovered text and is not asserted non-null; open lexes it to find an inner
     * object name.
     */
    private String text;

    public SqlHyperlink(IRegion region, DBObject dbObject, String text) {
        Assert.isNotNull(region);
        Assert.isNotNull(dbObject);
        this.fRegion = region;
        this.dbObject = dbObject;
        this.text = text;
    }

    @Override
    public IRegion getHyperlinkRegion() {
        return fRegion;
    }

    @Override
    public String getTypeLabel() {
        // Maps the object type code, ignoring case, to an Images key. Codes not listed here, and
        // constraints whose type is not P, F, C or U, fall through to null.
        String type = dbObject.getDBObjType();
        
        if(StringUtil.equalsIgnoreCase("STAB", type) || StringUtil.equalsIgnoreCase("UTAB", type)) {
            return Images.TABLE;
        } else if (StringUtil.equalsIgnoreCase(type, "VIEW")) {
            // Any bit of this mask set in info1 marks the view as materialized. For example, info1
            // of 0x20 gives MATERIALIZED_VIEW, while 0x1F gives VIEW.
            if ((dbObject.getInfo1() & 0x1FFFE0) != 0) {
                return Images.MATERIALIZED_VIEW;
            } else {
                return Images.VIEW;
            }
        } else if (StringUtil.equalsIgnoreCase(type, "INDEX")) {
            return Images.INDEX;
        } else if (StringUtil.equalsIgnoreCase(type, "CNTIND")) {
            return Images.CONTEXT_INDEX;
        } else if (StringUtil.equalsIgnoreCase(type, "CONS")) {
            if (StringUtil.equalsIgnoreCase("P", dbObject.getConsType())) {
                return Images.PRIMARY_KEY;
            } else if (StringUtil.equalsIgnoreCase("F", dbObject.getConsType())) {
                return Images.FOREIGN_KEY;
            } else if (StringUtil.equalsIgnoreCase("C", dbObject.getConsType())) {
                return Images.CHECK_CONSTRAINT;
            } else if (StringUtil.equalsIgnoreCase("U", dbObject.getConsType())) {
                return Images.UNIQUE_CONSTRAINT;
            }
        } else if (StringUtil.equalsIgnoreCase(type, "PROC")) {
            // Bit 0 of info1 separates the two: clear means function and set means procedure.
            if ((dbObject.getInfo1() & 0x1) == 0) {
                return Images.FUNCTION;
            } else {
                return Images.PROCEDURE;
            }
        } else if (StringUtil.equalsIgnoreCase(type, "TRIG")) {
           return Images.TRIGGER;
        } else if (StringUtil.equalsIgnoreCase(type, "PKG")) {
            return Images.PACKAGE;
        } else if (StringUtil.equalsIgnoreCase(type, "CLASS")) {
            return Images.CLASS;           
        } else if (StringUtil.equalsIgnoreCase(type, "JCLASS")) {
            return Images.CLASS_JAVA;
        } else if (StringUtil.equalsIgnoreCase(type, "SEQ")) {
            return Images.SEQUENCE;
        } else if (StringUtil.equalsIgnoreCase(type, "DBLINK")) {
            return Images.DBLINK;
        } else if (StringUtil.equalsIgnoreCase(type, "GDBLINK")) {
            return Images.DBLINK_PUB;
        } else if (StringUtil.equalsIgnoreCase(type, "GSYNOM") || StringUtil.equalsIgnoreCase(type, "DSYNOM")) {
            return Images.SYNONYM;
        } else if (StringUtil.equalsIgnoreCase(type, "SYNOM")) {
            return Images.SYNONYM;
        } else if (StringUtil.equalsIgnoreCase(type, "USER")) {
            return Images.USER;
        } else if (StringUtil.equalsIgnoreCase(type, "ROLE")) {
            return Images.ROLE;
        } else if (StringUtil.equalsIgnoreCase(type, "SCH")) {
            return Images.SCHEMA;
        } else if (StringUtil.equalsIgnoreCase(type, "POLICY")) {
            return Images.POLICY;
        } else if (StringUtil.equalsIgnoreCase(type, "DIR")) {
            return Images.DIRECTORY;
        } else if (StringUtil.equalsIgnoreCase(type, "TYPE")) {
            return Images.TYPE;
        } else if (StringUtil.equalsIgnoreCase(type, "CONTEXT")) {
            return Images.CONTEXT;
        } else if (StringUtil.equalsIgnoreCase(type, "DOMAIN")) {
            return Images.DOMAIN;
        }
        
        return null;
    }

    @Override
    public String getHyperlinkText() {
        // Each name part is wrapped in double quotes. Schema HR and object EMP give "HR"."EMP"; an
        // empty or missing schema gives only "EMP".
        if (StringUtil.isNotEmpty(dbObject.getSchName())) {
            return new StringBuilder("\"").append(dbObject.getSchName()).append("\".\"").append(dbObject.getObjName()).append("\"").toString();
        } else {
            return new StringBuilder("\"").append(dbObject.getObjName()).append("\"").toString();
        }
    }

    @Override
    public void open() {
        // The definition is fetched on every open, before the type check, whatever the object
        // type.
        String define = sqlEditorDao.getDBObjectDefinition(dbObject);
        String type = dbObject.getDBObjType();
        boolean showSqlTree = false;
        String innerObjectName = null;

        // Only these code-bearing types get the SQL tree view and a possible inner object name.
        if ((StringUtil.equalsIgnoreCase(type, "PROC") || StringUtil.equalsIgnoreCase(type, "TRIG")
                || StringUtil.equalsIgnoreCase(type, "PKG") || StringUtil.equalsIgnoreCase(type, "CLASS")
                || StringUtil.equalsIgnoreCase(type, "JCLASS") || StringUtil.equalsIgnoreCase(type, "TYPE"))) {
            showSqlTree = true;
            List<String> splits = StringUtil.lex(this.text, true, true, false);
            // A null result or a single token leaves innerObjectName null. With more tokens, the
            // last one is passed to the dialog.
            if (splits != null && splits.size() > 1) {
                innerObjectName = splits.get(splits.size()-1);
            }
        }
        //open dialog
        SqlHyperlinkDialog dialog = new SqlHyperlinkDialog(null, this, define, showSqlTree, innerObjectName);
        // The dialog gets a null parent shell, together with this link, the definition, the tree
        // flag and the inner name.
        dialog.open();
    }

}
