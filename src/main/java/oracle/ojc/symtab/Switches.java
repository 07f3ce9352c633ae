package oracle.ojc.symtab;

import oracle.ojc.util.Hashtable;
import oracle.ojc.util.Vector;

/** The options of a compilation, with the defaults the help text states.
 */
public class Switches {

    /** internal consistency checks (-checks) */
    public static boolean checks = false;
    /** trace the builder */
    public static boolean debug = false;
    /** write C++ headers and stubs of native methods (set by a library caller) */
    public static boolean genInclude = false;
    public static boolean genStubs = false;

    public boolean verbose = false;
    public boolean quiet = true;
    public boolean nowrite = false;
    public boolean nogen = false;
    public boolean noLoopOptimization = false;
    public boolean obfuscate = false;
    public boolean nohint = false;
    public boolean optimize = false;
    public boolean strictFp = false;
    public boolean printTree = false;
    public boolean printSearch = false;
    public boolean listDeprecated = false;
    public boolean assertionsEnabled = false;  // -source 1.4
    public boolean classesNest = true;         // nested classes are named Outer$Inner
    public boolean evalExpr = false;           // compiling an evaluated expression
    public boolean nativ = false;              // native code is generated
    public boolean generateDepInfo = false;
    public boolean genXref = false;
    public boolean loadXref = false;
    public boolean genLineNumbers = true;

    /** 0: none, 1: deprecated members of classes not compiled in this run,
     *  2: also of those compiled in this run */
    public int deprecation = 0;
    /** debug information: 1 vars, 2 lines, 4 source, 8 codecoach */
    public int debugInfo = 2 | 4;
    /** -updateimports: 0 none, 1 class (the default), 2 jar */
    public int makeLevel = 1;
    public int msglimit = 1000;
    public int targetMajorVersion = ClassFile.JAVA_MAJOR_VERSION_1_2;
    public int targetMinorVersion = ClassFile.JAVA_MINOR_VERSION_1_2;

    /** the classes whose static void methods are not called (-exclude) */
    public Hashtable excludeClasses = new Hashtable();
    /** the comment tags warned on (-warningtag) */
    public String[] warningTags = new String[0];

    private boolean warnAll = true;
    private Hashtable warnings = new Hashtable();  // number -> Boolean

    public Switches() {
        warnings.put(new Integer(320), Boolean.FALSE);
        warnings.put(new Integer(486), Boolean.FALSE);
        warnings.put(new Integer(487), Boolean.FALSE);
    }

    public boolean debugInfoLocalVariables() { return (debugInfo & 1) != 0; }
    public boolean debugInfoLineNumbers() { return (debugInfo & 2) != 0; }
    public boolean debugInfoSource() { return (debugInfo & 4) != 0; }
    public boolean debugInfoCodeCoach() { return (debugInfo & 8) != 0; }

    /** -exclude: the names may be separated by ';' too (the help's form).
     */
    public void addExcludeClasses(String[] classes) {
        for (int i = 0; i < classes.length; i++) {
            String[] names = Basic.stringToArray(classes[i], ";");
            for (int j = 0; j < names.length; j++)
                excludeClasses.put(Name.fromString(names[j].trim()), Boolean.TRUE);
        }
    }

    /** -warn and -nowarn: all warnings on or off.
     */
    public void setWarning(boolean on) {
        warnAll = on;
        warnings.clear();
    }

    /** -warn:n and -nowarn:n.
     */
    public void setWarning(boolean on, int n) {
        warnings.put(new Integer(n), on ? Boolean.TRUE : Boolean.FALSE);
    }

    /** Whether warning n is reported; off, a number of warningInfo
     *  switches it off for one tree.
     */
    public boolean getWarning(int n, Vector warningInfo) {
        if (warningInfo != null && warningInfo.indexOf(new Integer(n)) >= 0)
            return false;
        Boolean b = (Boolean) warnings.get(new Integer(n));
        return b != null ? b.booleanValue() : warnAll;
    }

    /** -warningtag t1,t2: false if tags is no comma separated list.
     */
    public boolean setWarningTags(String tags) {
        String[] ts = Basic.stringToArray(tags, ",");
        if (ts.length == 0) return false;
        for (int i = 0; i < ts.length; i++) {
            ts[i] = ts[i].trim();
            if (ts[i].length() == 0) return false;
            if (ts[i].charAt(0) == '@') ts[i] = ts[i].substring(1);
        }
        warningTags = ts;
        return true;
    }
}
