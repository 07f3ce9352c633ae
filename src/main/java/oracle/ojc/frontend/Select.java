/*
 * Attributes and generates code for a dotted selection `struc.name`. For `.class`, attr builds a
 * replacement tree once and caches it in expr. For a primitive or void type the tree is
 * `java.lang.<Wrapper>.<typeS>`; for any other type it is a conditional that fills a static
 * synthetic field on first use. Any other name is resolved from the type or package that struc
 * denotes, and errors are reported along the way. gen reads the obj, typ and expr that attr set,
 * so attr must run first.
 */
package oracle.ojc.frontend;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassFile;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.StringConst;
import oracle.ojc.symtab.Switches;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;

class Select extends IdRef {
	/**
	 * The qualifier expression to the left of the dot.
	 */
	AST struc;
	/**
	 * Replacement tree for `.class`; attr builds it only while it is null, so later attr calls
	 * reuse it, and gen delegates to it whenever it is set.
	 */
	AST expr;

	Select(int pos, AST struc, Name name) {
		super(pos, SELECT, name);
		this.struc = struc;
		this.expr = null;
	}

	/**
	 * Builds the two-part name `a.b` as a Select over an Ident.
	 */
	private Select makeSelect(int pos, Name a, Name b) {
		return new Select(pos, new Ident(pos, a), b);
	}

	/**
	 * Derives the name of the static field that caches a class reference: "java.lang.String" gives
	 * classDollarS + "java$lang$String", "[[I" gives arrayDollarS + "$" + "I", and
	 * "[Ljava.lang.String;" gives arrayDollarS + "java$lang$String". An empty name gives an empty
	 * field name.
	 */
	private Name makeFieldName(Name name) {
		// kind of inverse conversion as assignment "ref = name.class;"
		String sNameS = name.toString();
		StringBuffer sb = new StringBuffer();
		int len = sNameS.length();
		int elemStart = 0;
		if (len > 0) {
			if (sNameS.charAt(elemStart) == '[') { // String[]
				sb.append(Basic.arrayDollarS);
				// Each array dimension after the first adds one more "$".
				for (elemStart++; len > elemStart && sNameS.charAt(elemStart) == '['; elemStart++) { // String[][]
					sb.append("$");
				}
			} else {
				sb.append(Basic.classDollarS);
			}
			// strip the "L...;" wrapper of a class signature
			if (len > elemStart && sNameS.charAt(elemStart) == 'L' && sNameS.charAt(len - 1) == ';') {
				sNameS = sNameS.substring(elemStart + 1, len - 1);
			} else {
				sNameS = sNameS.substring(elemStart); // "[[I" gives "I"
			}
			sb.append(sNameS.replace('.', '$'));
		}
		return Name.fromString(sb.toString());
	}

