package oracle.ojc.frontend;

import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.IntConst;
import oracle.ojc.symtab.LongConst;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.OperatorObj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;

/** A unary operation.
 */
class Unop extends AST {
    AST operand;
    Obj operator;     // the OperatorObj resolved by name and operand type

    Unop(int pos, int tag, AST operand) {
	super(pos, tag);
	this.operand = operand;
    }

    /** The operator is resolved like Binop's; + - ~ ! on a constant
     *  fold; ++ and -- need a variable and give its type.
     */
    Typ attr(Env env, int kind, Typ pt) {
	typ = Predef.errTyp;
	if (!Attr.checkKind(pos, VAL, kind)) return typ;
	boolean incdec = tag >= PREINC;
	Typ otyp = Attr.checkNonVoid(operand.pos, env,
				     operand.attr(env, incdec ? VAR : VAL, Predef.anyTyp));
	Name opname = Name.fromString(mnem[tag >= POSTINC ? tag - POSTINC + PREINC - POS : tag - POS]);
	operator = Attr.resolveIdent(this, opname, env, FUN, new Typ[] { otyp });
	if (operator.typ.tag != FUNCTION) return typ;
	Typ restyp = ((FunTyp)operator.typ).restyp;
	if (incdec)
	    typ = otyp.baseTyp();
	else if (otyp.isConstant())
	    typ = ConstantFolder.fold(pos, (ConstTyp)otyp, null, ((OperatorObj)operator).opcode, restyp);
	else
	    typ = restyp;
	return typ = Attr.checkTyp(pos, typ, pt);
    }

    Item gen() {
	if (typ.isConstant()) return ImmediateItem.make(typ.constValue());
	int opcode = ((OperatorObj)operator).opcode;
	Typ restyp = ((FunTyp)operator.typ).restyp;
	switch (tag) {
	case NOT:
	    return operand.gen().mkCond().negate();
	case POS:
	case NEG:
	case COMPL:
	    operand.gen().coerce(operand.typ, restyp).load(restyp);
	    if (tag == COMPL) {
		/* ~x is x ^ -1 */
		ImmediateItem.make(restyp.tag == LONG ? (ConstTyp)LongConst.make(LONG, -1)
				   : IntConst.make(INT, -1)).load(restyp);
	    }
	    if (tag != POS) Gen.emitop(opcode);
	    return Item.stackItem;
	default:
	    return genIncr(tag >= POSTINC);
	}
    }

    /** A postfix ++ or -- whose value is dropped is a prefix one.
     */
    void genDrop() {
	if (tag >= POSTINC) genIncr(false).drop(typ);
	else super.genDrop();
    }

    /** ++ or -- on the variable; post: the result is the old value.
     *  An int local that is not final takes iinc.
     */
    private Item genIncr(boolean post) {
	Typ t = typ;
	Typ restyp = ((FunTyp)operator.typ).restyp;
	int delta = tag == PREINC || tag == POSTINC ? 1 : -1;
	Item var = operand.tag == IDENT ? ((Ident)operand).genVar() : operand.gen();
	if (var.mode == Item.LOCALmode && t.tag == INT) {
	    LocalItem l = (LocalItem)var;
	    VarObj v = Gen.varAt(l.adr);
	    if (v == null || (v.modifiers & FINAL) == 0) {
		if (post) l.load(t);
		l.incr(delta);
		return post ? Item.stackItem : (Item)l;
	    }
	}
	var.duplicate(t);
	var.load(t);
	if (post) var.stash(t, Gen.width(t));
	Item.stackItem.coerce(t, restyp);
	ImmediateItem.make(IntConst.make(INT, 1)).coerce(Proj.cur.intTyp, restyp).load(restyp);
	Gen.emitop(((OperatorObj)operator).opcode);
	Item.stackItem.coerce(restyp, t);
	if (!post) return AssignItem.make(var);
	var.store(t);
	return Item.stackItem;
    }

    void print(int prec) {
	if (tag >= POSTINC) {
	    Pretty.open(prec, Pretty.POSTFIXPREC);
	    operand.print(Pretty.POSTFIXPREC);
	    Report.print(tag == POSTINC ? "++" : "--");
	    Pretty.close(prec, Pretty.POSTFIXPREC);
	} else {
	    Pretty.open(prec, Pretty.PREFIXPREC);
	    String op = mnem[tag - POS];
	    Report.print(op);
	    /* no "- -x" printed as "--x" */
	    if ((op.charAt(0) == '+' || op.charAt(0) == '-') && startsWith(operand, op.charAt(0)))
		Report.print(" ");
	    operand.print(Pretty.PREFIXPREC);
	    Pretty.close(prec, Pretty.PREFIXPREC);
	}
    }

    /** The prefix operators, by tag - POS. */
    static final String[] mnem = { "+", "-", "!", "~", "++", "--" };

    /** Whether the print of t starts with char c.
     */
    static boolean startsWith(AST t, char c) {
	if (t instanceof Literal) return c == '-' && ((Literal)t).isNegative();
	return t.tag >= POS && t.tag <= PREDEC && mnem[t.tag - POS].charAt(0) == c;
    }

    public static void clearStatics() {
    }

    public static void initStatics() {
    }
}
