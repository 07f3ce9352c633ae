/*
 * Writes Java sources to temporary folders, compiles them through Main.mainEntryPoint with
 * target/classes as boot class path, and checks either what the compiled main methods print or the
 * numbered error messages the compiler logs. The private compile sets the shared fields out, log
 * and loader, which run, thrown and the message checks then read. Those calls must therefore
 * follow a compile, and they always see its latest result. The static helpers take their log,
 * folder and loader as arguments and touch none of those fields.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import oracle.ojc.storage.SystemLog;
import oracle.ojc.util.LocalConvert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Programs compiled by ojc against the stand-in library, then run:
 *  each prints what the same source built by javac prints.  Wrong
 *  programs give their numbered errors and no class file.
 */
public class ProgramTest {
    /**
     * Every compile asks this rule for a new folder, so class files from an earlier compile in the
     * same test never mix with the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A log that keeps the messages. */
    static class TextLog extends SystemLog {
        StringBuffer text = new StringBuffer();
        TextLog() { super(LocalConvert.getEncoding("default")); }
        public void print(String s) { text.append(s); }
        public void println(String s) { text.append(s).append('\n'); }
    }

    /**
     * out, log and loader belong to the most recent private compile call, which replaces all three
     * together.
     */
    private File out;
    private TextLog log;
    private URLClassLoader loader;

    /** Compile source, whose public class is name, into a new folder
     *  out, with option (may be "-s"); whether it compiled.
     */
    private boolean compile(String name, String source, String option) throws Throwable {
        File dir = tmp.newFolder();
        log = new TextLog();
        // -s always comes first and option after it, so the option "-s" just repeats it while
        // "-noloopoptimization" is given together with -s.
        boolean ok = compile(log, dir, name, source, new String[] { "-s", option });
        out = new File(dir, "out");
        // A fresh loader over the new out folder means a class compiled again under the same name,
        // such as Flow, is read from the new class files.
        loader = new URLClassLoader(new URL[] { out.toURI().toURL() });
        return ok;
    }

    /** Compile source, whose public class is name, in dir into dir/out
     *  with the options, messages into log; whether it compiled.
     */
    static boolean compile(TextLog log, File dir, String name, String source, String[] options) throws Throwable {
        File out = new File(dir, "out");
        // The output folder has to exist before compiling; mkdir's result is ignored.
        out.mkdir();
        // args holds the options, then -d and the output folder, then the source path; options
        // {"-s", "-s"} give 2 + 3 = 5 entries, with the path at index 4.
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "-d";
        args[options.length + 1] = out.getPath();
        args[options.length + 2] = write(dir, name, source).getPath();
        return ojc(log, args);
    }

    /** The file dir/name.java holding source. */
    static File write(File dir, String name, String source) throws Exception {
        // The file is named after the public class, as Java expects of a public top-level class,
        // and is encoded as UTF-8.
        File file = new File(dir, name + ".java");
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(source);
        w.close();
        return file;
    }

    /** Run ojc with args against the stand-in library, messages into
     *  log; whether it compiled (exit status 0).
     */
    static boolean ojc(TextLog log, String[] args) throws Throwable {
        // The caller's args are copied in from index 3, after the three fixed options, so 5 args
        // give 8.
        String[] all = new String[args.length + 3];
        all[0] = "-nosystemexit";
        all[1] = "-bootclasspath";
        all[2] = "target/classes";
        System.arraycopy(args, 0, all, 3, args.length);
        try {
            Main.mainEntryPoint(all, log);
            return true;
        } catch (Exception e) {
            // Only an exception whose class is exactly Exception counts as a failed compile; a
            // subclass such as RuntimeException fails this assertion instead, and a Throwable that
            // is not an Exception propagates.
            assertEquals(Exception.class, e.getClass());   // the errors' exit
            return false;
        }
    }

    /** What main of class name prints. */
    private String run(String name) throws Exception {
        return run(loader, name);
    }

    /** What main of class name, loaded by loader, prints. */
    static String run(ClassLoader loader, String name) throws Exception {
        // System.out is swapped for an autoflushing stream into bytes and restored in finally, so
        // output is caught even when main throws, and the previous stream comes back either way.
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            // getMethod finds only a public main taking String[]; invoke passes null as the target
            // since main is static, and an exception from main arrives wrapped in
            // InvocationTargetException and propagates.
            loader.loadClass(name).getMethod("main", new Class[] { String[].class })
                .invoke(null, new Object[] { new String[0] });
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }

