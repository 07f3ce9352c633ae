package oracle.ojc.frontend;

import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;

/** A variable definition: a field, a local, a parameter.
 */
class VarDef extends Def {
    AST vartype;
    AST init;

    VarDef(int pos, Name name, int mods, AST vartype, AST init) {
	super(pos, VARDEF, name, mods);
	this.vartype = vartype;
	this.init = init;
    }

    /** Enter a field's symbol into the class scope.
     */
    void enterFields(Env env) {
	ClassObj c = (ClassObj)env.enclClass.obj;
	if ((c.modifiers & INTERFACE) != 0) mods |= InterfaceVarMods;
	mods = Attr.checkMods(pos, mods, ((c.modifiers & INTERFACE) != 0 ? InterfaceVarMods : VarMods)
			      | (DEPRECATED | SELF_DEPRECATED) | SYNTHETIC, false);
	VarObj v = new VarObj(mods, name, vartype.attr(env, TYP, Predef.anyTyp), c);
	v.pos = pos;
	obj = v;
	Attr.noteInit(v, this, env);
	if (Attr.checkUnique(pos, v, env.scope))
	    env.scope.enter(v);
    }

    /** Attribute a field's initializer, or define a local variable.
     */
    Typ attr(Env env, int c, Typ pt) {
	boolean field = env.scope.owner.kind == TYP;
	if (field && obj == null)
	    enterFields(env);   // a field added during attribution
	if (!field) {
	    // a local variable or a parameter
	    VarObj v = new VarObj(Attr.checkMods(pos, mods, LocalVarMods | DEPRECATED | SELF_DEPRECATED, false),
				  name, vartype.attr(env, TYP, Predef.anyTyp), env.scope.owner);
	    v.pos = pos;
	    obj = v;
	    if (Attr.checkUnique(pos, v, env.scope))
		env.scope.enter(v);
	}
	if (init != null) {
	    Env initEnv = new Env(env, this);
	    if (field) {
		initEnv.isStatic = (obj.modifiers & STATIC) != 0;
		initEnv.enclMeth = null;
		if (!initEnv.isStatic) Block.initThrows(initEnv, env.scope, pos);
	    }
	    Typ t = init.attr(initEnv, VAL, obj.typ);
	    // a final variable with a constant initializer is a constant
	    if ((obj.modifiers & FINAL) != 0 && t.isConstant() && obj.typ.tag <= CLASS &&
		(obj.typ.tag != CLASS || obj.typ == Proj.cur.stringTyp))
		obj.typ = ((ConstTyp)t).constValue(obj.typ.tag);
	}
	return typ = Proj.cur.voidTyp;
    }

    /** A local variable gets its address, then its initial value;
     *  a field generates nothing here.
     */
    Item gen() {
	if (obj.owner != null && obj.owner.kind == TYP) return Item.voidItem;
	VarObj v = (VarObj)obj;
	Gen.newLocal(v);
	if (init != null) {
	    Gen.statBegin(pos);
	    init.gen().coerce(init.typ, v.typ).load(v.typ);
	    LocalItem.make(pos, v.adr).store(v.typ);
	    Gen.startRange(v.adr);
	}
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print(Obj.modNames(mods));
	vartype.print();
	Report.print(" " + name);
	if (init != null) {
	    Report.print(" = ");
	    init.print();
	}
    }

    /** The assignment name = init, for moving an initializer.
     */
    AST initialAssignment() {
	Ident lhs = new Ident(pos, name);
	lhs.obj = obj;
	lhs.typ = obj.typ.isConstant() ? obj.typ.baseTyp() : obj.typ;
	Assignop a = new Assignop(pos, ASSIGN, lhs, init);
	a.typ = lhs.typ;
	return new Exec(pos, a);
    }
}
