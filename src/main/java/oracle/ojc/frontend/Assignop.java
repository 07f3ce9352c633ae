package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.OperatorObj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.StringConst;
import oracle.ojc.symtab.ThisDollarObj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.util.Vector;

/** An assignment with operator.
 *  e.g.  left += right
 */
class Assignop extends AST {
    
    AST left;              // The variable to which  the result is assigned.
 
    AST right;             // The right operand of the assignment.
  
    Obj binop;             // The binary operator used in the assignment.
   
    
    Assignop(int pos, int tag, AST left, AST right){
	super(pos, tag);
        this.left = left;
	this.right = right;
    }
    
    Assignop(int pos, int tag, AST left, AST right, Typ typ){
	super(pos, tag);
        this.left = left;
	this.right = right;
        this.typ = typ;
    }
    
    Typ attr(Env env, int kind,  Typ pt){
	if (Attr.checkKind(pos, VAL, kind)) {
            Typ ltype = left.attr(env, VAR, Predef.anyTyp);
            if (tag == ASSIGN)              // plain assignment
                right.attr(env, VAL, ltype);
            else {
                // Compound form: the operator is resolved as a binary operator on (ltype, rtype).
                // Its name is mnem[tag - 49].
                Typ rtype = right.attr(env, VAL, Predef.anyTyp);
                Typ[] argtyps = {ltype, rtype};
                binop = Attr.resolveIdent
                    (this, Assignop.mnem[tag - ASSIGN], env, FUN, argtyps);
                if (binop != Predef.errObj && !(binop instanceof ThisDollarObj)) {
                    Typ t;
                    if (rtype.tag != VOID)
                        t = ((FunTyp)binop.typ).restyp;
                    else 
                        t = Proj.cur.voidTyp;
                    // Compound assignment narrows implicitly, so the result only has to be
                    // castable to the left type. Otherwise the mismatch is reported at the right
                    // operand.
                    if (binop.typ.tag == FUNCTION && !Attr.canCast(t, ltype))
                        Attr.checkTyp(right.pos, t, ltype);
                }
            }
            // The expression's type is the left operand's type, checked against the expected type.
            typ = Attr.checkTyp(pos, ltype, pt);
        }
        else typ = Predef.errTyp;
	return typ;
    }
    
    // Methods to do codegen of stringBuffer semantics.
    
    // Helper routine to insert method calls for initializing and appending
    // to a stringBuffer.
    // ast is the ast anode that needs to be added to the stringBuffer.
    private static void genStringBufferInitOrAppend(AST ast){
        // Types tagged above 10, other than String and string constants, are passed as Object. The
        // top of initCalledStack is 0 until the current buffer has been constructed.
        Typ currentTyp = ast.typ;
        
        // Determine the correct method call parameter.
        if(currentTyp.tag > BOOLEAN && currentTyp != Proj.cur.stringTyp &&
           !(currentTyp instanceof StringConst))
            currentTyp = Proj.cur.objectTyp;
        
        // Try appending to a string object
        Name usemethod = Basic.appendS;
        
        // initCalled is set to 0 if the stringBuffer class is not initialized yet.
        Integer initCalled = ((Integer)initCalledStack.elementAt(
                                                                 initCalledStack.size() - 1));
        
        // The first operand builds the buffer from a String. Replacing the top with one makes
        // every later operand append instead.
        if((initCalled.intValue()) == 0) {
            // This is the first call.  Create the buffer.
            initCalledStack.removeElementAt(initCalledStack.size() - 1);
            initCalledStack.addElement(one);
            
            // The currentTyp must be converted into a string object
            // before calling the stringBuffer constructor.  This is done
            // by using the String.valueOf(currentTyp) method call as long as
            // the argument is not a string constant.
            if(!(currentTyp instanceof StringConst)) {
                Gen.genCodeToCallMethod(ast.pos, Proj.cur.stringClass,
                             Basic.valueOfS, currentTyp);
            }
            
            // If currentTyp is objectTyp, the valueOf(Object) call was
            // generated above; follow it with a valueOf(String) call.
            if(currentTyp == Proj.cur.objectTyp) {
                Gen.genCodeToCallMethod(ast.pos, Proj.cur.stringClass,
                                        Basic.valueOfS, Proj.cur.stringTyp);
            }
            
            // Convert the object into a string object.
            currentTyp = Proj.cur.stringTyp;
            
            // Try initializing the buffer to a string object.
            usemethod = Basic.initS;
        }
        Gen.genCodeToCallMethod(ast.pos, Proj.cur.stringBufferClass, usemethod, currentTyp);
    }
    
