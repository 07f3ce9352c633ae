package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.ByteArrayStore;
import oracle.ojc.storage.Position;
import oracle.ojc.symtab.Proj;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The scanner, the parser and -printtree. */
public class ParserTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The messages, as "line:column #number message". */
    StringBuffer msgs = new StringBuffer();

    @Before
    public void setUp() {
        Proj.cur = new Proj(new StdClassFile());
        Report.init(new Log() {
            public void print(String s) { }
            public void println(String s) { }
            public void printError(Storage source, int pos, ErrorInfo err) { printWarning(source, pos, err); }
            public void printWarning(Storage source, int pos, ErrorInfo err) {
                msgs.append(Position.line(pos) + ":" + Position.column(pos) + " #"
                            + err.getNumber() + " " + err.getMessage() + "\n");
            }
            public int nerrors() { return 0; }
            public int nwarnings() { return 0; }
        });
    }

    static TopLevel parse(String src) throws Exception {
        ByteArrayStore s = new ByteArrayStore(null, "T.java");
        byte[] b = src.getBytes("UTF-8");
        s.write(b, 0, b.length);
        return Parser.parse(s);
    }

    /** The tree of src as -printtree prints it. */
    static String print(String src) throws Exception {
        TopLevel t = parse(src);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            JavaCompiler.printTree(t);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    /** The body of method m() { body } as printed, without indentation. */
    static String printBody(String body) throws Exception {
        String s = print("class T { void m() {\n" + body + "\n} }");
        s = s.substring(s.indexOf("{\n", s.indexOf("m()")) + 2, s.lastIndexOf("    }"));
        return s.replaceAll("(?m)^        ", "");
    }

    static final String LITERALS = "class T { /** x\n @deprecated */ int a; /* @deprecated */ int b;\n"
        + "  long c = 0x7fffffffffffffffL + 017 + 0XFFl + 9223372036854775807L, d = -9223372036854775808L;\n"
        + "  int e = -2147483648 + 0xffffffff + 037777777777; //@TBD\n"
        + "  float f = 1.5e1f + .5F + 1e-45f; double g = .5e-1 + 1D + 2. + 1e308 + 0x0 + 0.0;\n"
        + "  char h = '\\u0041', i = '\\t', j = '\\101', k = '\\'', l = '\\\\', m = '\\u005c\\u005c';\n"
        + "  String s = \"\\\"\\\\\\u00e9\\0\\377\\b\\f\\r\\n\" + \"\\\\u0041\"; int \\u0061\\uu0062 /*/ */ = 1/**/;\n}\n";

    @Test
    public void literalsEscapesAndComments() throws Exception {
        int lines = Scanner.__sourceLineCounter;
        Proj.cur.switches.warningTags = new String[] { "TBD" };
        AST[] ds = ((ClassDef)parse(LITERALS).defs[0]).body.stats;
        assertEquals("4:54 #303 tag @TBD found in comment\n", msgs.toString());
        assertEquals(8, Scanner.__sourceLineCounter - lines);
        assertTrue((((VarDef)ds[0]).mods & Constants.DEPRECATED) != 0);
        assertEquals(0, ((VarDef)ds[1]).mods & Constants.DEPRECATED);
        assertEquals("class T {\n    int a;\n    int b;\n"
            + "    long c = 9223372036854775807L + 15 + 255L + 9223372036854775807L;\n"
            + "    long d = -9223372036854775808L;\n"
            + "    int e = -2147483648 + -1 + -1;\n"
            + "    float f = 15.0f + 0.5f + 1.4E-45f;\n"
            + "    double g = 0.05 + 1.0 + 2.0 + 1.0E308 + 0 + 0.0;\n"
            + "    char h = 'A';\n    char i = '\\t';\n    char j = 'A';\n    char k = '\\'';\n"
            + "    char l = '\\\\';\n    char m = '\\\\';\n"
            + "    String s = \"\\\"\\\\\\u00e9\\u0000\\u00ff\\b\\f\\r\\n\" + \"\\\\u0041\";\n"
            + "    int ab = 1;\n}\n", print(LITERALS));
        /* assert is a keyword with -source 1.4 only */
        assertEquals("int assert = 1;\n", printBody("int assert = 1;"));
        Proj.cur.switches.assertionsEnabled = true;
        assertEquals("assert a : \"x\";\nassert b;\n", printBody("assert a : \"x\"; assert b;"));
    }

    @Test
    public void precedenceAndAssociativity() throws Exception {
        assertEquals("x = a - b - c - (d - e) + (f + g) * h % (i / j);\n"
            + "x = a << b + c >> (d & e) & f ^ g | h ^ (i | j);\n"
            + "b = a || c && d || (e || f) && g;\n"
            + "b = a < c == d > e != (f == g) & h <= i;\n"
            + "x = (y = (z += 2));\n"
            + "x = a ? b : c ? d : e;\n"
            + "x = (a ? b : c) ? d : (e = f);\n"
            + "x = - -a - -1 + - --a + -+a + ~a++ + ++a[0] + (int)-a + (int)(char)a;\n"
            + "o = (Integer)(-a) + (Object)(String)o + (T)o.f.g(a, b = c) + ((T)o).f;\n"
            + "b = !(o instanceof T) && o instanceof T[] == a instanceof T;\n"
            + "x = (new int[] {1})[0] + (new int[3])[0] + (new int[] {2}).length + (new T()).f;\n"
            + "s = \"s\" + 1 + (2 + 3) + T.class + int[].class + void.class;\n",
            printBody("x = a - b - c - (d - e) + (f + g) * h % (i / j);\n"
                      + "x = a << b + c >> (d & e) & f ^ g | h ^ (i | j);\n"
                      + "b = a || c && d || (e || f) && g;\n"
                      + "b = ((a < c) == (d > e)) != (f == g) & h <= i;\n"
                      + "x = y = z += 2;\n"
                      + "x = a ? b : (c ? d : e);\n"
                      + "x = (a ? b : c) ? d : (e = f);\n"
                      + "x = -(-a) - -1 + -(--a) + -(+a) + ~a++ + ++a[0] + (int) -a + (int) (char) a;\n"
                      + "o = (Integer) (-a) + (Object) (String) o + (T) o.f.g(a, b = c) + ((T) o).f;\n"
                      + "b = !(o instanceof T) && o instanceof T[] == (a instanceof T);\n"
                      + "x = (new int[] {1})[0] + (new int[3])[0] + new int[] {2}.length + new T().f;\n"
                      + "s = \"s\" + 1 + (2 + 3) + T.class + int[].class + void.class;"));
    }

    @Test
    public void statements() throws Exception {
        String src = "package p.q;\nimport java.util.*; import java.io.IOException;\n"
            + "public abstract class T extends S implements I, J {\n"
            + "  static int[] a[] = {{1}, {}}, b = new int[2][]; T() { this(1); } T(int x) { super(); }\n"
            + "  static { a = null; } { b = null; } abstract int m()[] throws E, F;\n"
            + "  synchronized void n(final int x, T t[]) {\n"
            + "    int i, j = 0; ; if (x) i = 1; else if (y) { i = 2; } else i = 3;\n"
            + "    if (x) if (y) i = 4; else i = 5;  if (x) { if (y) i = 6; } else i = 7;\n"
            + "    while (x) i++; do { i--; } while (y); do i++; while (z);\n"
            + "    for (int k = 0, l[] = {}; k < 1; k++, l = null) continue; for (i = 0, j = 1; ; ) break;\n"
            + "    out: for (;;) { in: while (true) break out; }\n"
            + "    switch (i) { case 1: i++; case 2 + 1: { break; } default: }\n"
            + "    try { throw e; } catch (final E e) { return; } catch (F f) { } finally { i = 0; }\n"
            + "    try { } finally { } synchronized (this) { t.super.m(); T.this.m(); }\n"
            + "    final class L extends T { } Object o = new I() { int f; }; o = x.new N(1);\n"
            + "  }\n  class N { } interface K extends I { void k(); }\n}\ninterface U { }\n";
        assertEquals("package p.q;\n\nimport java.util.*;\nimport java.io.IOException;\n\n"
            + "public abstract class T extends S implements I, J {\n"
            + "    static int[][] a = {{1}, {}};\n"
            + "    static int[] b = new int[2][];\n"
            + "    T() {\n        this(1);\n    }\n"
            + "    T(int x) {\n        super();\n    }\n"
            + "    static {\n        a = null;\n    }\n"
            + "    {\n        b = null;\n    }\n"
            + "    abstract int[] m() throws E, F;\n"
            + "    synchronized void n(final int x, T[] t) {\n"
            + "        int i;\n        int j = 0;\n        ;\n"
            + "        if (x) {\n            i = 1;\n        } else if (y) {\n            i = 2;\n"
            + "        } else\n            i = 3;\n"
            + "        if (x)\n            if (y) {\n                i = 4;\n            } else\n"
            + "                i = 5;\n"
            + "        if (x) {\n            if (y)\n                i = 6;\n        } else\n            i = 7;\n"
            + "        while (x)\n            i++;\n"
            + "        do {\n            i--;\n        } while (y);\n"
            + "        do\n            i++;\n        while (z);\n"
            + "        for (int k = 0, l[] = {}; k < 1; k++, l = null)\n            continue;\n"
            + "        for (i = 0, j = 1; ; )\n            break;\n"
            + "        out: for (; ; ) {\n            in: while (true)\n                break out;\n        }\n"
            + "        switch (i) {\n        case 1:\n            i++;\n        case 2 + 1:\n"
            + "            {\n                break;\n            }\n        default:\n        }\n"
            + "        try {\n            throw e;\n        } catch (final E e) {\n            return;\n"
            + "        } catch (F f) {\n        } finally {\n            i = 0;\n        }\n"
            + "        try {\n        } finally {\n        }\n"
            + "        synchronized (this) {\n            t.super.m();\n            T.this.m();\n        }\n"
            + "        final class L extends T {\n        }\n"
            + "        Object o = new I(){\n            int f;\n        };\n"
            + "        o = x.new N(1);\n"
            + "    }\n    class N {\n    }\n    interface K extends I {\n        void k();\n    }\n}\n\n"
            + "interface U {\n}\n", print(src));
        assertEquals("", msgs.toString());
        assertEquals(Position.make(2, 5), ((VarDef)((ClassDef)parse("class T { int x = a\n* b + c; }")
                     .defs[0]).body.stats[0]).init.pos);
        ClassDef t = (ClassDef)parse(src).defs[2];
        Block body = ((FunDef)t.body.stats[7]).body;
        assertEquals(Constants.LOCAL_CLASS | Constants.FINAL, ((ClassDef)body.stats[16]).mods);
        assertEquals(Position.make(7, 9), body.stats[0].pos);
        assertEquals(Position.make(7, 21), body.stats[3].pos);
    }

    /** What ojc prints on standard error for a source T.java of src;
     *  it must fail. */
    String errors(String src) throws Throwable {
        File f = ProgramTest.write(tmp.getRoot(), "T", src);
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            Main.mainEntryPoint(new String[] { "-nosystemexit", "-nowrite", "-s", f.getPath() }, null);
            fail("no error");
        } catch (Exception e) {
        } finally {
            System.setErr(err);
        }
        return buf.toString().replace(f.getPath(), "T.java");
    }

    @Test
    public void syntaxErrors() throws Throwable {
        assertEquals("T.java:2: error #40: ';' expected\n\tint x = 1\n\t         ^\n1 error\n",
                     errors("class T {\n\tint x = 1\n\tint y;\n}\n"));
        assertEquals("T.java:2: error #42: unclosed string literal\n  String s = \"ab;\n"
                     + "             ^\n1 error\n", errors("class T {\n  String s = \"ab;\n  int y;\n}\n"));
        assertEquals("T.java:2: error #46: unclosed comment\n  /* x\n  ^\n1 error\n",
                     errors("class T {\n  /* x\n}\n"));
        assertEquals("T.java:1: error #49: malformed floating-point literal\nclass T { double d = 1e+; }\n"
                     + "                     ^\n1 error\n", errors("class T { double d = 1e+; }"));
        assertEquals("T.java:1: error #41: illegal character: \\u0023\nclass T { int i = 1 # 2; }\n"
                     + "                    ^\n1 error\n", errors("class T { int i = 1 # 2; }"));
        /* parsing goes on after each error */
        String s = errors("class T {\n void m() {\n  int x = ;\n  f(1 2);\n  a + b;\n  char c = 'ab';\n"
                          + "  int i = 2147483648 + 09 + 0x;\n  float f = 1e40f + 1e-50f;\n"
                          + "  String s = \"\\q\";\n  if (x) else y();\n  try { } x = 1;\n  catch (E e) { }\n interface L { } }\n"
                          + " int n() { void v; x = 1 }\n}\nclas B { }\nclass C { int a; int a() { }");
        assertEquals("T.java:3: error #55: illegal start of expression\n"
                     + "T.java:4: error #40: ')' expected\n"
                     + "T.java:5: error #61: not a statement\n"
                     + "T.java:6: error #43: unclosed character literal\n"
                     + "T.java:7: error #50: integer number too large: 2147483648\n"
                     + "T.java:7: error #54: illegal digit in an octal literal\n"
                     + "T.java:7: error #53: hexadecimal numbers must contain at least one hexadecimal digit\n"
                     + "T.java:8: error #51: floating-point number too large\n"
                     + "T.java:8: error #52: floating-point number too small\n"
                     + "T.java:9: error #47: illegal escape character\n"
                     + "T.java:10: error #59: 'else' without 'if'\n"
                     + "T.java:11: error #60: 'try' without 'catch' or 'finally'\n"
                     + "T.java:12: error #58: orphaned catch\n"
                     + "T.java:13: error #65: declaration not allowed here\n"
                     + "T.java:14: error #55: illegal start of expression\n"
                     + "T.java:16: error #57: 'class' or 'interface' expected\n"
                     + "T.java:17: error #67: reached end of file while parsing\n"
                     + "17 errors\n", s.replaceAll("(?m)^[^T1\n].*\n|^\n", ""));
    }
}
