/*
 * Tests that drive JavaBuilder over a package p whose sources A and B are written into a temporary
 * src folder. build makes p/A.java, and B is found through the source path. The classes go either
 * to the folder out or to an in-memory ByteArrayStore. eval compiles an expression in the scope of
 * p.A into a class q.E held in its own store, then loads and runs it against A and B loaded from
 * out. An empty TextLog means the make reported nothing, and each test ends with closeGraph.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import oracle.ojc.interfaces.IdeEnv;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.loader.ByteArrayClassLoader;
import oracle.ojc.loader.EvalSupport;
import oracle.ojc.storage.ByteArrayStore;
import oracle.ojc.storage.ExceptionLog;
import oracle.ojc.storage.PlainFile;
import oracle.ojc.storage.ProgramError;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JavaBuilder driven as an IDE drives it, and expressions evaluated
 *  over the live classes it built.
 */
public class BuilderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    File src, out;
    ProgramTest.TextLog log;

    @Before
    public void sources() throws Exception {
        src = tmp.newFolder("src");
        new File(src, "p").mkdir();
        // A extends B, and A's instance field x reads new B().y, while B's y reads A.count, so
        // every A has x = 5 * 2 = 10.
        ProgramTest.write(src, "p/A", "package p;\npublic class A extends B {\n    public static int count = 5;\n"
              + "    public static A main = new A();\n    static int[] arr = { 10, 20, 30 };\n"
              + "    int x = new B().y;\n}\n");
        ProgramTest.write(src, "p/B", "package p;\nclass B { int y = A.count * 2; static int z = 1; }\n");
        out = new File(tmp.getRoot(), "out");
    }

    /** A builder of p/A.java with its classes written into outdir. */
    JavaBuilder build(Storage outdir) {
        log = new ProgramTest.TextLog();
        JavaBuilder b = new JavaBuilder(new IdeEnv() {
                public String getProperty(String key) { return null; }
            }, new JavaCompiler(), log);
        // out is also on the class path, so a later make or an evaluation in the same builder can
        // find the classes an earlier make wrote there.
        b.classPath(new Storage[] { new PlainFile(new File("target/classes")), new PlainFile(out) });
        b.sourcePath(new Storage[] { new PlainFile(src) });
        // A null outdir means the folder out, given as a path string; otherwise the given Storage
        // receives the class files.
        if (outdir != null) b.outDir(outdir); else b.outDir(out.getPath());
        // Only A.java is named; B.java comes in through the source path because A extends and uses
        // B.
        b.make(new Storage[] { new PlainFile(new File(src, "p/A.java")) }, null, null, null, null, null, true);
        return b;
    }

    @Test
    public void twoBuildsInARowWriteTheSameClassesIntoStoreAndFolder() throws Exception {
        ByteArrayStore store = new ByteArrayStore(null, "mem");
        store.mkdir();
        JavaBuilder first = build(store);
        first.newGraph(null, new JavaCompiler(), log);   // a second live graph, now current
        // The first builder must still answer for its class path after another graph has become
        // current.
        assertNotNull(first.classPath());
        first.closeGraph(null, null);
        assertEquals("", log.text.toString());
        build(null).closeGraph(null, null);
        assertEquals("", log.text.toString());
        String[] names = { "A.class", "B.class" };
        // Each class written into the in-memory store must match, byte for byte, the file the
        // folder build wrote under out/p.
        for (int i = 0; i < names.length; i++)
            assertArrayEquals(Files.readAllBytes(new File(out, "p/" + names[i]).toPath()),
                              store.open("p").open(names[i]).read());
        JavaBuilder b = build(store);
        // With a TextLog as the log, a bad output folder does not throw; make records the message,
        // which the next assertion finds.
        b.outDir(new File(tmp.getRoot(), "no/such").getPath());
        b.make(new Storage[] { new PlainFile(new File(src, "p/A.java")) }, null, null, null, null, null, true);
        assertTrue(log.text.toString(), log.text.toString().indexOf("invalid output directory") >= 0);
        b.curLog(new ExceptionLog());   // its errors reach the caller
        ProgramTest.write(src, "p/C", "package p;\nclass C { int c = \"s\"; }\n");
        // The first pass still has the missing folder and stops at error #3. After outDir(store),
        // the second pass reaches the type error in C, whose field is initialized with a String.
        String[] errors = { "error #3: invalid output directory", "found: java.lang.String, required: int" };
        for (int i = 0; i < errors.length; i++) {
            try {
                b.make(new Storage[] { new PlainFile(new File(src, "p/C.java")) }, null, null, null, null, null, true);
                fail();
            } catch (ProgramError e) {
                assertTrue(e.getMessage(), e.getMessage().endsWith(errors[i]));
            }
            b.outDir(store);
        }
        b.closeGraph(null, null);
    }

    /** The value of expr evaluated over the classes built. */
    Object eval(JavaBuilder b, String expr) throws Exception {
        ByteArrayStore store = new ByteArrayStore(null, "mem");
        store.mkdir();
        // A null result means the expression compiled and q/E.class was written into store; a
        // failure comes back as the message string instead, as the last test shows.
        assertNull(b.compileExpression(expr, "p.A", "q.E", null, 0, store));
        ByteArrayClassLoader l = new ByteArrayClassLoader();
        l.add("q.E", store.open("q").open("E.class").read());
        Object e = l.loadClass("q.E").getConstructor(new Class[0]).newInstance(new Object[0]);
        Method m = e.getClass().getMethod("eval", new Class[] { Object.class });
        // EvalSupport gets a loader over out, so the expression reads the fields of the classes
        // built there.
        URLClassLoader live = new URLClassLoader(new URL[] { out.toURI().toURL() });
        return m.invoke(e, new Object[] { new EvalSupport(live) });
    }

    @Test
    public void evaluatesStaticAndInstanceFieldsAndElements() throws Exception {
        JavaBuilder b = build(null);
        // Traced: z is B's static 1, reached unqualified through A's superclass; count * 3 = 15;
        // main.x = 10; arr[1] = 20; arr.length = 3; A.count = 5; the sum is 54.
        assertEquals(new Integer(1 + 5 * 3 + 10 + 20 + 3 + 5), eval(b, "z + count * 3 + main.x + p.A.arr[1] + arr.length + A.count"));
        b.closeGraph(null, null);
    }

    @Test
    public void makesAgainInOneGraphAfterAnEdit() throws Exception {
        JavaBuilder b = build(null);   // B compiled along
        // The edit changes the factor from 2 to 4, so after the second make main.x is 5 * 4 = 20,
        // which shows the graph picked up the new B.
        ProgramTest.write(src, "p/B", "package p;\nclass B { int y = A.count * 4; }\n");
        b.make(new Storage[] { new PlainFile(new File(src, "p/B.java")) }, null, null, null, null, null, true);
        assertEquals("", log.text.toString());
        assertEquals(new Integer(20), eval(b, "main.x"));
        b.closeGraph(null, null);
    }

    @Test
    public void expressionErrorsGiveTheirColumn() throws Exception {
        JavaBuilder b = build(null);
        // This store is never created with mkdir, since both expressions here are expected to fail
        // before anything is written.
        Storage none = new ByteArrayStore(null, "mem");
        // Columns count from 1. "count + " is 8 characters, so column 9 is just past its end. In
        // "Math.abs(count)", column 5 is the dot before abs.
        assertEquals("error in expression (column = 9): illegal start of expression",
                     b.compileExpression("count + ", "p.A", "E", null, 0, none));
        assertEquals("error in expression (column = 5): method calls are not allowed in an evaluated expression",
                     b.compileExpression("Math.abs(count)", "p.A", "E", null, 0, none));
        b.closeGraph(null, null);
    }
}
