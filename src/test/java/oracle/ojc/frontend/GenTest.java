/*
 * Builds the bytecode of a static method f(int, int) by hand through Gen and the Item classes,
 * with no source text. start installs a new Proj, creates class GenT with its pool and method f,
 * and opens f for code emission. local and imm then make items whose loads and stores emit into f.
 * start sets the static fields it and c, and the helpers read them, so start runs first in each
 * test. The first test writes, loads and calls the class; the second checks the
 * definite-assignment errors raised by stores and loads.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import oracle.ojc.loader.ByteArrayClassLoader;
import oracle.ojc.storage.ByteArrayStore;
import oracle.ojc.storage.ExceptionLog;
import oracle.ojc.storage.ProgramError;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.IntConst;
import oracle.ojc.symtab.LongConst;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Scope;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;
import org.junit.Test;

/** Methods generated through Gen and the items, run on this JVM.
 */
public class GenTest implements ByteCodes {

    static Typ it;
    static ClassObj c;

    static FunObj start() {
        Proj.cur = new Proj(new StdClassFile());
        Proj.cur.switches.targetMajorVersion = 48;
        it = Proj.cur.intTyp;
        c = ClassObj.newClass(1, Name.fromString("GenT"), Proj.cur.rootPackage);
        c.superclass = Proj.cur.objectClass;
        c.locals = new Scope(null, c);
        c.pool = Gen.newPool();
        // Access flags 9 are public (1) plus static (8). The type takes two ints and returns int,
        // matching the two parameters that local creates.
        FunObj f = new FunObj(9, Name.fromString("f"),
                              FunTyp.make(new Typ[] { it, it }, it, null, null), c);
        c.locals.enter(f);
        Gen.startMethod(f, true);
        return f;
    }

    static LocalItem local(String name, int mods, boolean param) {
        VarObj v = new VarObj(mods, Name.fromString(name), it, c);
        // A true param takes a parameter slot from Gen.newParam, otherwise a local slot from
        // Gen.newLocal. The tests make a and b, in f's parameter order, before r.
        return LocalItem.make(0, param ? Gen.newParam(v) : Gen.newLocal(v));
    }

    static ImmediateItem imm(int i) {
        return ImmediateItem.make(IntConst.make(6, i));
    }

