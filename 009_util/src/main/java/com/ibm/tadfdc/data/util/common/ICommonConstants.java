/*
 * Holds single-character string constants for punctuation and whitespace plus file-extension
 * names, so text-building code can refer to them by name.
 */
package com.ibm.tadfdc.data.util.common;

public interface ICommonConstants {
  public static final String PERIOD = ".";
  public static final String COMMA = ",";
  public static final String NEWLINE = "\n";
  public static final String TAB = "\t";
  public static final String BRACE_O = "(";
  public static final String BRACE_C = ")";
  public static final String Q_MARK = "?";
  public static final String HASH = "#";
  public static final String EQ = "=";
  public static final String PCTG = "%";
  public static final String DASH = "-";
  public static final String S_QUOTE = "'";
  public static final String D_QUOTE = "\"";
  public static final String COLON = ":";
  /**
   * Extensions carry no leading period; "data" + PERIOD + FILE_EXTENSION_CSV gives "data.csv".
   */
  public static final String FILE_EXTENSION_CSV = "csv";
  public static final String FILE_EXTENSION_CONFIG = "cfg";
  public static final String FILE_EXTENSION_PROPERTIES = "properties";
  public static final String LYNX_COMMA = "LYNX_COMMA";
}
