/*
 * Builds a fresh Proj for each test, with Object and String marked as read, and installs a Log in
 * Report that records the numbers of reported errors. The tests then run overload and operator
 * resolution, constant folding, conversions, identifier lookup and modifier checks on symbols made
 * by hand. Each test ends by comparing the whole error string, so the order of the calls fixes the
 * text it expects.
 */
package oracle.ojc.frontend;

import static org.junit.Assert.*;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.symtab.ArrayTyp;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.DoubleConst;
import oracle.ojc.symtab.FloatConst;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.IntConst;
import oracle.ojc.symtab.LongConst;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.OperatorObj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Scope;
import oracle.ojc.symtab.StringConst;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;
import org.junit.Before;
import org.junit.Test;

/** The rules of Attr and ConstantFolder on hand-made symbols.
 */
public class AttrTest {

    /**
     * p is also installed as Proj.cur, which symbol-table code such as Typ reads directly.
     */
    Proj p;
    /**
     * Each number is followed by one space, so the expected strings end in a space.
     */
    StringBuffer errors = new StringBuffer();  // the numbers of the errors reported
    /**
     * Serves as the context for op and for the lookups in the overload test.
     */
    Env env = new Env(null, null);

    @Before
    public void setUp() {
        // Proj.cur must be set before any symbol is built, since constructors like Typ's read it.
        p = Proj.cur = new Proj(new StdClassFile());
        // java.lang classes as if read: no class file is loaded
        p.objectClass.modifiers = 1;
        p.objectClass.locals = new Scope(null, p.objectClass);
        // Public plus final in class-file flags; canCast relies on String being final.
        p.stringClass.modifiers = 1 | 0x10;
        p.stringClass.superclass = p.objectClass;
        // Only errors are recorded, in the order they are reported.
        Report.init(new Log() {
            public void print(String s) {}
            public void println(String s) {}
            public void printError(Storage source, int pos, ErrorInfo err) {
                errors.append(err.getNumber()).append(' ');
            }
            public void printWarning(Storage source, int pos, ErrorInfo err) {}
            public int nerrors() { return 0; }
            public int nwarnings() { return 0; }
        });
    }

    /**
     * Gives the class an empty scope of its own, so method can enter members into it.
     */
    ClassObj cls(String name, ClassObj sup, int mods) {
        ClassObj c = ClassObj.newClass(mods, Name.fromString(name), p.rootPackage);
        c.superclass = sup;
        c.locals = new Scope(null, c);
        return c;
    }

    FunObj method(ClassObj c, String name, Typ[] args) {
        FunObj f = new FunObj(1, Name.fromString(name), FunTyp.make(args, p.voidTyp, null, null), c);
        c.locals.enter(f);
        return f;
    }

    /**
     * Resolves an operator through the same identifier lookup, with the operand types as
     * arguments.
     */
    Obj op(String name, Typ[] args) {
        return Attr.resolveIdent(new AST(0, 44), Name.fromString(name), env, 8, args);
    }

    /**
     * The operator is resolved for the operand types and then folded with its opcode and result
     * type. When r is null the argument array has one element, so the operator is unary.
     */
    Typ fold(String name, ConstTyp l, ConstTyp r) {
        Obj o = op(name, r == null ? new Typ[] { l } : new Typ[] { l, r });
        return ConstantFolder.fold(0, l, r, ((OperatorObj) o).opcode, ((FunTyp) o.typ).restyp);
    }

    static IntConst i(int v) { return IntConst.make(6, v); }

