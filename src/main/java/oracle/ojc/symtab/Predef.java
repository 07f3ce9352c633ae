package oracle.ojc.symtab;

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
        rootClass = ClassObj.newClass(1, Name.fromString("<predef>"), rootPackage);
        emptyScope = new Scope(null, null);
        rootClass.locals = new Scope(null, rootClass);
        predefScope = rootClass.locals;

        byteTyp = baseTyp(2, "byte");
        charTyp = baseTyp(4, "char");
        shortTyp = baseTyp(5, "short");
        intTyp = baseTyp(6, "int");
        longTyp = baseTyp(7, "long");
        floatTyp = baseTyp(8, "float");
        doubleTyp = baseTyp(9, "double");
        booleanTyp = baseTyp(10, "boolean");
        voidTyp = baseTyp(12, "void");
        nullTyp = baseTyp(15, "null");
        if (errTyp == null) {
            errTyp = new Typ(0, Name.fromString("<error>"));
            anyTyp = new Typ(19, Name.fromString("<any>"));
            errObj = new Obj(0, 256, Name.fromString("<error>"), errTyp, null);
        }
        typOfTag[0] = errTyp;
        typOfTag[19] = anyTyp;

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
        typOfTag[11] = objectTyp;

        arrayTyp = new Typ(13, Name.fromString("Array"));
        arrayTyp.obj.superclass = objectClass;
        arrayTyp.obj.interfaces = new ClassObj[] { cloneableClass, serializableClass };
        arrayScope = new Scope(null, arrayTyp.obj);
        arrayTyp.obj.locals = arrayScope;
        lengthVar = new VarObj(1 | 0x10, Name.fromString("length"), intTyp, arrayTyp.obj);
        arrayScope.enter(lengthVar);
        cloneMethod = new FunObj(1, Name.fromString("clone"),
                                 FunTyp.make(new Typ[0], objectTyp, null, null), arrayTyp.obj);
        arrayScope.enter(cloneMethod);
    }

    private Typ baseTyp(int tag, String name) {
        Typ t = new Typ(tag, Name.fromString(name));
        t.obj.locals = emptyScope;
        typOfTag[tag] = t;
        return t;
    }
}
