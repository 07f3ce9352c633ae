/*
 * Tests DepInfo's make records. Two classes are built by hand, with a.A's constant pool holding
 * b.B, and the records are written to a file, cleared and read back. The records are then queried
 * for what needs making and which sources use a given one. File dates are set explicitly so that
 * each class file is one second newer than its source until the test changes that.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Hashtable;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.PlainFile;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Pool;
import oracle.ojc.symtab.Proj;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The make data: a.A uses b.B, both compiled into out. */
public class DepInfoTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A base time in milliseconds; class files are stamped T + 1000, one second after their
     * sources.
     */
    static final long T = 1000000000000L;

    Storage file(String path, long date) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        f.setLastModified(date);
        return new PlainFile(f);
    }

    /** The tree of class pkg.name, compiled at date, whose pool holds itself and uses. */
    static AST[] classDef(String pkg, String name, long date, ClassObj[] uses) throws Exception {
        // DepInfo reads a class's uses from its pool; here the pool holds the class itself and
        // each class in uses.
        ClassObj c = ClassObj.newClass(1, Name.fromString(name),
                                       Proj.cur.classfile.loadPackage(Name.fromString(pkg)));
        c.pool = new Pool();
        c.pool.put(c);
        for (int i = 0; i < uses.length; i++)
            c.pool.put(uses[i]);
        c.modDate = date;
        ClassDef t = new ClassDef(0, c.name, 1, null, new ASTS(), null);
        t.obj = c;
        return new AST[] { t };
    }

    @Test
    public void recordsWrittenAndReadBackDecideWhatToMake() throws Exception {
        // DepInfo keeps static state, so it is cleared first; Proj.cur must be set before classDef
        // loads packages through it.
        Proj.cur = new Proj(new StdClassFile());
        DepInfo.clear();
        Storage a = file("src/a/A.java", T), b = file("src/b/B.java", T);
        Storage out = new PlainFile(tmp.newFolder("out"));
        file("out/a/A.class", T + 1000);
        file("out/b/B.class", T + 1000);
        file("src/b/B.class", T + 1000);
        AST[] bt = classDef("b", "B", T + 1000, new ClassObj[0]);
        DepInfo.addSource(b, bt);
        DepInfo.addSource(a, classDef("a", "A", T + 1000, new ClassObj[] { (ClassObj) ((ClassDef) bt[0]).obj }));
        Storage deps = file("deps.txt", T);
        // Written, cleared and read back, so every assertion below runs on the records as read
        // from deps.txt.
        DepInfo.write(deps);
        DepInfo.clear();
        DepInfo.read(deps);

        assertFalse(DepInfo.needToMake(a, out));
        assertFalse(DepInfo.needToMake(b, out));
        assertFalse(DepInfo.needToMake(b, null)); // src/b/B.class beside the source
        Hashtable users = new Hashtable();
        DepInfo.findUsedBySources(b, users);
        assertEquals(1, users.size());
        // Users are keyed by source path, with the same path as a Name for the value; only a.A
        // uses b.B.
        assertEquals(a.getPath(), ((Name) users.get(a.getPath())).toString());
        users.clear();
        DepInfo.findUsedBySources(a, users);
        assertTrue(users.isEmpty());

        assertTrue(DepInfo.needToMake(file("src/a/C.java", T), out)); // unknown
        new File(tmp.getRoot(), "out/a/A.class").delete();             // class file missing
        assertTrue(DepInfo.needToMake(a, out));
        // The new date T + 2000 is later than B.class at T + 1000.
        file("src/b/B.java", T + 2000);                                // newer source
        assertTrue(DepInfo.needToMake(b, out));
    }
}
