package oracle.ojc.symtab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import oracle.ojc.frontend.SmartDir;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.NullStore;
import oracle.ojc.storage.PlainFile;
import oracle.ojc.storage.Position;
import oracle.ojc.storage.ZipDir;
import oracle.ojc.util.Convert;
import oracle.ojc.util.Hashtable;

// reader and writer of class files

public abstract class ClassFile implements SymConstants {

    public static String pathSep = System.getProperty("path.separator");

    // <editor-fold defaultstate="collapsed" desc="make class path">
    public static Storage[] makeClassPath(String classPathString) {
        if (classPathString != null)   // the help's semicolons, or this platform's separator
            classPathString = classPathString.replace(';', pathSep.charAt(0));
        String[] classPathVector = Basic.stringToArray(classPathString, pathSep);
        if (classPathVector == null) {
            return null;
        }
        Storage[] classPath = new Storage[classPathVector.length];
        for (int i = 0; i < classPathVector.length; i++) {
            String fileName = classPathVector[i];
            File dir = new File(fileName);
            if (fileName.endsWith(".zip") || fileName.endsWith(".jar")) {
                classPath[i] = new ZipDir(dir);
            } else {
                classPath[i] = new PlainFile(dir);
            }
        }
        return classPath;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="static names">
    private final static int JAVA_MAGIC = 0xCAFEBABE;

    // java versions
    public final static int JAVA_MAJOR_VERSION_1_1 = 45;
    public final static int JAVA_MINOR_VERSION_1_1 = 3;

    public final static int JAVA_MAJOR_VERSION_1_2 = 46;
    public final static int JAVA_MINOR_VERSION_1_2 = 0;

    public final static int JAVA_MAJOR_VERSION_1_3 = 47;
    public final static int JAVA_MINOR_VERSION_1_3 = 0;

    public final static int JAVA_MAJOR_VERSION_1_4 = 48;
    public final static int JAVA_MINOR_VERSION_1_4 = 0;

    // attributes
    private static Name ConstantValueS;
    private static Name LineNumberTableS;
    private static Name LocalVariableTableS;
    private static Name CodeS;
    private static Name ExceptionsS;
    private static Name SourceFileS;
    private static Name PeriodS;
    private static Name emptyS;
    private static Name InnerClassesS;
    private static Name SyntheticS;
    private static Name DeprecatedS;
    private static Name HiddenS;
    private static Name CodeCoachS; // not read from class file
    private static Name SourceDebugExtensionS;

    // signatures
    private static Name BYTEsig;
    private static Name SHORTsig;
    private static Name CHARsig;
    private static Name INTsig;
    private static Name LONGsig;
    private static Name FLOATsig;
    private static Name DOUBLEsig;
    private static Name BOOLEANsig;
    private static Name VOIDsig;
    private static Name ARRAYsig;
    private static Name ARGBEGINsig;
    private static Name ARGENDsig;
    private static Name THROWSBEGINsig;
    private static Name THROWSENDsig;

    public static void clearStatics(){
        ConstantValueS = null;
        LineNumberTableS = null;
        LocalVariableTableS = null;
        CodeS = null;
        ExceptionsS = null;
        SourceFileS = null;
        PeriodS = null;
        emptyS = null;
        InnerClassesS = null;
        SyntheticS = null;
        DeprecatedS = null;
        HiddenS = null;
        CodeCoachS = null;
        SourceDebugExtensionS = null;

        BYTEsig = null;
        SHORTsig = null;
        CHARsig = null;
        INTsig = null;
        LONGsig = null;
        FLOATsig = null;
        DOUBLEsig = null;
        BOOLEANsig = null;
        VOIDsig = null;
        ARRAYsig = null;
        ARGBEGINsig = null;
        ARGENDsig = null;
        THROWSBEGINsig = null;
        THROWSENDsig = null;
    }

    public static void initStatics(){
        ConstantValueS = Name.fromString("ConstantValue");
        LineNumberTableS = Name.fromString("LineNumberTable");
        LocalVariableTableS = Name.fromString("LocalVariableTable");
        CodeS = Name.fromString("Code");
        ExceptionsS = Name.fromString("Exceptions");
        SourceFileS = Name.fromString("SourceFile");
        PeriodS = Name.fromString(".");
        emptyS = Name.fromString("");
        InnerClassesS = Name.fromString("InnerClasses");
        SyntheticS = Name.fromString("Synthetic");
        DeprecatedS = Name.fromString("Deprecated");
        HiddenS = Name.fromString("Hidden");
        CodeCoachS = Name.fromString("CodeCoach");
        SourceDebugExtensionS = Name.fromString("SourceDebugExtension");

        BYTEsig = Name.fromString("B");
        SHORTsig = Name.fromString("S");
        CHARsig = Name.fromString("C");
        INTsig = Name.fromString("I");
        LONGsig = Name.fromString("J");
        FLOATsig = Name.fromString("F");
        DOUBLEsig = Name.fromString("D");
        BOOLEANsig = Name.fromString("Z");
        VOIDsig = Name.fromString("V");
        ARRAYsig = Name.fromString("[");
        ARGBEGINsig = Name.fromString("(");
        ARGENDsig = Name.fromString(")");
        THROWSBEGINsig = Name.fromString("<");
        THROWSENDsig = Name.fromString(">");
    }

    static {
        initStatics();
    }
    // </editor-fold>

    // -------- predefined exceptions ----------------------------------------
    protected void loadError(String message) throws LoadError {
        throw new LoadError(message);
    }

    protected void exceeded(String message) throws LoadError {
        throw new LoadError( message + " exceeded");
    }

    protected void unrecogized(Name name) {
    }

    // -------- internalize names -------------------------------------------

    private static byte[] internalize(byte[] name, int off, int len) {
        byte[] internal = new byte[len];
        for (int i = 0; i < len; i++) {
            byte b = name[off + i];
            if (b == '/') {
                internal[i] = '.';
            } else {
                internal[i] = b;
            }
        }
        return internal;
    }

    private static byte[] externalize(byte[] internal, int off, int len) {
        byte[] external = new byte[len];
        externalize(internal, off, len, external, 0);
        return external;
    }

    private static void externalize(byte[] internal, int off, int len, byte[] coded, int codeOff) {
        for (int i = 0; i < len; i++) {
            byte b = internal[off + i];
            if (b == '.') {
                coded[codeOff + i] = '/';
            } else {
                coded[codeOff + i] = b;
            }
        }
    }

    static final int byteBufferLen = 256;
    static byte[] byteBuffer = new byte[byteBufferLen];

    public static Name internalizeFileName(String fileName) {
        byte[] name = Convert.string2ascii(fileName.replace(File.separatorChar, '.'));
        return Name.fromUTF(name, 0, name.length);
    }

    public static String externalizeFileName(Name n) {
        if (n == null || n.len == 0) {
            return ".";
        } else {
            byte[] buf = (n.len <= byteBufferLen
                    ? byteBuffer
                    : new byte[n.len]);
            n.copyUTF(buf, 0);
            return Convert.ascii2string(buf, 0, n.len).replace('.', File.separatorChar);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="for INPUT">
    // --------------- data buffer for input  -----------------------------
    protected byte[] buf; // the buffer for the data
    protected int bp; // the index of next character to be read

    private char nextChar() {
        char ch = (char) (((buf[bp] & 0xff) << 8) + (buf[bp + 1] & 0xff));
        bp += 2;
        return ch;
    }

    private int nextInt() {
        int i = ((buf[bp] & 0xff) << 24)
                + ((buf[bp + 1] & 0xff) << 16)
                + ((buf[bp + 2] & 0xff) << 8)
                + (buf[bp + 3] & 0xff);
        bp += 4;
        return i;
    }

    private char getChar(int addr) {
        return (char) (((buf[addr] & 0xff) << 8) + (buf[addr + 1] & 0xff));
    }

    private static char getChar(byte buf[], int addr) {
        return (char) (((buf[addr] & 0xff) << 8) + (buf[addr + 1] & 0xff));
    }

    private int getInt(int addr) {
        return ((buf[addr] & 0xff) << 24)
                + ((buf[addr + 1] & 0xff) << 16)
                + ((buf[addr + 2] & 0xff) << 8)
                + (buf[addr + 3] & 0xff);
    }

    private long getLong(int addr) {
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(buf, addr, 8));
        try {
            return din.readLong();
        } catch (IOException e) {
            throw new CompilerError("get");
        }
    }

    private float getFloat(int addr) {
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(buf, addr, 4));
        try {
            return din.readFloat();
        } catch (IOException e) {
            throw new CompilerError("get");
        }
    }

    private double getDouble(int addr) {
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(buf, addr, 8));
        try {
            return din.readDouble();
        } catch (IOException e) {
            throw new CompilerError("get");
        }
    }
    // </editor-fold>

