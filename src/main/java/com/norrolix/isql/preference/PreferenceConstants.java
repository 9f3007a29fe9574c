/*
 * Defines the string keys under which isql settings are kept in the preference store, plus three
 * int codes for the spool data file type. The same key is used by the initializer to register a
 * default, by preference pages to bind field editors, and by readers to fetch values, so all of
 * them must go through these constants. Changing a key's text makes values already saved under the
 * old text unreachable, and the setting falls back to its default.
 */
package com.norrolix.isql.preference;

/**
 * Holds only constants, grouped by the settings area they belong to.
 */
public class PreferenceConstants {

  /**
   * General session and execution settings; most are boolean flags whose defaults are set in the
   * initializer.
   */
  public static final String PREFERENCE_ISQL_GENERAL_AUTO_OPEN_EDITOR = "isql.autoOpenEditor";

  public static final String PREFERENCE_ISQL_GENERAL_MULTI_SESSION = "isql.multiSession";

  public static final String PREFERENCE_ISQL_GENERAL_AUTO_COMMIT = "isql.autoCommit";

  public static final String PREFERENCE_ISQL_GENERAL_ESCAPE_PROCESSING = "isql.escapeProcessing";

  public static final String PREFERENCE_ISQL_GENERAL_SHOW_PLAN = "isql.showPlan";

  public static final String PREFERENCE_ISQL_GENERAL_CONTINUE_WHEN_ERROR =
      "isql.continueWhenError";

  public static final String PREFERENCE_ISQL_GENERAL_CLOSE_PREVIOUS_RESULT_PAGES =
      "isql.closePreviousResultPages";

  public static final String PREFERENCE_ISQL_GENERAL_LIMIT_MEMORY = "isql.limitMemory";

  /**
   * Its default is derived from Environment.maxMemory in the initializer.
   */
  public static final String PREFERENCE_ISQL_GENERAL_MIN_FREE_MEMORY = "isql.minFreeMemory";

  /**
   * No default is registered for this key, so readers must cope with it being unset.
   */
  public static final String PREFERENCE_ISQL_GENERAL_SQL_FILE_ENCODING = "isql.sqlFileEncoding";

  public static final String PREFERENCE_ISQL_GENERAL_SQL_LOG = "isql.sqlLog";

  // Editor
  public static final String PREFERENCE_ISQL_EDITOR_SHOW_LINE_NUMBER = "lineNumberRuler";

  /**
   * These editor keys carry no isql prefix, unlike the rest, and use the same names as the
   * standard Eclipse text editor preferences.
   */
  public static final String PREFERENCE_ISQL_EDITOR_HIGHLIGHT_CURRENT_LINE = "currentLine";

  public static final String PREFERENCE_ISQL_EDITOR_TEXT_DRAG_AND_DROP_ENABLED =
      "textDragAndDropEnabled";

  public static final String PREFERENCE_ISQL_SHOW_WHITESPACE_CHARACTERS =
      "showWhitespaceCharacters";

  /**
   * Tab width has no default registered in the initializer.
   */
  public static final String PREFERENCE_ISQL_EDITOR_TAB_WIDTH = "tabWidth";

  public static final String PREFERENCE_ISQL_EDITOR_UNDO_LIMIT = "undoHistorySize";

  /**
   * Same string as the JFace text font key; the initializer gives it Courier New 12.
   */
  public static final String PREFERENCE_ISQL_EDITOR_FONT = "org.eclipse.jface.textfont";

  /**
   * Colour keys hold RGB values written through PreferenceConverter; the current-line colour
   * defaults to a pale blue.
   */
  public static final String PREFERENCE_ISQL_EDITOR_CURRENT_LINE_HIGHLIGHT_COLOR =
      "isql.editor.current.line.highlight.color";

  /**
   * Master switch for syntax colouring, defaulting to true; the colour, bold and italic keys below
   * cover keywords, data types, functions, operators, strings, single and multi-line comments,
   * separators and default text.
   */
  public static final String PREFERENCE_ISQL_EDITOR_SYNTAX_COLORING =
      "isql.editor.syntax.coloring";

