package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** The predefined types, classes and scopes of a project.
 */
public class Predef {

    /** The type that any type conforms to, the type of an erroneous
     *  tree and the symbol of an erroneous name.
     */
    public static Typ anyTyp;
    public static Typ errTyp;
    public static Obj errObj;

    public Typ byteTyp, charTyp, shortTyp, intTyp, longTyp, floatTyp,
        doubleTyp, booleanTyp, voidTyp, nullTyp;
    /** The base type of each type tag, constants' types among them. */
    public Typ[] typOfTag = new Typ[21];

    public ClassObj rootPackage;   // the unnamed package
    public ClassObj rootClass;     // the owner of the predefined symbols
    public ClassObj objectClass, stringClass, stringBufferClass, classClass,
        throwableClass, errorClass, runtimeExceptionClass, cloneableClass,
        serializableClass;
    public Typ objectTyp, stringTyp, strTyp, classTyp, arrayTyp;

    public Scope emptyScope;       // the scope of a class not read yet
    public Scope arrayScope;       // the members of every array: length, clone
    public Scope predefScope;      // the operators
    public VarObj lengthVar;
    public FunObj cloneMethod;

    /** The interned array types (ArrayTyp.make). */
    public ArrayTyp[] arraytyps = new ArrayTyp[512];

    public static void clearStatics() {
        anyTyp = null;
        errTyp = null;
        errObj = null;
    }

    protected void initPredef(ClassFile classfile) {
        rootPackage = ClassObj.newPackage(Name.fromString(""), null);
        rootPackage.locals = null;
        rootClass = ClassObj.newClass(SymTags.PUBLIC, Name.fromString("<predef>"), rootPackage);
        emptyScope = new Scope(null, null);
        rootClass.locals = new Scope(null, rootClass);
        predefScope = rootClass.locals;

        byteTyp = baseTyp(SymTags.BYTE, "byte");
        charTyp = baseTyp(SymTags.CHAR, "char");
        shortTyp = baseTyp(SymTags.SHORT, "short");
        intTyp = baseTyp(SymTags.INT, "int");
        longTyp = baseTyp(SymTags.LONG, "long");
        floatTyp = baseTyp(SymTags.FLOAT, "float");
        doubleTyp = baseTyp(SymTags.DOUBLE, "double");
        booleanTyp = baseTyp(SymTags.BOOLEAN, "boolean");
        voidTyp = baseTyp(SymTags.VOID, "void");
        nullTyp = baseTyp(SymTags.NULLTYP, "null");
        if (errTyp == null) {
            errTyp = new Typ(SymTags.ERRTYP, Name.fromString("<error>"));
            anyTyp = new Typ(SymTags.ANYTYP, Name.fromString("<any>"));
            errObj = new Obj(0, SymTags.BAD, Name.fromString("<error>"), errTyp, null);
        }
        typOfTag[SymTags.ERRTYP] = errTyp;
        typOfTag[SymTags.ANYTYP] = anyTyp;

        try {
            objectClass = classfile.enterClass(Basic.javaLangObjectS);
            stringClass = classfile.enterClass(Name.fromString("java.lang.String"));
            stringBufferClass = classfile.enterClass(Name.fromString("java.lang.StringBuffer"));
            classClass = classfile.enterClass(Name.fromString("java.lang.Class"));
            throwableClass = classfile.enterClass(Name.fromString("java.lang.Throwable"));
            errorClass = classfile.enterClass(Name.fromString("java.lang.Error"));
            runtimeExceptionClass = classfile.enterClass(Name.fromString("java.lang.RuntimeException"));
            cloneableClass = classfile.enterClass(Name.fromString("java.lang.Cloneable"));
            serializableClass = classfile.enterClass(Name.fromString("java.io.Serializable"));
        } catch (LoadError e) {
            throw new CompilerError(e.getMessage());
        }
        objectTyp = objectClass.typ;
        stringTyp = stringClass.typ;
        strTyp = stringTyp;
        classTyp = classClass.typ;
        typOfTag[SymTags.CLASS] = objectTyp;

        arrayTyp = new Typ(SymTags.ARRAY, Name.fromString("Array"));
        arrayTyp.obj.superclass = objectClass;
        arrayTyp.obj.interfaces = new ClassObj[] { cloneableClass, serializableClass };
        arrayScope = new Scope(null, arrayTyp.obj);
        arrayTyp.obj.locals = arrayScope;
        lengthVar = new VarObj(SymTags.PUBLIC | SymTags.FINAL, Name.fromString("length"), intTyp, arrayTyp.obj);
        arrayScope.enter(lengthVar);
        cloneMethod = new FunObj(SymTags.PUBLIC, Name.fromString("clone"),
                                 FunTyp.make(new Typ[0], objectTyp, null, null), arrayTyp.obj);
        arrayScope.enter(cloneMethod);
        enterPredefs();
    }

    /* opcodes of the predefined operators */
    private static final int NOP = 0, IADD = 96, ISUB = 100, INEG = 116, ISHL = 120,
        IAND = 126, IOR = 128, IXOR = 130, LCMP = 148, FCMPL = 149, FCMPG = 150,
        DCMPL = 151, DCMPG = 152, IFEQ = 153, IF_ICMPEQ = 159, IF_ACMPEQ = 165,
        STRING_ADD = 256;

