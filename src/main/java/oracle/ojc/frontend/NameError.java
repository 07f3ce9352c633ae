package oracle.ojc.frontend;

import oracle.ojc.interfaces.SymTags;
import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Mangle;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

//# Placeholder objects standing for a name that could not be
//# found; report() issues the matching "not found" error.
//# Kinds: 259 variable, 260 method, 261 class.
//#
//####################################################################
class NameError extends Obj {

    /**
     * Shared instances: one per kind, so callers can compare against them by identity.
     */
    static final NameError varNotFound    =
	new NameError(SymTags.ABSENT_VAR);
    static final NameError funNotFound    =
	new NameError(SymTags.ABSENT_FUN);
    static final NameError typeNotFound    =
	new NameError(SymTags.ABSENT_TYPE);

    NameError(int kind) {
	// Only the kind is set; report() needs nothing else from the object.
	super(0, kind, null, null, null);
    }

    //# Generate an error message for a name which could not
    //# be found in scope.  Arguments are:
    //#
    //#  pos     -- The position of error reporting
    //#  c	  -- The class where the name should be found.
    //#  name  -- A name which was searched for, but not found.
    //#  argtyps -- A list of argument types if given
    //#
    //#
    void report(int pos, ClassObj c, Name name, Typ argtyps[]) {
        // A lookup of Basic.errorS never produces a message; only real names are reported.
        if (name != Basic.errorS) {
	  String message = "";

	  switch (kind) {
	  case SymTags.ABSENT_VAR:
	      message = CompilerErrors.variableString.getMessage();
	      break;
	  case SymTags.ABSENT_FUN:
	      message = CompilerErrors.methodString.getMessage();
	      break;
	  case SymTags.ABSENT_TYPE:
	      message = CompilerErrors.classString.getMessage();
	      break;
	  default:
	      {
		message = CompilerErrors.identifierString.getMessage();
		break;
	      }

	  }
	  String nmPrefix = name.toString();
	  String arglist = "";

	  // a constructor shows its parentheses even with no arguments
	  if (argtyps != null && (argtyps.length > 0 || name == Basic.initS)) {
	      // For an inner class the first argument type is the enclosing instance that NewClass
	      // puts in front, so it is split off and shown as a prefix, e.g. "(Outer)Inner(int)".
	      if (name == Basic.initS) {
		  //# it's a constructor call
		  message = CompilerErrors.constructorString.getMessage();
		  nmPrefix = c.name.toString();
		  if (c.isInner()) {
		      Mangle m = ((Mangle)Proj.cur.mangled.get(c.fullname));
		  // A mangled name, when one is recorded for the class, replaces the plain name.
		  if (m != null) {nmPrefix = m.name.toString();}
		      nmPrefix = "("+argtyps[0]+")"+nmPrefix;
		      Typ newArgTyps[] = new Typ[argtyps.length - 1];
		      System.arraycopy(argtyps,1,newArgTyps,0,
					newArgTyps.length);
		      argtyps = newArgTyps;
		  }
	      }

	      arglist =   "("+ Basic.toString(argtyps) +")";

	  }
	  String classPrefix = "";

	  // The location part is added only for a class with a non-empty name.
	  if (c != null && c.name != null && c.name.len != 0) {
	      classPrefix = CompilerErrors.substitute(CompilerErrors.inLocation,
						      c.toString());
          }
	  Report.error(pos,
		       CompilerErrors.notFound,
		       message + " " + nmPrefix + arglist,
		       classPrefix);
        }
    }
}
