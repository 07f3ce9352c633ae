/*
 * Round-trips compiler class objects through class files. The tests build classes in memory and
 * write them with writeClass into a ByteArrayStore. The store is then either read back by a fresh
 * Proj through its class path, or defined by a real JVM through ByteArrayClassLoader. The last
 * test checks how a too-new or absent class file is refused.
 */
package oracle.ojc.symtab;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import oracle.ojc.frontend.StdClassFile;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.loader.ByteArrayClassLoader;
import oracle.ojc.storage.ByteArrayStore;
import org.junit.Test;

/** Class files written by ClassFile.writeClass, read back by ClassFile
 *  and defined by ByteArrayClassLoader.
 */
public class ClassFileTest {

    static Name n(String s) { return Name.fromString(s); }

    /**
     * Sets up the scope and pool that method() and writeClass fill.
     */
    static ClassObj newClass(String pkg, String name, int mods, ClassObj sup, ClassObj[] ifaces)
            throws LoadError {
        ClassObj c = ClassObj.newClass(mods, n(name), Proj.cur.classfile.loadPackage(n(pkg)));
        c.superclass = sup;
        c.interfaces = ifaces;
        c.locals = new Scope(null, c);
        c.pool = new Pool();
        return c;
    }

    /** A static method of the given type whose code is the given bytes. */
    static FunObj method(ClassObj c, String name, FunTyp t, int mods, int[] bytes, int stack) {
        FunObj m = new FunObj(mods, n(name), t, c);
        // Bit 8 of the modifiers is the JVM static flag, and it is passed to Code.
        m.code = new Code(m, (mods & 8) != 0, false);
        for (int i = 0; i < bytes.length; i++)
            m.code.addCode((byte) bytes[i]);
        m.code.max_stack = stack;
        // Instance methods need one extra slot for this, so run (mods 1, two arguments) gets 3.
        m.code.max_locals = t.argtyps.length + ((mods & 8) != 0 ? 0 : 1);
        c.locals.enter(m);
        return m;
    }

    static void write(ClassObj c, ByteArrayStore out) throws Exception {
        String pkg = c.owner.name.toString();     // createDir would empty it
        // Reopening an existing package directory lets several classes share it.
        Storage dir = out.open(pkg) != null ? out.open(pkg) : out.createDir(pkg);
        Proj.cur.classfile.writeClass(c, dir.create(c.name + ".class"), null);
    }

