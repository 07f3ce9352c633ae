package oracle.ojc.frontend;

import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** A method call.
 */
class Apply extends AST {
    AST fn;
    AST[] args;
    FunTyp ftyp;          // the type of the method called

    Apply(int pos, AST fn, ASTS args) {
	super(pos, APPLY);
	this.fn = fn;
	this.args = args.shrink();
    }

    /** Attribute the arguments, then the method by their types; a
     *  this(...) or super(...) call as the first statement of a
     *  constructor is a constructor call (CONSTR), elsewhere Self
     *  reports it.
     */
    Typ attr(Env env, int kind, Typ pt) {
	typ = Predef.errTyp;
	ftyp = null;
	if (!Attr.checkKind(pos, VAL, kind)) return typ;
	boolean self = fn.tag == SELFTHIS || fn.tag == SELFSUPER;
	boolean prevSelfCall = env.isSelfCall;
	if (self) env.isSelfCall = true;
	Typ[] argtyps = new Typ[args.length];
	for (int i = 0; i < args.length; i++)
	    argtyps[i] = Attr.checkNonVoid(args[i].pos, env,
					   args[i].attr(env, VAL, Predef.anyTyp));
	env.isSelfCall = prevSelfCall;
	Typ mpt = FunTyp.make(argtyps, Predef.anyTyp, null, null);
	Typ ft = fn.attr(env, self && isConstructorCall(env) ? CONSTR : FUN, mpt);
	if (ft.tag == FUNCTION) {
	    ftyp = (FunTyp)ft;
	    Attr.checkHandled(pos, ftyp, env.reported);
	    Attr.includeThrown(ftyp, env.thrown);
	    typ = Attr.checkTyp(pos, ftyp.restyp, pt);
	}
	return typ;
    }

    /** Whether this call is the first statement of a constructor.
     */
    private boolean isConstructorCall(Env env) {
	FunDef f = env.enclFun;
	return f != null && f.isConstructor() && f.body != null && f.body.stats.length > 0 &&
	    f.body.stats[0].tag == EXEC && ((Exec)f.body.stats[0]).expr == this;
    }

    /** The method, its arguments, the call; a call of a static void
     *  method of a class named by -exclude is left out.
     */
    Item gen() {
	if (fn instanceof IdRef && isExcluded(((IdRef)fn).obj)) return Item.voidItem;
	Item m = fn.gen();
	loadArgs(ftyp, args);
	m.invoke();
	return ftyp.restyp.tag == VOID ? Item.voidItem : Item.stackItem;
    }

    private static boolean isExcluded(Obj m) {
	return (m.modifiers & STATIC) != 0 && m.kind == FUN &&
	    ((FunTyp)m.typ).restyp.tag == VOID &&
	    Proj.cur.switches.excludeClasses.get(m.owner.fullName()) != null;
    }

    /** Load the arguments, each converted to the parameter's type.
     */
    static void loadArgs(FunTyp ft, AST[] args) {
	for (int i = 0; i < args.length; i++)
	    args[i].gen().coerce(args[i].typ, ft.argtyps[i]).load(ft.argtyps[i]);
    }

    void print(int prec) {
	fn.print(Pretty.POSTFIXPREC);
	Report.print("(");
	printSeq(args);
	Report.print(")");
    }

    public static void clearStatics() {
    }
}
