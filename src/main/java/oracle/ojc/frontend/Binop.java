package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.OperatorObj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/**
 * Binary operator node. Its tag minus 30 indexes mnem and opprec, so valid tags run from 30 to 48.
 */
class Binop extends AST {
    AST left;

    AST right;

    Obj binop;

    Binop(int pos, int tag, AST left, AST right) {
	super(pos, tag);
	this.left = left;
	this.right = right;
    }

    Typ attr(Env env, int c, Typ pt) {
	if (Attr.checkKind(pos, VAL, c)) {
	    Typ ltyp, rtyp;
	    ltyp = Attr.checkNonVoid(pos, env,
				     left.attr(env, VAL, Predef.anyTyp));

	    rtyp = Attr.checkNonVoid(pos, env,
				     right.attr(env, VAL, Predef.anyTyp));
	    Typ[] argTypes = new Typ[] { ltyp , rtyp };
	    // The operator is resolved by name, like an overloaded method, from both operand types.
	    // The chosen OperatorObj gives the result type and the opcode.
	    binop = Attr.resolveIdent(this, mnem[tag - BINOPFIRST],
				      env, FUN,
				      argTypes);
	    // Only a function type (tag 14) means resolution succeeded. Anything else makes the whole
	    // expression errTyp.
	    if (binop.typ.tag == FUNCTION) {
		typ = ((FunTyp)binop.typ).restyp;
		int opc = ((OperatorObj)binop).opcode;
		/* constant operands are folded, except for a division or
		 * remainder by a constant zero */
		if ((opc != 108 && opc != 112 && opc != 109 && opc != 113
		     || !rtyp.isConstant() || ((ConstTyp)rtyp).longValue() != 0)
		    && ltyp.isConstant() && rtyp.isConstant()) {
		    typ = ConstantFolder.fold(pos,
					      (ConstTyp)ltyp, 
					      (ConstTyp)rtyp, 
					      ((OperatorObj)binop).opcode,
					      typ);

		    if (typ.isConstant()) {
			/* remove typ annotation from left and right operands */
			left.typ = null;
			right.typ = null;
		    }
		    
		    // After folding, the operands revert to the plain type for their tag, so the
		    // comparison check below sees no constants.
		    ltyp = Proj.cur.typOfTag [ ltyp.tag ];
		    rtyp = Proj.cur.typOfTag [ rtyp.tag ];
		}
		/* the operands of a reference comparison must be castable one way or the other */
		if ((opc == ConstantFolder.IF_ACMPEQ || opc == 166)
		    && !Attr.canCast(ltyp, rtyp) && !Attr.canCast(rtyp, ltyp)) {
		    Report.error(pos, CompilerErrors.cannotCompare, ltyp, rtyp);
		}

		typ = Attr.checkTyp(pos, typ, pt);
	    } else {
		typ = Predef.errTyp;
	    }
	} else {
	    typ = Predef.errTyp;
	}
	return typ;
    }

    /* Generate code for a binary operation other than || and &&.
     *  pos      The position to be used for error messages.
     *  tag      The operation's tag.
     *  meth     The operator symbol.
     *  left     The left operand.
     *  right    The right operand.
     *  litem    The item for the already generated left operand.
     */
    static Item completeBinop(int pos,		/* pos for error msgs */
			       int tag,		/* tag of this operation */
			       Obj meth,
			       AST left,        /* the left operand */
			       AST right,	/* the right operand */
			       Item litem       /* item for left operand */
	) {
	int typecode1 = Gen.typecode(left.typ);
	int typecode2 = Gen.typecode(right.typ);
	// Assumes a larger typecode is the wider type, since both operands are coerced up to maxtc.
	int maxtc = typecode1 < typecode2 ? typecode2 : typecode1;

	int opcode = ((OperatorObj)meth).opcode;

	litem.load(left.typ);
	Item stackItem1 = Item.stackItem;
	/* shift operands are not coerced to a common type */
	if (tag != 41 && tag != 42 && tag != 43) {
	    stackItem1.coerce(left.typ, typecode1, maxtc); /* coerce narrower to wider */
	}
	right.gen().load(right.typ);
	Item stackItem2 = Item.stackItem;
	if (tag != 41 && tag != 42 && tag != 43) {
	    stackItem2.coerce(right.typ, typecode2, maxtc); /* coerce narrower to wider */
	} else if (right.typ.tag == LONG) {
	    stackItem2.coerce(right.typ, typecode2, ByteCodes.INTcode); /* narrow the shift distance */
	}

	// Tags 32 to 37 are == != < > <= >= (mnem[2..7]). They push no value and yield a CondItem
	// instead.
	switch (tag) {
	    case 32:
	    case 33:
	    case 34:
	    case 35:
	    case 36:
	    case 37:
	    /* wider operand types need a compare instruction before the conditional jump */
	    switch (maxtc) {
		case ByteCodes.LONGcode:
		    Gen.emitop(ConstantFolder.LCMP);
		    break;
		case ByteCodes.FLOATcode:
		    // < and <= (tags 34 and 36) use a different compare instruction from the other
		    // comparisons.
		    if (tag != 34 && tag != 36) {
			Gen.emitop(149);
		    } else {
			Gen.emitop(ConstantFolder.FCMPG);
		    }
		    break;
		case ByteCodes.DOUBLEcode:
		    if (tag != 34 && tag != 36) {
			Gen.emitop(151);
		    } else {
			Gen.emitop(152);
		    }
		    break;
		default:
		    break;
	    }
	    // The low byte of the operator's opcode is the conditional jump taken when the comparison
	    // holds.
	    return CondItem.make(opcode & 0xff);

	    default:
	    Gen.emitop(opcode);
	    return Item.stackItem;
	}
    }

