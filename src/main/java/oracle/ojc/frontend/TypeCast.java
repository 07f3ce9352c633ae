package oracle.ojc.frontend;

/** A cast: (clazz)expr.
 */
class TypeCast extends AST {
    AST clazz;
    AST expr;

    TypeCast(int pos, AST clazz, AST expr) {
	super(pos, TYPECAST);
	this.clazz = clazz;
	this.expr = expr;
    }

    void print(int prec) {
	Pretty.open(prec, Pretty.PREFIXPREC);
	Report.print("(");
	clazz.print();
	Report.print(")");
	/* a cast to a class type takes no operand that starts with + or - */
	if (clazz.tag != TYPEIDENT && (expr.tag == POS || expr.tag == NEG
				       || expr.tag == PREINC || expr.tag == PREDEC
				       || expr instanceof Literal && ((Literal)expr).isNegative()))
	    expr.print(Pretty.POSTFIXPREC);
	else
	    expr.print(Pretty.PREFIXPREC);
	Pretty.close(prec, Pretty.PREFIXPREC);
    }
}