    @Test
    public void overloadChoosesMostSpecific() {
        Typ it = p.intTyp, lt = p.longTyp, st = p.stringTyp, ot = p.objectTyp;
        ClassObj a = cls("A", p.objectClass, 1);
        FunObj fInt = method(a, "f", new Typ[] { it });
        FunObj fLong = method(a, "f", new Typ[] { lt });
        FunObj fObj = method(a, "f", new Typ[] { ot });
        FunObj fStr = method(a, "f", new Typ[] { st });
        ClassObj b = cls("B", a, 1);
        FunObj bInt = method(b, "f", new Typ[] { it });   // overrides A.f(int)
        // Called after all of B's methods are entered and before any lookup through B.
        Attr.fixupScope(0, b);
        Name f = Name.fromString("f");
        // byte widens to int, and B's f(int), which overrides A's, is the one chosen.
        assertSame(bInt, Attr.resolveSelectFromType(0, b, f, env, 8, new Typ[] { p.byteTyp }));
        // char widens to int and to long; int is the closer of the two.
        assertSame(fInt, Attr.resolveSelectFromType(0, a, f, env, 8, new Typ[] { p.charTyp }));
        assertSame(fLong, Attr.resolveSelectFromType(0, b, f, env, 8, new Typ[] { lt }));
        // null converts to both String and Object, and String wins as the subtype.
        assertSame(fStr, Attr.resolveSelectFromType(0, b, f, env, 8, new Typ[] { p.nullTyp }));
        // An int array converts only to Object.
        assertSame(fObj, Attr.resolveSelectFromType(0, b, f, env, 8, new Typ[] { ArrayTyp.make(it) }));
        // No f accepts boolean, so the result is a symbol of kind 260 and not a method, with no
        // error reported yet.
        assertEquals(260, Attr.resolveSelectFromType(0, b, f, env, 8, new Typ[] { p.booleanTyp }).kind);
        // g(int, long) and g(long, int) on (int, int): neither is more specific
        method(a, "g", new Typ[] { it, lt });
        method(a, "g", new Typ[] { lt, it });
        // Each g accepts (int, int) by widening one argument, so the lookup yields a symbol of
        // kind 256.
        Obj amb = Attr.resolveSelectFromType(0, a, Name.fromString("g"), env, 8, new Typ[] { it, it });
        assertEquals(256, amb.kind);
        // access turns that symbol into errObj and reports 108, the only error this test makes.
        assertSame(Predef.errObj, Attr.access(amb, 0, a, Name.fromString("g"), new Typ[] { it, it }));
        assertEquals("108 ", errors.toString());
    }

    @Test
    public void operatorsResolveToOpcodes() {
        // byte and short both promote to int.
        assertEquals(96, ((OperatorObj) op("+", new Typ[] { p.byteTyp, p.shortTyp })).opcode);
        // long plus an int constant is a long addition.
        assertEquals(97, ((OperatorObj) op("+", new Typ[] { p.longTyp, i(1) })).opcode);
        // String concatenation resolves to 256 whichever side holds the String.
        assertEquals(256, ((OperatorObj) op("+", new Typ[] { p.stringTyp, p.intTyp })).opcode);
        assertEquals(256, ((OperatorObj) op("+", new Typ[] { p.charTyp, p.stringTyp })).opcode);
        // The shift takes its type from the left operand alone, so int << long is an int shift.
        assertEquals(120, ((OperatorObj) op("<<", new Typ[] { p.intTyp, p.longTyp })).opcode);
        // float < int compares as float. The opcode packs two numbers, the second in the low eight
        // bits.
        assertEquals((150 << 8) | 155, ((OperatorObj) op("<", new Typ[] { p.floatTyp, p.intTyp })).opcode);
        // A reference compared with null.
        assertEquals(165, ((OperatorObj) op("==", new Typ[] { p.stringTyp, p.nullTyp })).opcode);
        // Unary minus on char promotes to int.
        assertEquals(116, ((OperatorObj) op("-", new Typ[] { p.charTyp })).opcode);
        assertSame(Predef.errObj, op("+", new Typ[] { p.booleanTyp, p.intTyp }));
        assertEquals("112 ", errors.toString());
    }

