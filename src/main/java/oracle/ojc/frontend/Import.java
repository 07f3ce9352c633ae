package oracle.ojc.frontend;

/** An import declaration.
 */
class Import extends AST {
    AST qualid;    // the name imported; a Select of * for on-demand

    Import(int pos, AST qualid) {
	super(pos, IMPORTDEF);
	this.qualid = qualid;
    }

    void print(int prec) {
	Report.print("import ");
	qualid.print();
	Report.print(";");
    }

    public static void clearStatics() {
    }

    public static void initStatics() {
    }
}