  /**
   * No default colour is registered for default text or for operators.
   */
  public static final String PREFERENCE_ISQL_EDITOR_SQL_DEFAULT_COLOR =
      "isql.editor.sql.default.color";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_KEYWORD_COLOR =
      "isql.editor.sql.keyword.color";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_DATATYPE_COLOR =
      "isql.editor.sql.datatype.color";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_FUNCTION_COLOR =
      "isql.editor.sql.function.color";
  
  public static final String PREFERENCE_ISQL_EDITOR_SQL_OPERATOR_COLOR =
      "isql.editor.sql.operator.color";
  
  public static final String PREFERENCE_ISQL_EDITOR_SQL_STRING_COLOR =
      "isql.editor.sql.string.color";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_SINGLE_COMMENT_COLOR =
      "isql.editor.sql.single.comment.color";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_MULTI_COMMENT_COLOR =
      "isql.editor.sql.multi.comment.color";
  
  public static final String PREFERENCE_ISQL_EDITOR_SQL_SEPARATOR_COLOR =
      "isql.editor.sql.separator.color";
  
  /**
   * Style flags are booleans; only keyword bold defaults to true, and every other bold or italic
   * flag has no registered default, so it reads false.
   */
  public static final String PREFERENCE_ISQL_EDITOR_SQL_KEYWORD_BOLD =
      "isql.editor.sql.keyword.bold";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_KEYWORD_ITALIC =
      "isql.editor.sql.keyword.italic";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_DATATYPE_BOLD =
      "isql.editor.sql.datatype.bold";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_DATATYPE_ITALIC =
      "isql.editor.sql.datatype.italic";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_FUNCTION_BOLD =
      "isql.editor.sql.function.bold";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_FUNCTION_ITALIC =
      "isql.editor.sql.function.italic";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_OPERATOR_BOLD =
      "isql.editor.sql.operator.bold";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_OPERATOR_ITALIC =
      "isql.editor.sql.operator.italic";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_STRING_BOLD =
      "isql.editor.sql.string.bold";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_STRING_ITALIC =
      "isql.editor.sql.string.italic";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_SINGLE_COMMENT_BOLD =
      "isql.editor.sql.single.comment.bold";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_SINGLE_COMMENT_ITALIC =
      "isql.editor.sql.single.comment.italic";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_MULTI_COMMENT_BOLD =
      "isql.editor.sql.multi.comment.bold";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_MULTI_COMMENT_ITALIC =
      "isql.editor.sql.multi.comment.italic";
  
  public static final String PREFERENCE_ISQL_EDITOR_SQL_SEPARATOR_BOLD =
      "isql.editor.sql.separator.bold";
  
  public static final String PREFERENCE_ISQL_EDITOR_SQL_SEPARATOR_ITALIC =
      "isql.editor.sql.separator.italic";
  
  public static final String PREFERENCE_ISQL_EDITOR_SQL_DEFAULT_BOLD =
      "isql.editor.sql.default.bold";

  public static final String PREFERENCE_ISQL_EDITOR_SQL_DEFAULT_ITALIC =
      "isql.editor.sql.default.italic";

  /**
   * Content assist, pre-compile and the object-definition prompt default off; adding double quotes
   * to object names defaults on.
   */
  public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_ENABLE =
      "isql.editor.assistantEnable";

  public static final String PREFERENCE_ISQL_EDITOR_PRE_COMPILE_ENABLE =
      "isql.editor.preCompileEnable";

  public static final String PREFERENCE_ISQL_EDITOR_ADD_DOUBLE_QUOTE_FOR_OBJECT_NAME =
      "isql.editor.addDoubleQuoteForObjectName";
  
  /**
   * Defaults to true in the initializer.
   */
  public static final String PREFERENCE_ISQL_EDITOR_RN_TO_N =
      "isql.editor.returnnewline2newline";
  
  public static final String PREFERENCE_ISQL_EDITOR_OBJECT_DEFINITION_PROMPT = "isql.editor.promitObjectDefinition";
  
  
  // The Message Text
  public static final String PREFERENCE_ISQL_MESSAGE_FONT = "isql.message.font";

  /**
   * Both message limits are integers edited on the message text page, bounded 0 to 999,999,999,
   * with defaults 1000 and 10000.
   */
  public static final String PREFERENCE_ISQL_MESSAGE_SQL_MAX_LENGTH = "isql.message.sql.maxLength";

  public static final String PREFERENCE_ISQL_MESSAGE_TEXT_MAX_SIZE = "isql.message.text.maxSize";