    // --------------- section 4: Constant Pool parsing -------------------
    protected Forwardable[] poolObj; // all constants of the pool, read on demand
    Bits internalRepr; // an array that tells, for each type and name in the pool,
    // whether it has been read and internalized,
    // if elements are referenced repeatedly.
    protected int[] poolIdx; // the starting index of all constants of the pool,
    // if not read yet.

    // determine length and starting position of all constants in the input buffer,
    // but don't create any of the constants.
    private void indexPool() throws LoadError {
        poolIdx = new int[nextChar()];
        poolObj = new Forwardable[poolIdx.length];
        internalRepr = new Bits();
        int i = 1;
        while (i < poolIdx.length) {
            this.poolIdx[i++] = bp;
            byte tag = buf[bp++];
            switch (tag) {
                case CONSTANT_Utf8:
                case CONSTANT_Unicode: {
                    char len = nextChar();
                    bp = bp + len;
                    break;
                }
                case CONSTANT_Integer:
                case CONSTANT_Float:
                case CONSTANT_Fieldref:
                case CONSTANT_Methodref:
                case CONSTANT_InterfaceMethodref:
                case CONSTANT_NameAndType:
                    bp = bp + 4;
                    break;
                case CONSTANT_Long:
                case CONSTANT_Double:
                    bp = bp + 8;
                    i++; // long and double take two pool entries
                    break;
                case CONSTANT_Class:
                case CONSTANT_String:
                    bp = bp + 2;
                    break;
                default:
                    throw new LoadError("bad constant pool tag: " + tag + " at " + (bp - 1));
            }
        }
    }

    // classOrType(n, false) reads a constant pool entry of type CONSTANT_Class;
    // n is in external format.

    private Forwardable classOrType(Name n, boolean isType) throws LoadError {
        if (n.sub(0) == '[') {  // array
            int i = 1;
            while (('0' <= n.sub(i)) && (n.sub(i) <= '9')) {
                i++;
            }
            return ArrayTyp.make(((Typ) classOrType(n.subName(i, n.len), true)));
        } else if (n.sub(n.len - 1) == ';') { // class type of form L<name>;
            return ((ClassObj) classOrType(n.subName(1, n.len - 1), false)).typ;
        } else if (isType) { // type is just a signature string
            return sig2type(Name.names, n.index);
        } else {  // a class name
            return enterClass(n);
        }
    }

    // -------------------------------------------------------------------------
    // -------- read part of the constant pool -------------------------------
    // -------------------------------------------------------------------------

    // reads constant pool entry #i on demand
    private Forwardable readPool(int i) throws LoadError {
        if (poolObj[i] != null) {
            return poolObj[i];
        }

        int idx = poolIdx[i];
        if (idx == 0) {
            return null;
        }

        byte tag = buf[idx];
        switch (tag) {
            case CONSTANT_Utf8: {
                int len = getChar(idx + 1);
                poolObj[i] = Name.fromUTF(buf, idx + 3, len);
                break;
            }
            case CONSTANT_Unicode:
                throw new CompilerError("can't read unicode strings in class files");

            case CONSTANT_Integer:
                poolObj[i] = IntConst.make(INT, getInt(idx + 1));
                break;

            case CONSTANT_Float:
                poolObj[i] = FloatConst.make(FLOAT, getFloat(idx + 1));
                break;

            case CONSTANT_Long:
                poolObj[i] = LongConst.make(LONG, getLong(idx + 1));
                break;


            case CONSTANT_Double:
                poolObj[i] = DoubleConst.make(DOUBLE, getDouble(idx + 1));
                break;

            case CONSTANT_Class:
                poolObj[i] = classOrType(readExternal(getChar(idx + 1)), false);
                break;

            case CONSTANT_String:
                poolObj[i] = StringConst.make(CLASS, ((Name) readPool(getChar(idx + 1))).toString());
                break;

            case CONSTANT_Fieldref: {
                Obj owner = (Obj) readPool(getChar(idx + 1));
                NameAndType nt = (NameAndType) readPool(getChar(idx + 3));
                poolObj[i] = new VarObj(INCOMPLETE, nt.name, sig2type(Name.names, nt.sig.index), owner);
                break;
            }

            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref: {
                Obj owner = (Obj) readPool(getChar(idx + 1));
                NameAndType nt = (NameAndType) readPool(getChar(idx + 3));
                poolObj[i] = new FunObj(INCOMPLETE, nt.name, sig2type(Name.names, nt.sig.index), owner);
                break;
            }

            case CONSTANT_NameAndType:
                poolObj[i] = new NameAndType((Name) readPool(getChar(idx + 1)), readExternal(getChar(idx + 3)));
                break;
            default:
                throw new CompilerError("bad constant pool tag: " + tag);
        }
        return poolObj[i];
    }

    private Name readExternal(int i) {
        if (poolObj[i] == null || !internalRepr.member(i)) {

            int idx = poolIdx[i];
            if (buf[idx] == CONSTANT_Utf8) {
                char len = getChar(idx + 1);
                byte[] internal = internalize(buf, idx + 3, len);
                poolObj[i] = Name.fromUTF(internal, 0, len);
                internalRepr.incl(i);
            }

        }
        return (Name) poolObj[i];

    }

    private int sigLen(byte[] names, int i){
        switch ((char) names[i]) {
            case '(': {
                int len = 1;
                while (names[i + len] != ')') {
                    len++;
                }
                return len + 1 + sigLen(names, i + len + 1);
            }
            case '[': {
                int len = 1;
                while (('0' <= names[i + len]) && (names[i + len] <= '9')) {
                    len++;
                }
                return len + sigLen(names, i + len);
            }
            case 'L': {
                int len = 1;
                while (names[i + len] != ';') {
                    len++;
                }
                return len + 1;
            }
            case 'B':
            case 'C':
            case 'D':
            case 'F':
            case 'I':
            case 'J':
            case 'S':
            case 'V':
            case 'Z':
                return 1;
            default:
                return 10;
        }
    }

    Typ[] fargs = new Typ[20];

    private Typ sig2type(byte[] names, int i) throws LoadError {
        switch ((char) names[i]) {
            case '(': {
                i++;
                int nArgs = 0;
                while (names[i] != ')') {
                    if (nArgs == fargs.length) {
                        Typ[] n = new Typ[fargs.length * 2];
                        System.arraycopy(fargs, 0, n, 0, fargs.length);
                        fargs = n;
                    }
                    fargs[nArgs++] = sig2type(names, i);
                    i = i + sigLen(names, i);
                }
                i++;
                Typ[] argtyps = new Typ[nArgs];
                System.arraycopy(fargs, 0, argtyps, 0, nArgs);
                return FunTyp.make(argtyps, sig2type(names, i), null, null);
            }
            case '[': {
                i++;
                while (('0' <= names[i]) && (names[i] <= '9')) {
                    i++;
                }
                return ArrayTyp.make(sig2type(names, i));
            }
            case 'L':
                return enterClass(Name.fromUTF(names, i + 1, sigLen(names, i) - 2)).typ;
            case 'B':
                return Proj.cur.byteTyp;
            case 'C':
                return Proj.cur.charTyp;
            case 'D':
                return Proj.cur.doubleTyp;
            case 'F':
                return Proj.cur.floatTyp;
            case 'I':
                return Proj.cur.intTyp;
            case 'J':
                return Proj.cur.longTyp;
            case 'S':
                return Proj.cur.shortTyp;
            case 'V':
                return Proj.cur.voidTyp;
            case 'Z':
                return Proj.cur.booleanTyp;
            default:
                loadError("bad signature: " +
                        Convert.ascii2string(names, i, sigLen(names, i)));
                return null;
        }

    }

    private Typ readType(int i) throws LoadError {
        Name n = readExternal(i);
        return sig2type(Name.names, n.index);
    }

    // <editor-fold defaultstate="collapsed" desc="read stuff">
    // --------------- section 4: Fields,Methods and Code Parsing --------------