    /** Enter true, false, null and the operators of JLS 15 into
     *  predefScope, one OperatorObj per operand types, named by its
     *  symbol.  The opcode of an operation of type long, float or double
     *  (ladd = iadd + 1, ...) follows that of int.  A comparison carries
     *  the jump taken when it holds in its low byte (if_icmpXX for int
     *  and boolean, if_acmpXX for references, ifXX for long, float and
     *  double) and for long, float and double the compare instruction
     *  before it in its high byte (lcmp, fcmpl/fcmpg, dcmpl/dcmpg);
     *  "!" carries ifeq.  STRING_ADD is string concatenation.
     */
    private void enterPredefs() {
        int constMods = SymTags.PUBLIC | SymTags.STATIC | SymTags.FINAL;
        predefScope.enter(new VarObj(constMods, Name.fromString("true"), IntConst.make(SymTags.BOOLEAN, 1), rootClass));
        predefScope.enter(new VarObj(constMods, Name.fromString("false"), IntConst.make(SymTags.BOOLEAN, 0), rootClass));
        predefScope.enter(new VarObj(constMods, Name.fromString("null"), nullTyp, rootClass));

        Typ[] num = { intTyp, longTyp, floatTyp, doubleTyp };
        String[] arith = { "+", "-", "*", "/", "%" };
        for (int j = 0; j < num.length; j++) {
            for (int i = 0; i < arith.length; i++)
                operator(arith[i], num[j], num[j], num[j], IADD + 4 * i + j);
            operator("+", num[j], null, num[j], NOP);
            operator("-", num[j], null, num[j], INEG + j);
            operator("++", num[j], null, num[j], IADD + j);
            operator("--", num[j], null, num[j], ISUB + j);
        }
        operator("~", intTyp, null, intTyp, IXOR);
        operator("~", longTyp, null, longTyp, IXOR + 1);
        operator("!", booleanTyp, null, booleanTyp, IFEQ);

        /* the type of a shift is that of its left operand */
        String[] shift = { "<<", ">>", ">>>" };
        for (int i = 0; i < shift.length; i++) {
            operator(shift[i], intTyp, intTyp, intTyp, ISHL + 2 * i);
            operator(shift[i], intTyp, longTyp, intTyp, ISHL + 2 * i);
            operator(shift[i], longTyp, intTyp, longTyp, ISHL + 2 * i + 1);
            operator(shift[i], longTyp, longTyp, longTyp, ISHL + 2 * i + 1);
        }
        String[] bit = { "&", "|", "^" };
        for (int i = 0; i < bit.length; i++) {
            operator(bit[i], intTyp, intTyp, intTyp, IAND + 2 * i);
            operator(bit[i], longTyp, longTyp, longTyp, IAND + 2 * i + 1);
            operator(bit[i], booleanTyp, booleanTyp, booleanTyp, IAND + 2 * i);
        }
        operator("&&", booleanTyp, booleanTyp, booleanTyp, IAND);
        operator("||", booleanTyp, booleanTyp, booleanTyp, IOR);

        /* jump offsets from ifeq: eq 0, ne 1, lt 2, ge 3, gt 4, le 5 */
        String[] cmp = { "==", "!=", "<", ">", "<=", ">=" };
        int[] cond = { 0, 1, 2, 4, 5, 3 };
        for (int i = 0; i < cmp.length; i++) {
            /* < and <= compare with the instruction that gives 1 for NaN */
            int g = (i == 2 || i == 4) ? 1 : 0;
            operator(cmp[i], intTyp, intTyp, booleanTyp, IF_ICMPEQ + cond[i]);
            operator(cmp[i], longTyp, longTyp, booleanTyp, (LCMP << 8) | (IFEQ + cond[i]));
            operator(cmp[i], floatTyp, floatTyp, booleanTyp, ((FCMPL + g) << 8) | (IFEQ + cond[i]));
            operator(cmp[i], doubleTyp, doubleTyp, booleanTyp, ((DCMPL + g) << 8) | (IFEQ + cond[i]));
        }
        for (int i = 0; i < 2; i++) {
            operator(cmp[i], booleanTyp, booleanTyp, booleanTyp, IF_ICMPEQ + i);
            operator(cmp[i], objectTyp, objectTyp, booleanTyp, IF_ACMPEQ + i);
        }

        Typ[] any = { stringTyp, objectTyp, booleanTyp, charTyp, intTyp, longTyp, floatTyp, doubleTyp };
        for (int i = 0; i < any.length; i++) {
            operator("+", stringTyp, any[i], stringTyp, STRING_ADD);
            if (i > 0) operator("+", any[i], stringTyp, stringTyp, STRING_ADD);
        }
    }

    /** Enter the operator name on left (and right, unless null) giving res.
     */
    private void operator(String name, Typ left, Typ right, Typ res, int opcode) {
        Typ[] args = right == null ? new Typ[] { left } : new Typ[] { left, right };
        predefScope.enter(new OperatorObj(Name.fromString(name),
                                          FunTyp.make(args, res, null, null), opcode, rootClass));
    }

    private Typ baseTyp(int tag, String name) {
        Typ t = new Typ(tag, Name.fromString(name));
        t.obj.locals = emptyScope;
        typOfTag[tag] = t;
        return t;
    }
}
