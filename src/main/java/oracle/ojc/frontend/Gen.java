package oracle.ojc.frontend;

import oracle.ojc.storage.Position;
import oracle.ojc.symtab.Bits;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Code;
import oracle.ojc.symtab.CompilerError;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Pool;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;

/** Emits the code of a method into its Code, keeping track of the
 *  stack, the locals and the jumps.
 *
 *  A class's generation starts with newPool(), a method's with
 *  startMethod() and ends with endMethod().  While code is not alive
 *  (after a goto, return, athrow or switch) nothing is emitted until a
 *  jump is resolved or entryPoint() is called.  Locals have addresses,
 *  which adrmap maps to registers; inits and uninits hold the addresses
 *  definitely assigned and definitely unassigned, and each jump carries
 *  them to its target.
 */
class Gen implements ByteCodes {

    static final int VARIABLE = 100;    // stack change given by the caller
    static final int MAXCODE = 0xFFFF;  // the longest method code
    static final int MAXJUMP = 0x7FFF;  // the longest jump (no goto_w)

    /** The stack change of each opcode, JVM specification 2nd ed.
     */
    private static final int[] stackdiff = {
	0, 1, 1, 1, 1, 1, 1, 1, 1, 2, // 0
	2, 1, 1, 1, 2, 2, 1, 1, 1, 1, // 10
	2, 1, 2, 1, 2, 1, 1, 1, 1, 1, // 20
	2, 2, 2, 2, 1, 1, 1, 1, 2, 2, // 30
	2, 2, 1, 1, 1, 1, -1, 0, -1, 0, // 40
	-1, -1, -1, -1, -1, -2, -1, -2, -1, -1, // 50
	-1, -1, -1, -2, -2, -2, -2, -1, -1, -1, // 60
	-1, -2, -2, -2, -2, -1, -1, -1, -1, -3, // 70
	-4, -3, -4, -3, -3, -3, -3, -1, -2, 1, // 80
	1, 1, 2, 2, 2, 0, -1, -2, -1, -2, // 90
	-1, -2, -1, -2, -1, -2, -1, -2, -1, -2, // 100
	-1, -2, -1, -2, -1, -2, 0, 0, 0, 0, // 110
	-1, -1, -1, -1, -1, -1, -1, -2, -1, -2, // 120
	-1, -2, 0, 1, 0, 1, -1, -1, 0, 0, // 130
	1, 1, -1, 0, -1, 0, 0, 0, -3, -1, // 140
	-1, -3, -3, -1, -1, -1, -1, -1, -1, -2, // 150
	-2, -2, -2, -2, -2, -2, -2, 0, 0, 0, // 160 (168: never jumps)
	-1, -1, -1, -2, -1, -2, -1, 0, VARIABLE, VARIABLE, // 170
	VARIABLE, VARIABLE, VARIABLE, VARIABLE, VARIABLE, VARIABLE, VARIABLE, 1, 0, 0, // 180
	0, -1, 0, 0, -1, -1, 0, VARIABLE, -1, -1, // 190
	0, 1, // 200
    };

    static Pool pool;           // the constant pool of the class being generated
    static Code code;           // the code of the method being generated
    static int stacksize;       // the stack's size at the current pc
    static boolean alive;       // whether the current pc can be reached
    static Bits inits;          // addresses definitely assigned
    static Bits uninits;        // addresses definitely unassigned
    static Bits uninitsTry;     // unassigned all through the try statements being generated
    private static VarObj[] vars;   // the variable at each address
    private static int[] startpc;   // where its range begins
    private static int[] regmark;   // nextreg before it was allocated

    public static void clearStatics() {
	pool = null;
	code = null;
	inits = null;
	uninits = null;
	uninitsTry = null;
	vars = null;
	startpc = null;
	regmark = null;
    }

/*------------------------ classes and methods ------------------------*/

    /** Start a class: its constant pool becomes the current one.
     */
    static Pool newPool() {
	pool = new Pool();
	return pool;
    }

