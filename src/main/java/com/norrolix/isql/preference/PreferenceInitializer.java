/*
 * Registers the default value of isql preferences in the plugin preference store; the store
 * returns these for keys the user has not changed, and Restore Defaults brings them back. Plain
 * values go through setDefault, while fonts and colours go through PreferenceConverter, which
 * stores them in string form. Keys not listed here, such as tab width or spool encoding, get no
 * default, so the boolean and numeric getters return false or zero for them. Only defaults are
 * written, so values the user already saved are left untouched.
 */
package com.norrolix.isql.preference;

import com.norrolix.tool.Environment;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

  /**
   * Must run before any page or reader asks for these keys; otherwise unset keys fall back to the
   * store's false or zero.
   */
  public void initializeDefaultPreferences() {
    // This is the same store the preference pages bind to, so these are the values Restore
    // Defaults shows there.
    IPreferenceStore store = IsqlPreference.getPreferenceStore();
    // General
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_AUTO_OPEN_EDITOR, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_MULTI_SESSION, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_AUTO_COMMIT, false);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_ESCAPE_PROCESSING, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_SHOW_PLAN, false);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_CONTINUE_WHEN_ERROR, false);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_CLOSE_PREVIOUS_RESULT_PAGES,
        true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_SQL_LOG, false);

    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_LIMIT_MEMORY, true);
    // The divisor is 5*1024*1024 = 5,242,880; for example, a maxMemory of 1,073,741,824 gives
    // 204.8, truncated to 204 if the division is integral.
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_MIN_FREE_MEMORY,
        Environment.maxMemory / (5 * 1024 * 1024));
    
    // Result defaults: LOB size 10, row limiting off with 10000 rows, paging on with 100 rows per
    // page.
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_RESULT_MAX_LOB_SIZE, 10);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_RESULT_LIMIT_RESULTSET, false);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_RESULT_MAX_ROWS, 10000);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_RESULT_PAGED_RESULTSET, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_RESULT_PAGE_SIZE, 100);
    // FontData takes a face name, a height in points and a style; SWT.NORMAL means neither bold
    // nor italic.
    PreferenceConverter.setDefault(store, PreferenceConstants.PREFERENCE_ISQL_RESULT_FONT,
        new FontData("Courier New", 10, SWT.NORMAL));

    // Log
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_LOG_SAVE, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_LOG_MAX_COUNT, 50);
    
    // Message
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_MESSAGE_NOT_SHOW, false);
    // Message limits sit inside the 0 to 999,999,999 range the message page accepts.
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_MESSAGE_SQL_MAX_LENGTH, 1000);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_MESSAGE_TEXT_MAX_SIZE, 10000);
    PreferenceConverter.setDefault(store, PreferenceConstants.PREFERENCE_ISQL_MESSAGE_FONT,
        new FontData("Courier New", 10, SWT.NORMAL));

    // Editor
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_UNDO_LIMIT, 25);
    
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_SHOW_LINE_NUMBER, false);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_HIGHLIGHT_CURRENT_LINE, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_RN_TO_N, true);

    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_ASSISTANT_ENABLE, false);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_PRE_COMPILE_ENABLE, false);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_OBJECT_DEFINITION_PROMPT, false);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_ADD_DOUBLE_QUOTE_FOR_OBJECT_NAME,
        true);

    // Colouring is on and keyword bold is on; every other bold and italic flag is left unset and
    // reads false.
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_SYNTAX_COLORING, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_SQL_KEYWORD_BOLD, true);

    PreferenceConverter.setDefault(store, PreferenceConstants.PREFERENCE_ISQL_EDITOR_FONT,
        new FontData("Courier New", 12, SWT.NORMAL));
    
    // RGB components are red, green and blue, each from 0 to 255.
    PreferenceConverter.setDefault(store,
        PreferenceConstants.PREFERENCE_ISQL_EDITOR_CURRENT_LINE_HIGHLIGHT_COLOR,
        new RGB(232, 242, 254));
    // Keywords are blue, data types and both comment kinds green, functions a dark red-purple,
    // strings red and separators light grey; default text and operators get no colour here.
    PreferenceConverter.setDefault(store,
        PreferenceConstants.PREFERENCE_ISQL_EDITOR_SQL_KEYWORD_COLOR, new RGB(0, 0, 255));
    PreferenceConverter.setDefault(store,
        PreferenceConstants.PREFERENCE_ISQL_EDITOR_SQL_DATATYPE_COLOR, new RGB(0, 128, 0));
    PreferenceConverter.setDefault(store,
        PreferenceConstants.PREFERENCE_ISQL_EDITOR_SQL_FUNCTION_COLOR, new RGB(128, 0, 64));
    PreferenceConverter.setDefault(store,
        PreferenceConstants.PREFERENCE_ISQL_EDITOR_SQL_STRING_COLOR, new RGB(255, 0, 0));
    PreferenceConverter.setDefault(store,
        PreferenceConstants.PREFERENCE_ISQL_EDITOR_SQL_SEPARATOR_COLOR, new RGB(192, 192, 192));
    PreferenceConverter.setDefault(store,
        PreferenceConstants.PREFERENCE_ISQL_EDITOR_SQL_SINGLE_COMMENT_COLOR,
        new RGB(0, 128, 0));
    PreferenceConverter.setDefault(store,
        PreferenceConstants.PREFERENCE_ISQL_EDITOR_SQL_MULTI_COMMENT_COLOR,
        new RGB(0, 128, 0));
    
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SPOOL_ENABLE, false);
    // Stored as the int code 1, not as a string.
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SPOOL_DATA_FILE_TYPE, PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_SHARE);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SPOOL_NULL, "NULL");
    // The escape sequence is a single tab character.
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SPOOL_COLUMNSEPARATOR, "\t");
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SPOOL_APPEND, false);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SPOOL_TIMING, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SPOOL_HEADING, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SPOOL_FEEDBACK, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SPOOL_ECHO, true);
    
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_ENABLE_SAVE_DIRTY_EDITOR, true);
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SAVE_INTERVAL, 60);
    
    store.setDefault(PreferenceConstants.PREFERENCE_ISQL_SHOW_COLUMN_DETAIL_ON_HEADER, true);
  }
}
