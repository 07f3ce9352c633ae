/*
 * Compiles small sources with ojc through ProgramTest and checks the exact log text. That includes
 * each message with its source line and caret, the final counts, and how options change them.
 * compile builds the argument list, writes the sources and replaces the log field, which each test
 * reads after each call. Warnings alone still let the compile succeed, while errors make it fail
 * and leave no class files.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What a user sees of errors and warnings: their format, order and
 *  counts, the switches that filter them, deprecation.
 */
public class MessageTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced on each compile, so it holds only the messages of the latest run.
     */
    private ProgramTest.TextLog log;

    /** Compile the sources (name, text, ...) in one folder with the
     *  options, into its out folder; whether it compiled.
     */
    private boolean compile(File dir, String[] sources, String[] options) throws Throwable {
        // Three slots go to "-d", the out folder and "-s", plus one per source, since sources come
        // as name-text pairs. BAD with four options needs 4 + 3 + 1 = 8.
        String[] args = new String[options.length + 3 + sources.length / 2];
        System.arraycopy(options, 0, args, 0, options.length);
        int n = options.length;
        args[n++] = "-d";
        args[n++] = new File(dir, "out").getPath();
        args[n++] = "-s";
        for (int i = 0; i < sources.length; i += 2)
            args[n++] = ProgramTest.write(dir, sources[i], sources[i + 1]).getPath();
        // The out folder is made before ojc runs, because it is the -d target.
        new File(dir, "out").mkdir();
        log = new ProgramTest.TextLog();
        return ProgramTest.ojc(log, args);
    }

    /**
     * The source reads an unknown variable in f and puts tags in a line comment and a doc comment.
     * In g it has two type errors after a tab and a non-ASCII character, which tests how the caret
     * line is built.
     */
    private static final String[] BAD = { "Bad",
        "public class Bad {\n" +
        "  int f() { return missing; }\n" +
        "  // @TODO two errors follow\n" +
        "  void g() {\n" +
        "\tint i = \"\u00e9\"; boolean b = 1;\n" +
        "  }\n" +
        "  /** @FIXME */ int h;\n" +
        "}\n" };

    @Test
    public void formatOrderAndCounts() throws Throwable {
        File dir = tmp.newFolder();
        assertFalse(compile(dir, BAD, new String[] { "-warningtag", "TODO,@FIXME", "-encoding", "UTF-8" }));
        // Messages carry the canonical path of the source.
        String file = new File(dir, "Bad.java").getCanonicalPath();
        assertEquals(
            file + ":2: error #10: variable missing not found in class Bad\n" +
            "  int f() { return missing; }\n" +
            "                   ^\n" +
            file + ":3: warning #303: tag @TODO found in comment\n" +
            "  // @TODO two errors follow\n" +
            "     ^\n" +
            file + ":5: error #100: incompatible types; found: java.lang.String, required: int\n" +
            "\tint i = \"\u00e9\"; boolean b = 1;\n" +
            "\t        ^\n" +
            file + ":5: error #100: incompatible types; found: int, required: boolean\n" +
            "\tint i = \"\u00e9\"; boolean b = 1;\n" +
            "\t                         ^\n" +
            file + ":7: warning #303: tag @FIXME found in comment\n" +
            "  /** @FIXME */ int h;\n" +
            "      ^\n" +
            "3 errors\n" +
            "2 warnings\n", log.text.toString());
        // Errors leave the out folder empty.
        assertEquals(0, new File(dir, "out").list().length);
        // With -msglimit:1 the log stops after the first error's caret and reports 1 error.
        // Without -warningtag, no tag warnings appear.
        assertFalse(compile(tmp.newFolder(), BAD, new String[] { "-msglimit:1" }));
        assertTrue(log.text.toString().endsWith("        ^\n1 error\n"));
        // A negative limit lets all three errors through.
        assertFalse(compile(tmp.newFolder(), BAD, new String[] { "-msglimit:-1" }));
        assertTrue(log.text.toString().endsWith("\n3 errors\n"));
    }

    @Test
    public void switchesFilterWarnings() throws Throwable {
        String[] src = { "W",
            "public class W { static int s;\n" +
            "  int f(W w) { if (s > 0) ; return w.s; } }\n" };
        // Each entry pairs options with the warnings expected. The source has an empty if body and
        // a static field read through an instance. With no options nothing is shown, -warn:486
        // enables one number, and -nowarn after -warn removes one warning or all of them.
        String[][] cases = {
            {}, {},
            { "-warn" }, { "warning #486", "warning #320" },
            { "-warn:486" }, { "warning #486" },
            { "-warn", "-nowarn:486" }, { "warning #320" },
            { "-warn", "-nowarn" }, {},
        };
        for (int i = 0; i < cases.length; i += 2) {
            assertTrue(compile(tmp.newFolder(), src, cases[i]));   // warnings alone: exit 0
            assertWarnings(cases[i + 1]);
        }
    }

    /** The log holds these warnings and no other. */
    private void assertWarnings(String[] warnings) {
        String text = log.text.toString();
        // n occurrences of "warning #" split the text into n + 1 parts, so this rejects warnings
        // beyond those listed. The text is the failure message.
        assertEquals(text, warnings.length, text.split("warning #").length - 1);
        ProgramTest.assertMessages(log, warnings);
    }

    @Test
    public void deprecation() throws Throwable {
        String[] old = { "Old",
            "public class Old {\n" +
            "  /** @deprecated use nothing */\n" +
            "  public static void old() { }\n" +
            "  /** @deprecated */ public Old() { }\n" +
            "}\n" };
        String[] use = { "Use", "class Use { void m() { Old.old(); new Old(); } }\n" };
        String[] both = { old[0], old[1], use[0], use[1] };
        String[] warns = { "Use.java:1: warning #302: method old() in Old has been deprecated",
                           "method Old() in Old has been deprecated" }, none = {};
        File dir = tmp.newFolder();
        // Compiled alone with -list:deprecated, Old is reported as an Info line, and its class
        // file stays in out for the classpath cases.
        assertTrue(compile(dir, old, new String[] { "-list:deprecated" }));
        assertTrue(log.text.toString(), log.text.indexOf("Old.java: Info: method Old.old deprecated") >= 0);
        String cp = new File(dir, "out").getPath();
        // Each triple holds options, sources and expected warnings. Use compiled against Old's
        // class file warns only with -deprecation. With Old compiled in the same run, only
        // -deprecation:self warns.
        String[][] cases = {
            { "-classpath", cp }, use, none,
            { "-classpath", cp, "-deprecation" }, use, warns,
            { "-deprecation" }, both, none,
            { "-deprecation:self" }, both, warns,
        };
        for (int i = 0; i < cases.length; i += 3) {
            // The same dir is reused, so the Old.class from the first compile stays in out.
            assertTrue(compile(dir, cases[i + 1], cases[i]));
            assertWarnings(cases[i + 2]);
        }
    }
}
