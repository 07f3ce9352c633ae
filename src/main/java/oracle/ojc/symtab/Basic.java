/*
 * Shared symbol-table helpers: static Name constants for identifiers the compiler looks up by
 * name, assertion checks that throw CompilerError, and small string, path and Name utilities.
 * initStatics fills the constants from the static initializer; clearStatics drops them, so no code
 * may read them until initStatics runs again. Two sort pairs quicksort int or char keys in place
 * while swapping a parallel index array, so the caller gets the permutation that orders the keys.
 */
package oracle.ojc.symtab;

import java.io.File;
import java.io.IOException;

import oracle.ojc.interfaces.Storage;

public
class Basic {

  public static
  Name
    initS,
    clinitS,
    thisS,
    superS,
    classS,
    classDollarS,
    arrayDollarS,
    errorS,
    mainS,
    nullS,
    javaS,
    langS,
    typeS,
    ClassS,
    StringS,
    forNameS,
    ClassNotFoundExceptionS,
    NoClassDefFoundErrorS,
    javaLangObjectS,
    evalSupportS,
    dollarAssertionsDisabledS,
    desiredAssertionStatusS,
    assertionErrorS,
    PeriodS,
    valDollarS,
    toStringS,
    appendS,
    valueOfS,
    ByteS,
    CharS,
    ShortS,
    IntegerS,
    LongS,
    FloatS,
    DoubleS,
    BooleanS,
    VoidS;

  public static
  void clearStatics() {
    // A chained assignment that sets every constant to null.
    initS = clinitS = thisS = superS = classS = classDollarS = arrayDollarS =
    errorS = mainS = nullS = javaS = langS = typeS = ClassS = StringS =
    forNameS = ClassNotFoundExceptionS = NoClassDefFoundErrorS =
    javaLangObjectS = evalSupportS = dollarAssertionsDisabledS =
    desiredAssertionStatusS = assertionErrorS = PeriodS = valDollarS =
    toStringS = appendS = valueOfS = ByteS =
    CharS = ShortS = IntegerS = LongS = FloatS = DoubleS =
    BooleanS = VoidS = null;
  }

  public static
  void initStatics() {
    initS      = Name.fromString("<init>");
    clinitS    = Name.fromString("<clinit>");
    thisS      = Name.fromString("this");
    superS     = Name.fromString("super");
    classS     = Name.fromString("class");
    classDollarS = Name.fromString("class$");
    arrayDollarS = Name.fromString("array$");
    errorS     = Name.fromString("<error>");
    mainS      = Name.fromString("main");
    nullS      = Name.fromString("null");
    javaS      = Name.fromString("java");
    langS      = Name.fromString("lang");
    typeS      = Name.fromString("TYPE");
    ClassS     = Name.fromString("Class");
    StringS    = Name.fromString("String");
    forNameS   = Name.fromString("forName");
    ClassNotFoundExceptionS =
                 Name.fromString("ClassNotFoundException");
    NoClassDefFoundErrorS =
                 Name.fromString("NoClassDefFoundError");
    javaLangObjectS =
                 Name.fromString("java.lang.Object");
    evalSupportS =
                 Name.fromString("oracle.ojc.loader.EvalSupport");
    dollarAssertionsDisabledS =
                 Name.fromString("$ad");
    desiredAssertionStatusS =
                 Name.fromString("desiredAssertionStatus");
    assertionErrorS =
                 Name.fromString("AssertionError");
    PeriodS    = Name.fromString(".");
    valDollarS = Name.fromString("val$");
    toStringS  = Name.fromString("toString");
    appendS    = Name.fromString("append");
    valueOfS   = Name.fromString("valueOf");
    ByteS      = Name.fromString("Byte");
    CharS      = Name.fromString("Character");
    ShortS     = Name.fromString("Short");
    IntegerS   = Name.fromString("Integer");
    LongS      = Name.fromString("Long");
    FloatS     = Name.fromString("Float");
    DoubleS    = Name.fromString("Double");
    BooleanS   = Name.fromString("Boolean");
    VoidS      = Name.fromString("Void");
  }
  static {
    initStatics();
  }

  // Sanity Checks ------------------------------------------------
  public static
  void Assert(boolean cond) {
    if (cond == false)
      throw new CompilerError("assertion failed");
  }
  public static
  void Assert(boolean cond, String msg) {
    if (cond == false)
      throw new CompilerError("assertion failed: " + msg);
  }


  // Miscellaneous ------------------------------------------------
  public static
  String toString(Object[] arr) {
    // Returns "" for a null or empty array; otherwise elements are joined by ", ", so {a, b, c}
    // gives "a, b, c".
    if (arr == null || arr.length == 0)
      return "";
    String res = arr[0].toString();
    for (int i=1; i<arr.length; i++)
      res += ", "+arr[i].toString();
    return res;
  }
  public static
  String[] stringToArray(String s, String sep) {
    if (s == null)
      return null;

    // Two passes over the string: the first counts the pieces so the result array has exactly that
    // size, the second fills it.
    int len  = s.length(),
        nxt  = 0,
        i    = 0,
        j    = 0;

    // first pass counts the non-empty pieces
    while (i < len) {
      nxt = s.indexOf(sep, i);
      if (nxt < 0)
        nxt = len;
      // Empty pieces are skipped; "a::b:" with separator ":" yields {"a", "b"}, and an empty
      // string yields an empty array.
      if (i < nxt)
        j++;
      i = nxt + 1;
    }

    String[] res = new String[j];

    i = 0;
    j = 0;
    nxt = 0;
    while (i < len) {
      nxt = s.indexOf(sep, i);
      if (nxt < 0)
        nxt = len;
      if (i < nxt)
        res[j++] = s.substring(i, nxt);
      i = nxt + 1;
    }
    return res;
  }

