/*
 * Covers the command line before compiling. Parameters.expand inlines an @ response file and
 * expands a *.java wildcard. Main.mainEntryPoint reports bad options to a given Log. A final check
 * shows that a failed run leaves no option state behind for the next run.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Argument expansion and option errors of the command line. */
public class CommandLineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void expandsResponseFileAndWildcard() throws Exception {
        File resp = tmp.newFile("args");
        FileOutputStream out = new FileOutputStream(resp);
        // Quotes group words and can sit inside one (o;"my src" gives o;my src), and "" gives an
        // empty argument. A backquote at a line end joins the next line, across \n or \r\n, so
        // long, name.java and .x become longname.java.x.
        out.write("-g \"a b.java\" o;\"my src\" \"\"\n  long`\nname.java`\r\n.x\n-nowarn\n".getBytes("US-ASCII"));
        out.close();
        File dir = tmp.newFolder("src");
        new File(dir, "X.java").createNewFile();
        new File(dir, "Y.JAVA").createNewFile();
        new File(dir, "Z.txt").createNewFile();

        String[] args = Parameters.expand(new String[] {
            "-verbose", "@" + resp.getPath(), dir.getPath() + "/*.java" });
        assertEquals(Arrays.asList(new String[] { "-verbose", "-g", "a b.java", "o;my src", "", "longname.java.x", "-nowarn" }),
                     Arrays.asList(args).subList(0, 7));
        String[] files = new String[] { args[7], args[8] };
        Arrays.sort(files);
        assertEquals(Arrays.asList(new String[] { dir.getPath() + File.separator + "X.java",
                                                  dir.getPath() + File.separator + "Y.JAVA" }),
                     Arrays.asList(files));
        assertEquals(9, args.length);
    }

    /** A Log that keeps what is printed. */
    static class StringLog implements Log {
        StringBuffer text = new StringBuffer();
        public void print(String s) { text.append(s); }
        public void println(String s) { text.append(s).append('\n'); }
        /**
         * Messages are kept as plain text, and the counts are always 0, so only the printed text
         * is checked.
         */
        public void printError(Storage source, int pos, ErrorInfo err) { println("error " + err); }
        public void printWarning(Storage source, int pos, ErrorInfo err) { println("warning " + err); }
        public int nerrors() { return 0; }
        public int nwarnings() { return 0; }
    }

    @Test
    public void badOptionsAreReported() throws Throwable {
        StringLog log = new StringLog();
        // -nosystemexit lets mainEntryPoint return instead of exiting the JVM, so the log can be
        // checked.
        Main.mainEntryPoint(new String[] { "-nosystemexit", "-frob" }, log);
        assertEquals("unrecognized option: -frob\n", log.text.toString());
        log = new StringLog();
        Main.mainEntryPoint(new String[] { "-nosystemexit", "-target", "1.9", "A.java" }, log);
        assertEquals("Target 1.9 not supported, use 1.1, 1.2, 1.3 or 1.4 only\n", log.text.toString());
        log = new StringLog();
        Main.mainEntryPoint(new String[] { "-nosystemexit", "-encoding", "FOO", "A.java" }, log);
        assertEquals("unsupported encoding: FOO\n", log.text.toString());
    }

    @Test
    public void optionsOfAnEarlierRunDoNotCarryOver() throws Throwable {
        ProgramTest.TextLog log = new ProgramTest.TextLog();
        // The first run's result is ignored. The second, with none of its options, must still
        // compile Q into dir, which shows -target 1.1 and -p did not persist.
        ProgramTest.ojc(log, new String[] { "-target", "1.1", "-p", "nosuch" });
        File dir = tmp.newFolder();
        assertTrue(log.text.toString(), ProgramTest.ojc(log, new String[] {
            "-d", dir.getPath(), ProgramTest.write(dir, "Q", "class Q { }\n").getPath() }));
        assertTrue(new File(dir, "Q.class").exists());
    }
}
