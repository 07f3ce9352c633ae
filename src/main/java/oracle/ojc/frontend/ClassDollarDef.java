/*
 * Supplies the synthetic static class$ method that T.class needs. addTo enters a FunObj of type
 * (String) returning Class in the class's own scope and appends the definition to the class tree.
 * gen later writes the bytecode directly through Gen instead of generating it from child trees.
 * attr gives void and alive gives ALIVE, so the usual checks let the definition pass.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;

/** The synthetic method behind T.class (Select's class$ cache):
 *
 *    static Class class$(String name) {
 *        try { return Class.forName(name); }
 *        catch (ClassNotFoundException e) {
 *            throw new NoClassDefFoundError(e.getMessage());
 *        }
 *    }
 *
 *  Its code is emitted directly, not from trees.
 */
class ClassDollarDef extends FunDef {

    ClassDollarDef(int pos) {
	super(pos, FUNDEF, Basic.classDollarS, STATIC | SYNTHETIC, null,
	      ASTS.make(), ASTS.make(), null);
    }

    /** Add the method to the class of cd, unless it has one.
     */
    static void addTo(ClassDef cd) {
	ClassObj c = (ClassObj)cd.obj;
	// Only a class$ entered in this class's own locals counts as present, so a match found in
	// another scope does not stop this class from getting its own copy.
	if (c.locals.lookup(Basic.classDollarS).scope == c.locals) return;
	ClassDollarDef fd = new ClassDollarDef(cd.pos);
	fd.obj = new FunObj(fd.mods, fd.name,
			    FunTyp.make(new Typ[] { Proj.cur.stringTyp }, Proj.cur.classClass.typ,
					null, null), c);
	fd.obj.pos = cd.pos;
	// Entering the symbol here is what the scope test above finds on a later call, which keeps the
	// method from being added twice.
	c.locals.enter(fd.obj);
	cd.addVarDef(fd);
    }

    Typ attr(Env env, int c, Typ pt) {
	return typ = Proj.cur.voidTyp;
    }

    int alive() {
	return ALIVE;
    }

    Item gen() {
	FunObj f = (FunObj)obj;
	Gen.startMethod(f, true);
	Gen.newParam(new VarObj(0, Name.fromString("name"), Proj.cur.stringTyp, f));
	// start and end bound the try range: the load of name, the forName call and the return.
	int start = Gen.entryPoint();
	LocalItem.make(pos, 0).load(Proj.cur.stringTyp);
	Gen.genCodeToCallMethod(pos, Proj.cur.classClass, Name.fromString("forName"),
				Proj.cur.stringTyp);
	// The type code is an offset from the int form of an instruction, so adding OBJECTcode to
	// IRETURN gives the reference return.
	Gen.emitop(ByteCodes.IRETURN + ByteCodes.OBJECTcode);
	int end = Gen.code.cp;
	ClassObj cnfe = Attr.loadClass(pos, Name.fromString("java.lang.ClassNotFoundException"));
	ClassObj ncdfe = Attr.loadClass(pos, Name.fromString("java.lang.NoClassDefFoundError"));
	// The handler for ClassNotFoundException opens at a new entry point after the return, and the
	// exception it receives is stored in local e at once.
	Gen.code.addCatch(start, end, Gen.entryPoint(1), Gen.mkref(cnfe.typ));
	VarObj e = new VarObj(0, Name.fromString("e"), cnfe.typ, f);
	LocalItem exc = LocalItem.make(pos, Gen.newLocal(e));
	exc.store(cnfe.typ);
	// The error object is created before e.getMessage() is pushed, because the constructor call
	// needs the new object beneath its String argument.
	Gen.genCodeToCreateClassObject(pos, ncdfe);
	exc.load(cnfe.typ);
	Gen.genCodeToCallMethod(pos, Proj.cur.throwableClass, Name.fromString("getMessage"), null);
	Gen.genCodeToCallMethod(pos, ncdfe, Basic.initS, Proj.cur.stringTyp);
	Gen.emitop(ByteCodes.ATHROW);
	Gen.endMethod();
	return Item.voidItem;
    }
}