    /** The exception that static method m of class c throws for args. */
    private Throwable thrown(String c, String m, Object[] args) throws Exception {
        // Each declared method named m is made accessible, since div and cast are not public, and
        // invoked in turn. The cause of the first one that throws is returned. One that returns
        // normally is passed over, and null means none threw.
        Method[] ms = loader.loadClass(c).getDeclaredMethods();
        for (int i = 0; i < ms.length; i++)
            if (ms[i].getName().equals(m)) {
                ms[i].setAccessible(true);
                try {
                    ms[i].invoke(null, args);
                } catch (InvocationTargetException e) {
                    return e.getCause();
                }
            }
        return null;
    }

    /** Each of the messages is in the log. */
    static void assertMessages(TextLog log, String[] msgs) {
        // Only presence is checked, by substring search, so order and extra messages go unchecked.
        for (int i = 0; i < msgs.length; i++)
            assertTrue(msgs[i] + " in\n" + log.text, log.text.indexOf(msgs[i]) >= 0);
    }

    @Test
    public void primitivesOperatorsAndStrings() throws Throwable {
        // Expected values follow Java's conversions: (byte)300 is 300 - 256 = 44, (short)70000 is
        // 70000 - 65536 = 4464, and (long)-2.5f truncates to -2. That -2 is l when -l >>> 60 runs,
        // giving 2 >>> 60 = 0.
        assertTrue(compile("Ops",
            "public class Ops {\n" +
            "  static int div(int a, int b) { return a / b; }\n" +
            "  public static void main(String[] args) {\n" +
            "    byte b = 10; short s = 300; char c = 'A'; int i = 100000; long l = 1234567890123L;\n" +
            "    float f = 1.5f; double d = 2.25; boolean z = true;\n" +
            "    l = i; d = f; i = c; f = l;\n" +
            "    System.out.println(l + \" \" + d + \" \" + i + \" \" + f);\n" +
            "    b = (byte)300; s = (short)70000; c = (char)66; i = (int)3.99; l = (long)-2.5f;\n" +
            "    System.out.println(b + \" \" + s + \" \" + c + \" \" + i + \" \" + l + \" \" + (int)'z' + \" \" + (float)d);\n" +
            "    int x = 17, y = 5;\n" +
            "    System.out.println((x + y) + \" \" + (x - y) + \" \" + x * y + \" \" + x / y + \" \" + x % y + \" \" + -x + \" \" + +x);\n" +
            "    System.out.println((x & y) + \" \" + (x | y) + \" \" + (x ^ y) + \" \" + ~x + \" \" + (x << 2) + \" \" + (-x >> 2) + \" \" + (-x >>> 28) + \" \" + (-l >>> 60));\n" +
            "    System.out.println((x < y) + \" \" + (x <= y) + \" \" + (x > y) + \" \" + (x >= y) + \" \" + (x == y) + \" \" + (x != y));\n" +
            "    System.out.println((z && x > y) + \" \" + (z || false) + \" \" + !z + \" \" + (z & false) + \" \" + (z | false) + \" \" + (z ^ true));\n" +
            "    System.out.println(7.5 / 2 + \" \" + 7.5 % 2 + \" \" + 1.0f / 3 + \" \" + -l / 7 + \" \" + l % 1000 + \" \" + 1e300 * 1e10);\n" +
            "    x += 3; x -= 1; x *= 2; x /= 3; x %= 7; x <<= 3; x >>= 1; x >>>= 1; x &= 0xff; x |= 0x100; x ^= 3;\n" +
            "    b += 5; c += 1; s -= 1; d *= 2; l /= 3; f -= 0.5f;\n" +
            "    System.out.println(x + \" \" + b + \" \" + c + \" \" + s + \" \" + d + \" \" + l + \" \" + f);\n" +
            "    int k = 5;\n" +
            "    int r = k++ + ++k - k-- - --k;\n" +
            "    long[] la = { 1, 2 }; la[1]++; ++la[0]; la[0] += 10;\n" +
            "    System.out.println(r + \" \" + k + \" \" + la[0] + \" \" + la[1] + \" \" + (x > 100 ? \"big\" : \"small\") + \" \" + (z ? 1 : 2.0) + \" \" + (z ? 'a' : 0));\n" +
            "    String n = null;\n" +
            "    System.out.println(\"s\" + b + s + c + i + l + f + d + z + n + 'x' + 1 + 2 + \" \" + (1 + 2 + \"s\" + 1 + 2));\n" +
            "    String t = \"a\"; t += 1; t += 'c'; t += n; t += 2.5; t += z;\n" +
            "    System.out.println(t);\n" +
            "  }\n" +
            "}\n", "-s"));
        // On x = 17 the compound steps +3, -1, *2, /3, %7 give 20, 19, 38, 12, 5, then <<3, >>1,
        // >>>1 give 40, 20, 10, and &0xff, |0x100, ^3 give 10, 266, 265. With k = 5, k++ + ++k -
        // k-- - --k is 5 + 7 - 7 - 5 = 0 and leaves k at 5.
        assertEquals(
            "100000 1.5 65 100000.0\n" +
            "44 4464 B 3 -2 122 1.5\n" +
            "22 12 85 3 2 -17 17\n" +
            "1 21 20 -18 68 -5 15 0\n" +
            "false false true true false true\n" +
            "true true false false true false\n" +
            "3.75 1.5 0.33333334 0 -2 Infinity\n" +
            "265 49 C 4463 3.0 0 99999.5\n" +
            "0 5 12 3 big 1.0 a\n" +
            "s494463C3099999.53.0truenullx12 3s12\n" +
            "a1cnull2.5true\n", run("Ops"));
        // Integer division of 1 by 0 inside the compiled div throws ArithmeticException, which
        // thrown unwraps from the reflective call.
        assertTrue(thrown("Ops", "div", new Object[] { Integer.valueOf(1), Integer.valueOf(0) })
                   instanceof ArithmeticException);
    }