    /** Start the code of method f.  The this of an instance method
     *  takes address 0 (register 0); the parameters come next
     *  (newParam), then the locals.
     */
    static Code startMethod(FunObj f, boolean isStatic) {
	code = new Code(f, isStatic, false);
	stacksize = 0;
	alive = true;
	inits = new Bits();
	uninits = new Bits();
	uninitsTry = null;
	vars = new VarObj[16];
	startpc = new int[16];
	regmark = new int[16];
	if (!isStatic) {
	    newAddress(null, 1);
	    letInit(0);
	}
	return code;
    }

    /** End the method: free all its locals and attach its code to it.
     */
    static Code endMethod() {
	endScopes(0);
	if (code.cp > MAXCODE)
	    Report.error(code.owner.pos, CompilerErrors.codeTooLarge, code.owner);
	Code c = code;
	((FunObj)c.owner).code = c;
	code = null;
	return c;
    }

/*------------------------ locals ------------------------*/

    private static int newAddress(VarObj v, int width) {
	int adr = code.nextadr++;
	if (adr == vars.length) {
	    VarObj[] newvars = new VarObj[adr * 2];
	    int[] newstart = new int[adr * 2];
	    int[] newmark = new int[adr * 2];
	    System.arraycopy(vars, 0, newvars, 0, adr);
	    System.arraycopy(startpc, 0, newstart, 0, adr);
	    System.arraycopy(regmark, 0, newmark, 0, adr);
	    vars = newvars;
	    startpc = newstart;
	    regmark = newmark;
	}
	if (adr == code.adrmap.length) {
	    int[] newmap = new int[adr * 2];
	    System.arraycopy(code.adrmap, 0, newmap, 0, adr);
	    code.adrmap = newmap;
	}
	vars[adr] = v;
	startpc[adr] = code.cp;
	regmark[adr] = code.nextreg;
	code.adrmap[adr] = width == 0 ? Code.UNUSED : code.nextreg;
	code.nextreg += width;
	if (code.nextreg > code.max_locals) code.max_locals = code.nextreg;
	inits.excl(adr);
	uninits.incl(adr);
	if (v != null) v.adr = adr;
	return adr;
    }

    /** Give local v the next address and register(s); v.adr is set.
     */
    static int newLocal(VarObj v) {
	return newAddress(v, width(v.typ));
    }

    /** A parameter: a local assigned on entry.
     */
    static int newParam(VarObj v) {
	int adr = newLocal(v);
	letInit(adr);
	return adr;
    }

    /** A local of type t that no variable names (the compiler's own).
     */
    static int newTemp(Typ t) {
	return newAddress(null, width(t));
    }

    /** Track the assignments of blank final field v in this method;
     *  its adr is reset to -1 when its scope ends.
     */
    static int newFinal(VarObj v) {
	return newAddress(v, 0);
    }

    /** The range of the local at adr begins here (after its
     *  initializer).
     */
    static void startRange(int adr) {
	startpc[adr] = code.cp;
    }

    /** The address the next local will get.
     */
    static int nextLocal() {
	return code.nextadr;
    }

    /** The variable at address adr, or null (this).
     */
    static VarObj varAt(int adr) {
	return adr >= 0 && adr < code.nextadr ? vars[adr] : null;
    }

    /** Free the addresses from limit on, recording the range of each
     *  local.
     */
    static void endScopes(int limit) {
	for (int adr = code.nextadr - 1; adr >= limit; adr--) {
	    VarObj v = vars[adr];
	    if (v != null) {
		if (code.adrmap[adr] == Code.UNUSED) v.adr = -1;
		else code.addLocalVarRange(v, startpc[adr], code.cp);
		vars[adr] = null;
	    }
	    // a jump taken from here on says nothing of the next variable there
	    inits.excl(adr);
	    uninits.incl(adr);
	}
	if (limit < code.nextadr) {
	    code.nextreg = regmark[limit];
	    code.nextadr = limit;
	}
    }

/*------------------------ definite assignment ------------------------*/

    private static boolean tracked(int adr) {
	return alive && adr >= 0 && adr < code.nextadr;
    }

    /** Report the variable at adr unless it is definitely assigned.
     */
    static void checkInit(int pos, int adr) {
	if (tracked(adr) && !inits.member(adr)) {
	    Report.error(pos < 0 ? vars[adr].pos : pos, CompilerErrors.varMightNotHaveBeenInitialized, vars[adr]);
	    inits.incl(adr);
	}
    }

