/*
 * Compiles Java programs about exceptions, finally, synchronized and assert, and runs them in a
 * new JVM to compare their output with a fixed expected text. Programs that must fail have their
 * messages checked by file, line and error number through ProgramTest.assertMessages. compile
 * stores its log in a field, so each assertion reads the messages of the compile just before it.
 * java starts a separate JVM with a -ea or -da option, so assert behaviour can be compared on the
 * same class files.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** try, catch, finally, synchronized and assert: programs that print
 *  what javac's build of them prints, and the errors of checked
 *  exceptions, reachability and definite assignment.
 */
public class ExceptionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ProgramTest.TextLog log;

    /** Compile source, whose public class is name, with the options;
     *  the output folder, or null if there were errors.
     */
    private File compile(String name, String source, String[] options) throws Throwable {
        File dir = tmp.newFolder();
        log = new ProgramTest.TextLog();
        // A null folder means the compile reported errors, which lets the failing cases use
        // assertNull.
        return ProgramTest.compile(log, dir, name, source, options) ? new File(dir, "out") : null;
    }

    /** What a new JVM with vm option running main of class name in out
     *  prints.
     */
    private static String java(String option, File out, String name) throws Exception {
        // option goes to the JVM before the class path, for example -ea or -da.
        Process p = new ProcessBuilder(new String[] {
                System.getProperty("java.home") + "/bin/java", option, "-cp", out.getPath(), name })
            .redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe.
        for (int b = in.read(); b >= 0; b = in.read()) bytes.write(b);
        p.waitFor();
        return bytes.toString();
    }

    @Test
    public void finallyRunsOnEveryWayOut() throws Throwable {
        // held() calls notify, which throws IllegalMonitorStateException, a RuntimeException,
        // unless the thread holds lock, so it reports whether the monitor is held. This checks
        // that each path out of a synchronized block releases the monitor.
        File out = compile("Fin",
            "class Oops extends Exception {\n" +
            "    Oops(String s) { super(s); }\n" +
            "}\n" +
            "public class Fin {\n" +
            "    static final Object lock = new Object();\n" +
            "    final int id;\n" +
            "    int left = next(2);\n" +
            "    Fin(int id) throws Oops { this.id = id; }\n" +
            "    static int next(int n) throws Oops { if (n < 0) throw new Oops(\"neg\"); return n - 1; }\n" +
            "    static boolean held() {\n" +
            "        try { lock.notify(); return true; } catch (RuntimeException e) { return false; }\n" +
            "    }\n" +
            "    static int over() {\n" +
            "        int x = 1;\n" +
            "        try { x = 2; return x; } finally { x = 3; System.out.print(\"over \" + x + \" \"); }\n" +
            "    }\n" +
            "    static int override() {\n" +
            "        try { throw new RuntimeException(\"lost\"); } finally { return 42; }\n" +
            "    }\n" +
            "    static void level(int n) throws Oops {\n" +
            "        if (n == 0) throw new Oops(\"deep\");\n" +
            "        try { level(n - 1); } finally { System.out.print(\"unwind\" + n + \" \"); }\n" +
            "    }\n" +
            "    static synchronized String sync(String s) {\n" +
            "        synchronized (lock) {\n" +
            "            if (s == null) return \"null \" + held();\n" +
            "            return s + \" \" + held();\n" +
            "        }\n" +
            "    }\n" +
            "    public static void main(String[] args) throws Oops {\n" +
            "        System.out.println(over() + \" \" + override());\n" +
            "        try {\n" +
            "            try { level(3); }\n" +
            "            catch (IllegalStateException e) { System.out.println(\"wrong\"); }\n" +
            "            finally { System.out.println(\"inner\"); }\n" +
            "        } catch (Oops e) {\n" +
            "            System.out.println(\"caught \" + e.getMessage());\n" +
            "        } finally {\n" +
            "            System.out.println(\"outer\");\n" +
            "        }\n" +
            "        try { new Object() { { if (true) throw new Oops(\"anon\"); } }; }\n" +
            "        catch (Oops e) { System.out.println(e.getMessage()); }\n" +
            "        outer:\n" +
            "        for (int i = 0; i < 4; i++) {\n" +
            "            for (int j = 0; ; j++) {\n" +
            "                try {\n" +
            "                    try {\n" +
            "                        if (j == 1) continue outer;\n" +
            "                        if (i == 2) break outer;\n" +
            "                        System.out.print(i + \"\" + j + \" \");\n" +
            "                    } finally {\n" +
            "                        System.out.print(\"f\" + i + j + \" \");\n" +
            "                    }\n" +
            "                } finally {\n" +
            "                    System.out.print(\"g \");\n" +
            "                }\n" +
            "            }\n" +
            "        }\n" +
            "        System.out.println();\n" +
            "        int n = 0;\n" +
            "        while (true) {\n" +
            "            synchronized (lock) {\n" +
            "                n++;\n" +
            "                if (n == 3) break;\n" +
            "                if (n == 1) continue;\n" +
            "                try { throw new Oops(\"in sync \" + held()); }\n" +
            "                catch (Oops e) { System.out.println(e.getMessage()); }\n" +
            "            }\n" +
            "        }\n" +
            "        System.out.println(n + \" \" + held() + \" \" + sync(\"s\") + \" \" + sync(null) + \" \" + held());\n" +
            "        try {\n" +
            "            synchronized (lock) { Object o = null; o.hashCode(); }\n" +
            "        } catch (NullPointerException e) {\n" +
            "            System.out.println(\"npe \" + held());\n" +
            "        }\n" +
            "        final int k;\n" +
            "        try { k = new Fin(7).id; } finally { System.out.println(\"fin\"); }\n" +
            "        int m = k, c;\n" +
            "        while ((c = next(m)) > 4) m = c;\n" +
            "        System.out.println(k + \" \" + m + c + \" \" + new Fin(1).left);\n" +
            "    }\n" +
            "}\n", new String[] { "-s" });
        assertNotNull(log.text.toString(), out);
        // Traced: over() saves 2 before its finally prints "over 3 ", and override's finally
        // return discards the exception, giving 42. The labelled loops print f and g on every
        // exit, and break outer at i == 2 still runs both finally blocks. next gives 6, 5 and then
        // 4, so m ends at 5 and c at 4; Fin(1).left is next(2) = 1.
        assertEquals(
            "over 3 2 42\n" +
            "unwind1 unwind2 unwind3 inner\n" +
            "caught deep\n" +
            "outer\n" +
            "anon\n" +
            "00 f00 g f01 g 10 f10 g f11 g f20 g \n" +
            "in sync true\n" +
            "3 false s true null true false\n" +
            "npe false\n" +
            "fin\n" +
            "7 54 1\n", java("-da", out, "Fin"));
    }

    @Test
    public void assertChecksOnlyWithEa() throws Throwable {
        String source =
            "public class Chk {\n" +
            "    static int calls = 0;\n" +
            "    static boolean tick() { calls++; return true; }\n" +
            "    static class In {\n" +
            "        static void m() { assert calls < 0 : 'c'; }\n" +
            "    }\n" +
            "    public static void main(String[] args) {\n" +
            "        assert tick();\n" +
            "        try {\n" +
            "            assert calls > 5 : \"calls \" + calls;\n" +
            "            System.out.println(\"skipped \" + calls);\n" +
            "        } catch (AssertionError e) {\n" +
            "            System.out.println(\"failed \" + e.getMessage());\n" +
            "        }\n" +
            "        try { assert false : 3L; } catch (AssertionError e) { System.out.println(e.getMessage()); }\n" +
            "        try { In.m(); } catch (AssertionError e) { System.out.println(e.getMessage()); }\n" +
            "        try { assert args == null; } catch (AssertionError e) { System.out.println(e.getMessage()); }\n" +
            "    }\n" +
            "}\n";
        File out = compile("Chk", source, new String[] { "-source", "1.4" });
        assertNotNull(log.text.toString(), out);
        assertEquals("skipped 0\n", java("-da", out, "Chk"));
        // With -ea: tick makes calls 1, so calls > 5 fails with "calls 1"; the long detail prints
        // 3; In.m's char detail prints c. The last assert has no detail, so getMessage is null.
        assertEquals("failed calls 1\n3\nc\nnull\n", java("-ea", out, "Chk"));
        /* without -source 1.4 assert is a name (as in Flow below) */
        assertNull(compile("Chk", source, new String[] { "-s" }));
    }

    @Test
    public void exceptionAndAssignmentErrors() throws Throwable {
        assertNull(compile("Bad",
            "public class Bad {\n" +
            "    final int a;\n" +
            "    static final Object S;\n" +
            "    Bad() { }\n" +
            "    Bad(int x) { a = x; a = 2; }\n" +
            "    static { for (;;) { } }\n" +
            "    void io() throws Exception { }\n" +
            "    void m1() { io(); }\n" +
            "    void m2() { throw new Exception(); }\n" +
            "    void m3() { try { int z = 1; } catch (java.io.IOException e) { } }\n" +
            "    void m4() { try { io(); } catch (Exception e) { } catch (RuntimeException e) { } }\n" +
            "    int m5() { try { io(); return 1; } catch (Exception e) { } }\n" +
            "    void m6() { try { return; } finally { } m6(); }\n" +
            "    int m7() { int v; try { v = 1; } catch (RuntimeException e) { } return v; }\n" +
            "    void m8() { final int k; while (a > 0) { k = 1; } }\n" +
            "}\n" +
            "class Sub extends Bad { void m1() throws Exception { } void m9() throws String { } }\n",
            new String[] { "-s" }));
        ProgramTest.assertMessages(log, new String[] { "Bad.java:6: error #223", "Bad.java:17: error #224", "Bad.java:8: error #114", "Bad.java:9: error #114",
                                      "Bad.java:10: error #220", "Bad.java:11: error #221",
                                      "Bad.java:12: error #202", "Bad.java:13: error #23",
                                      "Bad.java:17: error #100" });
        assertNull(compile("Flow",
            "public class Flow {\n" +
            "    final int a;\n" +
            "    static final Object S;\n" +
            "    Flow() { }\n" +
            "    Flow(int x) { a = x; a = 2; }\n" +
            "    Flow(long x) { this(); a = 3; }\n" +
            "    Flow(char c) { if (c > 0) return; a = 1; }\n" +
            "    static { }\n" +
            "    int m1() { int v; try { v = 1; } catch (RuntimeException e) { } return v; }\n" +
            "    void m2() { final int k; while (a > 0) { k = 1; } }\n" +
            "    void m3() { final int k; try { k = 1; } finally { k = 2; } }\n" +
            "    int m4() { int v; try { v = 1; } finally { return v; } }\n" +
            "    int m5() { int assert = 1; return assert; }\n" +
            "}\n", new String[] { "-s" }));
        ProgramTest.assertMessages(log, new String[] { "Flow.java:4: error #80: variable a might not",
                                      "Flow.java:5: error #81: variable a might already",
                                      "Flow.java:6: error #81", "Flow.java:7: error #80",
                                      "Flow.java:3: error #80: variable S", "Flow.java:9: error #80",
                                      "Flow.java:10: error #222", "Flow.java:11: error #81",
                                      "Flow.java:12: error #80", "9 errors" });
        // exceptions whose superclasses are in files named after the use
        File dir = tmp.newFolder();
        log = new ProgramTest.TextLog();
        // Use, Sub and Mid are named on the command line in that order, and Use is accepted only
        // if Sub is resolved through Mid as a subclass of Exception.
        assertTrue(log.text.toString(), ProgramTest.ojc(log, new String[] { "-d", dir.getPath(),
            ProgramTest.write(dir, "Use", "class Use { void h(Sub e) { Exception x = e; try { g(); }"
                              + " catch (Sub s) { } } void g() throws Sub { } }\n").getPath(),
            ProgramTest.write(dir, "Sub", "class Sub extends Mid { }\n").getPath(),
            ProgramTest.write(dir, "Mid", "class Mid extends Exception { }\n").getPath() }));
    }
}