    private Code readCode(Obj f) throws LoadError {
        Code code = new Code(f, f.name.equals(Basic.clinitS), false);
        code.max_stack = nextChar();
        code.max_locals = nextChar();
        code.cp = nextInt();
        code.code = new byte[code.cp];
        System.arraycopy(buf, bp, code.code, 0, code.cp);
        bp = bp + code.cp;
        code.ncatches = nextChar();
        code.exc_start_pc = new char[code.ncatches];
        code.exc_end_pc = new char[code.ncatches];
        code.exc_handler_pc = new char[code.ncatches];
        code.exc_catch_type = new char[code.ncatches];
        for (int i = 0; i < code.ncatches; i++) {
            code.exc_start_pc[i] = nextChar();
            code.exc_end_pc[i] = nextChar();
            code.exc_handler_pc[i] = nextChar();
            code.exc_catch_type[i] = nextChar();
        }
        char nattrs = nextChar();
        for (int i = 0; i < nattrs; i++) {
            Name attr = (Name) readPool(nextChar());
            int attr_length = nextInt();
            if (attr == LineNumberTableS) {
                code.nlines = nextChar();
                code.line_start_pc = new char[code.nlines];
                code.line_number = new char[code.nlines];
                for (int j = 0; j < code.nlines; j++) {
                    code.line_start_pc[j] = nextChar();
                    code.line_number[j] = nextChar();
                }
            } else if (attr == LocalVariableTableS) {
                code.nvars = nextChar();
                code.lvar_start_pc = new char[code.nvars];
                code.lvar_end_pc = new char[code.nvars];
                code.lvar_reg = new char[code.nvars];
                code.lvar = new VarObj[code.nvars];
                for (int j = 0; j < code.nvars; j++) {
                    code.lvar_start_pc[j] = nextChar();
                    code.lvar_end_pc[j] = (char) (code.lvar_start_pc[j] + nextChar());
                    code.lvar[j] = new VarObj(INCOMPLETE, (Name) readPool(nextChar()), readType(nextChar()), f);
                    code.lvar_reg[j] = nextChar();
                    code.lvar[j].adr = code.lvar_reg[j];
                }
            } else {
                unrecogized(attr);
                bp = bp + attr_length;
            }
        }
        return code;
    }

    private Name readClassName() throws LoadError {
        char i = nextChar();
        if (i == 0) {
            return null;
        } else {
            return ((ClassObj) readPool(i)).fullname;
        }
    }

    private VarObj readField(ClassObj c) throws LoadError {
        int mods = nextChar() | INCOMPLETE;
        Name name = (Name) readPool(nextChar());
        Typ type = readType(nextChar());
        VarObj v = new VarObj(mods, name, type, c);
        char nattrs = nextChar();
        for (int i = 0; i < nattrs; i++) {
            Name attr = (Name) readPool(nextChar());
            int attr_length = nextInt();
            if (attr == ConstantValueS) {
                v.typ = ((ConstTyp) readPool(nextChar())).constValue(v.typ.tag);
            } else if (attr == SyntheticS){
                v.modifiers |= SYNTHETIC; // synthetic
            } else if (attr == DeprecatedS){
                v.modifiers |= DEPRECATED; // deprecated
            } else if (attr == HiddenS){
                v.modifiers |= HIDDEN_ATTR; // hidden
            } else {
                unrecogized(attr);
                bp = bp + attr_length;
            }
        }
        return v;
    }

    private FunObj readMethod(ClassObj c) throws LoadError {
        int mods = nextChar() | INCOMPLETE;
        Name name = (Name) readPool(nextChar());
        FunTyp type = (FunTyp) readType(nextChar());
        FunObj m = new FunObj(mods, name, type, c);
        char nattrs = nextChar();
        for (int i = 0; i < nattrs; i++) {
            Name attr = (Name) readPool(nextChar());
            int attr_length = nextInt();
            if (attr == CodeS) {
                if (c.readCode) {
                    m.code = readCode(m);
                } else {
                    bp = bp + attr_length;
                }
            } else if (attr == ExceptionsS) {
                char nexceptions = nextChar();
                TypSet throwns = null;
                for (int j = 0; j < nexceptions; j++) {
                    throwns = new TypSet(enterClass(readClassName()).typ, throwns);
                }
                m.typ = FunTyp.make(type.argtyps, type.restyp, throwns, throwns);
            } else if (attr == SyntheticS){
                m.modifiers |= SYNTHETIC; // synthetic
            } else if (attr == DeprecatedS){
                m.modifiers |= DEPRECATED; // deprecated
            } else if (attr == HiddenS){
                m.modifiers  |= HIDDEN_ATTR; // hidden
            } else {
                    unrecogized(attr);
                    bp = bp + attr_length;
                }
        }
        return m;
    }

    protected void readClass(ClassObj c) throws LoadError {
        Forwardable[] savedPool = poolObj;
        int[] savedIdx = poolIdx;
        Bits savedRepr = internalRepr;

        int magic = nextInt();
        if (magic != JAVA_MAGIC) {
            loadError("bad class file");
        }

        char minor = nextChar();
        char major = nextChar();
        if (((major != JAVA_MAJOR_VERSION_1_1) || (minor < JAVA_MINOR_VERSION_1_1))
                && ((major != JAVA_MAJOR_VERSION_1_2) || (minor < JAVA_MINOR_VERSION_1_2))
                && ((major != JAVA_MAJOR_VERSION_1_3) || (minor < JAVA_MINOR_VERSION_1_3))
                && ((major != JAVA_MAJOR_VERSION_1_4) || (minor < JAVA_MINOR_VERSION_1_4))) {
            loadError("class file has wrong version " + (int) major + "." + (int) minor + ", should be " +
                    JAVA_MAJOR_VERSION_1_1 + "." + JAVA_MINOR_VERSION_1_1 + " or " +
                    JAVA_MAJOR_VERSION_1_2 + "." + JAVA_MINOR_VERSION_1_2 + " or " +
                    JAVA_MAJOR_VERSION_1_3 + "." + JAVA_MINOR_VERSION_1_3 + " or " +
                    JAVA_MAJOR_VERSION_1_4 + "." + JAVA_MINOR_VERSION_1_4);
        }

        indexPool();

        c.modifiers = nextChar();

        //Read Class-Name.
        Name name = readClassName();
        if (c.fullname != name) {
            Proj.cur.classes.remove(c.fullname);
            loadError("class file: " + c.fullname + " contains wrong class: " + name);
        }

        c.superclass = enterClass(readClassName());
        c.interfaces = new ClassObj[nextChar()];
        for (int i = 0; i < c.interfaces.length; i++) {
            c.interfaces[i] = enterClass(readClassName());
        }
        char nfields = nextChar();
        for (int i = 0; i < nfields; i++) {
            c.locals.enter(readField(c));
        }
        char nfunctions = nextChar();
        for (int i = 0; i < nfunctions; i++) {
            c.locals.enter(readMethod(c));
        }
        char nattrs = nextChar();
        for (int i = 0; i < nattrs; i++) {
            Name attr = (Name) readPool(nextChar());
            int attr_length = nextInt();
            if (attr == SourceFileS) {
                c.sourceName = (Name) readPool(nextChar());
            } else if (attr == DeprecatedS){
                c.modifiers |= DEPRECATED; // deprecated
            } else if (attr == HiddenS){
                c.modifiers |= HIDDEN_ATTR; // hidden
            } else if (attr == InnerClassesS) {
                readInnerClasses(c);
            }else if (attr == SyntheticS){
                c.modifiers |= SYNTHETIC; // synthetic
            } else {
                unrecogized(attr);
                bp = bp + attr_length;
            }
        }
        if (Proj.cur.switches.loadXref){
            for (int i = 1; i < poolObj.length; i++) {
                readPool(i);
            }
            c.pool = new Pool(poolObj, new IntBlockList[poolObj.length]);
            c.pool.pp = poolObj.length;
        }


        poolObj = savedPool;
        poolIdx = savedIdx;
        internalRepr = savedRepr;
    }