    @Test
    public void arraysLoopsAndSwitch() throws Throwable {
        // In the first switch p = 0 falls from zero into one, and p = 2 and 5 reach default and
        // fall into case 100. Only p = 1 and 5 match the second switch.
        String source =
            "public class Flow {\n" +
            "  public static void main(String[] args) {\n" +
            "    int[] a1 = { 3, 1, 2 };\n" +
            "    int[][] a2 = { { 1 }, { 2, 3 }, {} };\n" +
            "    String[][][] a3 = new String[2][3][];\n" +
            "    a3[1][2] = new String[] { \"deep\" };\n" +
            "    char[] cs = new char[2];\n" +
            "    cs[0] = 'h';\n" +
            "    System.out.println(a1.length + \" \" + a2[1].length + \" \" + a2[2].length + \" \" + a3[1].length + \" \" + a3[1][2][0] + \" \" + a3[0][0] + \" \" + (a2[1][1] + a1[0]) + cs[0] + (int)cs[1]);\n" +
            "    int sum = 0;\n" +
            "    outer:\n" +
            "    for (int p = 0; p < 5; p++) {\n" +
            "      for (int q = 0; q < 5; q++) {\n" +
            "        if (q > p) continue outer;\n" +
            "        if (p == 4) break outer;\n" +
            "        sum += p * q;\n" +
            "      }\n" +
            "    }\n" +
            "    int w = 0;\n" +
            "    while (w < 10) { w += 3; if (w == 6) continue; sum++; }\n" +
            "    do { sum += 100; if (sum > 250) break; } while (sum < 300);\n" +
            "    lbl: { if (sum > 0) break lbl; sum = -1; }\n" +
            "    for (int p = 0, q = 10; p < q; p += 3, q--) sum -= p;\n" +
            "    System.out.println(sum + \" \" + w);\n" +
            "    for (int p = 0; p < 6; p++) {\n" +
            "      switch (p) {\n" +
            "      case 0: System.out.print(\"zero \");\n" +
            "      case 1: System.out.print(\"one \"); break;\n" +
            "      case 3: case 4: System.out.print(\"three-four \"); break;\n" +
            "      default: System.out.print(\"other \");\n" +
            "      case 100: System.out.print(\"hundred \");\n" +
            "      }\n" +
            "      switch (p * 1000) { case 1000: System.out.print(\"K \"); break; case 5000: System.out.print(\"5K \"); }\n" +
            "    }\n" +
            "    System.out.println();\n" +
            "  }\n" +
            "}\n";
        // For the sum, the nested loops add 0, 1, 6 and 18 for p = 0 to 3 and stop at p = 4,
        // giving 25. The while loop adds 1 at w = 3, 9 and 12, skipping 6, giving 28. The do loop
        // adds 100 until 328 > 250, and the last for subtracts 0, 3 and 6, ending at 319.
        String expected =
            "3 2 0 3 deep null 6h0\n" +
            "319 12\n" +
            "zero one one K other hundred three-four three-four other hundred 5K \n";
        // Both builds, the second with -noloopoptimization added, must print the same text.
        assertTrue(compile("Flow", source, "-s"));
        assertEquals(expected, run("Flow"));
        assertTrue(compile("Flow", source, "-noloopoptimization"));
        assertEquals(expected, run("Flow"));
    }

