/*
 * Checks, generates and prints a return statement. attr walks the environment chain out to the
 * enclosing method, sets enclBlock, and keeps in finalizers each statement crossed that guards()
 * accepts. resTyp, alive and gen rely on enclBlock. gen evaluates the value, runs finalisation,
 * then emits the return.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** return expr;
 */
class Return extends Jump {
    AST expr;
    AST enclBlock;   // the method that it returns from

    Return(int pos, AST expr) {
	super(pos, RETURNSTAT);
	this.expr = expr;
    }

    /** The value must fit the result type of the method; there is
     *  none in an initializer.
     */
    Typ attr(Env env, int c, Typ pt) {
	ASTS fins = ASTS.make();
	enclBlock = null;
	// The walk stops at a class definition, so a return in an initializer finds no method and
	// enclBlock stays null.
	for (Env e = env; e != null && e.tree != null && e.tree.tag != CLASSDEF; e = e.next) {
	    if (e.tree.tag == FUNDEF) {
		enclBlock = e.tree;
		break;
	    }
	    if (guards(e.tree)) fins.append(e.tree);
	}
	finalizers = fins.shrink();
	Typ restyp = enclBlock == null ? null : resTyp();
	if (restyp == null) {
	    Report.error(pos, CompilerErrors.retOutsideMeth);
	    if (expr != null) expr.attr(env, VAL, Predef.anyTyp);
	} else if (expr != null) {
	    if (restyp.tag == VOID) {
		Report.error(expr.pos, CompilerErrors.cantRetValFromVoid);
		expr.attr(env, VAL, Predef.anyTyp);
	    } else {
		expr.attr(env, VAL, restyp);
	    }
	} else if (restyp.tag != VOID && restyp.tag != ERRTYP) {
	    Report.error(pos, CompilerErrors.missingRetVal);
	}
	return typ = Proj.cur.voidTyp;
    }

    Typ resTyp() {
	return ((FunTyp)((FunDef)enclBlock).obj.typ).restyp;
    }

    int alive() {
	// a return outside a method, already reported, adds no error of reachability
	return enclBlock == null ? ALIVE : DEAD_RETURN;
    }

    Item gen() {
	Gen.statBegin(pos);
	if (expr != null) {
	    Typ restyp = resTyp();
	    // The value is converted to the result type before finalisation runs; typecode offsets
	    // IRETURN to the return of that type.
	    expr.gen().coerce(expr.typ, restyp).load(restyp);
	    finalisation();
	    Gen.emitop(ByteCodes.IRETURN + Gen.typecode(restyp));
	} else {
	    finalisation();
	    Gen.emitop(ByteCodes.RETURN);
	}
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print("return");
	if (expr != null) {
	    Report.print(" ");
	    expr.print();
	}
    }
}