    void readInnerClasses(ClassObj local) throws LoadError {
        char nInner = nextChar();
        for (int i = 0; i < nInner; i++) {
            ClassObj innerClass = (ClassObj) readPool(nextChar());
            ClassObj outerClass = (ClassObj) readPool(nextChar());
            Name innerName = (Name) readPool(nextChar());
            char flags = nextChar();
            if (outerClass == null || innerName == null)
                continue;
            Proj.cur.mangled.put(innerClass.fullname, new Mangle(outerClass, innerName, flags));
            if (outerClass.fullname == local.fullname) {
                ClassObj c = enterClass(innerClass.fullname);
                local.locals.enterIfAbsent(c.proxy(innerName));
                c.owner = local;
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="public interface">

    // ---------- find and import classes interface ---------------------------
    public Storage find(Storage[] path, String file, Storage smartDir) {
        if (Proj.cur.switches.printSearch) {
            Proj.cur.getLog().println("looking for " + file);
        }
        Storage found = null;
        for (int i = 0; i < path.length && found == null; i++) {
            if (Proj.cur.switches.printSearch) {
                Proj.cur.getLog().println(" in " + path[i]);
            }
            if (smartDir != null && (path[i] instanceof SmartDir)) {
                found = ((SmartDir) path[i]).open(file, smartDir);
            } else {
                found = path[i].open(file);
            }
        }
        return found;
    }

    protected ClassObj refClass(Name fullname) {
        return (ClassObj) Proj.cur.classes.get(fullname);
    }

    public ClassObj enterClass(Name fullname) throws LoadError {
        if (fullname == null) {
            return null;
        }
        ClassObj c = refClass(fullname);
        if (c == null) {
            ClassObj owner = loadPackage(Basic.packagePart(fullname));
            c = ClassObj.newClass(INCOMPLETE, Basic.shortName(fullname), owner);
            Proj.cur.classes.put(fullname, c);
        }
        return c;
    }

    /**
     *  Returns true, if we want to make this imported file.
     */
    private boolean makeImport(Storage file) {
        switch (Proj.cur.switches.makeLevel) {
            case 0: // make all out of date imported files.
                return Proj.cur.checkSource(file);

            case 1: // make only imported files not in a jar.
                return !file.isInJar();

            default: // make all imported files.
                return true;
        }
    }

    public void openClass(ClassObj c, boolean isImport) throws IOException {
        Mangle m = (Mangle) Proj.cur.mangled.get(c.fullname);
        if (m != null) {
            openClass(m.owner, isImport);
        }

        if ((c.modifiers & INCOMPLETE) == 0) {
            return;
        }

        c.modifiers = c.modifiers & ~INCOMPLETE;
        c.locals = new Scope(null, c);

        long start = System.currentTimeMillis();

        String fileName = externalizeFileName(c.fullname);
        String classFileName = fileName + ".class";

        Storage classFile = find(Proj.cur.classPath, classFileName, null);
        if ((classFile == null) || (isImport && makeImport(classFile))) {
            Storage javaFile = find(Proj.cur.sourcePath, fileName + ".java", classFile);
            if ((javaFile instanceof NullStore) && Proj.cur.compiled.get(c.fullname) != null) {
                // if we are in collision mode and collision found a source for
                // us, then we don't read a class file, because it might have the
                // same name as the to be compiled one, but it is out of date
                // (because it is to be compiled).
                return;
            }
            if (classFile == null) {
                // if classFile is out of date only, we read nevertheless
                Proj.cur.classes.remove(c.fullname);
                loadError("file " + classFileName + " not found");
            }
        }
        if (Proj.cur.switches.verbose) {
            Proj.cur.getLog().print("[loading " + classFile.getPath() + " ");
        }

        byte[] savedBuf = buf;
        int savedBp = bp;
        buf = classFile.read();
        bp = 0;

        try {
            readClass(c);
        } catch (ArrayIndexOutOfBoundsException e) {
            loadError("bad class file");   // read past its end: truncated
        }

        buf = savedBuf;
        bp = savedBp;
        if (Proj.cur.switches.verbose) {
            Proj.cur.getLog().println(((System.currentTimeMillis() -
                    start)) + "ms]");
        }
        if (c.superclass != null) {
            c.superclass.complete();
        }
        for (int i = 0; i < c.interfaces.length; i++) {
            c.interfaces[i].complete();
        }
    }

    public abstract void completeClass(ClassObj classObj, int round);

    public ClassObj load(Name fullname, boolean isImport) throws LoadError {
        try {
            ClassObj c = enterClass(fullname);
            openClass(c, isImport);
            return c;
        } catch (LoadError loadError) {
            throw loadError;
        } catch (IOException e) {
            throw new LoadError(e.toString());
        }
    }

    /**
     *  Returns the package object for fullname, creating it and its
     *  enclosing packages if needed.
     */
    public ClassObj loadPackage(Name fullname) throws LoadError {
        ClassObj pk;
        if (fullname == null) {
            pk = Proj.cur.rootPackage;
        } else {
            pk = (ClassObj) Proj.cur.packages.get(fullname);
            if (pk == null) {
                pk = ClassObj.newPackage(Basic.shortName(fullname),
                        loadPackage(Basic.packagePart(fullname)));
                Proj.cur.packages.put(fullname, pk);
            }
        }
        return pk;
    }

    public boolean loadDirectory(ClassObj dir) throws IOException {
        if (dir.locals != null) {
            return true;
        }
        boolean exists = false;
        dir.locals = new Scope(null, dir);
        String fileName = externalizeFileName(dir.fullname);
        for (int i = 0; i < Proj.cur.classPath.length; i++) {
            Storage storage = Proj.cur.classPath[i].openDir(fileName);
            if (storage != null) {
                String[] fileNames = storage.list();
                if (fileNames != null) {
                    exists = true;
                    for (int j = 0; j < fileNames.length; j++) {
                        if (fileNames[j].endsWith(".class")) {
                            Name className = Name.fromString(fileNames[j].substring(0, fileNames[j].length() - 6));
                            if (dir.locals.lookup(className).scope == dir.locals) {
                                continue;
                            }
                            dir.locals.enter(ClassObj.newImport(className, dir));
                        }
                    }
                }
            }
        }
        for (int i = 0; i < Proj.cur.sourcePath.length; i++) {
            Storage storage = Proj.cur.sourcePath[i].openDir(fileName);
            if (storage != null) {
                String[] fileNames = storage.list();
                if (fileNames != null) {
                    exists = true;
                    for (int j = 0; j < fileNames.length; j++) {
                        if (fileNames[j].endsWith(".java")) {
                            Name className = Name.fromString(fileNames[j].substring(0, fileNames[j].length() - 5));
                            if (dir.locals.lookup(className).scope == dir.locals) {
                                continue;
                            }
                            dir.locals.enter(ClassObj.newImport(className, dir));
                        }
                    }
                }
            }
        }

        Enumeration e = Proj.cur.classes.elements();
        while (e.hasMoreElements()) {
            ClassObj c = (ClassObj) e.nextElement();
            if (c.kind != TYP) { // classes only
                continue;
            }
            if (dir == c.owner) {
                if (dir.locals.lookup(c.name).scope == dir.locals) {
                    continue;
                }
                dir.locals.enter(ClassObj.newImport(c.name, dir));
            }
        }
        return exists;
    }
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="for OUTPUT">
    // --------------- for output  -----------------------------
    private static final int DATA_BUF_SIZE = 65536;
    private static final int POOL_BUF_SIZE = 65536;
    private byte[] databuf = new byte[DATA_BUF_SIZE];
    private byte[] poolbuf = new byte[POOL_BUF_SIZE];
    private byte[] out;
    private int op;

    private void doubleOut() {
        byte[] tmp = new byte[out.length * 2];
        System.arraycopy(out, 0, tmp, 0, out.length);
        out = tmp;
    }

    private void writeByte(int b) {
        if (op == out.length) {
            doubleOut();
        }
        out[op++] = (byte) b;
    }

    private void writeBytes(byte[] buf, int start, int len) {
        while (op + len > out.length) {
            doubleOut();
        }
        System.arraycopy(buf, start, out, op, len);
        op += len;
    }

    private void writeString(String s) {
        byte[] names = Convert.string2ascii(s);

        for (int i = 0; i < names.length; i++) {
            if (op + 2 > out.length) {
                doubleOut();
            }
            if (names[i] == '\n') { // replace all '\n' with "\r\n"
                out[op++] = '\r';
                out[op++] = '\n';
            } else {
                out[op++] = names[i];
            }
        }
    }

    private void writeChar(int i) {
        if ((op + 2) > out.length) {
            doubleOut();
        }
        out[op++] = (byte) ((i >> 8) & 0xff);
        out[op++] = (byte) (i & 0xff);
    }

    private void writeInt(int i) {
        if ((op + 4) > out.length) {
            doubleOut();
        }
        out[op++] = (byte) ((i >> 24) & 0xff);
        out[op++] = (byte) ((i >> 16) & 0xff);
        out[op++] = (byte) ((i >> 8) & 0xff);
        out[op++] = (byte) (i & 0xff);
    }

    private void writeLong(long l) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8);
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeLong(l);
            writeBytes(bos.toByteArray(), 0, 8);
        } catch (IOException e) {
            throw new CompilerError("write");
        }
    }