    @Test
    public void writtenClassReadsBack() throws Exception {
        Proj.cur = new Proj(new StdClassFile());
        ByteArrayStore out = new ByteArrayStore(null, "out");
        out.mkdir();
        ClassObj base = newClass("p", "Base", 1, null, new ClassObj[0]);
        // 0x601 is public, interface and abstract.
        ClassObj marker = newClass("p", "Marker", 0x601, null, new ClassObj[0]);
        ClassObj probe = newClass("p", "Probe", 1, base, new ClassObj[] { marker });
        // 0x19 is public, static and final; 0x18 drops public.
        probe.locals.enter(new VarObj(0x19, n("SIX"), IntConst.make(6, 42), probe));
        probe.locals.enter(new VarObj(0x18, n("S"), StringConst.make(11, "hi"), probe));
        // 9 is public and static.
        method(probe, "one", FunTyp.make(new Typ[0], Proj.cur.intTyp, null, null), 9,
               new int[] { 0x04, 0xac }, 1);                        // iconst_1; ireturn
        // run declares Base as thrown, so the read-back check below can follow the name back to a
        // class.
        TypSet thrown = new TypSet(base.typ, null);
        method(probe, "run", FunTyp.make(new Typ[] { ArrayTyp.make(Proj.cur.intTyp), Proj.cur.stringTyp },
                                         Proj.cur.voidTyp, thrown, thrown), 1, new int[] { 0xb1 }, 0);
        write(base, out);
        write(marker, out);
        write(probe, out);

        // A new Proj holds no classes from the writing phase, so everything below comes from the
        // written bytes.
        Proj.cur = new Proj(new StdClassFile());
        Proj.cur.classPath = new Storage[] { out };
        Proj.cur.sourcePath = new Storage[0];
        ClassObj c = Proj.cur.classfile.enterClass(n("p.Probe"));
        // The assertions on one.code below depend on method bodies being read, so readCode is set
        // before load.
        c.readCode = true;
        // load returns the object that enterClass already created.
        assertSame(c, Proj.cur.classfile.load(n("p.Probe"), false));
        assertEquals("p.Probe", c.fullname.toString());
        // The writer adds 0x20, the class-file super flag. The mask keeps only the 16 class-file
        // flag bits.
        assertEquals(1 | 0x20, c.modifiers & 0xffff);
        assertEquals("p.Base", c.superclass.fullname.toString());
        assertNull(c.superclass.superclass);
        assertEquals(1, c.interfaces.length);
        assertEquals("p.Marker", c.interfaces[0].fullname.toString());
        assertTrue((c.interfaces[0].modifiers & 0x200) != 0);

        Obj six = c.locals.lookup(n("SIX")).obj;
        assertEquals(0x19, six.modifiers & 0xffff);
        assertEquals(42, ((ConstTyp) six.typ).intValue());
        assertEquals("hi", ((ConstTyp) c.locals.lookup(n("S")).obj.typ).stringValue());

        FunObj one = (FunObj) c.locals.lookup(n("one")).obj;
        assertEquals("()I", ClassFile.typeSig(one.typ, false, false).toString());
        // cp is the code length: iconst_1 at 0 and ireturn at 1.
        assertEquals(2, one.code.cp);
        assertEquals((byte) 0xac, one.code.code[1]);
        assertEquals(1, one.code.max_stack);
        FunObj run = (FunObj) c.locals.lookup(n("run")).obj;
        assertEquals("([ILjava/lang/String;)V", ClassFile.typeSig(run.typ, false, false).toString());
        // The thrown type resolves to the same object as the superclass, so p.Base was entered
        // only once.
        assertSame(c.superclass, run.typ.thrownExcs().typ.obj);
    }

    @Test
    public void loaderDefinesWrittenClass() throws Exception {
        Proj.cur = new Proj(new StdClassFile());
        ByteArrayStore out = new ByteArrayStore(null, "out");
        out.mkdir();
        // Object is the superclass here because the JVM will not define a class that has no
        // superclass.
        ClassObj c = newClass("q", "Seven", 1, Proj.cur.objectClass, new ClassObj[0]);
        c.locals.enter(new VarObj(0x19, n("NAME"), StringConst.make(11, "seven"), c));
        method(c, "seven", FunTyp.make(new Typ[0], Proj.cur.intTyp, null, null), 9,
               new int[] { 0x10, 7, 0xac }, 1);                      // bipush 7; ireturn
        write(c, out);

        ByteArrayClassLoader loader = new ByteArrayClassLoader();
        loader.add("q.Seven", out.open("q").open("Seven.class").read());
        Class k = loader.loadClass("q.Seven");
        Method m = k.getMethod("seven", new Class[0]);
        // Invoking the static method with a null receiver runs the written bytecode, which pushes
        // 7.
        assertEquals(new Integer(7), m.invoke(null, new Object[0]));
        assertEquals("seven", k.getField("NAME").get(null));
    }

    @Test
    public void refusesMissingAndNewerClassFiles() throws Exception {
        Proj.cur = new Proj(new StdClassFile());
        // The file is written with major version 49, which the next default Proj refuses.
        Proj.cur.switches.targetMajorVersion = 49;
        ByteArrayStore out = new ByteArrayStore(null, "out");
        out.mkdir();
        write(newClass("p", "New", 1, null, new ClassObj[0]), out);
        Proj.cur = new Proj(new StdClassFile());
        Proj.cur.classPath = new Storage[] { out };
        Proj.cur.sourcePath = new Storage[0];
        try {
            Proj.cur.classfile.load(n("p.New"), false);
            fail();
        } catch (LoadError e) {
            // The message is also the assertion message, so a failure shows the actual text.
            assertTrue(e.getMessage(), e.getMessage().startsWith("class file has wrong version 49.0"));
        }
        try {
            Proj.cur.classfile.load(n("p.Gone"), false);
            fail();
        } catch (LoadError e) {
            // The expected path uses the platform separator.
            assertEquals("file p" + java.io.File.separator + "Gone.class not found", e.getMessage());
        }
    }
}
