/*
 * Each test writes three sources with an old fixed date, runs the compiler in process through
 * ProgramTest.ojc while collecting its log, and then checks which class files appear under out and
 * what the log says. The tests cover sources pulled in through -sourcepath, classes read from jars
 * and their update rules, whole packages, make runs driven by a dependency file, and response
 * files with wildcards.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Builds of many files: a.A uses b.B, both under src; c.C stands alone. */
public class BuildTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fixed past date, so a later setLastModified to now + 10 s, or to T + 1000, makes a source
     * newer than its class.
     */
    static final long T = 1000000000000L;

    File src, out;

    @Before
    public void sources() throws Exception {
        src = tmp.newFolder("src");
        out = tmp.newFolder("out");
        new File(src, "a").mkdir();
        new File(src, "b").mkdir();
        new File(src, "c").mkdir();
        ProgramTest.write(src, "a/A", "package a;\npublic class A { String s = b.B.name(); }\n").setLastModified(T);
        ProgramTest.write(src, "b/B", "package b;\npublic class B { public static String name() { return \"B\"; } }\n").setLastModified(T);
        ProgramTest.write(src, "c/C", "package c;\npublic class C { }\n").setLastModified(T);
    }

    /** The log of ojc run with args against the stand-in library. */
    static String ojc(String[] args) throws Throwable {
        ProgramTest.TextLog log = new ProgramTest.TextLog();
        ProgramTest.ojc(log, args);
        return log.text.toString();
    }

    String path(String rel) {
        return new File(tmp.getRoot(), rel).getPath();
    }

    boolean built(String cls) {
        return new File(out, cls + ".class").exists();
    }

    @Test
    public void compilesAlongFromTheSourcePath() throws Throwable {
        // Only A is named. B is compiled because A uses b.B and its source is on the source path,
        // while C is never reached.
        ojc(new String[] { "-s", "-sourcepath", src.getPath(), "-d", out.getPath(), path("src/a/A.java") });
        assertTrue(built("a/A") && built("b/B"));
        assertFalse(built("c/C"));

        // with out on the class path, B is compiled again only when its source is newer
        String[] args = { "-s", null, "-verbose", "-classpath", out.getPath(), "-sourcepath", src.getPath(),
                          "-d", out.getPath(), path("src/a/A.java") };
        // The null slot is filled before each run with the update mode under test.
        args[1] = "-updateimports";
        // With the default mode, B is read from its class file.
        assertTrue(ojc(args).indexOf("loading " + out.getPath()) >= 0);
        // B.java is dated into the future, so it is newer than B.class.
        new File(src, "b/B.java").setLastModified(System.currentTimeMillis() + 10000);
        args[1] = "-updateimports:none";
        assertTrue(ojc(args).indexOf("loading " + out.getPath()) >= 0);
        args[1] = "-updateimports:class";
        // With :class, the newer source causes B.class to be written again.
        assertTrue(ojc(args).indexOf("writing " + new File(out, "b/B.class").getPath()) >= 0);
    }

    @Test
    public void jarsOnTheClassPath() throws Throwable {
        // B.class is built alone, copied into b.jar, and then deleted, so the jar is B's only
        // source.
        ojc(new String[] { "-s", "-d", out.getPath(), path("src/b/B.java") });
        File lib = tmp.newFolder("lib");
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "b.jar")));
        jar.putNextEntry(new ZipEntry("b/B.class"));
        Files.copy(new File(out, "b/B.class").toPath(), jar);
        jar.close();
        new File(out, "b/B.class").delete();

        // Separators are passed as semicolons, but the log shows the search path with colons and
        // target/classes at the front.
        String log = ojc(new String[] { "-s", "-verbose", "-printsearch", "-classpath", path("c") + ";" + path("lib/b.jar"),
                                        "-d", out.getPath(), path("src/a/A.java") });   // semicolons, as -help says
        assertTrue(log, log.indexOf("[classpath: target/classes:" + path("c") + ":" + path("lib/b.jar") + "]") >= 0);
        assertTrue(log, log.indexOf("looking for b/B.class") >= 0);
        assertTrue(built("a/A") && !built("b/B"));

        // a newer source does not replace a class read from a jar, but with :jar it does
        new File(src, "b/B.java").setLastModified(System.currentTimeMillis() + 10000);
        // The extension dirs list both c and lib, so B is found in lib's jar.
        String[] args = { "-s", null, "-extdirs", path("c") + ";" + lib.getPath(), "-sourcepath", src.getPath(),
                          "-d", out.getPath(), path("src/a/A.java") };
        args[1] = "-updateimports:class";
        ojc(args);
        // With :class, a class read from a jar is kept despite its newer source.
        assertFalse(built("b/B"));
        args[1] = "-updateimports:jar";
        ojc(args);
        assertTrue(built("b/B"));

        // a class file cut short is a bad class file
        File b = new File(out, "b/B.class");
        // Keeps the first 20 bytes of B.class.
        Files.write(b.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(b.toPath()), 20));
        // lib holds no sources, so B can only come from the cut class file, which gives error #9.
        log = ojc(new String[] { "-s", "-classpath", out.getPath(), "-sourcepath", lib.getPath(),
                                 "-d", out.getPath(), path("src/a/A.java") });
        assertTrue(log, log.indexOf("error #9: cannot access class b.B; bad class file") >= 0);
    }

    @Test
    public void packagesOfTheSourcePath() throws Throwable {
        // Package d has no sources and draws warning 301; c is not asked for, so it is not built.
        String log = ojc(new String[] { "-sourcepath", src.getPath(), "-d", out.getPath(), "-p", "a", "b", "d" });
        assertTrue(built("a/A") && built("b/B"));
        assertFalse(built("c/C"));
        assertTrue(log, log.indexOf("warning #301: no sources found for package d") >= 0);
    }

    /** The classes that a make of both sources writes, as "pkg/Name " each. */
    String make(boolean rebuild) throws Throwable {
        // When rebuild is false, "-s" is passed a second time so the argument list keeps its
        // shape.
        String log = ojc(new String[] { "-s", rebuild ? "-rebuild" : "-s", "-verbose", "-make", path("deps.txt"),
                                        "-classpath", out.getPath(), "-sourcepath", src.getPath(),
                                        "-d", out.getPath(), path("src/a/A.java"), path("src/b/B.java") });
        String written = "";
        for (int i = log.indexOf("[writing "); i >= 0; i = log.indexOf("[writing ", i + 1)) {
            int end = log.indexOf(".class", i);
            // Cuts from the next-to-last '/' before ".class", so ".../out/b/B.class" gives "b/B ".
            written += log.substring(log.lastIndexOf('/', log.lastIndexOf('/', end) - 1) + 1, end) + " ";
        }
        return written;
    }

    @Test
    public void makeRebuildsChangedSourcesAndTheirUsers() throws Throwable {
        // 8 is two entries of four chars each, "a/A " and "b/B ".
        assertEquals(8, make(false).length());
        assertTrue(new File(path("deps.txt")).exists());
        // deps.txt records the last make, so nothing changed means nothing is written.
        assertEquals("", make(false));
        new File(src, "b/B.java").setLastModified(T + 1000);
        // Changing B rebuilds B and its user A.
        assertEquals(8, make(false).length());              // B and A, which uses it
        new File(src, "a/A.java").setLastModified(T + 1000);
        // Changing A rebuilds A alone, since B does not use it.
        assertEquals("a/A ", make(false));
        assertEquals("", make(false));
        // -rebuild writes both files regardless of their dates.
        assertEquals(8, make(true).length());
    }

    @Test
    public void responseFilesAndWildcards() throws Throwable {
        FileOutputStream args = new FileOutputStream(path("args.txt"));
        // The response file holds all of the options. The assertions below show that, with -rx c,
        // the recursive wildcard skips the c directory.
        args.write(("-d " + out.getPath() + " -rx c -recurse " + src.getPath() + "/*.java").getBytes());
        args.close();
        ojc(new String[] { "-s", "@" + path("args.txt") });
        assertTrue(built("a/A") && built("b/B"));
        assertFalse(built("c/C"));

        // System.out is saved and restored because the run with a "!" argument may redirect it;
        // the tree is expected in tree.txt.
        PrintStream old = System.out;
        try {
            ojc(new String[] { "-s", "-printtree", "-d", out.getPath(), path("src/c/C.java"), "!" + path("tree.txt") });
        } finally {
            System.setOut(old);
        }
        assertTrue(new File(path("tree.txt")).length() > 0);
    }
}