  /**
   * When true, the message page disables both limit fields.
   */
  public static final String PREFERENCE_ISQL_MESSAGE_NOT_SHOW = "isql.message.not.show";

  // The Result Page
  public static final String PREFERENCE_ISQL_RESULT_FONT = "isql.result.font";

  /**
   * Result page limits: maxLobSize defaults to 10, maxRows to 10000 and pageSize to 100, with
   * paging on and row limiting off.
   */
  public static final String PREFERENCE_ISQL_RESULT_MAX_LOB_SIZE = "isql.result.maxLobSize";

  public static final String PREFERENCE_ISQL_RESULT_LIMIT_RESULTSET =
      "isql.result.limitResultSet";

  public static final String PREFERENCE_ISQL_RESULT_MAX_ROWS = "isql.result.maxRows";

  public static final String PREFERENCE_ISQL_RESULT_PAGED_RESULTSET =
      "isql.result.pagedResultSet";

  public static final String PREFERENCE_ISQL_RESULT_PAGE_SIZE = "isql.result.pageSize";

  // Log
  public static final String PREFERENCE_ISQL_LOG_SAVE = "isql.log.save";

  /**
   * Defaults to 50; saving the log defaults to on.
   */
  public static final String PREFERENCE_ISQL_LOG_MAX_COUNT = "isql.log.maxCount";


  // Spool
  public static final int PREFERENCE_ISQL_SPOOL_TYPE_EVERY = 0;
  /**
   * Int codes stored under the spool data file type key, whose default is SHARE (1); saved
   * settings hold the number, so renumbering these changes how existing settings are read.
   */
  public static final int PREFERENCE_ISQL_SPOOL_TYPE_SHARE = 1;
  public static final int PREFERENCE_ISQL_SPOOL_TYPE_ONE = 2;
  /**
   * Spooling is off by default; echo, feedback, heading and timing default on and append defaults
   * off.
   */
  public static final String PREFERENCE_ISQL_SPOOL_ENABLE = "isql.spool.enable";

  public static final String PREFERENCE_ISQL_SPOOL_FILE = "isql.spool.file";

  public static final String PREFERENCE_ISQL_SPOOL_DATA_FILE_TYPE =
      "isql.spool.data.file_type";
  
  public static final String PREFERENCE_ISQL_SPOOL_DATA_FILE_DIR =
      "isql.spool.data.file_dir";

  public static final String PREFERENCE_ISQL_SPOOL_DATA_FILE_FILE =
      "isql.spool.data.file_file";

  public static final String PREFERENCE_ISQL_SPOOL_ECHO = "isql.spool.echo";

  public static final String PREFERENCE_ISQL_SPOOL_FEEDBACK = "isql.spool.feedback";

  public static final String PREFERENCE_ISQL_SPOOL_HEADING = "isql.spool.heading";

  public static final String PREFERENCE_ISQL_SPOOL_TIMING = "isql.spool.timing";

  /**
   * Row separator, text quote and encoding have no default; the column separator defaults to a tab
   * and the null text to NULL.
   */
  public static final String PREFERENCE_ISQL_SPOOL_ROWSEPARATOR =
      "isql.spool.rowSeparator";

  public static final String PREFERENCE_ISQL_SPOOL_COLUMNSEPARATOR =
      "isql.spool.columnSeparator";

  public static final String PREFERENCE_ISQL_SPOOL_TEXTQUOTE = "isql.spool.textQuote";

  public static final String PREFERENCE_ISQL_SPOOL_ENCODING = "isql.spool.encoding";

  public static final String PREFERENCE_ISQL_SPOOL_NULL = "isql.spool.null";

  public static final String PREFERENCE_ISQL_SPOOL_APPEND = "isql.spool.append";
  
  /**
   * Saving dirty editors defaults on, with the save interval defaulting to 60.
   */
  public static final String PREFERENCE_ISQL_ENABLE_SAVE_DIRTY_EDITOR = "isql.enable_save_dirty_editor";
  public static final String PREFERENCE_ISQL_SAVE_INTERVAL = "isql.save_interval";
  
  //SHOW column detail on header
  public static final String PREFERENCE_ISQL_SHOW_COLUMN_DETAIL_ON_HEADER = "isql.showColumnDetailOnHeader";
}
