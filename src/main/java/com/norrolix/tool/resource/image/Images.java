/*
 * Holds image keys as string constants. Every value is the constant's name in lower case with
 * ".png" appended. The constants are listed in alphabetical order of name, so a new key fits both
 * patterns when it goes in its sorted place. Because each value follows from a distinct name, all
 * values are distinct, and none has a directory part.
 */
package com.norrolix.tool.resource.image;

/**
 * 图片键：ImageFactory按这些键（图片文件名）取得图片。
 */
public final class Images {

    public static final String ADD = "add.png"; //$NON-NLS-1$
    /**
     * ARROW_NON_TOP and ARROW_TOP are a pair of separate files, not one image in two states.
     */
    public static final String ARROW_NON_TOP = "arrow_non_top.png"; //$NON-NLS-1$
    public static final String ARROW_TOP = "arrow_top.png"; //$NON-NLS-1$
    public static final String AUTOTRACE = "autotrace.png"; //$NON-NLS-1$
    public static final String CALL_NODE = "call_node.png"; //$NON-NLS-1$
    public static final String CHECK_CONSTRAINT = "check_constraint.png"; //$NON-NLS-1$
    public static final String CLASS = "class.png"; //$NON-NLS-1$
    public static final String CLASS_JAVA = "class_java.png"; //$NON-NLS-1$
    /**
     * CLOSE, CLOSE_ALL and CLOSE_OTHERS likewise each name their own file.
     */
    public static final String CLOSE = "close.png"; //$NON-NLS-1$
    public static final String CLOSE_ALL = "close_all.png"; //$NON-NLS-1$
    public static final String CLOSE_OTHERS = "close_others.png"; //$NON-NLS-1$
    public static final String CONNECT = "connect.png"; //$NON-NLS-1$
    public static final String CONTEXT = "context.png"; //$NON-NLS-1$
    public static final String CONTEXT_INDEX = "context_index.png"; //$NON-NLS-1$
    public static final String CREATE_NODE = "create_node.png"; //$NON-NLS-1$
    public static final String DBLINK = "dblink.png"; //$NON-NLS-1$
    public static final String DBLINK_PUB = "dblink_pub.png"; //$NON-NLS-1$
    public static final String DELETE = "delete.png"; //$NON-NLS-1$
    public static final String DELETE_NODE = "delete_node.png"; //$NON-NLS-1$
    public static final String DELETE_ROW = "delete_row.png"; //$NON-NLS-1$
    public static final String DIRECTORY = "directory.png"; //$NON-NLS-1$
    public static final String DOMAIN = "domain.png"; //$NON-NLS-1$
    public static final String DROP_NODE = "drop_node.png"; //$NON-NLS-1$
    public static final String EDIT = "edit.png"; //$NON-NLS-1$
    public static final String ERROR = "error.png"; //$NON-NLS-1$
    public static final String EXPLAIN_PLAN = "explain_plan.png"; //$NON-NLS-1$
    public static final String EXPORT = "export.png"; //$NON-NLS-1$
    public static final String FETCH = "fetch.png"; //$NON-NLS-1$
    public static final String FETCH_ALL = "fetch_all.png"; //$NON-NLS-1$
    /**
     * FETCH, FETCH_ALL, FIRST_PAGE, LAST_PAGE, NEXT_PAGE and PREVIOUS_PAGE each have a twin key
     * with a _DISABLED suffix that names a separate image file.
     */
    public static final String FETCH_ALL_DISABLED = "fetch_all_disabled.png"; //$NON-NLS-1$
    public static final String FETCH_DISABLED = "fetch_disabled.png"; //$NON-NLS-1$
    public static final String FILTER = "filter.png"; //$NON-NLS-1$
    public static final String FILTER_CLEAR = "filter_clear.png"; //$NON-NLS-1$
    public static final String FIRST_PAGE = "first_page.png"; //$NON-NLS-1$
    public static final String FIRST_PAGE_DISABLED = "first_page_disabled.png"; //$NON-NLS-1$
    public static final String FLASHBACK = "flashback.png"; //$NON-NLS-1$
    public static final String FOLDER_CLOSE = "folder_close.png"; //$NON-NLS-1$
    public static final String FOLDER_EXT = "folder_ext.png"; //$NON-NLS-1$
    public static final String FOLDER_OPEN = "folder_open.png"; //$NON-NLS-1$
    public static final String FOREIGN_KEY = "foreign_key.png"; //$NON-NLS-1$
    public static final String FUNCTION = "function.png"; //$NON-NLS-1$
    public static final String IMPORT = "import.png"; //$NON-NLS-1$
    public static final String INDEX = "index.png"; //$NON-NLS-1$
    public static final String INSERT_NODE = "insert_node.png"; //$NON-NLS-1$
    public static final String LAST_PAGE = "last_page.png"; //$NON-NLS-1$
    public static final String LAST_PAGE_DISABLED = "last_page_disabled.png"; //$NON-NLS-1$
    /**
     * LOCK and LOCK_OPEN are another pair named as two files.
     */
    public static final String LOCK = "lock.png"; //$NON-NLS-1$
    public static final String LOCK_OPEN = "lock_open.png"; //$NON-NLS-1$
    public static final String MATERIALIZED_VIEW = "materialized_view.png"; //$NON-NLS-1$
    public static final String MESSAGE = "message.png"; //$NON-NLS-1$
    public static final String NEXT_PAGE = "next_page.png"; //$NON-NLS-1$
    public static final String NEXT_PAGE_DISABLED = "next_page_disabled.png"; //$NON-NLS-1$
    public static final String NODE_ALTER = "node_alter.png"; //$NON-NLS-1$
    public static final String OK = "ok.png"; //$NON-NLS-1$
    public static final String OTHER_NODE = "other_node.png"; //$NON-NLS-1$
    public static final String PACKAGE = "package.png"; //$NON-NLS-1$
    public static final String POLICY = "policy.png"; //$NON-NLS-1$
    public static final String PREVIOUS_PAGE = "previous_page.png"; //$NON-NLS-1$
    public static final String PREVIOUS_PAGE_DISABLED = "previous_page_disabled.png"; //$NON-NLS-1$
    public static final String PRIMARY_KEY = "primary_key.png"; //$NON-NLS-1$
    public static final String PROCEDURE = "procedure.png"; //$NON-NLS-1$
    public static final String REFRESH = "refresh.png"; //$NON-NLS-1$
    public static final String RESULT = "result.png"; //$NON-NLS-1$
    public static final String REVERT = "revert.png"; //$NON-NLS-1$
    public static final String ROLE = "role.png"; //$NON-NLS-1$
    public static final String SCHEMA = "schema.png"; //$NON-NLS-1$
    public static final String SCRIPT_NODE = "script_node.png"; //$NON-NLS-1$
    public static final String SELECT_NODE = "select_node.png"; //$NON-NLS-1$
    public static final String SEQUENCE = "sequence.png"; //$NON-NLS-1$
    public static final String SESSION = "session.png"; //$NON-NLS-1$
    public static final String SQL_ERROR = "sql_error.png"; //$NON-NLS-1$
    public static final String SQL_GROUP = "sql_group.png"; //$NON-NLS-1$
    public static final String STOP = "stop.png"; //$NON-NLS-1$
    public static final String SYNONYM = "synonym.png"; //$NON-NLS-1$
    public static final String TABLE = "table.png"; //$NON-NLS-1$
    public static final String TOGGLE_ROW = "toggle_row.png"; //$NON-NLS-1$
    public static final String TRIGGER = "trigger.png"; //$NON-NLS-1$
    public static final String TRUNCATE_NODE = "truncate_node.png"; //$NON-NLS-1$
    public static final String TYPE = "type.png"; //$NON-NLS-1$
    public static final String UNIQUE_CONSTRAINT = "unique_constraint.png"; //$NON-NLS-1$
    public static final String UPDATE_NODE = "update_node.png"; //$NON-NLS-1$
    public static final String USER = "user.png"; //$NON-NLS-1$
    public static final String VIEW = "view.png"; //$NON-NLS-1$

    /**
     * Private and empty, so no instance can be created outside the class and it serves only as a
     * holder of constants.
     */
    private Images() {
    }
}