    /** static int f(int a, int b) {
     *      int r;
     *      switch (a) {
     *      case 1: case 2: r = b + 100; break;
     *      case 1000: r = (int)(b * 3000000000L % 7); break;
     *      default: r = a > b && b != 0 ? a : -40000;
     *      }
     *      r += 5;
     *      return r;
     *  }
     */
    @Test
    public void generatedMethodRuns() throws Exception {
        start();
        LocalItem a = local("a", 0, true), b = local("b", 0, true), r = local("r", 0, false);
        Typ lt = Proj.cur.longTyp;
        a.load(it);
        // The keys come unsorted; each gets its own switchCase below, and switchDefault marks the
        // remaining values.
        Label sw = Gen.switchStart(new int[] { 1000, 2, 1 });
        Gen.switchCase(sw, 1);
        // Cases 1 and 2 mark the same code, as "case 1: case 2:" does.
        Gen.switchCase(sw, 2);
        b.load(it);
        imm(100).load(it);
        Gen.emitop(96);                                 // iadd
        r.store(it);
        // Acts as break. The label stays open until the second break is merged into it, and it is
        // resolved just before r += 5.
        Label exit = Gen.branch(GOTO);
        Gen.switchCase(sw, 1000);
        // Widening b to long first keeps b * 3000000000L in 64 bits; with b = 4 the product is
        // 12000000000 before the remainder.
        b.coerce(it, lt).load(lt);
        ImmediateItem.make(LongConst.make(7, 3000000000L)).load(lt);
        Gen.emitop(105);                                // lmul
        ImmediateItem.make(LongConst.make(7, 7)).load(lt);
        Gen.emitop(113);                                // lrem
        // The long result left on the stack is narrowed back to int for the store to r.
        Item.stackItem.coerce(lt, it);
        r.store(it);
        exit = Gen.mergeLabels(exit, Gen.branch(GOTO));
        Gen.switchDefault(sw);
        a.load(it);
        b.load(it);
        CondItem gt = CondItem.make(163);               // if_icmpgt
        // If a > b is false, the whole && is false, so these jumps are kept for merging with the
        // false jumps of b != 0.
        Label falseJumps = gt.jumpFalse();              // &&
        Gen.resolve(gt.trueJumps);
        CondItem ne = b.mkCond();
        // The && item tests ne's opcode, keeps ne's true jumps, and carries the false jumps of
        // both tests.
        CondItem and = CondItem.make(ne.opcode, ne.trueJumps,
                                     Gen.mergeLabels(falseJumps, ne.falseJumps));
        Label elseJumps = and.jumpFalse();              // ?:
        Gen.resolve(and.trueJumps);
        a.load(it);
        Label end = Gen.branch(GOTO);
        Gen.resolve(elseJumps);
        imm(-40000).load(it);
        // Both arms end with one int on the stack, which is stored once to r.
        Gen.resolve(end);
        r.store(it);
        Gen.resolve(exit);
        r.incr(5);
        r.load(it);
        Gen.emitop(IRETURN);
        // Code after IRETURN is unreachable, so Gen.alive is false before endMethod.
        assertFalse(Gen.alive);
        Gen.endMethod();

        ByteArrayStore out = new ByteArrayStore(null, "out");
        out.mkdir();
        Proj.cur.classfile.writeClass(c, out.create("GenT.class"), null);
        ByteArrayClassLoader loader = new ByteArrayClassLoader();
        loader.add("GenT", out.open("GenT.class").read());
        Method m = loader.loadClass("GenT").getMethod("f", new Class[] { int.class, int.class });
        // Each row is a, b, expected. {1, 5, 110} is 5 + 100 + 5. {7, 3, 12} takes a, since 7 > 3
        // and 3 != 0. {7, 0, -39995} and {3, 9, -39995} fail the && and get -40000 + 5.
        int[][] cases = { { 1, 5, 110 }, { 2, 0, 105 }, { 1000, 4, (int)(4 * 3000000000L % 7) + 5 },
                          { 7, 3, 12 }, { 7, 0, -39995 }, { 3, 9, -39995 } };
        for (int i = 0; i < cases.length; i++)
            assertEquals(new Integer(cases[i][2]), m.invoke(null, new Object[] {
                new Integer(cases[i][0]), new Integer(cases[i][1]) }));
    }

    /** Definite assignment follows the jumps: a final assigned in both
     *  arms of an if is fine, a second assignment after it is not, nor
     *  is a read of a local never assigned.
     */
    @Test
    public void definiteAssignmentFollowsJumps() {
        start();
        // An ExceptionLog turns each reported error into the ProgramError caught below.
        Report.log = new ExceptionLog();
        Report.source = new ByteArrayStore(null, "<expr>");
        // Modifier 0x10 makes x final, so a second assignment to it is an error.
        LocalItem a = local("a", 0, true), x = local("x", 0x10, false), y = local("y", 0, false);
        CondItem cond = a.mkCond();
        Label elseJumps = cond.jumpFalse();
        imm(1).load(it);
        x.store(it);
        Label end = Gen.branch(GOTO);
        Gen.resolve(elseJumps);
        imm(2).load(it);
        x.store(it);
        // At this point x is assigned on both incoming paths, so the load passes.
        Gen.resolve(end);
        x.load(it);
        try {
            x.store(it);
            fail();
        } catch (ProgramError e) {
            // The match must start after position 0, so some text precedes it in the message.
            assertTrue(e.getMessage().indexOf("variable x might already have been assigned") > 0);
        }
        try {
            // y is never stored on any path, so reading it is reported.
            y.load(it);
            fail();
        } catch (ProgramError e) {
            assertTrue(e.getMessage().indexOf("variable y might not have been initialized") > 0);
        }
    }
}