    /** Report the final at adr unless it is definitely unassigned.
     */
    static void checkUninit(int pos, int adr) {
	if (tracked(adr) && !uninits.member(adr)) {
	    Report.error(pos, CompilerErrors.varMightAlreadyBeAssigned, vars[adr]);
	    uninits.incl(adr);
	}
    }

    static void letInit(int adr) {
	if (tracked(adr)) {
	    inits.incl(adr);
	    uninits.excl(adr);
	    if (uninitsTry != null) uninitsTry.excl(adr);
	}
    }

/*------------------------ emitting ------------------------*/

    static void emitop(int op) {
	int sd = stackdiff[op];
	if (sd == VARIABLE) throw new CompilerError("emitop " + op);
	emitop(op, sd);
    }

    static void emitop(int op, int sd) {
	if (!alive) return;
	code.addCode((byte)op);
	stacksize += sd;
	if (stacksize > code.max_stack) code.max_stack = stacksize;
	if (op == ATHROW || (op >= IRETURN && op <= RETURN)) alive = false;
    }

    static void emitop1(int op, int od) {
	emitop(op);
	emit1(od);
	if (op == RET) alive = false;
    }

    static void emitop2(int op, int od) {
	emitop(op);
	emit2(od);
    }

    static void emit1(int od) {
	if (alive) code.addCode((byte)od);
    }

    static void emit2(int od) {
	emit1(od >> 8);
	emit1(od);
    }

    static void emit4(int od) {
	emit2(od >> 16);
	emit2(od);
    }

    private static int get4(int pc) {
	byte[] b = code.code;
	return (b[pc] << 24) | ((b[pc+1] & 0xff) << 16) |
	    ((b[pc+2] & 0xff) << 8) | (b[pc+3] & 0xff);
    }

    private static void put4(int pc, int od) {
	code.code[pc] = (byte)(od >> 24);
	code.code[pc+1] = (byte)(od >> 16);
	code.code[pc+2] = (byte)(od >> 8);
	code.code[pc+3] = (byte)od;
    }

    static int getStackdiff(int opcode) {
	return stackdiff[opcode];
    }

    /** Start a line number entry at the current pc.
     */
    static void statBegin(int pos) {
	if (alive && pos != 0 && Proj.cur.switches.debugInfoLineNumbers())
	    code.addLineNumber(code.cp, Position.line(pos));
    }

/*------------------------ jumps ------------------------*/

    /** Emit a jump (goto, if<cond>, 168: none) to be resolved later.
     */
    static Label branch(int opcode) {
	if (opcode == DONTGOTO || !alive) return null;
	int pc = code.cp;
	emitop2(opcode, 0);
	Label l = new Label(pc, stacksize, null);
	l.inits = inits.dup();
	l.uninits = uninits.dup();
	if (opcode == GOTO) alive = false;
	return l;
    }

    /** Take the state of a jump that arrives here.
     */
    private static void merge(Label l) {
	if (!alive) {
	    alive = true;
	    stacksize = l.stacksize;
	    inits = l.inits.dup();
	    uninits = l.uninits.dup();
	} else {
	    inits.andSet(l.inits);
	    uninits.andSet(l.uninits);
	}
    }

    private static void patch(int pc, int target) {
	int offset = target - pc;
	if (offset > MAXJUMP || offset < -MAXJUMP - 1)
	    Report.error(code.owner.pos, CompilerErrors.codeTooLarge, code.owner);
	code.code[pc+1] = (byte)(offset >> 8);
	code.code[pc+2] = (byte)offset;
    }

    /** Let the jumps of chain go to the current pc.
     */
    static void resolve(Label chain) {
	for (Label l = chain; l != null; l = l.next) {
	    patch(l.pc, code.cp);
	    merge(l);
	}
    }

    /** Let the jumps of chain go back to target (a loop's start).
     */
    static void resolve(Label chain, int target) {
	for (Label l = chain; l != null; l = l.next)
	    patch(l.pc, target);
    }