  public static
  String StoragePathArrayToString(Storage[] arr) {
    // Paths are joined by the platform path separator with none after the last; an empty array
    // gives "".
    String res = "";
    for (int i=0; i < arr.length; i++) {
      res += arr[i].getPath();
      if (i + 1 < arr.length)
        res += (new String(File.pathSeparator));
    }
    return res;
  }

  public static
  String absolutePathName(String pathname) {
    return new File(pathname).getAbsolutePath();
  }

  public static
  String parentName(String name) {
    return new File(name).getParent();
  }

  public static
  Name classNameOnly(Name name) {
    // Keeps the text after the last '$', so "Outer$Inner" becomes "Inner"; a name without '$' is
    // returned unchanged.
    int pos = name.lastPos((byte)'$');
    if (pos > -1)
      return name.subName(pos + 1, name.len);
    else
      return name;
  }

  public static
  Name shortName(Name name) {
    // With no '.', a lastPos of -1 makes the start 0, so the whole name is returned;
    // "java.lang.String" gives "String".
    return name.subName(name.lastPos((byte)'.')+1,name.len);
  }

  public static
  Name packagePart(Name name) {
    Name res = name.subName(0,name.lastPos((byte)'.'));
    // An empty package prefix is reported as null rather than as an empty Name.
    return res.len == 0 ? null : res;
  }

  public static
  int min(int a, int b) { return a < b ? a : b; }

  public static
  int max(int a, int b) { return a < b ? b : a; }

  public static
  void arrayconcat(Object[] a1, Object[] a2, Object[] r) {
    // r must hold at least a1.length + a2.length slots; a2 is placed right after a1.
    System.arraycopy(a1, 0, r, 0      , a1.length);
    System.arraycopy(a2, 0, r, a1.length, a2.length);
  }

  public static
  String concat(String a, String b) {
    // A null operand yields the other one, so two nulls give null.
    if (a == null)
      return b;
    if (b == null)
      return a;
    return a.concat(b);
  }

  public static
  void prompt() {
    System.out.print(">");
    System.out.flush();
    try {
      // Blocks until one byte of input arrives; a read failure is ignored.
      System.in.read();
    } catch (IOException e) { }
    System.out.println();
  }

  /**
   * Sort <code>a[lo]</code> through <code>a[hi]</code>,
   * and reorder <code>b</code> to reflect changes in <code>a</code>
   */
  public static
  void sort(int[] a, int[] b, int lo, int hi) {
    // Partition quicksort around the middle element; every swap in a is repeated at the same
    // positions in b, so b records where each key moved.
    int i = lo, j = hi, h;
    int x = a[(i+j)/2];
    do {
      while (a[i] < x) i++;
      while (x < a[j]) j--;
      if (i <= j) {
        h = a[i]; a[i] = a[j]; a[j] = h;
        h = b[i]; b[i] = b[j]; b[j] = h;
        i++; j--;
      }
    } while (i <= j);
    // Recurses only on sub-ranges with more than one element.
    if (lo < j) sort(a, b, lo, j);
    if (i < hi) sort(a, b, i, hi);
  }

  /**
   * Return an array <code>b</code> such that
   * <code>a[b[n]] < a[b[n+1]]</code>
   */
  public static
  int[] sort(int[] a) {
    // b starts as the identity 0..n-1; for a = {30, 10, 20} the sort leaves a = {10, 20, 30} and
    // returns b = {1, 2, 0}, the original positions in key order.
    int[] b = new int[a.length];
    for (int i = 0; i < b.length; i++) {
     b[i] = i;
    }
    // The guard keeps the recursive sort from running on an empty range where hi would be -1.
    if (a.length > 0) sort(a, b, 0, a.length - 1);  // use `sort' internally
    return b;
  }

  /**
   * Sort <code>a[lo]</code> through <code>a[hi]</code>,
   * and reorder <code>b</code> to reflect changes in <code>a</code>
   */
  public static
  void sort(char[] a, int[] b, int lo, int hi) {
    int i = lo, j = hi;
    // Same algorithm as the int version, with char keys and a separate temporary for each array.
    char hx, x = a[(i+j)/2];
    int  hb;
    do {
      while (a[i] < x) i++;
      while (x < a[j]) j--;
      if (i <= j) {
        hx = a[i]; a[i] = a[j]; a[j] = hx;
        hb = b[i]; b[i] = b[j]; b[j] = hb;
        i++; j--;
      }
    } while (i <= j);
    if (lo < j) sort(a, b, lo, j);
    if (i < hi) sort(a, b, i, hi);
  }

  /**
   * Return an array <code>b</code> such that
   * <code>a[b[n]] <a[b[n+1]]</code>
   */
  public static
  int[] sort(char[] a, int len) {
    // Only the first len keys are sorted, and b has exactly len entries.
    int[] b = new int[len];
    for (int i = 0; i < b.length; i++) {
     b[i] = i;
    }
    if (len > 0) sort(a, b, 0, len - 1);  // use `sort' internally
    return b;
  }
}
