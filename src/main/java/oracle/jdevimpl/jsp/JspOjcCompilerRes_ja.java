/*
 * Supplies Japanese versions of the same eight JSP compilation messages, indexed by the same int
 * constants as the English bundle.
 */
package oracle.jdevimpl.jsp;

import oracle.ide.util.ArrayResourceBundle;
import oracle.javatools.util.BundleLoader;

/**
 *  Japanese resource bundle for JDeveloper compiler routines
 *
 */
public final class JspOjcCompilerRes_ja extends ArrayResourceBundle {
  public static final int bad_lang = 0;
  public static final int no_files_rep = 1;
  public static final int bad_sqlj = 2;
  public static final int compile_error_hdr = 3;
  public static final int line_number_heading = 4;
  public static final int error_heading = 5;
  public static final int error = 6;
  public static final int errors = 7;
  
  /**
   * @return the instance for this locale.
   */
  public final static ArrayResourceBundle getInstance() {
    return (resources);
  }
  
  public static String getString(final int id) {
    return (resources.getStringImpl(id));
  }
  
  public static char getChar(final int id) {
    return (resources.getCharImpl(id));
  }
  
  public static Integer getInteger(final int id) {
    return (resources.getIntegerImpl(id));
  }
  
  protected Object[] getContents() {
    return (contents);
  }
  
  private static final ArrayResourceBundle resources;
  static {
    // The lookup uses JspOjcCompilerRes's name and class loader, not this class's, so the static
    // getters here return whatever that base bundle name resolves to.
    resources = (ArrayResourceBundle)
    BundleLoader.getBundle(JspOjcCompilerRes.class.getName(), JspOjcCompilerRes.class.getClassLoader());
  }
  
  /**
   * Entries 5, 6 and 7 hold the same word, so choosing between singular and plural by count gives
   * identical text.
   */
  private static final Object[] contents = {
    /* 0 */ "指定されたコンパイラに対して無効なスクリプト言語です。",
    /* 1 */ "リポジトリがファイルを提供できません。",
    /* 2 */ "JSPにはSQLJのリエントラント・バージョンが必要です。",
    /* 3 */ "コンパイル・エラー:",
    /* 4 */ "行番号",
    /* 5 */ "エラー",
    /* 6 */ "エラー",
    /* 7 */ "エラー" 
  };
  
}