    // Recursively call genStringBufferInitOrAppend for a string add tree.
    static void genStringAdd(AST ast){
        
        // If this is an binop object, then (skipping string constant
        // expressions, e.g. "a" + "a"), recurse.
        if(ast.tag == 44 && !(ast.typ.isConstant())) {
            Binop plus = (Binop)ast;
            OperatorObj op = (OperatorObj) plus.binop;
            if (op.opcode == ConstantFolder.STRING_ADD) {     // string concatenation
                genStringAdd(plus.left);
                genStringAdd(plus.right);
                return;
            }
        }
        ast.gen().load(ast.typ);
        genStringBufferInitOrAppend(ast);
    }
    
    Item gen(){
        
        Item l;
        
        // String "+=". A fresh initCalledStack entry keeps an enclosing concatenation's state
        // separate.
        if (tag == 56 &&
            ((OperatorObj)binop).opcode == ConstantFolder.STRING_ADD) {
            // String "+=": build the result in a new StringBuffer
            initCalledStack.addElement(zero);
            Gen.genCodeToCreateClassObject(pos, Proj.cur.stringBufferClass);
            l = left.gen();
            if(l.width(left.typ) > 0){
                // Copies the 1 or 2 lhs operand words below the two stack words under them,
                // keeping them for the final store. Width 1 gives 91 (dup_x2) and width 2 gives 94
                // (dup2_x2).
                Gen.emitop(91 + 3 * (l.width(left.typ) - 1));
            }
            l.load(left.typ);
            genStringBufferInitOrAppend(left);            
            genStringAdd(right);
            Gen.genCodeToCallMethod(pos, Proj.cur.stringBufferClass,
                         Basic.toStringS, null);
            // Popped only after toString, so an enclosing concatenation resumes with its own flag.
            initCalledStack.removeElementAt (initCalledStack.size() -1);
        }else {            
            if (left.tag == IDENT) l = ((Ident)left).genVar();
            else l = left.gen();
            if (tag != ASSIGN) {
                // Small constant "+=" / "-=" on an int local becomes an increment
                if ((tag == 56 || tag == 57) &&
                    l.mode == Item.LOCALmode &&
                    left.typ.tag == INT && right.typ.tag <= INT &&
                    right.typ.isConstant()) {
                    int d = ((ConstTyp)right.typ).intValue();
                    if (tag == 57) d = -d;
                    // iinc takes a signed byte, so only -128..127 qualifies. For example, x -= 5
                    // gives d = -5. This returns the local item itself, not an AssignItem.
                    if (-128 <= d && d <= 127) {
                        ((LocalItem)l).incr(d);
                        return l;
                    }
                }
                // Duplicates the lhs operands so they are still on the stack for the store after
                // the operator.
                l.duplicate(left.typ);
                // Maps the assignment tag to the binary-operator tag. For example, "+=" has tag
                // 56, giving mnem[7] "+" and binop tag 44.
                Binop.completeBinop(pos, tag - 50 + 38,
                    binop, left, right, l);
                // Narrows the operator result back to the left type before the store.
                stackItem.coerce(((FunTyp)binop.typ).restyp, left.typ);
            }
            else
                right.gen().coerce(right.typ, left.typ).
                    load(left.typ);
        }
        
	return AssignItem.make(l);
    }
    
    void print(int prec){
	Pretty.open(prec, Pretty.ASSIGNPREC);
	left.print(-2);
	System.out.print(" " + mnem[tag - ASSIGN] + "= ");
	right.print(-2);
	Pretty.close(prec, Pretty.ASSIGNPREC);
    }
    
    /**
     * One entry per active concatenation. Every push needs a matching pop, as in the start/end
     * pair below.
     */
    static  private Vector initCalledStack = new Vector();
    static  private Integer zero = new Integer(0);
    static  private Integer one = new Integer(1);


    // Operator symbols for the assignment tags.
    static Name mnem[];
    static{
        initStatics();
    }

    public static void clearStatics(){
        // After this, initStatics must run again before attr or print index mnem.
        mnem = null;
    }

    public static void initStatics(){
        // Indexed by tag - 49. Entry 0 is empty because tag 49 is plain assignment.
        mnem = new Name[12];
        mnem[0] = Name.fromString ("");
        mnem[1] = Name.fromString ("|");
        mnem[2] = Name.fromString ("^");
        mnem[3] = Name.fromString ("&");
        mnem[4] = Name.fromString ("<<");
        mnem[5] = Name.fromString (">>");
        mnem[6] = Name.fromString (">>>");
        mnem[7] = Name.fromString ("+");
        mnem[8] = Name.fromString ("-");
        mnem[9] = Name.fromString ("*");
        mnem[10] = Name.fromString ("/");
        mnem[11] = Name.fromString ("%");
   }

    
    static void startStringBufferCodeGen() {
        initCalledStack.addElement(zero);
    }

    static void endStringBufferCodeGen() {
        initCalledStack.removeElementAt(initCalledStack.size() - 1);
    }
}
