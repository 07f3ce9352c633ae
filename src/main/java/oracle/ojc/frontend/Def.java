package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;

/** A definition: of a class, a method or a variable.
 */
class Def extends AST {
    Name name;
    int mods;
    Obj obj;
    Env localEnv;      // the environment of its members or body

    Def(int pos, int tag, Name name, int mods) {
	super(pos, tag);
	this.name = name;
	this.mods = mods;
    }
}
