package oracle.ojc.frontend;

/** cond ? thenpart : elsepart, and the if statement (other tag).
 */
class Conditional extends AST {
    AST cond;
    AST thenpart;
    AST elsepart;

    Conditional(int pos, int tag, AST cond, AST thenpart, AST elsepart) {
	super(pos, tag);
	this.cond = cond;
	this.thenpart = thenpart;
	this.elsepart = elsepart;
    }

    void print(int prec) {
	if (tag == IFSTAT) {
	    Report.print("if (");
	    cond.print();
	    Report.print(")");
	    if (elsepart != null && thenpart.tag != BLOCK) {
		/* braces, lest the else go to an if in thenpart */
		Report.print(" {\n");
		Pretty.indent();
		Pretty.align();
		Pretty.stat(thenpart);
		Pretty.undent();
		Report.print("\n");
		Pretty.align();
		Report.print("} else");
	    } else {
		Pretty.body(thenpart);
		if (elsepart != null) Pretty.after(thenpart, "else");
	    }
	    if (elsepart != null) {
		if (elsepart.tag == IFSTAT) {
		    Report.print(" ");
		    elsepart.print();
		} else {
		    Pretty.body(elsepart);
		}
	    }
	} else {
	    Pretty.open(prec, Pretty.CONDPREC);
	    cond.print(Binop.opprec[0]);
	    Report.print(" ? ");
	    thenpart.print(Pretty.CONDPREC);
	    Report.print(" : ");
	    elsepart.print(Pretty.CONDPREC);
	    Pretty.close(prec, Pretty.CONDPREC);
	}
    }
}
