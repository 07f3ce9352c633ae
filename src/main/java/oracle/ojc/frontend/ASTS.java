package oracle.ojc.frontend;

/** A growing list of trees.
 */
class ASTS {
    AST[] elems;
    int length;

    ASTS() {
	elems = new AST[4];
	length = 0;
    }

    ASTS(AST t) {
	this();
	append(t);
    }

    static ASTS make() {
	return new ASTS();
    }

    ASTS append(AST t) {
	if (length == elems.length) {
	    AST[] newelems = new AST[length * 2];
	    System.arraycopy(elems, 0, newelems, 0, length);
	    elems = newelems;
	}
	elems[length++] = t;
	return this;
    }

    /** The trees as an array of the exact length.
     */
    AST[] shrink() {
	AST[] ts = new AST[length];
	System.arraycopy(elems, 0, ts, 0, length);
	return ts;
    }

    public static void clearStatics() {
    }
}
