/*
 * Represents `this` or `super`, optionally qualified by encl as in `Outer.this`, and also used for
 * an explicit constructor call when attr is given mode CONSTR. attr picks the target class,
 * reports misuse, and for constructor calls resolves the constructor. For inner classes it first
 * prepends the enclosing-instance type to the argument types. It then clears NOTHIS0 on the
 * classes between the use and the target. gen turns the result into a this, super or
 * super-constructor item.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Switches;
import oracle.ojc.symtab.Typ;

class Self extends AST {
	AST encl;
	/**
	 * Set by attr only in CONSTR mode and reset to null on every attr call; gen selects it on the
	 * super item.
	 */
	Obj constructor;
	ClassObj cobj;
	/**
	 * When set, attr takes the class from this tree instead of from encl or the enclosing class.
	 */
	AST thisIdent;

	Self(int pos, int tag, AST encl) {
		super(pos, tag);
		this.encl = encl;
		this.thisIdent = null;
	}

	private String ownname() {
		return (tag == SELFSUPER) ? "super" : "this";
	}

	/**
	 * For an inner class, prepends the enclosing-instance type, so (int) becomes (Outer, int).
	 * With no explicit qualifier, the search starts at the class enclosing the current one and
	 * stops at the first class that subclasses cobj's owner class; a `C.this` for that class is
	 * synthesized. A qualifier on a class that is neither inner nor static inner is an error.
	 */
	private Typ[] attribConstrCall(Env env, Typ encltyp, Typ[] argtypes) {
		if (cobj.isInner()) {
			if (encltyp == null) {
				// Find out self-encl
				ClassObj enclCls = cobj.owner.enclClass();
				Obj enclC;
				// this is not yet usable: the search starts at the class enclosing this one (JLS 8.8.5.1)
				for (enclC = env.enclClass.obj.owner.enclClass(); enclC.kind == TYP; enclC = enclC.owner.enclClass())
					if (enclC.subclass(enclCls))
						break;

				if (enclC.kind == TYP) {
					// compute encl
					TransUtil trans = new TransUtil(pos);
					encl = trans.Self(SELFTHIS, trans.ClassName((ClassObj) enclC));
					boolean prevAttr = Proj.cur.attributingFlattenClass;
					// The flag silences Select's static-through-instance warning while the
					// synthesized qualifier is attributed; its previous value is restored
					// afterwards.
					Proj.cur.attributingFlattenClass = true;
					encltyp = encl.attr(env, VAL, Predef.anyTyp);
					Proj.cur.attributingFlattenClass = prevAttr;
				} else {
					Report.error(pos, CompilerErrors.enclosingNotInScope, enclCls, cobj);
					encltyp = Predef.errTyp;
				}
			}
			Typ[] ts = new Typ[argtypes.length + 1];
			ts[0] = encltyp;
			System.arraycopy(argtypes, 0, ts, 1, argtypes.length);
			argtypes = ts;
		} else if (encltyp != null && !cobj.isStaticInner())
			Report.error(pos, CompilerErrors.illegalQualNotInner, cobj);
		return argtypes;
	}

	Typ attr(Env env, int mode, Typ pt) {
		// Resetting these means an early return yields errTyp and leaves no stale constructor.
		this.typ = Predef.errTyp;
		this.constructor = null;

		if (thisIdent != null)
			cobj = thisIdent.attr(env, VAL | TYP, Predef.anyTyp).obj;
		else if (encl != null && mode != CONSTR)
			cobj = encl.attr(env, TYP, Predef.anyTyp).obj;
		else
			cobj = (ClassObj) env.enclClass.obj;
		if (cobj.typ.tag == ERRTYP)
			return typ;

		// `this` or `super` of the current class used during a self call is reported, unless javac
		// compatibility is on.
		if (env.isSelfCall && cobj == (ClassObj) env.enclClass.obj && !Main.javacCompat) {
			Report.error(pos, CompilerErrors.referenceBeforeSuper, ownname());
		} else {
			if (thisIdent == null && Attr.existsStatic(env, cobj)) {
				// no instance of cobj is available here
				String ws = ownname().toString();
				if (encl != null)
					ws = cobj.fullname + "." + ws;
				Report.error(pos, CompilerErrors.undefThis, ws);
			}

			// `super` moves to the superclass; a class with no superclass keeps cobj.
			if (tag == SELFSUPER && cobj.superclass != null)
				cobj = cobj.superclass;

			// check that a qualified this names an enclosing class
			if (tag == SELFTHIS) {
				Env symEnv = env;
				while (symEnv.enclClass != null && symEnv.enclClass.obj != cobj)
					symEnv = symEnv.outer;
				if (symEnv.enclClass == null && cobj != null)
					Report.error(pos, CompilerErrors.notEnclosingClass, cobj.toString());
			}

			if (mode == CONSTR) {

				// qualifed constructor
				Typ encltype = (encl == null ? null : encl.attr(env, VAL, Predef.anyTyp));
				Typ[] cargtyps = attribConstrCall(env, encltype, pt.argTyps());
				constructor = Attr.resolveConstructor(this, cobj, env, cargtyps);
				typ = constructor.typ;
				FunObj funObj = (FunObj) env.enclFun.obj;
				FunTyp ft = (FunTyp) funObj.typ;
				// add implemented excs
				if ((env.enclFun.mods & SYNTHETIC) != 0 && ft.thrownExcs() == null) {
					env.reported = typ.thrownExcs();
					FunTyp rft = FunTyp.make(ft.argtyps, ft.restyp, env.reported, typ.originalThrownExcs());
					rft.obj = funObj.typ.obj; // save signature
					funObj.typ = rft;
				}
			} else if ((mode & FUN) != 0) {
				// `this(...)` or `super(...)` used as a method call is rejected.
				Report.error(pos, CompilerErrors.selfMethodNotAllowed, ownname());
			} else if (Attr.checkKind(pos, VAL, mode))
				typ = Attr.checkTyp(pos, cobj.typ, pt);
		}

		// clear the flag on all classes between env and cobj
		if (encl != null) {
			// For a qualified form, walks outward clearing NOTHIS0 on each enclosing class, always
			// including the current one, until it reaches a class that subclasses cobj.
			Env symEnv = env;
			while (symEnv.outer != null && (!symEnv.enclClass.obj.subclass(cobj) || symEnv == env)) {
				symEnv.enclClass.obj.modifiers &= ~NOTHIS0;
				symEnv = symEnv.outer;
			}
			// nestedClasses is set only when at least two outer environments exist.
			if (null != env.outer && null != env.outer.outer)
				env.toplevel.nestedClasses = true;
		}
		return typ;
	}

	Item gen() {
		// gen requires encl to be null; this is checked only when Switches.checks is on.
		if (Switches.checks)
			Basic.Assert(encl == null, "xpr1166");
		if (constructor != null)
			return Item.superItem().select(pos, constructor);
		else if (tag == SELFSUPER)
			return Item.superItem();
		else
			return Item.thisItem();
	}

	void print(int prec) {
		if (encl != null) {
			encl.print(Pretty.POSTFIXPREC);
			System.out.print(".");
		}
		System.out.print((tag == SELFSUPER) ? "super" : "this");
	}

}
