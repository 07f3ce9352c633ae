package oracle.ojc.frontend;

import java.io.IOException;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.ByteArrayStore;
import oracle.ojc.storage.ExceptionLog;
import oracle.ojc.storage.ProgramError;
import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerError;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.LoadError;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.StringConst;
import oracle.ojc.symtab.Typ;

/** Code that reads the debugged program's values through the context
 *  object of an evaluated expression, an oracle.ojc.loader.EvalSupport
 *  in local 1: each value read is again an EvalSupport, which its
 *  getter turns into the value.
 */
class EvalContext implements Constants {

    /** The name of the source that the expression is read from. */
    static final String exprSource = "<expr>";

    /** Compile expr into class id, written into outdir, with
     *  public T eval(Object context) returning its value: read in the
     *  scope of class type (null: none) with the imports of where
     *  (null: none).  null when the class was written, else the error.
     */
    static String compile(String expr, String type, String id, Storage where, Storage outdir) {
	Proj.cur.switches.evalExpr = true;
	if (Proj.cur.sourcePath == null) Proj.cur.sourcePath = new Storage[0];   // classes only
	Report.init(new ExceptionLog());
	try {
	    ByteArrayStore src = new ByteArrayStore(null, exprSource);
	    byte[] text = wrapper(expr, type, id, where).getBytes(Proj.cur.encoding);
	    src.write(text, 0, text.length);
	    TopLevel top = Parser.parse(src);
	    Report.useSource(src);
	    ClassObj c = type == null ? null : Attr.loadClass(0, Name.fromString(type));
	    top.enter();
	    ClassDef cd = (ClassDef)top.defs[top.defs.length - 1];
	    FunDef f = (FunDef)cd.body.stats[0];
	    if (c != null) {
		// the statics of type, and those it inherits, are found after the class's own members
		Attr.fixupScope(0, c);
		Env scope = new Env(cd.localEnv.outer, null, c.locals);
		scope.outer = cd.localEnv.outer;
		scope.isStatic = true;
		cd.localEnv.outer = scope;
	    }
	    top.enterFields(top.env, null);
	    FunTyp ft = (FunTyp)f.obj.typ;
	    ft.restyp = Predef.anyTyp;
	    top.attr();
	    Typ t = ((Return)f.body.stats[0]).expr.typ;
	    ft.restyp = t.isConstant() ? t.baseTyp() : t.tag == NULLTYP ? Proj.cur.objectTyp : t;
	    top.gen(outdir);
	    return null;
	} catch (ProgramError e) {
	    return e.getMessage();
	} catch (IOException e) {
	    return e.toString();
	} finally {
	    Proj.cur.switches.evalExpr = false;
	    Report.useSource(null);
	}
    }

    /** The source of class id: the package of id, type (so that its
     *  simple name is seen), the imports of where and its package, and
     *  eval returning expr, which starts a line so that the columns of
     *  errors are those in expr.
     */
    private static String wrapper(String expr, String type, String id, Storage where) {
	StringBuffer s = new StringBuffer();
	int dot = id.lastIndexOf('.');
	if (dot >= 0) s.append("package " + id.substring(0, dot) + "; ");
	if (type != null && type.indexOf('.') >= 0) s.append("import " + type + "; ");
	if (where != null) {
	    TopLevel top = Parser.parse(where);
	    if (top.pid != null) s.append("import " + top.pid.fullName() + ".*; ");
	    for (int i = 0; i < top.defs.length; i++)
		if (top.defs[i].tag == IMPORTDEF)
		    s.append("import " + ((Import)top.defs[i]).qualid.fullName() + "; ");
	}
	s.append("public class " + id.substring(dot + 1) +
		 " { public Object eval(Object context) { return\n");
	s.append(expr);
	s.append(";} }\n");
	return s.toString();
    }

    /** The class of the context: only its name is used.
     */
    private static ClassObj support() {
	try {
	    return Proj.cur.classfile.enterClass(Basic.evalSupportS);
	} catch (LoadError e) {
	    throw new CompilerError(e.getMessage());
	}
    }

    /** The public method name of EvalSupport with result res and
     *  arguments args.
     */
    private static Obj method(String name, Typ res, Typ[] args) {
	return new FunObj(PUBLIC, Name.fromString(name), FunTyp.make(args, res, null, null), support());
    }

    /** getInt for int, ..., getObject for a class or array. */
    static Obj getter(Typ t) {
	if (t.tag == CLASS || t.tag == ARRAY)
	    return method("getObject", Proj.cur.objectTyp, new Typ[0]);
	return method("get" + cap(t), t, new Typ[0]);
    }

    /** setInt(int) for int, ..., setObject(Object) for a class or array. */
    static Obj setter(Typ t) {
	if (t.tag == CLASS || t.tag == ARRAY)
	    return method("setObject", Proj.cur.voidTyp, new Typ[] { Proj.cur.objectTyp });
	return method("set" + cap(t), Proj.cur.voidTyp, new Typ[] { t });
    }

    /** "Int" for int. */
    private static String cap(Typ t) {
	String n = t.toString();
	return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /** The static field of class classname, through the context on
     *  the stack.
     */
    static void genGetStatic(int pos, Item context, Name classname, Name field) {
	Typ st = support().typ;
	context.load(Proj.cur.objectTyp);
	Gen.emitop2(CHECKCAST, Gen.mkref(st));
	Item m = Item.stackItem.select(pos, method("getStatic", st, new Typ[] {
	    Proj.cur.stringTyp, Proj.cur.stringTyp }));
	loadString(classname);
	loadString(field);
	m.invoke();
    }

    /** The field of the object read, on the stack.
     */
    static void genGetField(int pos, Item object, Name field) {
	Typ st = support().typ;
	object.load(st);
	Item m = Item.stackItem.select(pos, method("getField", st, new Typ[] { Proj.cur.stringTyp }));
	loadString(field);
	m.invoke();
    }

    /** The element of the array read, whose index is on the stack
     *  above it.
     */
    static void genGetIndexed(int pos, Item array) {
	Typ st = support().typ;
	array.load(Proj.cur.intTyp);
	Item.stackItem.select(pos, method("getIndexed", st, new Typ[] { Proj.cur.intTyp })).invoke();
    }

    private static void loadString(Name s) {
	ImmediateItem.make(StringConst.make(CLASS, s.toString())).load(Proj.cur.stringTyp);
    }
}