    Item gen() {
	if (typ.isConstant()) {
	    return ImmediateItem.make(typ.constValue());
	} else if (((OperatorObj)binop).opcode == ConstantFolder.STRING_ADD) {
	    Assignop.startStringBufferCodeGen();
	    Gen.genCodeToCreateClassObject(pos, Proj.cur.stringBufferClass);

	    Assignop.genStringAdd(this);
	    /*
	     * create the string with the toString method of StringBuffer
	     */
	    Gen.genCodeToCallMethod(pos, Proj.cur.stringBufferClass,
		Basic.toStringS, null);
	    Assignop.endStringBufferCodeGen();
	    return Item.stackItem;
	} else {
	    Item litem = left.gen();
	    // Tag 30 is ||. A left condition of opcode 167 with no false jumps always holds, so the
	    // right operand is never generated.
	    if (tag == BINOPFIRST) {
		CondItem lcond = litem.mkCond();
		if (lcond.falseJumps != null || lcond.opcode != ByteCodes.GOTO) {
		    Label falseJumps = lcond.jumpTrue();
		    // The left operand's false jumps land at the start of the right operand.
		    Gen.resolve(lcond.falseJumps);
		    CondItem rcond = right.gen().mkCond();
		    Label trueJumps = Gen.mergeLabels(falseJumps, rcond.trueJumps);
		    return CondItem.make(rcond.opcode, trueJumps, rcond.falseJumps);
		} else {
		    return lcond;
		}
	    } else if (tag == 31) {
		CondItem lcond = litem.mkCond();
		// For && (tag 31), opcode 168 with no true jumps never holds, so the right operand is
		// skipped.
		if (lcond.trueJumps != null || lcond.opcode != ByteCodes.DONTGOTO) {
		    Label trueJumps = lcond.jumpFalse();
		    Gen.resolve(lcond.trueJumps);
		    CondItem rcond = right.gen().mkCond();
		    Label falseJumps = Gen.mergeLabels(trueJumps, rcond.falseJumps);
		    return CondItem.make(rcond.opcode, rcond.trueJumps, falseJumps);
		} else {
		    return lcond;
		}
	    } else {
		return completeBinop(pos, tag, binop, left, right,
				      litem);
	    }
	}
    }

    /** Print tree.
    */
    void print(int prec) {
	// Precedence decides where Pretty adds parentheses around this operation.
	Pretty.open(prec, opprec[tag-BINOPFIRST]);
	left.print(opprec[tag-BINOPFIRST]);
	System.out.print(" " + mnem[tag-BINOPFIRST] + " ");
	right.print(opprec[tag-BINOPFIRST] + 1);
	Pretty.close(prec, opprec[tag-BINOPFIRST]);
    }


    /** The precedences of the binary operations.
    */
    static int[] opprec = new int[19];

    static {
	// Indexed by tag - 30 in the same order as mnem; higher binds tighter. For example, * (9)
	// binds above + (8), which binds above << (7).
	opprec[0] = 0;
	opprec[1] = 1;
	opprec[2] = 5;
	opprec[3] = 5;
	opprec[4] = 6;
	opprec[5] = 6;
	opprec[6] = 6;
	opprec[7] = 6;
	opprec[8] = 2;
	opprec[9] = 3;
	opprec[10] = 4;
	opprec[11] = 7;
	opprec[12] = 7;
	opprec[13] = 7;
	opprec[14] = 8;
	opprec[15] = 8;
	opprec[16] = 9;
	opprec[17] = 9;
	opprec[18] = 9;
    }


    /** The names of the binary operations.
    */
    static Name[] mnem;

    static {
	initStatics();
    }

    /**
     * After this, initStatics must run again before attr or print, because both index mnem.
     */
    public static void clearStatics() {
	mnem = null;
    }

    public static void initStatics() {
	mnem = new Name[19];
	mnem[0] = Name.fromString("||");
	mnem[1] = Name.fromString("&&");
	mnem[2] = Name.fromString("==");
	mnem[3] = Name.fromString("!=");
	mnem[4] = Name.fromString("<");
	mnem[5] = Name.fromString(">");
	mnem[6] = Name.fromString("<=");
	mnem[7] = Name.fromString(">=");
	mnem[8] = Name.fromString("|");
	mnem[9] = Name.fromString("^");
	mnem[10] = Name.fromString("&");
	mnem[11] = Name.fromString("<<");
	mnem[12] = Name.fromString(">>");
	mnem[13] = Name.fromString(">>>");
	mnem[14] = Name.fromString("+");
	mnem[15] = Name.fromString("-");
	mnem[16] = Name.fromString("*");
	mnem[17] = Name.fromString("/");
	mnem[18] = Name.fromString("%");
    }


}
