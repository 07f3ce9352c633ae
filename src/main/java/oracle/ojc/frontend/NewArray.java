package oracle.ojc.frontend;

import oracle.ojc.symtab.ArrayTyp;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.IntConst;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

//# An AST for array creator expressions of the form
//# <code>new</code> <i>elemtyp</i> <code>[</code> <i>dim</i>_<sub>1</sub> <code>]</code> ...
//# <code>[</code> <i>dim</i>_<sub>n</sub> <code>]</code>.
//#
//####################################################################
class NewArray extends AST { 

    //# The list of the n first dimensions.
    AST[] dims; 

    //# The array component type.
    AST elemtyp; 

    //# The elements of an array initializer, or null; elemtyp is then
    //# the array type, or null for a bare initializer.
    AST[] elems;

    NewArray(int pos, AST elemtyp, ASTS dims) {
	super(pos, NEWARR);
	this.elemtyp = elemtyp;
	// The dimension list is turned into a fixed array here; it may be empty.
	this.dims = dims.shrink();
    }

    //# Attribute tree, given an environment, an expected kind
    //# and an expected type.
    Typ attr(Env env, int kind, Typ pt) {
	if (elems != null) return attrInit(env, kind, pt);
	if (Attr.checkKind(pos, VAL, kind)) {
	    typ = Attr.checkNonVoid(elemtyp.pos, env,
				    elemtyp.attr(env, TYP,
						 Predef.anyTyp));
	    // Each given dimension adds one array level: element int with two dimensions gives
	    // int[][].
	    for (int i = 0; i < dims.length; i++) {
		dims[i].attr(env, VAL, Proj.cur.intTyp);
		typ = ArrayTyp.make(typ);
	    }
	    typ = Attr.checkTyp(pos, typ, pt);
	} else {
	    typ = Predef.errTyp;
	}
	return typ;
    }

    //# Convert internal tag to array type code (see JVM specs);
    //# 0 stands for class references and 1 for nested arrays.
    static int arrayTypeCode(int tag) {
	switch (tag) {
	  case BYTE:
	      return 8;
	  case CHAR:
	      return 5;
	  case SHORT:
	      return 9;
	  case INT:
	      return 10;
	  case LONG:
	      return 11;
	  case FLOAT:
	      return 6;
	  case DOUBLE:
	      return 7;
	  case BOOLEAN:
	      return 4;
	  case CLASS:
	      return 0;
	  case ARRAY:
	      return 1;
	  default:
	      throw new InternalError("arrayTypeCode "+tag);
	}
    }

    //# Generate instruction for creating new array of given type,
    //# with the given number of dimensions. The dimension parameters
    //# should be already loaded on the stack.
    static Item makeNewArray(Typ typ, int ndims) { 
	Typ elemtyp = ((ArrayTyp)typ).elemtyp;
	int atcode = arrayTypeCode(elemtyp.tag);
	// && binds tighter than ||, so a single dimension over an array element type also uses
	// ANEWARRAY.
	if (atcode == 0 || atcode == 1 && ndims == 1) {
	    Gen.emitop2(ANEWARRAY, Gen.mkref(elemtyp));
	} 
	else if (atcode == 1) {
	    // The stack shrinks by ndims - 1: ndims counts are popped and one reference is pushed; 3
	    // dimensions give -2.
	    Gen.emitop(MULTIANEWARRAY, 1 - ndims);
	    // MULTIANEWARRAY names the whole array type, not the element type.
	    Gen.emit2(Gen.mkref(typ));
	    Gen.emit1(ndims);
	} 
	else {
	    Gen.emitop1(NEWARRAY, atcode);
	}
	return Item.stackItem;
    }

    //# An array initializer: of the type given, or else of pt. Each
    //# element is attributed against the element type.
    private Typ attrInit(Env env, int kind, Typ pt) {
	typ = Predef.errTyp;
	if (!Attr.checkKind(pos, VAL, kind)) return typ;
	Typ atyp = elemtyp == null ? pt : elemtyp.attr(env, TYP, Predef.anyTyp);
	if (atyp.tag != ARRAY) {
	    if (atyp.tag != ERRTYP)
		Report.error(pos, CompilerErrors.differentKindRequired, "array", atyp);
	    for (int i = 0; i < elems.length; i++) elems[i].attr(env, VAL, Predef.anyTyp);
	    return typ;
	}
	Typ etyp = ((ArrayTyp)atyp).elemtyp;
	for (int i = 0; i < elems.length; i++) elems[i].attr(env, VAL, etyp);
	return typ = Attr.checkTyp(pos, atyp, pt);
    }

    //# The array of the initializer's length, then per element: dup,
    //# index, value, store.
    private Item genInit() {
	Typ etyp = ((ArrayTyp)typ).elemtyp;
	ImmediateItem.make(IntConst.make(INT, elems.length)).load(Proj.cur.intTyp);
	makeNewArray(typ, 1);
	for (int i = 0; i < elems.length; i++) {
	    Gen.emitop(DUP);
	    ImmediateItem.make(IntConst.make(INT, i)).load(Proj.cur.intTyp);
	    elems[i].gen().coerce(elems[i].typ, etyp).load(etyp);
	    Item.stackItem.index().store(etyp);
	}
	return Item.stackItem;
    }

    Item gen() {
	if (elems != null) return genInit();
	// All dimension counts must be on the stack, in source order, before the creation instruction.
	for (int i = 0; i < dims.length; i++) dims[i].genLoad();
	return makeNewArray(typ, dims.length);
    }

    void print(int prec) {
	if (elems != null && elemtyp == null) {
	    Report.print("{");
	    AST.printSeq(elems);
	    Report.print("}");
	    return;
	}
	Pretty.open(prec, Pretty.PREFIXPREC);
	Report.print("new ");
	if (elems != null) {
	    elemtyp.print();
	    Report.print(" {");
	    AST.printSeq(elems);
	    Report.print("}");
	    Pretty.close(prec, Pretty.PREFIXPREC);
	    return;
	}
	AST t = elemtyp;
	int n = 0;
	for (; t.tag == TYPEARRAY; t = ((Array)t).elemtype) n++;
	t.print(Pretty.POSTFIXPREC);
	for (int i = 0; i < dims.length; i++) {
	    Report.print("[");
	    dims[i].print();
	    Report.print("]");
	}
	for (int i = 0; i < n; i++) Report.print("[]");
	Pretty.close(prec, Pretty.PREFIXPREC);
    }
}