    private void writeFloat(float f) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(4);
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeFloat(f);
            writeBytes(bos.toByteArray(), 0, 4);
        } catch (IOException e) {
            throw new CompilerError("write");
        }
    }

    private void writeDouble(double d) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8);
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeDouble(d);
            writeBytes(bos.toByteArray(), 0, 8);
        } catch (IOException e) {
            throw new CompilerError("write");
        }
    }

    // --------------- write character or integer to some output position ---------

    private void putChar(int adr, int i) {
        out[adr] = (byte) ((i >> 8) & 0xff);
        out[adr + 1] = (byte) (i & 0xff);
    }

    private void putChar(byte[] buf, int adr, int i) {
        buf[adr] = (byte) ((i >> 8) & 0xff);
        buf[adr + 1] = (byte) (i & 0xff);
    }

    // --------------- section 3.1: Signatures ---------------------------

    /**
     *  Make a java type signature from a type.
     *
     *  @param  t          type
     *  @param  includeThrownExceptions   if true, thrown exceptions are also
     *                                    put into the signature.
     */
    public static Name typeSig(Typ t, boolean includeThrownExceptions, boolean mangleInnerClassNames) {

        switch (t.tag) {
            case BYTE:                // B
                return BYTEsig;
            case CHAR:                // C
                return CHARsig;
            case SHORT:                // S
                return SHORTsig;
            case INT:                // I
                return INTsig;
            case LONG:                // J
                return LONGsig;
            case FLOAT:                // F
                return FLOATsig;
            case DOUBLE:                // D
                return DOUBLEsig;
            case BOOLEAN:               // Z
                return BOOLEANsig;
            case CLASS: {             // L<classname;
                Name className = t.obj.fullName();
                byte[] names = new byte[2 + className.len];
                names[0] = 'L';
                if (mangleInnerClassNames) {
                    System.arraycopy(Name.names, className.index, names, 1, className.len);
                } else {
                    externalize(Name.names, className.index, className.len, names, 1);
                }
                names[names.length - 1] = ';';
                return Name.fromUTF((names));
            }
            case VOID:               // V
                return VOIDsig;
            case ARRAY: {      // [<sig>
                return ARRAYsig.append(typeSig(((ArrayTyp) t).elemtyp, includeThrownExceptions, mangleInnerClassNames));
            }
            case FUNCTION: { // (<argsig>)<signature>
                FunTyp ft = (FunTyp) t;
                int nsigs = 3 + ft.argtyps.length;
                if (includeThrownExceptions && ft.thrownExcs() != null) {
                    nsigs = nsigs + TypSet.size(ft.thrownExcs()) + 2;
                }
                Name[] sigs = new Name[nsigs];
                int s = 0;
                sigs[s++] = ARGBEGINsig;
                for (int i = 0; i < ft.argtyps.length; i++) {
                    sigs[s++] = typeSig(ft.argtyps[i], includeThrownExceptions, mangleInnerClassNames);
                }
                sigs[s++] = ARGENDsig;
                sigs[s++] = typeSig(ft.restyp, includeThrownExceptions, mangleInnerClassNames);
                if (includeThrownExceptions && ft.thrownExcs() != null) {
                    sigs[s++] = THROWSBEGINsig;
                    for (TypSet tset = ft.thrownExcs(); tset != null; tset = tset.next) {
                        sigs[s++] = typeSig(tset.typ, includeThrownExceptions, mangleInnerClassNames);
                    }
                    sigs[s++] = THROWSENDsig;
                }
                return Name.concat(sigs);
            }
            default:
                throw new CompilerError("typeSig");
        }
    }

    public static Name xClassName(Typ t) {
        switch (t.tag) {
            case CLASS:
                return t.obj.fullName();        // only the name
            case FUNCTION:
                throw new CompilerError("xClassName");
            default:
                return typeSig(t, false, false); // encode array types with sig
        }
    }

    // --------------- section 4: Constant Pool write ---------------------------

    private Hashtable innerClassesNames;
    private Queue innerClassesQ;
    private int innerClassesIdx;

    private void putInner(Pool pool, ClassObj c) {
        Mangle m = (Mangle) Proj.cur.mangled.get(c.fullname);
        if (m != null && innerClassesNames.get(c.fullname) == null) {
            if (innerClassesIdx == 0) {
                innerClassesIdx = pool.put(InnerClassesS);
            }

            // put out inner classes of owner before inner classes of 'c'.
            putInner(pool, m.owner);

            Name innerClassName = c.fullname;
            innerClassesNames.put(innerClassName, innerClassName);
            innerClassesQ.append(new int[]{pool.put(c),
                        (m.mods & LOCAL_CLASS) != 0 ? 0 : pool.put(m.owner),
                        m.isAnonymous() ? 0 : pool.put(m.name),
                        m.mods});
        }
    }

    private void writeInnerClasses(int offset, Pool pool, Queue innerClassesQ) {
        if (innerClassesIdx != 0) {
            putChar(out, offset, getChar(out, offset) + 1);
            int innerClassesLength = innerClassesQ.length();
            writeAttr(pool, InnerClassesS, 2 + 8 * innerClassesLength);
            writeChar(innerClassesLength);
            while (!innerClassesQ.isEmpty()) {
                int[] inner = (int[]) innerClassesQ.next();
                writeChar(inner[0]);
                writeChar(inner[1]);
                writeChar(inner[2]);
                writeChar(inner[3]);
            }
        }
    }

    private void writePool(Pool pool) {
        int poolSizeAdr = op;
        writeChar(0); // pool size, filled below

        for (int i = 1; i < pool.pp; i++) {
            Forwardable obj = pool.pool[i];
            if (Switches.checks) {
                Basic.Assert(obj != null, "cfl1175");
            }

            if (obj instanceof Name) {
                writeByte(CONSTANT_Utf8);
                Name name = (Name) obj;
                writeChar(name.len);
                writeBytes(Name.names, name.index, name.len);

            } else if (obj instanceof ClassObj) {
                ClassObj c = (ClassObj) obj;
                writeByte(CONSTANT_Class);
                Name className = c.fullname;
                writeChar(pool.put(Name.fromUTF(externalize(Name.names, className.index, className.len),
                                0, className.len)));

                putInner(pool, c);

            } else if (obj instanceof FunObj) {
                FunObj f = (FunObj) obj;
                if ((f.owner.modifiers & INTERFACE) != 0) { // interface
                    writeByte(CONSTANT_InterfaceMethodref);
                } else {
                    writeByte(CONSTANT_Methodref);
                }
                writeChar(pool.put(f.owner));
                writeChar(pool.putHashed(nameType(f)));

            } else if (obj instanceof VarObj) {
                VarObj v = (VarObj) obj;
                writeByte(CONSTANT_Fieldref);
                writeChar(pool.put(v.owner));
                writeChar(pool.putHashed(nameType(v)));

            } else if (obj instanceof NameAndType) {
                NameAndType nt = (NameAndType) obj;
                writeByte(CONSTANT_NameAndType);
                writeChar(pool.put(nt.name));
                writeChar(pool.put(nt.sig));

            } else if (obj instanceof IntConst) {
                writeByte(CONSTANT_Integer);
                writeInt(((IntConst) obj).intValue());

            } else if (obj instanceof LongConst) {
                writeByte(CONSTANT_Long);
                writeLong(((LongConst) obj).longValue());
                i++;

            } else if (obj instanceof FloatConst) {
                writeByte(CONSTANT_Float);
                writeFloat(((FloatConst) obj).floatValue());

            } else if (obj instanceof DoubleConst) {
                writeByte(CONSTANT_Double);
                writeDouble(((DoubleConst) obj).doubleValue());
                i++;

            } else if (obj instanceof StringConst) {
                writeByte(CONSTANT_String);
                writeChar(pool.put(Name.fromString(((StringConst) obj).value)));

            } else if (obj instanceof Typ) {
                writeByte(CONSTANT_Class);
                Name className = xClassName(((Typ) obj));
                writeChar(pool.put(Name.fromUTF(externalize(Name.names, className.index, className.len), 0, className.len)));

            } else {
                throw new CompilerError("writePool " + obj);
            }
        }
        putChar(poolSizeAdr, pool.pp);
    }

    private void writeAttr(Pool pool, Name attrName, int attrLength) {
        writeChar(pool.put(attrName));
        writeInt(attrLength);
    }

    private void writeCode(Pool pool, Code code) {
        int codeLength = 8 + 1 * code.cp; // max_stack, max_locals, code length and code
        codeLength += 2 + 8 * code.ncatches; // exception table in bytes

        int attributes = 0;
        int attributesLength = 2; // for attribute count

        if (code.nlines > 0) {
            attributesLength += 8 + 4 * code.nlines;
            attributes++;
        }
        if (code.nvars > 0) {
            attributesLength += 8 + 10 * code.nvars;
            attributes++;
            if (Proj.cur.switches.debugInfoCodeCoach()){
                attributesLength += 8 + 2 * code.nvars;
                attributes++;
            }
        }

        codeLength += attributesLength;

        writeAttr(pool, CodeS, codeLength);
        writeChar(code.max_stack);
        writeChar(code.max_locals);
        writeInt(code.cp);
        writeBytes(code.code, 0, code.cp);

        writeChar(code.ncatches);
        for (int i = 0; i < code.ncatches; i++) {
            writeChar(code.exc_start_pc[i]);
            writeChar(code.exc_end_pc[i]);
            writeChar(code.exc_handler_pc[i]);
            writeChar(code.exc_catch_type[i]);
        }

        writeChar(attributes);

        if (code.nlines > 0) {
            writeAttr(pool, LineNumberTableS, 2 + 4 * code.nlines);
            writeChar(code.nlines);
            for (int i = 0; i < code.nlines; i++) {
                writeChar(code.line_start_pc[i]);
                writeChar(code.line_number[i]);
            }
        }
        if (code.nvars > 0) {

            // sort local variables
            code.sortLocals();

            writeAttr(pool, LocalVariableTableS, 2 + 10 * code.nvars);
            writeChar(code.nvars);
            for (int i = 0; i < code.nvars; i++) {
                writeChar(code.lvar_start_pc[i]);
                writeChar(code.lvar_end_pc[i] - code.lvar_start_pc[i]);
                writeChar(pool.put(code.lvar[i].name));
                writeChar(pool.put(typeSig(code.lvar[i].typ, false, false)));
                writeChar(code.lvar_reg[i]);
            }
            if (Proj.cur.switches.debugInfoCodeCoach()) {
                writeAttr(pool, CodeCoachS, 2 + 2 * code.nvars);
                writeChar(code.nvars);
                for (int i = 0; i < code.nvars; i++) {
                    VarObj lvar = code.lvar[i];
                    if (lvar != null) {
                        if ((lvar.modifiers & FINAL) != 0 && lvar.typ.isConstant()) {
                            writeChar(0);
                        } else {
                            writeChar(lvar.line());
                        }
                    } else {
                        Proj.cur.getLog().println("lvar[j] is null");
                        writeChar(0);
                    }
                }
            }
        }
    }

    private Name fieldName(Obj f) {
        if ((f.modifiers & PRIVATE) != 0 && Proj.cur.switches.obfuscate &&
                f.name != Basic.clinitS && f.name != Basic.initS) {
            return Name.fromString("_$" + f.name.index);
        } else if ((f.modifiers & SYNTHETIC) != 0 && f.name.startsWith(Basic.valDollarS)) {
            return f.name.subName(1, f.name.len);
        } else {
            return f.name;
        }
    }

    /**
     *  Forms the NameAndType symbol for method m; i.e., a simple copy of
     *  name and signature without actual parameter names.
     *  returns a fresh symbol
     */
    private NameAndType nameType(Obj m){
        return  new NameAndType(fieldName(m), typeSig(m.typ, false, false));
    }

    private void writeField(Pool pool, VarObj f, Log mesg) {
        writeChar(f.modifiers);
        writeChar(pool.put(fieldName(f)));
        writeChar(pool.put(typeSig(f.typ, false, false)));

        if (Proj.cur.switches.listDeprecated && (f.modifiers & (DEPRECATED | SELF_DEPRECATED)) != 0){
            mesg.println(((ClassObj)f.owner).sourcePath + ": Info: field " + f.owner.fullName() + "." +
                    f.name + " deprecated");
        }

        int fieldAttributesLength = 0;
        if (f.typ.isConstant()) {
            fieldAttributesLength++;
        }
        if ((f.modifiers & SYNTHETIC) != 0){
            fieldAttributesLength++;
        }
        if ((f.modifiers & (DEPRECATED | SELF_DEPRECATED)) != 0){
            fieldAttributesLength++;
        }
        if ((f.modifiers & HIDDEN_ATTR) != 0){
            fieldAttributesLength++;
        }
        if (Proj.cur.switches.debugInfoCodeCoach()){
            fieldAttributesLength++;
        }
        writeChar(fieldAttributesLength);
        if (f.typ.isConstant()) {
            writeAttr(pool, ConstantValueS, 2);
            writeChar(pool.putHashed(f.typ.constValue()));
        }
        if ((f.modifiers & SYNTHETIC) != 0){
            writeAttr(pool, SyntheticS, 0);
        }
        if ((f.modifiers & (DEPRECATED | SELF_DEPRECATED)) != 0){
            writeAttr(pool, DeprecatedS, 0);
        }
        if ((f.modifiers & HIDDEN_ATTR) != 0){
            writeAttr(pool, HiddenS, 0);
        }
        if (Proj.cur.switches.debugInfoCodeCoach()){
            writeAttr(pool, CodeCoachS, 2);
            writeChar(f.line());
        }
    }

    private boolean shouldEmit(FunObj m){
        return (m.modifiers & IABSTRACT) == 0 || Proj.cur.switches.targetMajorVersion < JAVA_MAJOR_VERSION_1_2;
    }

    private void writeMethod(Pool pool, FunObj m, Log mesg) {
        int modifiers = m.modifiers;

        // add strictfp to non-constructors of strictfp classes, or if the switch is set
        if (!m.isConstructor() && (m.modifiers & (NATIVE | ABSTRACT)) == 0 &&
                (( m.owner.kind & TYP) != 0 && (m.owner.modifiers & ACC_STRICT) != 0 ||
                Proj.cur.switches.strictFp)){
            modifiers |= (ACC_STRICT);
        }

        writeChar(modifiers);
        writeChar(pool.put(fieldName(m)));
        writeChar(pool.put(typeSig(m.typ, false, false)));

        //Exception Attribute.
        TypSet originalThrownExcs = ((FunTyp) m.typ).originalThrownExcs();

        if (Proj.cur.switches.listDeprecated && (m.modifiers & (DEPRECATED | SELF_DEPRECATED)) != 0){
            mesg.println(((ClassObj)m.owner).sourcePath + ": Info: method " + m.owner.fullName() + "." +
                    m.name + " deprecated");
        }

        int methodAttributesCount = 0;
        if (m.code != null) {
            methodAttributesCount++;
        }
        if (originalThrownExcs != null){
            methodAttributesCount++;
        }
        if ((m.modifiers & SYNTHETIC) != 0){
            methodAttributesCount++;
        }
        if ((m.modifiers & (DEPRECATED | SELF_DEPRECATED)) != 0){
            methodAttributesCount++;
        }
        if ((m.modifiers & HIDDEN_ATTR) != 0){
            methodAttributesCount++;
        }
        if (Proj.cur.switches.debugInfoCodeCoach()){
            methodAttributesCount++;
        }
        writeChar(methodAttributesCount);
        if (m.code != null) {
            writeCode(pool, m.code);
            m.code = null;
        }
        if (originalThrownExcs != null) {
            int nExceptions = TypSet.size(originalThrownExcs);
            writeAttr(pool, ExceptionsS, 2 + 2 * nExceptions);
            writeChar(nExceptions);
            for (int i = 0; i < nExceptions; i++) {
                writeChar(pool.put(originalThrownExcs.typ.obj));
                originalThrownExcs = originalThrownExcs.next;
            }
        }
        if ((m.modifiers & SYNTHETIC) != 0){
            writeAttr(pool, SyntheticS, 0);
        }
        if ((m.modifiers & (DEPRECATED | SELF_DEPRECATED)) != 0){
            writeAttr(pool, DeprecatedS, 0);
        }
        if ((m.modifiers & HIDDEN_ATTR) != 0){
            writeAttr(pool, HiddenS, 0);
        }
        if (Proj.cur.switches.debugInfoCodeCoach()){
            writeAttr(pool, CodeCoachS, 2);
            writeChar(m.line());
        }
    }

    private void writeFieldsAndMethods(Pool pool, Obj elements, Log mesg) {
        int nFields = 0;
        int nMethods = 0;
        Obj e = elements;
        while (e != null) {
            switch (e.obj.kind) {
                case TYP:                // inner classes
                    putInner(pool, (ClassObj) e.obj);
                    break;
                case VAR:                // fields
                    nFields++;
                    break;
                case FUN:                // methods
                    if (shouldEmit((FunObj) e.obj)) {
                        nMethods++;
                    }
                    break;
                default:
                    throw new CompilerError("unexpected kind");
            }
            e = e.sibling;
        }
        Obj[] fields = new Obj[nFields];
        Obj[] methods = new Obj[nMethods];

        int f = nFields;
        int m = nMethods;
        e = elements;
        while (e != null) {
            switch (e.obj.kind) {
                case VAR:
                    f--;
                    fields[f] = e.obj;
                    break;
                case FUN:
                    if (shouldEmit((FunObj) e.obj)) {
                        m--;
                        methods[m] = e.obj;
                    }
                    break;
            } // classes are not written
            e = e.sibling;
        }
        writeChar(nFields);
        for (int i = 0; i < nFields; i++) {
            writeField(pool, (VarObj) fields[i], mesg);
        }
        writeChar(nMethods);
        for (int i = 0; i < nMethods; i++) {
            writeMethod(pool, (FunObj) methods[i], mesg);
        }
    }

    /**
     *  Write a class to a file
     */
    public void writeClass(ClassObj c, Storage classFile, Log mesg) throws IOException {
        innerClassesNames = new Hashtable();
        innerClassesQ = new Queue();
        innerClassesIdx = 0;
        out = this.databuf;
        op = 0;
        writeChar(c.modifiers | ACC_SUPER);
        writeChar(c.pool.put(c));
        if (c.superclass != null) {
            writeChar(c.pool.put(c.superclass));
        } else {
            writeChar(0);    //no superclass
        }
        writeChar(c.interfaces.length);
        for (int i = 0; i < c.interfaces.length; i++) {
            writeChar(c.pool.put(c.interfaces[i]));
        }
        writeFieldsAndMethods(c.pool, c.locals.elements(), mesg);
        if (Proj.cur.switches.listDeprecated && (c.modifiers & (DEPRECATED | SELF_DEPRECATED)) != 0){
            mesg.println(c.sourcePath + ": Info: class " + c.fullName() + " deprecated");
        }
        int attrCountAdr = op;
        int classAttributesCount = 0;
        if (c.sourceName != null && Proj.cur.switches.debugInfoSource()) {
            classAttributesCount++;
        }
        if ((c.modifiers & SYNTHETIC) != 0){
            classAttributesCount++;
        }
        if ((c.modifiers & (DEPRECATED | SELF_DEPRECATED)) != 0){
            classAttributesCount++;
        }
        if ((c.modifiers & HIDDEN_ATTR) != 0){
            classAttributesCount++;
        }
        if (Proj.cur.switches.debugInfoCodeCoach()){
            classAttributesCount++;
        }
        if (c.sourceDebugExtension != null) {
            classAttributesCount++;
        }
        classAttributesCount++;
        writeChar(classAttributesCount);

        if (c.sourceName != null && Proj.cur.switches.debugInfoSource()) {
            writeAttr(c.pool, SourceFileS, 2);
            // write only the file name of the real source, without directories
            Name source = c.sourceName;
            if (c.realSource != null) {
                source = c.realSource;
                int lastPos = source.lastPos((byte)File.separatorChar);
                if (lastPos > -1) {
                    source = source.subName(lastPos + 1, source.len);
                } else if (File.separatorChar != '/') {
                    // If File.separatorChar is not '/', realSource may still
                    // use '/' as separator.
                    lastPos = source.lastPos((byte)'/');
                    if (lastPos > -1) {
                        source = source.subName(lastPos + 1, source.len);
                    }
                }
            }
            writeChar(c.pool.put(source));
        }
        {
            Name v = Name.fromString("OJC");
            writeAttr(c.pool, v, 0);
        }
        if ((c.modifiers & SYNTHETIC) != 0){
            writeAttr(c.pool, SyntheticS, 0);
        }
        if ((c.modifiers & (DEPRECATED | SELF_DEPRECATED)) != 0){
            writeAttr(c.pool, DeprecatedS, 0);
        }
        if ((c.modifiers & HIDDEN_ATTR) != 0){
            writeAttr(c.pool, HiddenS, 0);
        }
        if (Proj.cur.switches.debugInfoCodeCoach()){
            int size = 0;
            if (c.codeCoachInfo != null){
                size = c.codeCoachInfo.size();
            }
            writeAttr(c.pool, CodeCoachS, 2 + (size>>>1) * 6);
            writeChar(c.line());
            for (int i = 0; i < size; i += 2){
                Integer pos = (Integer)c.codeCoachInfo.elementAt(i);
                Name nameOrHint = (Name)c.codeCoachInfo.elementAt(i+1);
                writeChar(Position.line(pos)); writeChar(Position.column(pos));
                writeChar(c.pool.put(nameOrHint));
            }
            c.codeCoachInfo = null;
        }
        if (c.sourceDebugExtension != null) {
            Name sourceDebugExtensionName = Name.fromString(c.sourceDebugExtension);
            writeAttr(c.pool, SourceDebugExtensionS, sourceDebugExtensionName.len);
            writeBytes(sourceDebugExtensionName.toUTF(), 0, sourceDebugExtensionName.len);
        }

        databuf = this.out;
        int dataLen = op;

        if (c.pool.pp > 0xFFFF) {
            exceeded("constant pool size");
        }

        this.out = poolbuf;
        op = 0;
        writeInt(JAVA_MAGIC);
        writeChar(Proj.cur.switches.targetMinorVersion); // minor version
        writeChar(Proj.cur.switches.targetMajorVersion); // major version
        writePool(c.pool);
        int dataStart = op;
        writeBytes(databuf, 0, dataLen);
        writeInnerClasses(dataStart + attrCountAdr, c.pool, innerClassesQ);
        poolbuf = this.out;

        // write the file only if a storage is given
        if (classFile != null) {
            Proj.cur.authorizeWriting(classFile, c.fullName().toString(), this.out, 0, op);
            classFile.write(this.out, 0, op);
        }
    }

    /**
     *  Hook for plugged classes.
     *
     *  By default the method does nothing!
     */
    public void outClassNotify(Storage sourceFile, ClassObj recentClass, Storage classFile){
    }

    /**
     *  Hook for plugged classes: Announce the cloned class.
     *
     *  By default the method does nothing!
     */
    public void cloneClassNotify(ClassObj realOwner, ClassObj clonedClass){
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Java To C++ Interface">
    // ---------- generate C++ files for native java methods -----------
    private Hashtable neededTypes;

    private String declareType(Typ t) {
        if (((t.tag == CLASS) || (t.tag == ARRAY))
                && (t != Proj.cur.objectTyp)
                && (t != Proj.cur.classTyp)
                && (t != Proj.cur.stringTyp)) {
            neededTypes.put(t, Boolean.TRUE);
        }
        return t.cParamDecl();
    }

    private String declareJNIType(Typ t) {
        return isJNIType(t)
                ? declareType(t)
                : (t.tag == ARRAY
                ? "jarray"
                : "jobject");
    }

    private boolean isJNIType(Typ t) {
        return (t.tag < CLASS)
                || ((t.tag == CLASS) &&
                (t == Proj.cur.objectTyp)
                || (t == Proj.cur.classTyp)
                || (t == Proj.cur.stringTyp))
                || ((t.tag == ARRAY) &&
                (t.elementType().tag() < CLASS));
    }

    private void genField(Obj obj) {
        if (obj.obj instanceof VarObj) {
            VarObj f = (VarObj) obj.obj;
            writeString("    ");
            if ((f.modifiers & STATIC) != 0) {
                writeString("static ");
            }
            writeString(declareType(f.typ));
            writeString(" " + f.name.toString() + ";\n");
        }
    }

    private void genFields(Obj obj) {
        if (obj != null) {
            genFields(obj.sibling);
            genField(obj);
        }
    }

    private String JNIMethodDecl(FunObj m) {
        Typ rT = m.typ.resTyp();
        Typ[] argT = m.typ.argTyps();
        StringBuffer jal = new StringBuffer(128);
        jal.append("JNIEXPORT ");
        jal.append(declareJNIType(rT));
        jal.append(" JNICALL ");
        jal.append(jniName(m) + "(JNIEnv *, ");
        if ((m.modifiers & STATIC) != 0) {
            jal.append("jclass");
        } else {
            jal.append("jobject");
        }
        for (int i = 0; i < argT.length; i++) {
            jal.append(", ");
            jal.append(declareJNIType(argT[i]));
        }
        jal.append(");\n");
        return jal.toString();
    }

    private String JNI2CPPdefine(FunObj m) {
        Typ[] argT = m.typ.argTyps();
        StringBuffer jal = new StringBuffer(128);
        jal.append("#define ");
        jal.append("Java_" + symbolName(m) + "(ENV, CL");
        for (int i = 0; i < argT.length; i++) {
            jal.append(", P");
            jal.append(i);
        }
        jal.append(") ");
        jal.append(symbolName(m.owner));
        jal.append("::");
        if (m.isConstructor()) {
            jal.append("_init_");
        } else {
            jal.append(m.name.toString());
        }
        jal.append("(");
        for (int i = 0; i < argT.length; i++) {
            jal.append("P");
            jal.append(i);
            if (i < argT.length - 1) {
                jal.append(",");
            }
        }
        jal.append(")\n");
        return jal.toString();
    }

    private void genStubBody(FunObj m) {
        Typ rT = m.typ.resTyp();
        Typ[] argT = m.typ.argTyps();
        StringBuffer jal = new StringBuffer(128);
        if (rT != Proj.cur.voidTyp) {
            jal.append("    return ");
            if (!isJNIType(rT)) {
                jal.append("(");
                jal.append(declareType(rT));
                jal.append(")");
            }
        } else {
            jal.append("    ");
        }
        jal.append(jniName(m) + "(RT_JNI, ");
        if ((m.modifiers & STATIC) != 0) {
            jal.append("NULL");
        } else {
            jal.append("this");
        }
        for (int i = 0; i < argT.length; i++) {
            if (isJNIType(argT[i])) {
                jal.append(", p");
            } else if (argT[i].tag == ARRAY) {
                jal.append(", (jarray)p");
            } else {
                jal.append(", (jobject)p");
            }
            jal.append(i);
        }
        jal.append(");\n");
        writeString(jal.toString());
    }

    private void genMethod(Obj obj, boolean call) {
        if ((obj.obj instanceof FunObj) && (obj.obj.name != Basic.clinitS)) {
            FunObj m = (FunObj) obj.obj;
            Typ rT = m.typ.resTyp();
            Typ[] argT = m.typ.argTyps();
            if (call && (((m.modifiers & NATIVE) == 0) || m.isConstructor())) {
                return;
            }
            if (!call) {
                writeString("    ");
                // virtual tells C++, to use virtual fields
                // and pure virtual for abstact methods
                if ((m.modifiers & ABSTRACT) != 0) {
                    writeString("/*abstract*/ ");
                }
                if ((m.modifiers & STATIC) != 0) {
                    writeString("static ");
                } else if (m.declareVirtual()) {
                    writeString("virtual ");
                }
                if ((m.modifiers & NATIVE) != 0) {
                    writeString("/*native*/ ");
                }

            }

            if (call) {
                writeString(declareType(rT));
            } else {
                writeString(declareType(rT) + " _jdecl ");
            }
            if (call) {
                writeString("\n" + symbolName(m.owner) + "::");
            }
            if (m.isConstructor()) {
                writeString("_init_(");
            } else {
                writeString(m.name.toString() + "(");
            }
            if (argT.length > 0) {
                writeString(declareType(argT[0]));
                if (call) {
                    writeString(" p0");
                }
                for (int i = 1; i < argT.length; i++) {
                    writeString(", ");
                    writeString(declareType(argT[i]));
                    if (call) {
                        writeString(" p" + i);
                    }
                }
            } else {
                writeString("void");
            }
            if ((m.modifiers & ABSTRACT) != 0) {
                writeString(") = 0;\n"); // pure methods
            } else {
                if (call) {
                    writeString(")\n{\n");
                    genStubBody(m);
                    writeString("}\n");
                } else {
                    writeString(");\n");
                }
            }
        }
    }

    private void genMethods(Obj obj, boolean call) {
        if (obj != null) {
            genMethods(obj.sibling, call);
            genMethod(obj, call);
        }
    }

    private void genJNIDecl(Obj obj) {
        if ((obj.obj instanceof FunObj) && (obj.obj.name != Basic.clinitS)) {
            FunObj m = (FunObj) obj.obj;
            if (((m.modifiers & NATIVE) == 0) || m.isConstructor()) {
                return;
            }
            writeString(JNIMethodDecl(m));
        }
    }

    private void genJNIDecls(Obj obj) {
        if (obj != null) {
            genJNIDecls(obj.sibling);
            genJNIDecl(obj);
        }
    }

    /** The JNI function name of native method m: Java_, its class and its
     *  name, and, when another native method of the class has its name, __
     *  and its argument signature, each escaped as JNI says.
     */
    private String jniName(FunObj m) {
        String name = "Java_" + jniEscape(m.owner.fullName().toString()) + "_" + jniEscape(m.name.toString());
        for (Obj e = ((ClassObj) m.owner).locals.elements(); e != null; e = e.sibling) {
            if (e.obj != m && e.obj.name == m.name && e.obj.kind == FUN && (e.obj.modifiers & NATIVE) != 0) {
                String sig = typeSig(m.typ, false, false).toString();
                return name + "__" + jniEscape(sig.substring(1, sig.indexOf(')')));
            }
        }
        return name;
    }

    /** s with '.' and '/' as _, '_' as _1, ';' as _2, '[' as _3 and any
     *  other character but an ASCII letter or digit as _0 and 4 hex digits.
     */
    private static String jniEscape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch < 128 && Character.isLetterOrDigit(ch)) {
                b.append(ch);
            } else if (ch == '.' || ch == '/') {
                b.append('_');
            } else if (ch == '_' || ch == ';' || ch == '[') {
                b.append('_').append("_;[".indexOf(ch) + 1);
            } else {
                b.append("_0").append(Integer.toHexString(0x10000 | ch).substring(1));
            }
        }
        return b.toString();
    }

    // unique and encoded name of field, method or class
    private String quotedIncludeFileName(ClassObj c) {
        return "\"" + symbolName(c) + ".h\"";
    }

    private String symbolName(Obj obj) {
        return obj.linkName().toString();
    }

    /**
     *  writes C++ header file in cs:
     *
     *  - comment saying the file is not editable
     *  - #ifndef ,  #define  and endif
     *  - includes "jtypes.h" and, if the class extends another class,
     *    the file with the encoded name of the superclass
     *  - declarations of all needed types
     *  - generates a struct with the fields and methods of the class
     */
    public void genInclude(ClassObj c, Storage cs) throws IOException {
        this.out = databuf;
        op = 0;
        neededTypes = new Hashtable();
        String iID = symbolName(c).toUpperCase() + "_H";
        if (c.superclass != null) {
            writeString("#include " + quotedIncludeFileName(c.superclass) + "\n");
            writeString("struct " + symbolName(c) + ":" + symbolName(c.superclass) + " {\n");
        } else {
            writeString("struct " + symbolName(c) + " {\n");
            writeString("    unsigned int header;\n");
        }
        for (int i = 0; i < c.interfaces.length; i++) {
            neededTypes.put(c.interfaces[i].typ, Boolean.TRUE);
        }
        genFields(c.locals.elements());
        writeString("\n");
        genMethods(c.locals.elements(), false);
        writeString("};\n\n");

        databuf = this.out;
        int dataLen = op;
        this.out = poolbuf;
        op = 0;
        writeString("/* This File was generated");
        if (c.sourcePath != null) {
            writeString(" from " + c.sourcePath);
        }
        writeString(".\n");
        writeString(" * Do not edit!\n");
        writeString(" */\n");
        writeString("#ifndef " + iID + "\n");
        writeString("#define " + iID + "\n");
        writeString("#include \"jtypes.h\"\n");
        Enumeration e = neededTypes.keys();
        while (e.hasMoreElements()) {
            Typ t = (Typ) e.nextElement();
            writeString(t.cTypDecl() + ";\n");
        }
        writeBytes(databuf, 0, dataLen);
        writeString("#endif /* " + iID + " */\n");
        poolbuf = this.out;
        cs.write(this.out, 0, op);
        if (Proj.cur.switches.verbose) {
            Proj.cur.getLog().println("[writing " + cs + "]");
        }
    }

    /**
     *  writes JNI stub file with native implementations in cs
     *
     *  - comment saying the file is not editable
     *  - #include  of class header file
     *
     */

    public void genStubs(ClassObj c, Storage cs) throws IOException {
        this.out = databuf;
        op = 0;
        neededTypes = new Hashtable();

        writeString("/* This File was generated");

        if (c.sourcePath != null) {
            writeString(" from " + c.sourcePath);
        }

        writeString(".\n");
        writeString(" * Do not edit!\n");
        writeString(" */\n");
        writeString("#include <stdlib.h>\n");

        writeString("#define __JNISTUB__\n");

        writeString("#include \"jni.h\"\n");
        writeString("#include " + quotedIncludeFileName(c) + "\n");
        writeString("extern \"C\" {\n");
        genJNIDecls(c.locals.elements());
        writeString("}\n");
        genMethods(c.locals.elements(), true);

        cs.write(this.out, 0, op);
        if (Proj.cur.switches.verbose) {
            Proj.cur.getLog().println("[writing " + cs + "]");
        }
    }
// </editor-fold>
}