    @Test
    public void constantsFold() {
        // Overflow wraps: MAX_VALUE + 1 folds to MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, ((IntConst) fold("+", i(Integer.MAX_VALUE), i(1))).value);
        // int times long folds in long: 3 * 1000000000 = 3000000000 with no overflow.
        assertEquals(3000000000L, ((LongConst) fold("*", i(3), LongConst.make(7, 1000000000L))).value);
        // The remainder takes the sign of the dividend: -7 % 3 = -1.
        assertEquals(-1, ((IntConst) fold("%", i(-7), i(3))).value);
        assertEquals(0.5f, ((FloatConst) fold("/", i(1), FloatConst.make(8, 2f))).value, 0f);
        // Floating division by zero folds to infinity and reports nothing.
        assertTrue(Double.isInfinite(((DoubleConst) fold("/", DoubleConst.make(9, 1), i(0))).value));
        // An int shift uses the low five bits of the distance: 33 & 31 = 1, and 1 << 1 = 2.
        assertEquals(2, ((IntConst) fold("<<", i(1), i(33))).value);
        // A long shift uses six bits, so the distance 33 stays whole.
        assertEquals(1L << 33, ((LongConst) fold("<<", LongConst.make(7, 1), i(33))).value);
        // -1 >>> 28 leaves the top four bits clear and the low four set, which is 15.
        assertEquals(15, ((IntConst) fold(">>>", i(-1), i(28))).value);
        // A long distance still shifts an int by five bits: 36 & 31 = 4, and -16 >> 4 = -1.
        assertEquals(-1, ((IntConst) fold(">>", i(-16), LongConst.make(7, 36))).value);
        assertEquals(~5, ((IntConst) fold("~", i(5), null)).value);
        // Comparisons fold to an IntConst of 1 or 0.
        assertEquals(1, ((IntConst) fold("<", LongConst.make(7, -1), i(0))).value);
        // Any ordered comparison with NaN is false, while != with NaN is true.
        assertEquals(0, ((IntConst) fold("<", FloatConst.make(8, Float.NaN), i(0))).value);
        assertEquals(1, ((IntConst) fold("!=", DoubleConst.make(9, Double.NaN), i(0))).value);
        // Constants made with 10 act as booleans here; the one below concatenates as "true".
        assertEquals(0, ((IntConst) fold("&&", IntConst.make(10, 1), IntConst.make(10, 0))).value);
        // The constant made with 4 concatenates as the char 'b', giving "ab".
        ConstTyp s = (ConstTyp) fold("+", StringConst.make(11, "a"), IntConst.make(4, 'b'));
        assertEquals("ab1.5true", ((StringConst) fold("+", (ConstTyp) fold("+", s,
            FloatConst.make(8, 1.5f)), IntConst.make(10, 1))).value);
        // No fold in this test reports an error.
        assertEquals("", errors.toString());
    }

    @Test
    public void assignmentAndCastConversions() {
        Typ bt = p.byteTyp, ct = p.charTyp;
        // 127 fits in a byte, so the constant narrows and stays constant.
        assertTrue(Attr.checkTyp(0, i(127), bt).isConstant());       // constant narrowing
        // 65535 is the largest char.
        assertTrue(Attr.checkTyp(0, i(65535), ct).isConstant());
        // A widening conversion returns the source type unchanged.
        assertSame(p.longTyp, Attr.checkTyp(0, p.longTyp, p.floatTyp));
        assertSame(p.stringTyp, Attr.checkTyp(0, p.stringTyp, p.objectTyp));
        // 128 is one past the top of byte's range; a failed check returns a type with tag 0.
        assertEquals(0, Attr.checkTyp(0, i(128), bt).tag);            // 101: loss of precision
        // -1 is below char's range.
        assertEquals(0, Attr.checkTyp(0, i(-1), ct).tag);             // 101
        assertEquals(0, Attr.checkTyp(0, p.intTyp, p.shortTyp).tag);  // 101: no constant
        assertEquals(0, Attr.checkTyp(0, p.charTyp, p.shortTyp).tag); // 101
        assertEquals(0, Attr.checkTyp(0, p.booleanTyp, p.intTyp).tag); // 100
        assertEquals(0, Attr.checkTyp(0, p.objectTyp, p.stringTyp).tag); // 100
        // The int constant 65 fits in char, so the result is char.
        assertSame(ct, Attr.condTyp(0, ct, i(65)));
        // char and short meet at int.
        assertSame(p.intTyp, Attr.condTyp(0, ct, p.shortTyp));
        assertSame(p.doubleTyp, Attr.condTyp(0, p.longTyp, p.doubleTyp));
        // null with a String constant gives String.
        assertSame(p.stringTyp, Attr.condTyp(0, p.nullTyp, StringConst.make(11, "s")));
        assertEquals(0, Attr.condTyp(0, p.intTyp, p.booleanTyp).tag);   // 100
        // One error per failed check above, in call order.
        assertEquals("101 101 101 101 100 100 100 ", errors.toString());

        ClassObj a = cls("A", p.objectClass, 1);
        // Flags for a public interface in the class-file standard.
        ClassObj i = cls("I", p.objectClass, 0x601);
        Typ ia = ArrayTyp.make(p.intTyp);
        assertTrue(Attr.canCast(p.doubleTyp, ct));
        assertFalse(Attr.canCast(p.booleanTyp, p.intTyp));
        assertTrue(Attr.canCast(p.objectTyp, p.stringTyp));
        assertTrue(Attr.canCast(a.typ, i.typ));           // A not final
        assertFalse(Attr.canCast(p.stringTyp, i.typ));    // String final
        // A and String are unrelated classes.
        assertFalse(Attr.canCast(a.typ, p.stringTyp));
        // Object may be cast down to an array.
        assertTrue(Attr.canCast(p.objectTyp, ia));
        // Arrays of primitives cast only when the element types are equal.
        assertFalse(Attr.canCast(ia, ArrayTyp.make(p.longTyp)));
        // Arrays of references cast by their element types.
        assertTrue(Attr.canCast(ArrayTyp.make(p.objectTyp), ArrayTyp.make(p.stringTyp)));
        assertFalse(Attr.canCast(ia, a.typ));
    }

