package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Switches;
import oracle.ojc.symtab.Typ;

//# An AST for creator expressions of the form
//# <code>new</code> <i>clazz</i> <code>(</code> <i>arg</i> <code>,</code> ... <i>arg</i> <code>)</code>.
//####################################################################
class NewClass extends AST {

    //# The enclosing instance expression; null if the creation
    //# is not qualified.
    AST encl;

    //# The class to be instantiated
    AST clazz;

    //# The validated constructor signature.
    Obj constructor;

    //# The arguments to the constructor
    AST[] args;

    //# The class definition of an anonymous class; null
    //# if no anonymous class is specified.
    AST def; 

    NewClass(int pos, AST encl, AST clazz, ASTS args, AST def) {
	super(pos, NEWOBJ);
	this.encl = encl;
	this.clazz = clazz;
	this.args = args.shrink();
	this.def = def;
    }

    //# For an inner class, supply the type of the enclosing
    //# instance (finding one in scope if none was given) and
    //# return the argument types with it as first element.
    private Typ[] attribConstrCall(Env env, Typ encltyp, ClassObj c, Typ[] argtyps) {
	// Creating an inner class takes the enclosing instance as a hidden first constructor argument.
	if (c.isInner()) {
	    if (encltyp == null) {
		//# last guess, creating a non-static inner of the
		//# current class
		ClassObj c1 = c.owner.enclClass();
		Obj enclC = env.enclClass.obj;
		// in this(...) or super(...) arguments this is not usable yet
		if (env.isSelfCall) enclC = enclC.owner.enclClass();
		// Walk outward through enclosing objects of kind 2 until one is a subclass of c1, the
		// class that owns c; ending on another kind means no instance fits.
		while (enclC.kind == TYP && !(enclC.subclass(c1)))
		    enclC = enclC.owner.enclClass();
		if (enclC.kind == TYP) {
		    TransUtil trans = new TransUtil(pos);
		    // Synthesizes a Self node naming enclC, which becomes the enclosing-instance
		    // expression.
		    encl = trans.Self(SELFTHIS, trans.ClassName((ClassObj)enclC));
		    // isSelfCall and attributingFlattenClass are changed only while the synthesized node
		    // is attributed, then restored for the caller.
		    boolean prevIsSelfCall = env.isSelfCall;
		    env.isSelfCall = false;
		    boolean prevAttributingFlattenClass = 
			Proj.cur.attributingFlattenClass;
		    Proj.cur.attributingFlattenClass = true;

		    encltyp = encl.attr(env, VAL, Predef.anyTyp);
		    env.isSelfCall = prevIsSelfCall;
		    Proj.cur.attributingFlattenClass = 
			prevAttributingFlattenClass;
		} else {
		    Report.error(pos, CompilerErrors.enclosingNotInScope,
				 c1,c);
		    encltyp = Predef.errTyp;
		}
	    }
	    Typ[] newargtyps;
	    // The enclosing type is prepended: (int) becomes (Outer, int).
	    newargtyps = new Typ[argtyps.length+1];
	    newargtyps[0] = encltyp;
	    System.arraycopy(argtyps,0,newargtyps,1,argtyps.length);
	    argtyps = newargtyps;
	} else {
	    // A qualified creation of a class that is not inner is accepted only for a static inner
	    // class.
	    if (encltyp != null && !c.isStaticInner()) {
		Report.error(pos, CompilerErrors.illegalQualNotInner, c);
	    }
	}
	return argtyps;
    }

    //# Resolve the constructor called by this NewClass in environment
    //# env.
    private void attribNewClass(Env env, Typ encltyp, ClassObj c,
				      Typ[] argtyps) {
	//# interface or abstract class
	if ((c.modifiers & (INTERFACE | ABSTRACT)) != 0) {
	    Report.error(pos, CompilerErrors.abstractInstantiation, c);
	} else {
	    // The argument types must already include the enclosing instance, or no constructor
	    // signature will match.
	    argtyps = attribConstrCall(env, encltyp,c,argtyps);
            constructor = Attr.resolveConstructor(clazz,
						     c,
						     env,
						     argtyps);
	    // Checked exceptions the constructor declares must be handled here and are added to
	    // env.thrown.
	    Attr.checkHandled(pos, constructor.typ,
						env.reported);
	    Attr.includeThrown(constructor.typ, env.thrown);
	}
    }

