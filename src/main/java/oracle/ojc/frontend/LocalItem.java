package oracle.ojc.frontend;

import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;

/** A local variable at address adr (Gen.code.adrmap gives its
 *  register).
 */
class LocalItem extends Item {
    int pos;
    int adr;

    LocalItem() {
	super(LOCALmode);
    }

    static LocalItem make(int pos, int adr) {
	LocalItem item = new LocalItem();
	item.pos = pos;
	item.adr = adr;
	return item;
    }

    /** iload..aload, or istore..astore (op), in the shortest form.
     */
    private void emit(int op, int op_0, Typ t) {
	int tc = Gen.typecode(t);
	int reg = Gen.code.adrmap[adr];
	if (reg < 4) {
	    Gen.emitop(op_0 + 4 * tc + reg);
	} else if (reg < 256) {
	    Gen.emitop1(op + tc, reg);
	} else {
	    Gen.emitop(WIDE);
	    Gen.emitop2(op + tc, reg);
	}
    }

    void load(Typ t) {
	Gen.checkInit(pos, adr);
	emit(ILOAD, ILOAD_0, t);
    }

    void store(Typ t) {
	VarObj v = Gen.varAt(adr);
	if (v != null && (v.modifiers & FINAL) != 0)   // final
	    Gen.checkUninit(pos, adr);
	Gen.letInit(adr);
	emit(ISTORE, ISTORE_0, t);
    }

    void stash(Typ t, int size) {
	stackItem.stash(Proj.cur.voidTyp, size);  // no operands below
    }

    /** Add d to the int local (iinc).
     */
    void incr(int d) {
	Gen.checkInit(pos, adr);
	int reg = Gen.code.adrmap[adr];
	if (reg < 256 && -128 <= d && d <= 127) {
	    Gen.emitop(IINC);
	    Gen.emit1(reg);
	    Gen.emit1(d);
	} else {
	    Gen.emitop(WIDE);
	    Gen.emitop2(IINC, reg);
	    Gen.emit2(d);
	}
    }

    public static void clearStatics() {
    }
}
