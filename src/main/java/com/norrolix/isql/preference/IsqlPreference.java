/*
 * Gives static, typed access to the ISQL settings kept in the editors plugin's preference store,
 * and applies the SQL syntax-coloring settings to an editor's text attributes. The first use of
 * the class runs the static initializer. It calls PreferenceInitializer's
 * initializeDefaultPreferences, then builds the shared sqlTextAttributes list of nine SQL token
 * categories, each naming its color, bold and italic keys. isSyntaxColoringProperty checks a key
 * against that list. processSyntaxColoring walks the list and copies stored colors and bold/italic
 * styles onto the matching TextViewerConfiguration attributes. The other getters each read one key
 * from the same store.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.FontFactory;
import com.norrolix.common.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

public class IsqlPreference
{
  /**
   * Shared, mutable registry of the coloring categories, in the order the static initializer adds
   * them; both processSyntaxColoring overloads and isSyntaxColoringProperty walk it in this order.
   */
  public static List<SQLTextAttribute> sqlTextAttributes = new ArrayList<SQLTextAttribute>();
  
  /**
   * One coloring category: a localized label plus the three store keys holding its foreground
   * color and its bold and italic flags.
   */
  public static class SQLTextAttribute
  {
    public String description;
    public String colorPreference;
    public String boldPreference;
    public String italicPreference;
  }
  
  /**
   * Runs once, when the class is first loaded, so every getter below can be called without setup.
   */
  static
  {
    // Runs before the list is built and before any getter can read the store.
    new PreferenceInitializer().initializeDefaultPreferences();
  	
    SQLTextAttribute sqlTextAttribute = new SQLTextAttribute();
    sqlTextAttribute.description = Messages.getMessage("isql.preference.isql_preference.keyword");
    sqlTextAttribute.colorPreference = "isql.editor.sql.keyword.color";
    sqlTextAttribute.boldPreference = "isql.editor.sql.keyword.bold";
    sqlTextAttribute.italicPreference = "isql.editor.sql.keyword.italic";
    sqlTextAttributes.add(sqlTextAttribute);
    
    // A fresh object is needed for each category because the list keeps references; reusing the
    // previous instance would overwrite the entry already added.
    sqlTextAttribute = new SQLTextAttribute();
    sqlTextAttribute.description = Messages.getMessage("isql.preference.isql_preference.datatype");
    sqlTextAttribute.colorPreference = "isql.editor.sql.datatype.color";
    sqlTextAttribute.boldPreference = "isql.editor.sql.datatype.bold";
    sqlTextAttribute.italicPreference = "isql.editor.sql.datatype.italic";
    sqlTextAttributes.add(sqlTextAttribute);
    
    sqlTextAttribute = new SQLTextAttribute();
    sqlTextAttribute.description = Messages.getMessage("isql.preference.isql_preference.function");
    sqlTextAttribute.colorPreference = "isql.editor.sql.function.color";
    sqlTextAttribute.boldPreference = "isql.editor.sql.function.bold";
    sqlTextAttribute.italicPreference = "isql.editor.sql.function.italic";
    sqlTextAttributes.add(sqlTextAttribute);
    
    sqlTextAttribute = new SQLTextAttribute();
    sqlTextAttribute.description = Messages.getMessage("isql.preference.isql_preference.operator");
    sqlTextAttribute.colorPreference = "isql.editor.sql.operator.color";
    sqlTextAttribute.boldPreference = "isql.editor.sql.operator.bold";
    sqlTextAttribute.italicPreference = "isql.editor.sql.operator.italic";
    sqlTextAttributes.add(sqlTextAttribute);
    
    sqlTextAttribute = new SQLTextAttribute();
    sqlTextAttribute.description = Messages.getMessage("isql.preference.isql_preference.string");
    sqlTextAttribute.colorPreference = "isql.editor.sql.string.color";
    sqlTextAttribute.boldPreference = "isql.editor.sql.string.bold";
    sqlTextAttribute.italicPreference = "isql.editor.sql.string.italic";
    sqlTextAttributes.add(sqlTextAttribute);
    
    sqlTextAttribute = new SQLTextAttribute();
    sqlTextAttribute.description = Messages.getMessage("isql.preference.isql_preference.single_line_comment");
    sqlTextAttribute.colorPreference = "isql.editor.sql.single.comment.color";
    sqlTextAttribute.boldPreference = "isql.editor.sql.single.comment.bold";
    sqlTextAttribute.italicPreference = "isql.editor.sql.single.comment.italic";
    sqlTextAttributes.add(sqlTextAttribute);
    
    sqlTextAttribute = new SQLTextAttribute();
    sqlTextAttribute.description = Messages.getMessage("isql.preference.isql_preference.mult_line_comment");
    sqlTextAttribute.colorPreference = "isql.editor.sql.multi.comment.color";
    sqlTextAttribute.boldPreference = "isql.editor.sql.multi.comment.bold";
    sqlTextAttribute.italicPreference = "isql.editor.sql.multi.comment.italic";
    sqlTextAttributes.add(sqlTextAttribute);
    
    sqlTextAttribute = new SQLTextAttribute();
    sqlTextAttribute.description = Messages.getMessage("isql.preference.isql_preference.separator");
    sqlTextAttribute.colorPreference = "isql.editor.sql.separator.color";
    sqlTextAttribute.boldPreference = "isql.editor.sql.separator.bold";
    sqlTextAttribute.italicPreference = "isql.editor.sql.separator.italic";
    sqlTextAttributes.add(sqlTextAttribute);
    
    // The "other" category uses the default.* keys, which processSyntaxColoring maps to
    // DEFAULT_TEXT_ATTRIBUTE.
    sqlTextAttribute = new SQLTextAttribute();
    sqlTextAttribute.description = Messages.getMessage("isql.preference.isql_preference.other");
    sqlTextAttribute.colorPreference = "isql.editor.sql.default.color";
    sqlTextAttribute.boldPreference = "isql.editor.sql.default.bold";
    sqlTextAttribute.italicPreference = "isql.editor.sql.default.italic";
    sqlTextAttributes.add(sqlTextAttribute);
  }
  
  /**
   * Every getter in this class reads through this store, the one the editors plugin owns. The
   * preference page uses the same store, so values saved there show up here at once.
   */
  public static IPreferenceStore getPreferenceStore()
  {
    return EditorsPlugin.getDefault().getPreferenceStore();
  }
  
  public static boolean isAutoOpenEditor()
  {
    return getPreferenceStore().getBoolean("isql.autoOpenEditor");
  }
  
  public static boolean isMultiSession()
  {
    return getPreferenceStore().getBoolean("isql.multiSession");
  }
  
  public static boolean isAutoCommit()
  {
    return getPreferenceStore().getBoolean("isql.autoCommit");
  }
  
  public static boolean isEscapeProcessing()
  {
    return getPreferenceStore().getBoolean("isql.escapeProcessing");
  }
  
  public static boolean isShowPlan()
  {
    return getPreferenceStore().getBoolean("isql.showPlan");
  }
  
  public static boolean isContinueWhenError()
  {
    return getPreferenceStore().getBoolean("isql.continueWhenError");
  }
  
  public static boolean closePreviousResultPages()
  {
    return getPreferenceStore().getBoolean("isql.closePreviousResultPages");
  }
  
  public static boolean logExecuteSql()
  {
    return getPreferenceStore().getBoolean("isql.sqlLog");
  }
  
  public static boolean isLimitMemory()
  {
    return getPreferenceStore().getBoolean("isql.limitMemory");
  }
  
  /**
   * Read as a plain int; the preference page only accepts values from 1 to Integer.MAX_VALUE when
   * this is edited there.
   */
  public static int getMinFreeMemory()
  {
    return getPreferenceStore().getInt("isql.minFreeMemory");
  }
  
  public static String getSqlFileEncoding()
  {
    return getPreferenceStore().getString("isql.sqlFileEncoding");
  }
  
  public static boolean isUseSyntaxColoring()
  {
    return getPreferenceStore().getBoolean("isql.editor.syntax.coloring");
  }
  
  public static boolean isAssistantEnable()
  {
    return getPreferenceStore().getBoolean("isql.editor.assistantEnable");
  }
  
  public static boolean isPreCompileEnable()
  {
    return getPreferenceStore().getBoolean("isql.editor.preCompileEnable");
  }
  
  public static boolean isObjDefinitionPromptEnable()
  {
    return getPreferenceStore().getBoolean("isql.editor.promitObjectDefinition");
  }
  
  public static boolean isAddDoubleQuoteForObjectName()
  {
    return getPreferenceStore().getBoolean("isql.editor.addDoubleQuoteForObjectName");
  }
  
  public static boolean isRn2n()
  {
    return getPreferenceStore().getBoolean("isql.editor.returnnewline2newline");
  }
  
  /**
   * Returned as stored; no unit conversion is applied, unlike getSaveInterval.
   */
  public static int getMaxLobSize()
  {
    return getPreferenceStore().getInt("isql.result.maxLobSize");
  }
  
  public static boolean isPagedResultSet()
  {
    return getPreferenceStore().getBoolean("isql.result.pagedResultSet");
  }
  
  public static int getPageSize()
  {
    return getPreferenceStore().getInt("isql.result.pageSize");
  }
  
  public static boolean isLimitResultSet()
  {
    return getPreferenceStore().getBoolean("isql.result.limitResultSet");
  }
  
  public static int getMaxRows()
  {
    return getPreferenceStore().getInt("isql.result.maxRows");
  }
  
  public static Font getResultTableFont()
  {
    // The font is stored as a FontData array under one key; FontFactory turns that array into the
    // Font returned.
    FontData[] fData = PreferenceConverter.getFontDataArray(getPreferenceStore(), "isql.result.font");
    return FontFactory.getFont(fData);
  }
  
  public static Font getMessageTextFont()
  {
    FontData[] fData = PreferenceConverter.getFontDataArray(getPreferenceStore(), "isql.message.font");
    return FontFactory.getFont(fData);
  }
  
  public static int getMessageMaxSize()
  {
    return getPreferenceStore().getInt("isql.message.text.maxSize");
  }
  
  public static int getSqlDisplayLength()
  {
    return getPreferenceStore().getInt("isql.message.sql.maxLength");
  }
  
  public static boolean isNotShowMessage()
  {
    return getPreferenceStore().getBoolean("isql.message.not.show");
  }
  
  /**
   * Tells whether a key is one of the 27 coloring keys (9 categories times color, bold and
   * italic). For example, "isql.editor.sql.string.bold" gives true and "isql.autoCommit" gives
   * false.
   */
  public static boolean isSyntaxColoringProperty(String property)
  {
    for (SQLTextAttribute sqlTextAttribute : sqlTextAttributes)
      if (sqlTextAttribute.colorPreference.equals(property)
          || sqlTextAttribute.boldPreference.equals(property)
          || sqlTextAttribute.italicPreference.equals(property))
        return true;
    
    return false;
  }
  
  /**
   * Applies every coloring setting by calling the four-argument overload three times per category,
   * 27 calls in all. The bold and italic calls for one category compute the same style, so it is
   * set twice with the same value.
   */
  public static void processSyntaxColoring(IPreferenceStore preferenceStore, TextViewerConfiguration textViewerConfiguration)
  {
    for (SQLTextAttribute sqlTextAttribute : sqlTextAttributes)
    {
      processSyntaxColoring(preferenceStore, textViewerConfiguration, sqlTextAttribute, sqlTextAttribute.colorPreference);
      processSyntaxColoring(preferenceStore, textViewerConfiguration, sqlTextAttribute, sqlTextAttribute.boldPreference);
      processSyntaxColoring(preferenceStore, textViewerConfiguration, sqlTextAttribute, sqlTextAttribute.italicPreference);
    }
  }
  
  /**
   * Applies one key of one category. The branch is chosen by which of that category's three keys
   * equals property; a key that matches none of them changes nothing.
   */
  public static void processSyntaxColoring(IPreferenceStore preferenceStore, 
      TextViewerConfiguration textViewerConfiguration, SQLTextAttribute sqlTextAttribute, String property)
  {
    // Color keys set only the foreground; style is left untouched.
    if (property.equals(sqlTextAttribute.colorPreference))
    {
      // Converts the stored color string to an RGB value, which ColorFactory turns into the Color
      // set on the attribute.
      RGB rgb = PreferenceConverter.getColor(preferenceStore, property);
      

      // The target attribute is chosen by the literal key rather than by the list entry. A
      // category added to sqlTextAttributes with a new color key needs a branch here too, or its
      // color is read but never applied.
      if (property.equals("isql.editor.sql.keyword.color")){
         textViewerConfiguration.KEYWORD_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
      }else if (property.equals("isql.editor.sql.datatype.color")){
         textViewerConfiguration.DATATYPE_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
      }else if (property.equals("isql.editor.sql.function.color")){
    	  textViewerConfiguration.FUNCTION_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
      }else if (property.equals("isql.editor.sql.operator.color")){
    	  textViewerConfiguration.OPERATOR_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
      }else if (property.equals("isql.editor.sql.string.color")){
    	  textViewerConfiguration.SINGLE_QUOTE_STRING_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
      }else if (property.equals("isql.editor.sql.separator.color")){
    	  textViewerConfiguration.SEPARATOR_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
      }else if (property.equals("isql.editor.sql.single.comment.color")){
    	  textViewerConfiguration.SINGLE_LINE_COMMENT_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
      }else if (property.equals("isql.editor.sql.multi.comment.color")){   
    	  textViewerConfiguration.MULTI_LINE_COMMENT_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
      }else if (property.equals("isql.editor.sql.default.color")){
    	  textViewerConfiguration.DEFAULT_TEXT_ATTRIBUTE.setForeground(ColorFactory.getColor(rgb));
      }
      
    }
    else if (property.equals(sqlTextAttribute.boldPreference) || property.equals(sqlTextAttribute.italicPreference))
    {
      // Both flags are read whichever one changed, so the style always reflects the combined
      // state. For example, turning italic on while bold is stored true yields SWT.BOLD |
      // SWT.ITALIC.
      boolean bold = preferenceStore.getBoolean(sqlTextAttribute.boldPreference);
      boolean italic = preferenceStore.getBoolean(sqlTextAttribute.italicPreference);
      // SWT.NORMAL is plain text. For example, bold=true and italic=false gives
      // SWT.BOLD, and both true gives SWT.BOLD | SWT.ITALIC.
      int style = SWT.NORMAL;
      
      // The combined case is tested first; otherwise the bold-only branch would catch it and drop
      // italic.
      if ((bold) && (italic))
        style = SWT.BOLD | SWT.ITALIC;
      else if (bold)
        style = SWT.BOLD;
      else if (italic)
        style = SWT.ITALIC;
      
      // Either the bold or the italic key of a category selects the same attribute, because the
      // style already holds both flags.
      if (property.equals("isql.editor.sql.keyword.bold") || property.equals("isql.editor.sql.keyword.italic"))
          textViewerConfiguration.KEYWORD_TEXT_ATTRIBUTE.setStyle(style);
      else if (property.equals("isql.editor.sql.datatype.bold") || property.equals("isql.editor.sql.datatype.italic"))
          textViewerConfiguration.DATATYPE_TEXT_ATTRIBUTE.setStyle(style);
      else if (property.equals("isql.editor.sql.function.bold") || property.equals("isql.editor.sql.function.italic"))
          textViewerConfiguration.FUNCTION_TEXT_ATTRIBUTE.setStyle(style);
      else if (property.equals("isql.editor.sql.operator.bold") || property.equals("isql.editor.sql.operator.italic"))
          textViewerConfiguration.OPERATOR_TEXT_ATTRIBUTE.setStyle(style);
      else if (property.equals("isql.editor.sql.string.bold") || property.equals("isql.editor.sql.string.italic"))
          textViewerConfiguration.SINGLE_QUOTE_STRING_TEXT_ATTRIBUTE.setStyle(style);   
      else if (property.equals("isql.editor.sql.separator.bold") || property.equals("isql.editor.sql.separator.italic"))
          textViewerConfiguration.SEPARATOR_TEXT_ATTRIBUTE.setStyle(style);   
      else if (property.equals("isql.editor.sql.single.comment.bold") || property.equals("isql.editor.sql.single.comment.italic"))
          textViewerConfiguration.SINGLE_LINE_COMMENT_TEXT_ATTRIBUTE.setStyle(style);   
      else if (property.equals("isql.editor.sql.multi.comment.bold") || property.equals("isql.editor.sql.multi.comment.italic"))
    	  textViewerConfiguration.MULTI_LINE_COMMENT_TEXT_ATTRIBUTE.setStyle(style);   
      else if (property.equals("isql.editor.sql.default.bold") || property.equals("isql.editor.sql.default.italic"))
    	  textViewerConfiguration.DEFAULT_TEXT_ATTRIBUTE.setStyle(style); 
    }
  }
  /**
   * The spool getters below each read one isql.spool.* key and return it unchanged, with no
   * parsing or validation.
   */
  public static boolean isSpool()
  {
    return getPreferenceStore().getBoolean(
        "isql.spool.enable");
  }
  public static String getSpoolFile()
  {
    return getPreferenceStore().getString("isql.spool.file");
  }
  /**
   * Returned as the raw stored int; no mapping of the value happens in this class.
   */
  public static int getSpoolDataFileType()
  {
    return getPreferenceStore().getInt(
        "isql.spool.data.file_type");
  }
  public static String getSpoolDataFileDir()
  {
    return getPreferenceStore().getString(
        "isql.spool.data.file_dir");
  }
  public static String getSpoolDataFileFile()
  {
    return getPreferenceStore().getString(
        "isql.spool.data.file_file");
  }
  public static boolean isEcho()
  {
    return getPreferenceStore().getBoolean("isql.spool.echo");
  }
  public static boolean isFeedBack()
  {
    return getPreferenceStore().getBoolean(
        "isql.spool.feedback");
  }
  public static boolean isHeading()
  {
    return getPreferenceStore()
        .getBoolean("isql.spool.heading");
  }
  public static boolean isTiming()
  {
    return getPreferenceStore().getBoolean("isql.spool.timing");
  }
  public static String getRowSeparator()
  {
    return getPreferenceStore().getString(
        "isql.spool.rowSeparator");
  }
  public static String getColumnSeparator()
  {
    return getPreferenceStore().getString(
        "isql.spool.columnSeparator");
  }
  public static String getTextQuote()
  {
    return getPreferenceStore().getString(
        "isql.spool.textQuote");
  }
  public static String getEncoding()
  {
    return getPreferenceStore().getString("isql.spool.encoding");
  }
  /**
   * Read as stored, so an empty stored value comes back as an empty string.
   */
  public static String getNullString()
  {
    return getPreferenceStore().getString("isql.spool.null");
  }
  public static boolean isAppend()
  {
    return getPreferenceStore().getBoolean("isql.spool.append");
  }
  public static boolean isEnableSaveDirtyEditor(){
	  return getPreferenceStore().getBoolean("isql.enable_save_dirty_editor");
  }
  /**
   * The stored value is treated as seconds and converted to milliseconds, for example 30 becomes
   * 30000. The multiplication is done in long, so large stored values do not wrap around at int
   * range.
   */
  public static long getSaveInterval(){
	  return getPreferenceStore().getLong("isql.save_interval")*1000;
  }
  /**
   * Reads a boolean flag like the getters above; a key with no value or default reads as false.
   */
  public static boolean isShowColumnDetailOnHeader(){
	  return getPreferenceStore().getBoolean("isql.showColumnDetailOnHeader");
  }
  
}