    //# Attribute tree node, given an environment, an expected
    //# result kind, and an expected proto-type.
    Typ attr(Env env, int kind, Typ pt) {
	if (Attr.checkKind(pos, VAL, kind)) {
	    Typ encltyp = encl == null
		? null : encl.attr(env, VAL, Predef.anyTyp);
	    // With no qualifier, or a qualifier whose type has tag 0, the class name is resolved as
	    // written.
	    if (encltyp == null || encltyp.tag == ERRTYP) {
		typ = clazz.attr(env, TYP, Predef.anyTyp);
	    } else {
		if (encltyp.tag != NULLTYP) {
		    TransUtil trans = new TransUtil(pos);
		    boolean prevAttributingFlattenClass = 
			Proj.cur.attributingFlattenClass;
		    Proj.cur.attributingFlattenClass = true;
		    // A qualified creation rewrites clazz into a member select on the qualifier's type, so
		    // clazz must be an Ident here.
		    clazz = trans.Select(trans.JavaType(encltyp), ((Ident)clazz).name);
		    if (def != null) {
			// For an anonymous class the qualifier becomes its first constructor argument.
			args = TransUtil.append(encl, args);
		    }
		    typ = clazz.attr(env, TYP, Predef.anyTyp);
		    Proj.cur.attributingFlattenClass = 
			prevAttributingFlattenClass;
	        } else {
		    Report.error(encl.pos,CompilerErrors.unexpectedType);
		    typ = Predef.errTyp;
		}

	    }

	    boolean prevIsSelfCall = false;
	    Typ argtyps[] = new Typ[args.length];
	    boolean hasAnyNull = false;
	    for (int i = 0; i < args.length; i++) {
		prevIsSelfCall = env.isSelfCall;
		// the leading outer-instance argument is not attributed
		// as part of a self call
		if (i == 0 && constructor != null &&
		    (constructor.modifiers & SYNTHETIC) != 0 &&
		    args[i].tag == SELFTHIS && ((Self)args[i]).encl == null) {
		    env.isSelfCall = false;
		}
		argtyps[i] = args[i].attr(env, VAL, Predef.anyTyp);
		// Null arguments are tracked so they can be cast before the anonymous class's constructor
		// is generated.
		hasAnyNull |= argtyps[i] == Proj.cur.nullTyp;
		env.isSelfCall = prevIsSelfCall;
	    }
            if (typ.tag == CLASS) {
		ClassObj ctype = typ.obj;
		if (def != null) {
		    ClassDef cd = (ClassDef)def;
		    // an anonymous class implements an interface or
		    // extends a class
		    if ((ctype.modifiers & INTERFACE) != 0) {
			cd.implementing = new AST[] {clazz};
			if (argtyps.length != 0) {
			    Report.error(pos, CompilerErrors.interfaceWithArguments);
			    argtyps = new Typ[] {};
			}
		    } else {
			cd.extending = clazz;
		    }
		    // The name is set below, so the anonymous name and constructor are created only on the
		    // first attribution of this node.
		    if (cd.name == null) {

			TransUtil trans = new TransUtil(cd.body.endpos);
			boolean prevAttributingFlattenClass = 
			    Proj.cur.attributingFlattenClass;
			Proj.cur.attributingFlattenClass = true;
			// Casting each null argument to the resolved parameter type lets the generated
			// constructor select the same super constructor.
			if (hasAnyNull) {
			    // cast null arguments to the parameter types
			    // of the resolved super constructor
			    Obj resolvedConstructor = Attr.resolveConstructor(this, ctype, env, 
									argtyps);
			    if (resolvedConstructor == Predef.errObj) {
				Proj.cur.attributingFlattenClass = prevAttributingFlattenClass;
				return Predef.errTyp;
			    }
			    FunTyp ftyp = (FunTyp) resolvedConstructor.typ;
			    Typ argExpectedTyp[] = ftyp.argtyps;
			    for (int i = 0; i < args.length; i++) {
				if (argtyps[i] == Proj.cur.nullTyp) {
				    AST castExpr = trans.cast(args[i], argExpectedTyp[i]);
				    argtyps[i] = castExpr.attr(env, VAL,  Predef.anyTyp);
				}
			    }
			}
			Proj.cur.attributingFlattenClass = prevAttributingFlattenClass;
			// The name must be set before cd is attributed.
			cd.name = env.toplevel.formAnonFullName(env.enclClass.obj);
			cd.body.stats = TransUtil.append(cd.body.stats,
				      trans.DefaultConstructor(0, encltyp != null, argtyps));
		    }
			    
		    cd.attr(env, VAL, Predef.anyTyp);
		    typ = cd.obj.typ;
		    // No enclosing type is passed, since any qualifier was already added to the arguments.
		    attribNewClass(env,null,(ClassObj)cd.obj,argtyps);
		} else {
		    attribNewClass(env,encl==null?null:encltyp,ctype,argtyps);
		}
		if (encl != null || def != null) {
		    // Qualified or anonymous creations mark the compilation unit as having nested classes.
		    env.toplevel.nestedClasses = true;
		}
            } else if (typ.tag != ERRTYP) {
		Report.error(pos, CompilerErrors.differentKindRequired,
			     CompilerErrors.classString.getMessage(),
			     typ);
		typ = Predef.errTyp;
	    }
	} else {
	    typ = Predef.errTyp;
	}
	typ = Attr.checkTyp(pos, typ, pt);
	return typ;
    }

    //# Generate code for new call.
    Item gen() {
	if (Switches.checks) {
	    // Qualified and anonymous creations must be rewritten before code is generated.
	    Basic.Assert(encl == null && def == null,"xpr848");
        }
	FunTyp tp = (FunTyp)constructor.typ;
	// NEW then DUP: the constructor call consumes one copy of the reference and the other stays on
	// the stack as the result.
	Gen.emitop2(NEW, Gen.mkref(typ));
	Gen.emitop(DUP);
	Item fn = Item.stackItem.select(pos, constructor);
	Apply.loadArgs(tp, args);
	fn.invoke();
	return Item.stackItem;
    }

    //# Print tree, taking into account a given precedence level.
    void print(int prec) {
	Pretty.open(prec, Pretty.PREFIXPREC);
	if (encl != null) {
	    encl.print(Pretty.POSTFIXPREC);
	    System.out.print(".");
	}
	System.out.print("new ");
	clazz.print();
	System.out.print("(");
	AST.printSeq(args);
	System.out.print(")");
	if (def != null) ((ClassDef)def).body.print();
 	Pretty.close(prec, Pretty.PREFIXPREC);
    }
}