	/**
	 * Makes sure a static synthetic java.lang.Class field named by makeFieldName exists, then
	 * returns the conditional `C.f <null test> ? (C.f = C.class$("name")) : C.f`. Here C is the
	 * short name of the outermost class. Repeated `.class` uses of one type find and share the
	 * same field.
	 */
	private AST buildClassRefExpr(Env env, Name name) {
		Name ref = makeFieldName(name);

		// find the outermost enclosing class
		ClassDef classDef = null;
		boolean classInClass = false;
		// Walks outward until enclClass is null, so classDef ends up as the outermost enclosing
		// class; env must lie inside a class.
		for (Env env1 = env; env1.enclClass != null; env1 = env1.outer) {
			classDef = env1.enclClass;
		}

		// use the synthetic class$ holder class if there is one
		TransInner.addClassDollarHolder(classDef);
		// If the outermost class has a nested class flagged isClassDollarClass, the field goes
		// into that class and classInClass records the choice.
		for (int i = 0; i < classDef.body.stats.length; i++) {
			final AST stat = classDef.body.stats[i];
			if (CLASSDEF == stat.tag && ((ClassDef) stat).isClassDollarClass) {
				classDef = ((ClassDef) stat);
				classInClass = true;
				break;
			}
		}

		// look for an existing field holding the class reference
		int i;
		// First looks for an existing declaration with the field name in the class body.
		for (i = 0; i < classDef.body.stats.length; i++) {
			final AST stat = classDef.body.stats[i];
			if (VARDEF == stat.tag && ((VarDef) stat).name.equals(ref))
				break;
		}
		// If the body has none, the additionalVarDefs list is searched as well.
		if (i >= classDef.body.stats.length) {
			if (classDef.additionalVarDefs != null) {
				for (i = 0; i < classDef.additionalVarDefs.length; i++) {
					final AST stat = classDef.additionalVarDefs[i];
					if (VARDEF == stat.tag && ((VarDef) stat).name.equals(ref))
						break;
				}
			}
			// If neither list holds the field, a `static synthetic java.lang.Class ref = null` is
			// created; a holder class gets it as a body statement, and any other class gets it
			// through addVarDef.
			if (classDef.additionalVarDefs == null || i >= classDef.additionalVarDefs.length) {
				Ident nullLit = new Ident(0, Basic.nullS);
				Select javaLang = new Select(0, makeSelect(0, Basic.javaS, Basic.langS), Basic.ClassS);
				VarDef vd = new VarDef(0, ref, STATIC | SYNTHETIC, javaLang, nullLit);
				if (classInClass)
					classDef.body.pushStat(vd, false);
				else
					classDef.addVarDef(vd);
				vd.attr(classDef.localEnv, VAL, Proj.cur.voidTyp);
				ClassDollarDef.addTo(classDef);
			}
		}

		ClassObj classObj = ((ClassObj) env.enclClass.obj).outermostClass();
		Name crn = Basic.shortName(classObj.fullName());
		// For an interface, "$" plus classDef's name is appended to the qualifier, so the access
		// reaches the class that received the field.
		if ((classObj.modifiers & INTERFACE) != 0) {
			crn = crn.append(Name.fromString("$" + classDef.name));
		}
		Binop isNull = new Binop(0, 32, makeSelect(0, crn, ref), new Ident(0, Basic.nullS));
		// The literal carries the type name exactly as passed in, so arrays keep their descriptor
		// form, e.g. "[I".
		Literal className = new Literal(0, STRINGLIT, StringConst.make(CLASS, name.toString()));
		Apply classRef = new Apply(0, makeSelect(0, crn, Basic.classDollarS), new ASTS(className));
		Assignop assign = new Assignop(0, ASSIGN, makeSelect(0, crn, ref), classRef);
		return new Conditional(0, CONDEXPR, isNull, assign, makeSelect(0, crn, ref));
	}

	/**
	 * Maps a primitive or void type to `java.lang.<Wrapper>.<typeS>`, e.g. INT gives
	 * java.lang.Integer; any other tag throws InternalError.
	 */
	private AST buildPrimitiveRefExpr(Typ typ) {
		Ident javaRef = new Ident(pos, Basic.javaS);
		Select javaLang = new Select(pos, javaRef, Basic.langS);
		Name name = null;
		switch (typ.tag) {
		case BYTE:
			name = Basic.ByteS;
			break;
		case CHAR:
			name = Basic.CharS;
			break;
		case SHORT:
			name = Basic.ShortS;
			break;
		case INT:
			name = Basic.IntegerS;
			break;
		case LONG:
			name = Basic.LongS;
			break;
		case FLOAT:
			name = Basic.FloatS;
			break;
		case DOUBLE:
			name = Basic.DoubleS;
			break;
		case BOOLEAN:
			name = Basic.BooleanS;
			break;
		case VOID:
			name = Basic.VoidS;
			break;
		default:
			throw new InternalError();
		}
		Select wrapper = new Select(pos, javaLang, name);
		return new Select(pos, wrapper, Basic.typeS);
	}