    @Test
    public void identsResolveInnermostFirst() {
        ClassObj a = cls("A", p.objectClass, 1);
        VarObj x = new VarObj(0, Name.fromString("x"), p.intTyp, a);
        VarObj y = new VarObj(0, Name.fromString("y"), p.intTyp, a);
        a.locals.enter(x);
        a.locals.enter(y);
        // The copy of A's scope sees fields x and y, and its owner m is made with static set.
        Scope meth = a.locals.duplicate();
        meth.owner = new FunObj(8, Name.fromString("m"), FunTyp.make(new Typ[0], p.voidTyp, null, null), a);
        VarObj local = new VarObj(0, Name.fromString("x"), p.longTyp, meth.owner);
        // A local may share a name with a field.
        assertTrue(Attr.checkUnique(0, local, meth));
        meth.enter(local);
        // A second local x in the same method fails and reports 106.
        assertFalse(Attr.checkUnique(0, new VarObj(0, local.name, p.intTyp, meth.owner), meth.duplicate()));
        Env e = new Env(null, null, meth);
        e.isStatic = true;
        AST t = new AST(0, 1);
        // The local x is found before the field x.
        assertSame(local, Attr.resolveIdent(t, x.name, e, 20, null));
        assertSame(y, Attr.resolveIdent(t, y.name, e, 20, null));             // 34: static context
        assertSame(Predef.errObj, Attr.resolveIdent(t, Name.fromString("z"), e, 20, null)); // 10
        // true resolves to a symbol whose type is the constant 1.
        assertEquals(1, ((IntConst) Attr.resolveIdent(t, Name.fromString("true"), e, 20, null).typ).value);
        assertEquals("106 34 10 ", errors.toString());
    }

    @Test
    public void modifiersAndKinds() {
        // Of the two conflicting modifiers, public is kept and private dropped; static stays.
        assertEquals(1 | 8, Attr.checkMods(0, 1 | 2 | 8, 0xfff, false));       // 105
        // With the last argument true, final is dropped from abstract final.
        assertEquals(0x400, Attr.checkMods(0, 0x400 | 0x10, 0xfff, true));     // 105
        // 0x80 lies outside the allowed mask, so only public remains.
        assertEquals(1, Attr.checkMods(0, 1 | 0x80, 1 | 0x10, false));         // 104
        assertTrue(Attr.checkKind(0, 4, 20));
        assertFalse(Attr.checkKind(0, 20, 4));                                 // 26
        assertEquals("105 105 104 26 ", errors.toString());
    }
}
