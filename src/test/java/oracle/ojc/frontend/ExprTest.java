/*
 * Checks ojc's handling of expressions in two ways: one program whose printed output must match
 * Java semantics, and one faulty method whose error numbers must match. run writes the source as
 * T.java into a fresh temporary folder and compiles it there. It then loads T through a
 * URLClassLoader on that folder and returns what T.main printed. errors compiles without writing
 * class files, requires the compile to fail, and reduces the log to a short "line:number" string.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The expression trees: a program compiled by ojc and run, and the
 *  errors of wrong expressions.
 */
public class ExprTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** What T.main prints, T.java being src compiled by ojc. */
    String run(String src) throws Throwable {
	// A new folder per call gives each compiled program its own class path.
	File dir = tmp.newFolder();
	File f = ProgramTest.write(dir, "T", src);
	assertTrue(ProgramTest.ojc(new ProgramTest.TextLog(), new String[] { "-d", dir.getPath(), "-s", f.getPath() }));
	return ProgramTest.run(new URLClassLoader(new URL[] { dir.toURI().toURL() }), "T");
    }

    /** The "line:number" of each error ojc reports for T.java of src. */
    String errors(String src) throws Throwable {
	File f = ProgramTest.write(tmp.getRoot(), "T", src);
	ProgramTest.TextLog log = new ProgramTest.TextLog();
	assertFalse("no error", ProgramTest.ojc(log, new String[] { "-nowrite", "-s", f.getPath() }));
	StringBuffer sb = new StringBuffer();
	String[] lines = log.text.toString().split("\n");
	for (int i = 0; i < lines.length; i++) {
	    int k = lines[i].indexOf(": error #");
	    if (k < 0) continue;
	    // Takes the text between ": error #", which is nine characters long, and the next colon,
	    // so ".../T.java:5: error #26: ..." yields "26".
	    String num = lines[i].substring(k + 9, lines[i].indexOf(':', k + 9));
	    // Skips the path and the colon after it to reach the line number, so the example appends
	    // "5:26 ". Lines without ": error #" were skipped above.
	    sb.append(lines[i].substring(f.getPath().length() + 1, k)).append(':').append(num).append(' ');
	}
	// trim drops the space after the last entry.
	return sb.toString().trim();
    }

    @Test
    public void program() throws Throwable {
	// Worked values: f(b) and f(c) pick f(int), because widening to int beats long, and f(null)
	// picks String as the most specific. sb++ takes 127 to -128. (int)3.99e10 saturates at
	// 2147483647, and (byte)300.7 becomes 300, then 44. (yes ? 'y' : 0) stays char because 0 is a
	// constant that fits char, while (yes ? 'y' : i) is the int 121.
	assertEquals("intintintlongdoubleStringStringObject\n"
		     + "1 1 -1.0 b 1 -1 -128 4\n"
		     + "1 3 1 -1 4 6 -128 -2 127\n"
		     + "-56 B -1 2147483647 -2 y 44\n"
		     + "y 1.0 1 121 null\n"
		     + "true false 1 false\n"
		     + "3 3 0 a null 6\n",
		     run("public class T {\n"
			 + " static int si; int fi; static byte sb = 127;\n"
			 + " static String f(int x) { return \"int\"; }\n"
			 + " static String f(long x) { return \"long\"; }\n"
			 + " static String f(double x) { return \"double\"; }\n"
			 + " static String f(Object x) { return \"Object\"; }\n"
			 + " static String f(String x) { return \"String\"; }\n"
			 + " public static void main(String[] args) {\n"
			 + "  byte b = 1; char c = 'c'; short s = 2; float fl = 1;\n"
			 + "  System.out.println(f(b) + f(c) + f(s) + f(2L) + f(fl) + f(\"\") + f(null) + f(new int[0]));\n"
			 + "  T t = new T(); int i = 0; long l = 0; double d = 0; char ch = 'a'; int[] arr = {5};\n"
			 + "  i++; ++l; d--; ch++; t.fi++; si--; sb++; arr[0]--;\n"
			 + "  System.out.println(i + \" \" + l + \" \" + d + \" \" + ch + \" \" + t.fi + \" \" + si"
			 + " + \" \" + sb + \" \" + arr[0]);\n"
			 + "  System.out.println(i++ + \" \" + ++i + \" \" + t.fi-- + \" \" + --t.fi + \" \" + arr[0]++"
			 + " + \" \" + ++arr[0] + \" \" + sb-- + \" \" + --si + \" \" + sb);\n"
			 + "  final int K = 'A' + 1; double dd = 300.7;\n"
			 + "  System.out.println((byte)200 + \" \" + (char)K + \" \" + (short)-1.5 + \" \" + (int)3.99e10"
			 + " + \" \" + (long)-2.5f + \" \" + (K > 60 ? \"y\" : \"n\") + \" \" + (byte)dd);\n"
			 + "  boolean yes = i > 0;\n"
			 + "  System.out.println((yes ? 'y' : 0) + \" \" + (yes ? 1 : 2.0) + \" \" + (yes ? b : s)"
			 + " + \" \" + (yes ? 'y' : i) + \" \" + (yes ? null : \"s\"));\n"
			 + "  Object o = arr;\n"
			 + "  System.out.println((o instanceof int[]) + \" \" + (o instanceof Object[]) + \" \""
			 + " + ((int[])o).length + \" \" + (null instanceof Object));\n"
			 + "  int[][] m = {{1}, {2, 3}, {}}; String[] ss = new String[] {\"a\", null};\n"
			 + "  System.out.println(m[1][1] + \" \" + m.length + \" \" + m[2].length + \" \" + ss[0]"
			 + " + \" \" + ss[1] + \" \" + (m[1][0] += 4));\n"
			 + " }\n"
			 + "}\n"));
    }

    @Test
    public void wrongExpressions() throws Throwable {
	// Entries appear in report order. The declarations of y, c and t give two errors, since 128
	// does not fit byte and -1 does not fit char, while 'a' fits short.
	assertEquals("2:102 3:100 4:26 5:26 6:26 7:112 8:101 8:101 9:10 10:100 10:26 11:33",
		     errors("class T { void m(int i, Object o) {\n"
			    + " String s = (String)i;\n"
			    + " Object x = i > 0 ? o : 1;\n"
			    + " 3++;\n"
			    + " i[0] = 1;\n"
			    + " boolean b = i instanceof Object;\n"
			    + " int j = -true;\n"
			    + " byte y = 128; char c = -1; short t = 'a';\n"
			    + " m(1L, o);\n"
			    + " int[] a = {1, \"x\"}; int n = {1};\n"
			    + "} T() { int q; super(); } }\n"));
    }
}