    /** The same for the jumps round a loop at pos, whose start had the
     *  addresses entry unassigned: a final assigned on the way round is
     *  reported.
     */
    static void resolve(Label chain, int target, Bits entry, int pos) {
	for (Label l = chain; l != null; l = l.next)
	    for (int adr = 0; adr < code.nextadr; adr++)
		if (entry.member(adr) && !l.uninits.member(adr) && vars[adr] != null &&
		    (vars[adr].modifiers & FINAL) != 0) {
		    Report.error(pos, CompilerErrors.varMightBeAssignedInLoop, vars[adr]);
		    entry.excl(adr);
		}
	resolve(chain, target);
    }

    /** The current pc, made reachable (a loop's start).
     */
    static int entryPoint() {
	alive = true;
	return code.cp;
    }

    /** The current pc, reached with stack words on the stack (an
     *  exception handler: 1).
     */
    static int entryPoint(int stack) {
	alive = true;
	stacksize = stack;
	if (stacksize > code.max_stack) code.max_stack = stacksize;
	return code.cp;
    }

    static Label mergeLabels(Label l1, Label l2) {
	if (l1 == null) return l2;
	if (l2 == null) return l1;
	Label l = l2;
	while (l.next != null) l = l.next;
	l.next = l1;
	return l2;
    }

    /** The jump taken when opcode's is not.
     */
    static int negate(int opcode) {
	if (opcode == GOTO) return DONTGOTO;
	if (opcode == DONTGOTO) return GOTO;
	if (opcode == IFNULL || opcode == IFNONNULL) return opcode ^ 1;
	return ((opcode + 1) ^ 1) - 1;
    }

/*------------------------ switches ------------------------*/

    /** Emit a tableswitch or lookupswitch, whichever costs less, on the
     *  int on the stack for the keys (in any order); its targets are
     *  set by switchCase and switchDefault.  Null when not alive.
     */
    static Label switchStart(int[] keys) {
	if (!alive) return null;
	int n = keys.length;
	long lo = 0, hi = -1;
	for (int i = 0; i < n; i++) {
	    if (i == 0 || keys[i] < lo) lo = keys[i];
	    if (i == 0 || keys[i] > hi) hi = keys[i];
	}
	// space plus three times time, as counted in instruction words
	boolean table = n > 0 && 4 + (hi - lo + 1) + 3 * 3 <= 3 + 2 * n + 3 * n;
	int pc = code.cp;
	emitop(table ? TABLESWITCH : LOOKUPSWITCH);
	while (code.cp % 4 != 0) emit1(0);
	emit4(0);
	if (table) {
	    emit4((int)lo);
	    emit4((int)hi);
	    for (long k = lo; k <= hi; k++) emit4(0);
	} else {
	    int[] sorted = new int[n];
	    System.arraycopy(keys, 0, sorted, 0, n);
	    java.util.Arrays.sort(sorted);
	    emit4(n);
	    for (int i = 0; i < n; i++) {
		emit4(sorted[i]);
		emit4(0);
	    }
	}
	Label sw = new Label(pc, stacksize, null);
	sw.inits = inits.dup();
	sw.uninits = uninits.dup();
	alive = false;
	return sw;
    }

    /** The case key of switch sw starts at the current pc.
     */
    static void switchCase(Label sw, int key) {
	if (sw == null) return;
	int p = (sw.pc + 4) & ~3;
	if (code.code[sw.pc] == (byte)TABLESWITCH) {
	    p = p + 12 + 4 * (key - get4(p + 4));
	} else {
	    int n = get4(p + 4);
	    int i = 0;
	    while (i < n && get4(p + 8 + 8 * i) != key) i++;
	    if (i == n) throw new CompilerError("switch key " + key);
	    p = p + 12 + 8 * i;
	}
	put4(p, code.cp - sw.pc);
	merge(sw);
    }

    /** The default of switch sw (or its exit) is the current pc; so are
     *  the keys in a table that no case has.
     */
    static void switchDefault(Label sw) {
	if (sw == null) return;
	int offset = code.cp - sw.pc;
	int p = (sw.pc + 4) & ~3;
	put4(p, offset);
	if (code.code[sw.pc] == (byte)TABLESWITCH) {
	    int end = p + 16 + 4 * (get4(p + 8) - get4(p + 4));
	    for (int q = p + 12; q < end; q += 4)
		if (get4(q) == 0) put4(q, offset);
	}
	merge(sw);
    }

/*------------------------ types and the constant pool ------------------------*/

