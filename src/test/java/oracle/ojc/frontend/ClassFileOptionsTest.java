/*
 * Checks the compiler options that shape class files and output. Each case compiles a small source
 * into a fresh out folder, then inspects the result with the JDK's javap or runs it with java in
 * that folder. compile resets dir, out and log, so each check reads only its own run. The sample P
 * gives every option something to act on: private members, locals, a while loop, a call into Log,
 * and printed output.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import oracle.ojc.storage.PlainFile;
import oracle.ojc.symtab.ClassFile;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Switches;
import oracle.ojc.interfaces.Storage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The options that shape the class files and the output, seen
 *  through javap and by running what ojc wrote.
 */
public class ClassFileOptionsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Run as is, main bumps count by 0, 1 and 2, prints "computed" and "debug x" through the Log
     * call, and ends with "n" + 3.
     */
    private static final String P =
        "public class P {\n" +
        "  private int count;\n" +
        "  private static String label = \"n\";\n" +
        "  private int bump(int by) { int old = count; count += by; return old; }\n" +
        "  public static void main(String[] args) {\n" +
        "    P p = new P();\n" +
        "    int i = 0;\n" +
        "    while (i < 3) p.bump(i++);\n" +
        "    Log.debug(compute());\n" +
        "    System.out.println(label + p.count);\n" +
        "  }\n" +
        "  static String compute() { System.out.println(\"computed\"); return \"x\"; }\n" +
        "}\n" +
        "class Log { static void debug(String s) { System.out.println(\"debug \" + s); } }\n";

    private File dir, out;
    private ProgramTest.TextLog log;

    /** Compile source P (or the given one) with the options into a new
     *  out folder; whether it compiled.
     */
    private boolean compile(String name, String source, String[] options) throws Throwable {
        dir = tmp.newFolder();
        out = new File(dir, "out");
        // Every compile gets -s appended after the given options.
        String[] args = new String[options.length + 1];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "-s";
        log = new ProgramTest.TextLog();
        // Returns false when the source did not compile; the messages stay in log for the asserts.
        return ProgramTest.compile(log, dir, name, source, args);
    }

    /** What the JDK's tool (javap, java) prints, run in out. */
    private String exec(String tool, String[] args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + "/bin/" + tool;
        System.arraycopy(args, 0, cmd, 1, args.length);
        // The tool runs with out as its working folder, and stderr is merged into the returned
        // text so errors from java show up in the comparison.
        Process p = new ProcessBuilder(cmd).directory(out).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is read to its end before waitFor, so a large javap listing cannot stall the
        // child on a full pipe.
        for (int c; (c = in.read()) >= 0; ) bytes.write(c);
        p.waitFor();
        return bytes.toString("UTF-8");
    }

    private String javap(String cls) throws Exception {
        // -v prints attributes and version numbers, -p includes private members, and -c
        // disassembles method bodies.
        return exec("javap", new String[] { "-v", "-p", "-c", cls + ".class" });
    }

    @Test
    public void debugInformation() throws Throwable {
        // option, then whether LineNumberTable, LocalVariableTable, SourceFile, CodeCoach are written
        String[] cases = {
            "-s", "YNYN", "-g", "YYYY", "-g:none", "NNNN",
            "-g:lines", "YNNN", "-g:vars,source", "NYYN", "-g:codecoach", "NNNY" };
        String[] attrs = { "LineNumberTable:", "LocalVariableTable:", "SourceFile: \"P.java\"", "CodeCoach:" };
        for (int i = 0; i < cases.length; i += 2) {
            assertTrue(compile("P", P, new String[] { cases[i] }));
            String v = javap("P");
            for (int j = 0; j < attrs.length; j++)
                assertEquals(cases[i] + " " + attrs[j], cases[i + 1].charAt(j) == 'Y', v.indexOf(attrs[j]) >= 0);
        }
        // a local's range starts after its initializer: istore_2 at 4
        compile("P", P, new String[] { "-g:vars" });
        // Reads as start 5, length 12, slot 2, name old, type int: istore_2 is a one-byte
        // instruction at 4, so the range begins at 5.
        assertTrue(javap("P").indexOf("5      12     2   old   I") >= 0);
    }

    @Test
    public void targetsSourceAndStrictfp() throws Throwable {
        String source =
            "interface Shape { double area(); }\n" +
            "abstract class Base implements Shape { }\n" +
            "public class T extends Base {\n" +
            "  public double area() { return 2; }\n" +
            "  public static void main(String[] a) { Base s = new T(); System.out.println(s.area()); }\n" +
            "}\n";
        // Triples of target, major version and minor version: 1.1 gives 45.3, and 1.2, 1.3 and 1.4
        // give 46, 47 and 48 with minor 0.
        String[] cases = { "1.1", "45", "3", "1.2", "46", "0", "1.3", "47", "0", "1.4", "48", "0" };
        for (int i = 0; i < cases.length; i += 3) {
            assertTrue(compile("T", source, new String[] { "-target", cases[i], "-strictfp" }));
            String v = javap("T");
            assertTrue(v, v.indexOf("major version: " + cases[i + 1]) >= 0);
            assertTrue(v, v.indexOf("minor version: " + cases[i + 2]) >= 0);
            // 0x0801 is ACC_PUBLIC (0x0001) plus ACC_STRICT (0x0800); the latter comes from
            // -strictfp.
            assertTrue(v, v.indexOf("flags: (0x0801) ACC_PUBLIC, ACC_STRICT") >= 0);
            // the abstract method for the interface's, with 1.1 only
            assertEquals(i == 0, javap("Base").indexOf("public abstract double area();") >= 0);
        }
        // The last loop pass targeted 1.4, and T still runs, printing the double 2.0.
        assertEquals("2.0\n", exec("java", new String[] { "-cp", ".", "T" }));
        compile("T", source, new String[] { "-target", "1.3", "-source", "1.4" });
        assertEquals("error: when -source is 1.4 then -target must be 1.4\n", log.text.toString());
        // The out folder exists but holds nothing, because the mismatched -source and -target stop
        // the run before anything is written.
        assertEquals(0, out.list().length);
        String asserts = "class A { void m(int x) { assert x > 0; } }\n";
        // -source 1.4 alone yields 1.4 class files (major 48), and under -source 1.3 the assert
        // statement does not compile.
        assertTrue(compile("A", asserts, new String[] { "-source", "1.4" }));
        assertTrue(javap("A").indexOf("major version: 48") >= 0);
        assertFalse(compile("A", asserts, new String[] { "-source", "1.3" }));
    }

    @Test
    public void obfuscateAndExclude() throws Throwable {
        assertTrue(compile("P", P, new String[] { "-obfuscate" }));
        String v = javap("P");
        // Private fields get names starting with _$, and the names count and bump vanish from the
        // class, yet the program still prints exactly what it did before.
        assertTrue(v, v.indexOf("private int _$") >= 0 && v.indexOf("private static java.lang.String _$") >= 0);
        assertEquals(-1, v.indexOf("count"));
        assertEquals(-1, v.indexOf("bump"));
        assertEquals("computed\ndebug x\nn3\n", exec("java", new String[] { "-cp", ".", "P" }));
        // Excluding Log drops the whole Log.debug call together with its argument, so compute()
        // never runs and only "n3" is printed; the unknown name Other is simply listed too.
        assertTrue(compile("P", P, new String[] { "-exclude", "Other;Log" }));
        assertEquals("n3\n", exec("java", new String[] { "-cp", ".", "P" }));
    }

    @Test
    public void outputOptions() throws Throwable {
        String[] none = {};
        // -nowrite compiles but leaves out empty.
        assertTrue(compile("P", P, new String[] { "-nowrite" }));
        assertEquals(0, out.list().length);
        // Reading v before assigning it would be a flow error, but with -nogen no code is made and
        // that check is not reached.
        assertTrue(compile("P", "class P { int f() { int v; return v; } }\n", new String[] { "-nogen" }));
        assertEquals(0, out.list().length);   // no code, so no flow error either
        // a while loop: its test at the bottom, or at the top
        assertTrue(compile("P", P, none));
        String main = javap("P").split("void main")[1];
        // By default the loop jumps to its test at the bottom (goto first), and if_icmplt branches
        // back. With -noloopoptimization the test is at the top: if_icmpge leaves the loop, and
        // goto returns to it.
        assertTrue(main.indexOf("goto") < main.indexOf("if_icmplt"));
        assertTrue(compile("P", P, new String[] { "-noloopoptimization" }));
        main = javap("P").split("void main")[1];
        assertTrue(main.indexOf("if_icmpge") < main.indexOf("goto"));
        // With only -s added, a successful compile prints nothing.
        assertEquals("", log.text.toString());
        assertTrue(compile("P", P, new String[] { "-noquiet" }));
        // -noquiet prints the path of each source compiled.
        assertEquals(new File(dir, "P.java").getPath() + "\n", log.text.toString());
        // P's source is 14 lines long and produces two classes, P and Log.
        String summary = "[14 lines compiled in ";
        assertTrue(compile("P", P, new String[] { "-et" }));
        assertTrue(log.text.toString().startsWith(summary));
        assertTrue(log.text.toString().endsWith("from 1 files, generating 2 classes]\n"));
        assertTrue(compile("P", P, new String[] { "-verbose" }));
        String text = log.text.toString();
        assertTrue(text, text.indexOf("[writing " + new File(out, "P.class").getCanonicalPath()) >= 0
                   && text.indexOf(summary) >= 0);
        assertTrue(compile("P", P, new String[] { "-Xdebug" }));
        // -Xdebug prints environment settings, among them env.class.path.
        assertTrue(log.text.indexOf("env.class.path = ") >= 0);
        // e acute is two bytes in UTF-8, two characters in Latin-1
        String e = "public class E { public static void main(String[] a) { System.out.println((int)\"\u00e9\".charAt(0)); } }\n";
        // Read as UTF-8, the two bytes 0xC3 0xA9 decode to the one char 233. Read as ISO-8859-1,
        // the first byte alone becomes char 195.
        assertTrue(compile("E", e, none));
        assertEquals("233\n", exec("java", new String[] { "-cp", ".", "E" }));
        assertTrue(compile("E", e, new String[] { "-encoding", "ISO-8859-1" }));
        assertEquals("195\n", exec("java", new String[] { "-cp", ".", "E" }));
        // javac accepts this in the arguments of this(...)
        String self = "class S { S(Object o) { } S() { this(this); } }\n";
        assertFalse(compile("S", self, none));
        // this(this) is refused with error #31 unless -javac is given.
        assertTrue(log.text.toString(), log.text.indexOf("error #31") >= 0);
        assertTrue(compile("S", self, new String[] { "-javac" }));
    }

    @Test
    public void nativeHeadersAndStubs() throws Throwable {
        // N covers an instance field, instance and static natives, the overloaded f, a name with
        // an underscore, and a native in a nested class.
        File src = ProgramTest.write(tmp.newFolder(), "N",
            "public class N { int count; native int add(int a); static native void reset();\n"
            + "  native int f(int i); native int f(String s); native void set_value(int v);\n"
            + "  static class In { native double g(long[] a); } }\n");
        File nat = tmp.newFolder();
        ProgramTest.TextLog tlog = new ProgramTest.TextLog();
        JavaBuilder b = new JavaBuilder(new MainEnv(), new JavaCompiler(), tlog);
        // Proj.cur is shared static state and must point at this builder's project before make;
        // nativeOutdir is where the header and stubs are written.
        Proj.cur = b.proj;
        b.proj.nativeOutdir = new PlainFile(nat);
        b.classPath(ClassFile.makeClassPath("target/classes"));
        b.sourcePath(new Storage[0]);
        b.outDir(new PlainFile(tmp.newFolder()));
        // The switches are static, so they are set just for this make and cleared in finally so
        // later tests are not affected.
        Switches.genInclude = Switches.genStubs = true;
        try {
            b.make(new Storage[] { new PlainFile(src) }, null, null, null, null, null, true);
        } finally {
            Switches.genInclude = Switches.genStubs = false;
            b.closeGraph(null, null);
        }
        assertEquals("", tlog.text.toString());
        String h = new String(new PlainFile(new File(nat, "N.h")).read(), "UTF-8");
        assertTrue(h, h.indexOf("struct N:java_lang_Object {") >= 0 && h.indexOf("    jint count;") >= 0);
        assertTrue(h, h.indexOf("virtual /*native*/ jint _jdecl add(jint);") >= 0);
        String stubs = new String(new PlainFile(new File(nat, "N_stubs.cpp")).read(), "UTF-8");
        assertTrue(stubs, stubs.indexOf("JNIEXPORT jint JNICALL Java_N_add(JNIEnv *, jobject, jint);") >= 0);
        assertTrue(stubs, stubs.indexOf("#include \"N.h\"") >= 0);
        // JNI name mangling: the overloads of f get __ plus their encoded argument types (I, and
        // Ljava_lang_String_2 for String), and the underscore in set_value becomes _1.
        String[] jni = { "jint JNICALL Java_N_f__I(JNIEnv *, jobject, jint);",
                         "jint JNICALL Java_N_f__Ljava_lang_String_2(JNIEnv *, jobject, jstring);",
                         "Java_N_set_1value(JNIEnv *, jobject, jint);" };
        for (int i = 0; i < jni.length; i++)
            assertTrue(stubs, stubs.indexOf(jni[i]) >= 0);
        stubs = new String(new PlainFile(new File(nat, "N_In_stubs.cpp")).read(), "UTF-8");
        // The nested class gets its own stubs file, and the $ in N$In is written as _00024 in the
        // JNI name.
        assertTrue(stubs, stubs.indexOf("jdouble JNICALL Java_N_00024In_g(JNIEnv *, jobject, jlongArray);") >= 0);
    }
}
