/*
 * Compiles sources full of nested, inner, local and anonymous classes with ojc and checks the
 * class files and how they behave. compile puts each source in a fresh temporary folder and
 * returns its out folder only when ProgramTest.compile reports success, so callers assert null or
 * non-null. The first test compares sorted file names and runs main through a URLClassLoader on
 * the out folder. It then checks that a private field stays private and compiles classes across
 * packages against that output. The second test expects one error for each nesting rule broken.
 * The log is passed to every compile and shown when an assertion fails.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Nested, inner, local and anonymous classes: a program that prints
 *  what javac's build of it prints, in class files named as javac names
 *  them, and the errors of nesting.
 */
public class NestedTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty log.
     */
    private ProgramTest.TextLog log = new ProgramTest.TextLog();

    /** Compile source, whose public class is name; the output folder,
     *  or null if there were errors.
     */
    private File compile(String name, String source) throws Throwable {
        File dir = tmp.newFolder();
        // The folder and class name go to ProgramTest.compile; success yields dir/out, failure
        // yields null.
        return ProgramTest.compile(log, dir, name, source, new String[] { "-s" }) ? new File(dir, "out") : null;
    }

    @Test
    public void nestedClassesRunAsJavacBuildsThem() throws Throwable {
        // Interface Greeter has fields initialized with an anonymous class and a class literal.
        // Ext extends an inner class through n.super(), and Twin extends its own outer class.
        File out = compile("Nest",
            "interface Greeter {\n" +
            "  Object O = new Object() { public String toString() { return \"o\"; } };\n" +
            "  Class K = Counter.class;\n" +
            "  String greet(String who);\n" +
            "}\n" +
            "\n" +
            "abstract class Counter {\n" +
            "  int start;\n" +
            "  Counter(int start) { this.start = start; }\n" +
            "  abstract int next();\n" +
            "}\n" +
            "\n" +
            "class Ext extends Nest.Inner {\n" +
            "  Ext(Nest n) { n.super(); }\n" +
            "}\n" +
            "\n" +
            "public class Nest {\n" +
            "  private int secret = 42;\n" +
            "  private static String label = \"L\";\n" +
            "  String name;\n" +
            "  Nest(String name) { this.name = name; }\n" +
            "  private String hidden(int k) { return name + k; }\n" +
            "\n" +
            "  static class Pair {\n" +
            "    int a, b;\n" +
            "    private Pair(int a, int b) { this.a = a; this.b = b; }\n" +
            "    int sum() { return a + b + label.length(); }\n" +
            "    interface Visitor { int visit(Pair p); }\n" +
            "  }\n" +
            "\n" +
            "  class Inner {\n" +
            "    int x = 1;\n" +
            "    String s = \"s\" + secret;\n" +
            "    Inner() { this(1); }\n" +
            "    Inner(int x) { this.x = x; secret++; }\n" +
            "    String show() { return \"Inner \" + secret + \" \" + hidden(x) + \" \" + label + \" \" + s; }\n" +
            "    class Deeper {\n" +
            "      int x = 2;\n" +
            "      class Deepest {\n" +
            "        int x = 3;\n" +
            "        String all() { return x + \" \" + this.x + \" \" + Deeper.this.x + \" \" + Inner.this.x + \" \" + Nest.this.name + \" \" + Nest.this.secret; }\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "\n" +
            "  class SubInner extends Inner {\n" +
            "    String show() { return \"Sub \" + super.show(); }\n" +
            "  }\n" +
            "  class Twin extends Nest {\n" +
            "    Twin() { super(new Object() { public String toString() { return label; } }.toString()); }\n" +
            "  }\n" +
            "  class Twin2 extends Twin { }\n" +
            "\n" +
            "  Greeter make(final String prefix, int unused) {\n" +
            "    final int n = prefix.length();\n" +
            "    class Local implements Greeter {\n" +
            "      public String greet(String who) { return prefix + who + n + name; }\n" +
            "    }\n" +
            "    return new Local();\n" +
            "  }\n" +
            "\n" +
            "  Counter counter(final int step) {\n" +
            "    return new Counter(10) {\n" +
            "      int next() {\n" +
            "        start += step;\n" +
            "        Greeter g = new Greeter() { public String greet(String w) { return w + step; } };\n" +
            "        return start + secret + g.greet(\"\").length();\n" +
            "      }\n" +
            "    };\n" +
            "  }\n" +
            "\n" +
            "  public static void main(String[] args) {\n" +
            "    Nest o = new Nest(\"o\");\n" +
            "    Pair p = new Pair(3, 4);\n" +
            "    System.out.println(p.sum() + \" \" + Pair.class.getName() + \" \" + Inner.Deeper.class.getName() + \" \" + Greeter.K.getName() + Greeter.O);\n" +
            "    Pair.Visitor v = new Pair.Visitor() {\n" +
            "      public int visit(Pair q) { return q.a * q.b; }\n" +
            "    };\n" +
            "    System.out.println(v.visit(p));\n" +
            "    Nest.Inner in = o.new Inner();\n" +
            "    System.out.println(in.show());\n" +
            "    Inner.Deeper.Deepest e = in.new Deeper().new Deepest();\n" +
            "    System.out.println(e.all());\n" +
            "    System.out.println(o.new SubInner().show() + \" \" + new Ext(o).show());\n" +
            "    System.out.println(o.make(\"Hi \", 0).greet(\"Bob\"));\n" +
            "    final String tail = \"!\";\n" +
            "    final int[] calls = { 0 };\n" +
            "    Greeter g2 = new Greeter() {\n" +
            "      public String greet(String who) { calls[0]++; return \"Hey \" + who + tail + calls[0]; }\n" +
            "    };\n" +
            "    System.out.println(g2.greet(\"Ann\") + g2.greet(\"Al\"));\n" +
            "    Counter c = o.counter(5);\n" +
            "    c.next();\n" +
            "    System.out.println(c.next());\n" +
            "    o.secret = 7;\n" +
            "    System.out.println(c.next() + \" \" + o.new Inner(4) { String show() { return \"anon \" + x; } }.show() + o.new Twin2().name);\n" +
            "  }\n" +
            "}\n");
        // Null means the compile failed, and the log text shows why.
        assertNotNull(log.text.toString(), out);
        // Anonymous classes of Nest are numbered in source order. The Counter in counter() is
        // Nest$1 and the Greeter inside it is Nest$1$1, the object in Twin's constructor is
        // Nest$Twin$1, and the class Local is Nest$1Local.
        String[] files = out.list();
        // The order of list() depends on the file system, so the names are sorted before
        // comparison.
        Arrays.sort(files);
        // javac's files, and Greeter$2 holding the class$ cache of interface Greeter
        assertEquals("[Counter.class, Ext.class, Greeter$1.class, Greeter$2.class, Greeter.class, Nest$1$1.class, " +
                     "Nest$1.class, Nest$1Local.class, Nest$2.class, Nest$3.class, Nest$4.class, " +
                     "Nest$Inner$Deeper$Deepest.class, Nest$Inner$Deeper.class, Nest$Inner.class, " +
                     "Nest$Pair$Visitor.class, Nest$Pair.class, Nest$SubInner.class, Nest$Twin$1.class, " +
                     "Nest$Twin.class, Nest$Twin2.class, Nest.class]",
                     Arrays.asList(files).toString());
        // p.sum() is 3 + 4 + "L".length() = 8. o.new Inner() runs this(1), whose initializers set
        // s to "s42" before secret++ makes 43; SubInner and Ext each run Inner() again, giving s43
        // and s44. The second next() is 20 + 45 + "5".length() = 66, and after secret = 7 the
        // third is 25 + 7 + 1 = 33. o.new Twin2() gets the name "L" from Twin's anonymous object.
        assertEquals(
            "8 Nest$Pair Nest$Inner$Deeper Countero\n" +
            "12\n" +
            "Inner 43 o1 L s42\n" +
            "3 3 2 1 o 43\n" +
            "Sub Inner 44 o1 L s43 Inner 45 o1 L s44\n" +
            "Hi Bob3o\n" +
            "Hey Ann!1Hey Al!2\n" +
            "66\n" +
            "33 anon 4L\n",
            ProgramTest.run(new URLClassLoader(new URL[] { out.toURI().toURL() }), "Nest"));
        // secret++ of Inner goes through an access method: secret stays private
        assertTrue(Modifier.isPrivate(new URLClassLoader(new URL[] { out.toURI().toURL() })
                                      .loadClass("Nest").getDeclaredField("secret").getModifiers()));
        /* a public member class read from a class file, used from another package
           whose subclass does not override a package method; a protected member class */
        File lib = ProgramTest.write(out, "L", "package p; public class L { int k() { return 1; } public static class M { public String toString() { return \"m\"; } } }");
        // U declares String k() next to p.L's package-private int k(). From another package it
        // does not override that method, so the different return type compiles.
        File use = ProgramTest.write(out, "U", "public class U extends p.L { String k() { return \"u\"; }\n" +
            "  static class X extends w.W { Object q() { return new Q(); } }\n" +
            "  public static void main(String[] a) { System.out.println(new p.L.M() + new U().k() + new X().q()); } }");
        // U.X, a subclass of w.W, reaches W's protected static member class Q through new Q().
        File w = ProgramTest.write(out, "W", "package w; public class W { protected static class Q { public Q() { } public String toString() { return \"q\"; } } }");
        // L is compiled alone first, so U sees p.L and p.L.M only as class files.
        assertTrue(ProgramTest.ojc(log, new String[] { "-d", out.getPath(), lib.getPath() }));
        // out serves as both classpath and output, and W is compiled from source together with U.
        assertTrue(log.text.toString(), ProgramTest.ojc(log, new String[] { "-classpath", out.getPath(), "-d", out.getPath(), use.getPath(), w.getPath() }));
        // The output is M's "m", U.k()'s "u" and Q's "q".
        assertEquals("muq\n", ProgramTest.run(new URLClassLoader(new URL[] { out.toURI().toURL() }), "U"));
    }

    @Test
    public void nestingErrors() throws Throwable {
        // static final int OK is a legal constant in an inner class, so only static int count
        // fails. k and n are not final yet are read or changed from inner classes, f is assigned
        // inside an anonymous class, and the static main has no Errs.this for new Inner().
        assertNull(compile("Errs",
            "public class Errs {\n" +
            "  class Inner {\n" +
            "    static int count;\n" +
            "    static final int OK = 1;\n" +
            "  }\n" +
            "  void local(int n, final int f) {\n" +
            "    int k = n;\n" +
            "    class Loc {\n" +
            "      int get() { return k + f; }\n" +
            "    }\n" +
            "    Runnable r = new Runnable() { public void run() { n++; } };\n" +
            "    new Object() { void g() { f = 2; } };\n" +
            "  }\n" +
            "  public static void main(String[] args) {\n" +
            "    Inner i = new Inner();\n" +
            "  }\n" +
            "}\n"));
        // The last entry matches the summary count of five errors.
        ProgramTest.assertMessages(log, new String[] {
            "Errs.java:3: error #22: inner classes cannot have static declarations",
            "Errs.java:9: error #240: local variable k is accessed from within inner class; needs to be declared final",
            "Errs.java:11: error #240: local variable n is accessed from within inner class",
            "Errs.java:12: error #36: cannot assign a value to final variable f",
            "Errs.java:15: error #32: undefined variable: Errs.this",
            "\n5 errors\n" });
    }
}