    @Test
    public void classesInterfacesAndCasts() throws Throwable {
        // Base() passes ++count to Base(int), so the Rect built first gets id 1 and the Shapes
        // object id 2. The static initializer runs once, leaving log as "static;" and count 2.
        assertTrue(compile("Shapes",
            "interface Shape {\n" +
            "  int SIDES = 4;\n" +
            "  double area();\n" +
            "  String name();\n" +
            "}\n" +
            "\n" +
            "interface Sized { double area() throws Exception; }\n" +
            "abstract class Base implements Sized, Shape {\n" +
            "  static int count;\n" +
            "  static String log = \"\";\n" +
            "  int id;\n" +
            "  String tag = \"base\";\n" +
            "  static { log = log + \"static;\"; }\n" +
            "  Base() { this(++count); }\n" +
            "  Base(int id) { super(); this.id = id; }\n" +
            "  public String name() { return \"Base\" + id; }\n" +
            "  String describe() { return name() + \" area=\" + area(); }\n" +
            "}\n" +
            "\n" +
            "class Rect extends Base {\n" +
            "  double w, h;\n" +
            "  Rect(double w, double h) { this.w = w; this.h = h; }\n" +
            "  public double area() { return w * h; }\n" +
            "  public String name() { return \"Rect(\" + super.name() + \")\"; }\n" +
            "}\n" +
            "\n" +
            "public class Shapes extends Rect {\n" +
            "  Shapes(double s) { super(s, s); tag = \"sq\"; }\n" +
            "  public String name() { return \"Square/\" + super.name(); }\n" +
            "  static int f(int x) { return 1; }\n" +
            "  static int f(long x) { return 2; }\n" +
            "  static int f(double x) { return 3; }\n" +
            "  static int f(Object x) { return 4; }\n" +
            "  static int f(String x) { return 5; }\n" +
            "  static Object cast(Object o) { return (Shapes)o; }\n" +
            "  static final char[] CS = { 'o', 'k' };\n" +
            "  public static void main(String[] args) {\n" +
            "    Base r = new Rect(2, 3);\n" +
            "    Shape sh = new Shapes(2);\n" +
            "    System.out.println(r.describe() + \" \" + sh.name() + \" \" + ((Base)sh).describe() + \" \" + ((Base)sh).tag);\n" +
            "    System.out.println(Base.log + Base.count + \" \" + r.id + \" \" + Shape.SIDES);\n" +
            "    System.out.println(f(1) + \" \" + f(1L) + \" \" + f(1.0f) + \" \" + f(\"s\") + \" \" + f(r) + \" \" + f('c') + \" \" + f((byte)1));\n" +
            "    Object o = new int[0];\n" +
            "    System.out.println((sh instanceof Rect) + \" \" + (r instanceof Shapes) + \" \" + (o instanceof int[]) + \" \" + (null instanceof String));\n" +
            "    System.out.println(int.class + \" \" + Shapes.class.getName() + \" \" + String[].class.getName() + \" \" + (cast(sh) == sh) + CS[1]);\n" +
            "  }\n" +
            "}\n", "-s"));
        // Overloads pick the closest widening: f('c') and f((byte)1) widen to int for 1, f(1.0f)
        // widens float to double for 3, and f("s") prefers String over Object for 5, while f(r)
        // gives 4.
        assertEquals(
            "Rect(Base1) area=6.0 Square/Rect(Base2) Square/Rect(Base2) area=4.0 sq\n" +
            "static;2 1 4\n" +
            "1 2 3 5 4 1 1\n" +
            "true false true false\n" +
            "int Shapes [Ljava.lang.String; truek\n", run("Shapes"));
        // cast gets a String, so its cast to Shapes throws ClassCastException inside the compiled
        // code.
        assertTrue(thrown("Shapes", "cast", new Object[] { "x" }) instanceof ClassCastException);
    }