	Typ attr(Env env, int mode, Typ pt) {
		// An erroneous node resolves straight to errObj without attributing struc.
		if (tag == ERRONEOUS)
			obj = Predef.errObj;
		else if (name == Basic.classS) {
			if (null == expr) {
				// compute type of struc
				Typ strucTyp = struc.attr(env, TYP, Predef.anyTyp);

				// When cross-reference or dependency output is enabled, records that the enclosing
				// class refers to the class named before `.class`.
				if (strucTyp.obj != null && strucTyp.obj.kind == TYP && env.enclClass != null) {
					if (Proj.cur.switches.genXref || Proj.cur.switches.generateDepInfo)
						((ClassObj) env.enclClass.obj).refDotClass(strucTyp.obj);
				}

				if (struc instanceof TypeIdent
						&& (strucTyp.tag >= BYTE && strucTyp.tag <= BOOLEAN || strucTyp.tag == VOID)) {
					// primitive types resolve to the TYPE field of their wrapper class
					expr = buildPrimitiveRefExpr(strucTyp);
				} else {
					// complete ref
					Name typeName;
					// Array types are named by their signature, so makeFieldName sees the leading
					// "["; every other type is named by its fully qualified name.
					if (strucTyp.tag == ARRAY)
						typeName = ClassFile.typeSig(strucTyp, true, true);
					else
						typeName = strucTyp.obj.fullName();
					expr = buildClassRefExpr(env, typeName);
				}
			}
			env.toplevel.nestedClasses = true;
			// complete ref
			obj = expr.attr(env, mode, Predef.anyTyp).obj;
		} else {
			// determine possible kinds of struc
			int skind = 0;
			// Derives the kinds struc may have from mode: mode TYP gives TYP|PCK so that `a.b.C`
			// can qualify through a package, while a value mode adds VAL|TYP.
			if ((mode & PCK) != 0)
				skind |= PCK;
			if ((mode & TYP) != 0)
				skind |= TYP | PCK;
			if ((mode & ~(TYP | PCK)) != 0)
				skind |= VAL | TYP; // so that error message
			// can point out omitted .class
			// attribute descriptor
			Typ strucTyp = struc.attr(env, skind, Predef.anyTyp);
			ClassObj csym = strucTyp.obj;
			if (csym == Proj.cur.strTyp.obj)
				csym = Proj.cur.stringClass; // necessary so that
												// name resolution will pick up
												// implicit "length" field
			switch (strucTyp.tag) {
			case CLASS:
			case ARRAY:
				csym.complete(pos); // just to make sure
				Attr.fixupScope(pos, csym);
				Obj strucObj = null;
				// selectSuper is set when struc names a type (an Ident, or a Select not rewritten
				// from `.class`) or is `super`; the static-access checks below use it and then
				// clear it.
				if (struc.tag == IDENT || struc.tag == SELECT) {
					strucObj = ((IdRef) struc).obj;
					if (strucObj.kind == TYP && (struc.tag != SELECT || ((Select) struc).expr == null)) {
						env.selectSuper = true;
					}
				} else if ( struc.tag == SELFSUPER ) {
					env.selectSuper = true;
				}
				// resolve the result
				obj = Attr.resolveSelectFromType(pos, csym, name, env, mode, pt.argTyps());
				// A kind below BAD means the member was resolved.
				if (obj.kind < BAD) {
					// check that a qualified this names an enclosing class
					if (struc.tag == SELFTHIS) {
						Env symEnv = env;
						Self self = (Self) struc;
						while (symEnv.enclClass != null && symEnv.enclClass.obj != self.cobj)
							symEnv = symEnv.outer;
						if (symEnv.enclClass == null && self.cobj != null)
							Report.error(self.pos, CompilerErrors.notEnclosingClass, self.cobj.toString());
					}
				} else {
					// On failure in type mode, struc's full name is tried once more as a package,
					// and a successful lookup there replaces obj; obj is then passed through
					// Attr.access.
					if ((mode & TYP) != 0) {
						// struc may name a package
						Name fName = struc.fullName();
						if (fName != null && fName.pos((byte) '.') >= fName.len) {
							Obj pack = Attr.loadPackage(pos, env, fName); // *attempt* to load a package
							if (pack.kind < BAD) {
								Obj fromPack = Attr.resolveSelectFromPackage(pos, (ClassObj) pack, name, env, mode);
								if (fromPack.kind < BAD)
									obj = fromPack;
							}
						}
					}
					obj = Attr.access(obj, pos, csym, name, pt.argTyps());
				}
				// warn about a static member selected through an instance
				if ((obj.kind == FUN || obj.kind == VAR)
						&& (obj.modifiers & STATIC) != 0 && (strucObj == null || (strucObj.kind & TYP) == 0)) {
					if (!Proj.cur.attributingFlattenClass) {
						Report.warning(struc, CompilerErrors.staticAccessWithObjectWarning, obj.toString());
						}
				}
				// For a non-static member reached through a type or `super`: `super` gets
				// checkNonAbstract; a variable gets checkStatic in a static env and a staticRef
				// error otherwise; anything else gets checkStatic.
				if (env.selectSuper) {
					if ( (obj.modifiers & STATIC) == 0 ) {
						if ( struc.tag == SELFSUPER )
							Attr.checkNonAbstract(pos, obj);
						else if ( obj.kind == VAR ) {
							if ( env.isStatic )
								Attr.checkStatic(pos, obj);
							else Report.error(pos, CompilerErrors.staticRef, obj);
							}
						else Attr.checkStatic(pos, obj);
						}
					// Clearing the flag keeps it from leaking into later selections that share
					// this env.
					env.selectSuper = false;
					}
				// a forward reference is only one by a simple name (Ident)
				if (obj.kind == VAR) {
					VarObj v = (VarObj) obj;
					// The variable's initializer is evaluated before the final-field checks.
					Attr.evalInit(v);
					// rise errors if any (assignment to final variable)
					if ((v.modifiers & FINAL) != 0) {
						ErrorInfo errArg = CompilerErrors.finalCannotBeAssigned;
						// In assignment mode (mode == VAR), an error is reported when struc is not
						// `this`-qualified and is a type or has no object. Otherwise Attr.frozen
						// is consulted, and a non-null result replaces errArg; short-circuiting
						// means frozen runs only when the first test fails.
						if (mode == VAR && (struc.tag != SELFTHIS && (strucObj==null || strucObj.kind == TYP)
								|| (errArg = Attr.frozen(env, v, errArg)) != null))
							Report.error(pos, errArg, v);

						else if (Proj.cur.switches.genXref | Proj.cur.switches.generateDepInfo) { // build dependencies
							// For final fields declared constant writes the definer class to the dep file.
							if ( v.typ.isConstant() && v.owner.kind == TYP && 
									v.owner != Proj.cur.rootClass && v.owner != env.enclClass.obj)
								((ClassObj)env.enclClass.obj).refFinal(obj);
							}
						}
					}
				break;
			case NULLTYP:
				// report null dereference
				Report.error(pos, CompilerErrors.nullDeref);
				obj = Predef.errObj;
				break;
			case PACKAGETYP:
				// resolve selection from package
				obj = Attr.resolveSelectFromPackage(pos, csym, name, env, mode);
				// A failed package lookup goes through Attr.access with the member's full name.
				if (obj.kind >= BAD)
					obj = Attr.access(obj, pos, Obj.formFullName(name, csym));
				break;
			default:
				// make error message
				Attr.checkObjectTyp(pos, strucTyp);
				obj = Predef.errObj;
			}
			if ((obj.modifiers & DEPRECATED) != 0)
				Attr.warnDeprecated(env, this, obj, CompilerErrors.isDeprecatedWarning);

		}
		// Every branch ends here, checking obj's type against the expected type pt.
		typ = Attr.checkTyp(pos, obj.typ, pt);
		return typ;
	}