    /** The words a value of type t takes.
     */
    static int width(Typ t) {
	switch (t.tag) {
	case VOID: return 0;
	case LONG: case DOUBLE: return 2;
	default: return 1;
	}
    }

    static int width(Typ[] ts) {
	int w = 0;
	for (int i = 0; i < ts.length; i++) w = w + width(ts[i]);
	return w;
    }

    /** The type code of a value of type t on the stack or in a local:
     *  INTcode for int and the types narrower, a larger code for a
     *  wider type.
     */
    static int typecode(Typ t) {
	switch (t.tag) {
	case BYTE: case CHAR: case SHORT: case INT: case BOOLEAN: return INTcode;
	case LONG: return LONGcode;
	case FLOAT: return FLOATcode;
	case DOUBLE: return DOUBLEcode;
	case VOID: return VOIDcode;
	default: return OBJECTcode;
	}
    }

    /** The type code of an array element of type t, also the target of
     *  a narrowing (i2b, i2c, i2s).
     */
    static int elemcode(Typ t) {
	switch (t.tag) {
	case BYTE: case BOOLEAN: return BYTEcode;
	case CHAR: return CHARcode;
	case SHORT: return SHORTcode;
	default: return typecode(t);
	}
    }

    /** The pool index of a class, field or method.
     */
    static int mkref(Obj sym) {
	return pool.put(sym.obj);
    }

    /** The pool index of a class or array type.
     */
    static int mkref(Typ t) {
	return t.tag == CLASS ? pool.put(t.obj) : pool.put(t);
    }

    /** Enter the classes that t names (cross references); 0 when none.
     */
    static int mkref(Typ t, int pos) {
	switch (t.tag) {
	case CLASS: case ARRAY:
	    return mkref(t);
	case FUNCTION:
	    FunTyp ft = (FunTyp)t;
	    for (int i = 0; i < ft.argtyps.length; i++) mkref(ft.argtyps[i], pos);
	    return mkref(ft.restyp, pos);
	default:
	    return 0;
	}
    }

    /** The pool index of a constant.
     */
    static int mkconst(ConstTyp c) {
	return pool.putHashed(c.constValue());
    }

/*------------------------ calls the compiler makes ------------------------*/

    /** Call method name of class c with one argument of type argtyp
     *  (none when null), on the stack: one of argtyp, or int for byte
     *  and short, or Object for another reference type.
     */
    static void genCodeToCallMethod(int pos, ClassObj c, Name name, Typ argtyp) {
	c.complete(pos);
	Typ at = argtyp;
	if (at != null) {
	    if (at.isConstant()) at = at.tag == CLASS ? Proj.cur.stringTyp : at.baseTyp();
	    if (at.tag == BYTE || at.tag == SHORT) at = Proj.cur.intTyp;
	}
	Obj f = null;
	Obj byObject = null;
	for (Obj e = c.locals.lookup(name, pos); e.scope != null; e = e.next(pos)) {
	    if (e.obj.kind != FUN) continue;
	    Typ[] args = ((FunTyp)e.obj.typ).argtyps;
	    if (at == null) {
		if (args.length == 0) f = e.obj;
	    } else if (args.length == 1) {
		if (args[0].tag == at.tag && args[0].obj == at.obj) f = e.obj;
		else if (at.tag >= CLASS && args[0].obj == Proj.cur.objectClass) byObject = e.obj;
	    }
	    if (f != null) break;
	}
	if (f == null) f = byObject;
	if (f == null) {
	    Report.error(pos, CompilerErrors.notFound, name,
			 CompilerErrors.substitute(CompilerErrors.inLocation, c.toString()));
	    return;
	}
	BasedItem.make(pos, f).invoke();
    }

    /** new c; dup: the object is then made by calling an <init> of c.
     */
    static void genCodeToCreateClassObject(int pos, ClassObj c) {
	emitop2(NEW, mkref(c));
	emitop(DUP);
    }
}