    @Test
    public void wrongProgramGivesNumberedErrors() throws Throwable {
        assertFalse(compile("Bad",
            "abstract class Shape {\n" +
            "  final int sides = 3;\n" +
            "  int m(int x) { return x; }\n" +
            "}\n" +
            "public class Bad {\n" +
            "  int f() { return undefinedName; }\n" +
            "  void g(Shape s) {\n" +
            "    int i = \"text\";\n" +
            "    s.m(\"a\", 2);\n" +
            "    s.sides = 4;\n" +
            "    Shape t = new Shape();\n" +
            "  }\n" +
            "  int h(int x) {\n" +
            "    if (x > 0) return 1;\n" +
            "  }\n" +
            "  void k() {\n" +
            "    return;\n" +
            "    k();\n" +
            "  }\n" +
            "}\n" +
            "class Sq extends Shape { long m(int x) { return x; } }\n", "-s"));
        // Each message carries file, line, error number and text, and the tally must read 8
        // errors.
        assertMessages(log, new String[] {
            "Bad.java:6: error #10: variable undefinedName not found in class Bad",
            "Bad.java:8: error #100: incompatible types; found: java.lang.String, required: int",
            "Bad.java:9: error #10: method m(String, int) not found in class Shape",
            "Bad.java:10: error #36: cannot assign a value to final variable sides",
            "Bad.java:11: error #24: class Shape is abstract; cannot be instantiated",
            "Bad.java:15: error #202: missing return statement",
            "Bad.java:18: error #23: statement not reachable",
            "Bad.java:21: error #203: m in class Sq cannot override m in class Shape",
            "\n8 errors\n" });
        // Nothing reaches out, not even Shape, whose own declarations hold no error.
        assertEquals(0, out.list().length);   // no class file
        assertFalse(compile("X", "class X { }\nclass X { int y; }\n", "-s"));   // an error while entering
        // out now names the second compile's folder, which must also stay empty.
        assertEquals(0, out.list().length);
    }

    @Test
    public void statementRules() throws Throwable {
        assertFalse(compile("Stat",
            "public class Stat {\n" +
            "  { return; }\n" +
            "  void a() { break; }\n" +
            "  void b() { continue; }\n" +
            "  void c() { x: while (true) { break y; } }\n" +
            "  int d() { return; }\n" +
            "  void e() { return 1; }\n" +
            "  void f(int v) { switch (v) { case 1: case 1: break; default: default: } }\n" +
            "  void g(int v, int w) { switch (v) { case w: } }\n" +
            "  void h() { while (false) { h(); } }\n" +
            "  void i() { throw new Exception(); }\n" +
            "  void j() { y: { continue y; } }\n" +
            "  void l() { while (true) { } l(); }\n" +
            "  int m = n; int n = (o = 1); int o; void p() { z: z: ; }\n" +
            "  class In { interface J { } static final Object K = null; }\n" +
            "  Stat() { this(1, 2); } class In { }\n" +
            "}\n" +
            "class Ext extends Cloneable { }\n", "-s"));
        // With presence-only checks, the tally pins the total at 20 while 19 located messages are
        // listed; Stat.java:8, :14 and :16 each expect two errors.
        assertMessages(log, new String[] {
            "Stat.java:2: error #211", "Stat.java:3: error #207", "Stat.java:4: error #208",
            "Stat.java:5: error #209", "Stat.java:6: error #213", "Stat.java:7: error #212",
            "Stat.java:8: error #215", "Stat.java:8: error #216", "Stat.java:9: error #214",
            "Stat.java:10: error #23", "Stat.java:11: error #114", "Stat.java:12: error #210",
            "Stat.java:13: error #23", "Stat.java:14: error #35", "Stat.java:14: error #218",
            "Stat.java:15: error #22", "Stat.java:16: error #10", "Stat.java:16: error #106",
            "Stat.java:18: error #16", "\n20 errors\n" });
    }
}
