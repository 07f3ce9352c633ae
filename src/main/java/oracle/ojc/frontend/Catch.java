package oracle.ojc.frontend;

/** catch (param) body, a part of a Try.
 */
class Catch extends AST {
    VarDef param;
    Block body;
    Env env;          // the environment of param and body

    Catch(int pos, VarDef param, Block body) {
	super(pos, CATCHPART);
	this.param = param;
	this.body = body;
    }

    void print(int prec) {
	Report.print("catch (");
	param.print();
	Report.print(") ");
	body.print();
    }
}