	/**
	 * The order of the cases matters. Constants fold to an immediate value, a type yields
	 * classItem, and array length loads struc and emits arraylength. Any other member is made
	 * accessible and then selected on struc's item.
	 */
	Item gen() {
		if (name == Basic.classS && obj == null) {
			throw new InternalError("Select.gen(): .class encountered");
		} else if (expr != null) {
			return expr.gen();
		} else if (typ.isConstant()) {
			// constant folding
			return ImmediateItem.make(typ.constValue());
		} else if (obj.kind == TYP) {
			if (Switches.checks)
				Basic.Assert(obj.typ.tag != PACKAGETYP, "xpr1046");
			return Item.classItem;
		} else if (obj == Proj.cur.lengthVar) {
			// handle length of array
			struc.genLoad();
			Gen.emitop(190); // arraylength
			return Item.stackItem;
		} else {
			Obj access = makeAccessible(obj, struc.typ);
			return struc.gen().select(pos, access);
		}
	}

	/**
	 * Returns null whenever struc has no full name; otherwise it is struc's name + "." + name,
	 * e.g. "java.lang" gives "java.lang.String".
	 */
	public Name fullName() {
		Name sname = struc.fullName();
		if (sname == null)
			return null;
		else
			return sname.append(Basic.PeriodS).append(name);
	}

	void print(int prec) {
		struc.print(Pretty.POSTFIXPREC);
		System.out.print("." + name);
	}
}
