/*
 * Supplies the English JSP compilation messages as an array-backed resource bundle. Each public
 * int constant is an index into the contents array, and the static getters look that id up in the
 * bundle loaded once at class initialization.
 */
package oracle.jdevimpl.jsp;

import oracle.ide.util.ArrayResourceBundle;
import oracle.javatools.util.BundleLoader;

public final class JspOjcCompilerRes extends ArrayResourceBundle {
  /**
   * Each value must equal the position of its text in contents, so a new message must be appended
   * to both in the same order.
   */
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
  
  /**
   * Set by the static block below; getString, getChar and getInteger all read through it rather
   * than through contents directly.
   */
  private static final ArrayResourceBundle resources;
  static {
    // The bundle is found by this class's name and class loader.
    resources = (ArrayResourceBundle)
    BundleLoader.getBundle(JspOjcCompilerRes.class.getName(), JspOjcCompilerRes.class.getClassLoader());
  }
  
  private static final Object[] contents = {
    /* 0 */ "Invalid scripting language for configured compiler.",
    /* 1 */ "Repository isn\'t capable of providing files.",
    /* 2 */ "JSP requires a re-entrant version of SQLJ",
    /* 3 */ "Errors compiling:",
    /* 4 */ "Line #",
    /* 5 */ "Error",
    /* 6 */ "error",
    /* 7 */ "errors" 
  };
  
}
