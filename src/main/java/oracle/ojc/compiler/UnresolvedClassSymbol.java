package oracle.ojc.compiler;

/** This class represents an unresolved class.
 * It may also be a class that should be resolved lazily.
 *
 * @see UnresolvedSymbol
 */
final class UnresolvedClassSymbol extends ClassSymbol
{
  /** The base qualifier for this class */
  UnresolvedClassSymbol baseQualifier;

  /** This is the list of identifiers used to qualify the class */
  IdentifierList qualifierList;

  /** This is the list of local declarations in the scope of this class */
  Symbol[] declList;

  /** This is the list of actual type parameters for this class */
  TypeVariableList typeVariableList;

  /** Initialize this symbol to be an unresolved class symbol with the specified
   * name, list of actual type parameters, and scope.
   * @param unresolvedSymbol the name of the class to be resolved
   * @param typeVariableList the actual type parameter list for this symbol
   * @param currentScope the current scope in which this class should be resolved
   */
  UnresolvedClassSymbol(final UnresolvedSymbol unresolvedSymbol,
                        final TypeVariableList typeVariableList,
                        final Scope currentScope)
  {
    // Position and simple name come from the parsed symbol, while its qualifiers are kept as a
    // list so they can be walked one by one during resolution.
    super(unresolvedSymbol.pos, unresolvedSymbol.identifier,
          (byte)10, (short)0, null);
    qualifierList = unresolvedSymbol.qualifierList;
    scope = currentScope;
    this.typeVariableList = typeVariableList;
    // When we register the class to be loaded at the end we need to know
    // if local classes are in scope
    if (currentScope.declList != null)
    {
      int size;
      if ((size = currentScope.declList.size()) > 0)
      {
        // An empty declaration list leaves declList null, so resolveType has nothing to re-enter;
        // otherwise the array keeps exactly the declarations in scope at this point.
        declList = (Symbol[])currentScope.declList.toArray(new Symbol[size]);
      }
    }
  }

  /** Initialize this symbol to be an unresolved class symbol with the
   *  specified name, list of actual type parameters and scope. Any
   *  '.' (period/dot) separated prefix of the name becomes the qualifier list.
   * @param name the name of the class to be resolved
   * @param typeVariableList the actual type parameter list for this symbol
   * @param currentScope the current scope in which this class should be resolved
   */
  UnresolvedClassSymbol(String name,
                        final TypeVariableList typeVariableList,
                        final Scope currentScope)
  {
    super(0, null, (byte)10, (short)0, null);
    // Every segment before the last dot becomes a qualifier in source order, e.g. "java.util.Map"
    // gives the list java -> util and the identifier Map; a name without a dot leaves
    // qualifierList null.
    IdentifierList lastId = null;
    int pos1;

    // Parse the name
    while ((pos1 = name.indexOf('.')) >= 0)
    {
      IdentifierList id =  new IdentifierList(
                                  0, Identifier.getIdentifier(
                                  name.substring(0, pos1) ));
      // The first segment heads the list; later segments are appended through lastId so the order
      // matches the name.
      if (lastId == null)
      {
        lastId = id;
        qualifierList = id;
      }
      else
      {
        lastId.next = id;
        lastId = id;
      }
      name = name.substring(pos1 + 1);
    }
    identifier = Identifier.getIdentifier(name);
    scope = currentScope;
    this.typeVariableList = typeVariableList;

    // When we register the class to be loaded at the end we need to know
    // if local classes are in scope
    if (currentScope.declList != null)
    {
      int size;
      if ((size = currentScope.declList.size()) > 0)
      {
        declList = (Symbol[])currentScope.declList.toArray(new Symbol[size]);
      }
    }
  }

  /** Initialize this symbol to be an unresolved class symbol with the
   * specified qualifier list, identifier, and scope.
   * @param qualifierList the list of identifiers to which this class belongs
   * @param identifier the name of the class to be resolved
   * @param typeVariableList the actual type parameter list for this symbol
   * @param currentScope the current scope in which this class should be resolved
   */
  UnresolvedClassSymbol(final IdentifierList qualifierList,
                        final Identifier identifier,
                        final TypeVariableList typeVariableList,
                        final Scope currentScope)
  {
    super(0, identifier, (byte)10, (short)0, null);
    this.qualifierList = qualifierList;
    scope = currentScope;
    this.typeVariableList = typeVariableList;

    // When we register the class to be loaded at the end we need to know
    // if local classes are in scope
    if (currentScope.declList != null)
    {
      int size;
      if ((size = currentScope.declList.size()) > 0)
      {
        declList = (Symbol[])currentScope.declList.toArray(new Symbol[size]);
      }
    }
  }

  /** Initialize this symbol to be an unresolved class symbol with the
   * specified name and qualifier list.
   * @param baseQualifier the base of the qualifier list
   * @param qualifierList the list of identifiers to which this class belongs
   * @param identifier the name of the class to be resolved
   * @param typeVariableList the actual type parameter list for this symbol
   */
  UnresolvedClassSymbol(final UnresolvedClassSymbol baseQualifier,
                        final IdentifierList qualifierList,
                        final Identifier identifier,
                        final TypeVariableList typeVariableList)
  {
    // No scope is given here; resolveType takes it from the resolved base qualifier and stores it
    // in this.scope.
    super(0, identifier, (byte)10, (short)0, null);
    this.baseQualifier = baseQualifier;
    this.qualifierList = qualifierList;
    this.typeVariableList = typeVariableList;
  }

  public String toString()
  {
    if (qualifierList != null)
    {
      StringBuffer debugBuffer = new StringBuffer(qualifierList.toString());
      debugBuffer.append('.');
      debugBuffer.append(identifier.name);
      return debugBuffer.toString();
    }
    return identifier.toString();
  }

  boolean isErroneous()
  {
    // Unresolved is not the same as erroneous; errors show up only as the result of resolveType.
    return false;
  }

  String errorName()
  {
    return identifier.toString();
  }

  boolean isUnresolvedType()
  {
    return true;
  }

  /** Resolve the actual type parameters associated with this class symbol.
   * The list of actual type parameters may refer to unresolved symbols that
   * should be resolved before any processing of the class takes place.
   * @param parser the parser used to report any error
   * @param lookupPos position used for error reporting
   * @param mustBePublic flag set to true if the class to be resolved must be public; otherwise set to false
   */
  void resolveActualTypeParameters(final Parser parser, final int lookupPos,
                                   final boolean mustBePublic)
  {
    // Make sure any unresolved symbols are resolved
    for (TypeVariableList typeVariable = typeVariableList; typeVariable != null;
         typeVariable = typeVariable.next)
    {
      // Type parameters and null entries are left alone; every other argument is replaced in place
      // by its resolved type.
      TypeSymbol type = typeVariable.typeVariable.refSymbol;
      if (type != null && !type.isTypeParameter())
      {
        typeVariable.typeVariable.refSymbol =
          type.resolveType(parser, typeVariable.typeVariable.pos,
                           mustBePublic, true, false, true);
      }
    }
  }

  /**
   * Same as the full form with no class access check.
   */
  TypeSymbol resolveType(final Parser parser, final int position,
                         final boolean mustBePublic,
                         final boolean checkActualTypeParams, final boolean lazy)
  {
    return resolveType(parser, position, mustBePublic, checkActualTypeParams, lazy, false);
  }

  TypeSymbol resolveType(final Parser parser, final int position,
                         final boolean mustBePublic,
                         final boolean checkActualTypeParams, final boolean lazy,
                         boolean checkClassAccess)
  {
    Scope scope;
    ParameterizedClassSymbol baseQualifierType;
    IdentifierList qualifierList1;
    // The base qualifier is resolved first and never lazily, because its class scope becomes the
    // scope searched for this name.
    if (baseQualifier != null)
    {
      TypeSymbol type =
        baseQualifier.resolveType(parser, position, mustBePublic,
                                  checkActualTypeParams, false);
      if (type == TypeSymbol.errorSymbol)
      {
        return ParameterizedClassSymbol.errorClass;
      }

      // Any result other than the error symbol is taken to be a ParameterizedClassSymbol.
      baseQualifierType = (ParameterizedClassSymbol)type;
      this.scope = scope = baseQualifierType.getClassScope();
    }
    else
    {
      baseQualifierType = null;
      scope = this.scope;
    }

    // We keep track if we're looking up inside the scope of a qualified name
    // (as this affects the search for member types).
    boolean insideQualifierList = false;
    RawClassSymbol classSymbol;

    // Declare the variable to hold local declarations defined in the scope of
    // this class
    Symbol[] localDeclList = null;

    try
    {

      qualifierList1 = qualifierList;
      // Do we have a name with a single identifier?
      if (qualifierList1 == null)
      {
        // The declarations are entered inside the try block so the finally block removes them
        // again on every return path, including the early ones below.
        localDeclList = declList;

        // Re-enter the local declarations that were in scope when this symbol was created
        assert scope.declList == null;
        scope.enterDeclarations(localDeclList);

        // Each enclosing class is resolved before its scope is searched; an erroneous enclosing
        // class turns the whole result into the error class.
        for (Scope scope1 = scope; scope1.kind >= 2; scope1 = scope1.getOuterScope())
        {
          if (scope1.kind == 2)
          {
            RawClassSymbol classSymbol1 =
              ((ClassScope)scope1).classSymbol;
            if (classSymbol1.isErroneous())
            {
              return ParameterizedClassSymbol.errorClass;
            }
            classSymbol1.resolveType(parser, 0, false, false, false);
          }

          // Do we have an unqualified name that could be a type parameter name?
          Symbol symbol =
            scope1.lookupSpecificSymbolInScope(identifier, 32, false);
          if (symbol != null && symbol instanceof TypeParameterSymbol)
          {
            TypeParameterSymbol typeParam = (TypeParameterSymbol)symbol;
            // A class type parameter cannot be referenced from a static context
            if (typeParam.definingSymbol != null &&
                !typeParam.isMethodTypeParameter() &&
                parser.isInStaticContext(typeParam))
            {
              parser.error(Message.errorUndefinedThis, position,
                           typeParam.isErroneous(), typeParam.errorName());
            }
            // An inner class using a type parameter of an enclosing class gets flagged
           if (!typeParam.isMethodTypeParameter() && parser.currentClassSymbol != null
                && parser.currentClassSymbol.isInnerClass()
                &&  typeParam.definingSymbol != null
                && parser.currentClassSymbol != typeParam.definingSymbol)
                {
                    parser.currentClassSymbol.symbolFlags |= 8;
                }
            // A type parameter is returned as it is, without actual type parameter binding or a
            // parameterized wrapper.
            return typeParam;

          }
        }
      }
      else
      {
        // For a qualified name the first qualifier is tried as a class first; only if that fails
        // is the qualifier list walked as packages.
        Symbol symbol = scope.lookupSpecificSymbol(qualifierList1.identifier, 32, false);
        if (symbol == null)
        {
          parser.findSourceFileForIdentifier(parser.currentPackageScope,
                                             qualifierList1.identifier);
          // Can we find the first identifier in the list in the "global" scope?
          symbol = parser.globalScope.
            lookupSpecificSymbol(qualifierList1.identifier, 16, false);

          // Walk the package part of the qualifier list
          while (true)
          {
            // A package that is not yet known is created on demand and read, unless a class of
            // that name is found first, e.g. for "a.b.C" with neither known, package a is made in
            // the global scope and b inside it.
            if (symbol == null)
            {
              symbol = scope.lookupSpecificSymbolInScope(qualifierList1.identifier, 32, false);
              // A class ends the package part of the qualifier list
              if (symbol != null)
              {
                break;
              }

              // The first qualifier is a top level package
              if (qualifierList == qualifierList1) scope = parser.globalScope;

              // Create the new package scope
              PackageScope packageScope = new PackageScope(parser, (StorageScope)scope);
              // Create the new package symbol
              PackageSymbol packageSymbol =
                new PackageSymbol(position, qualifierList1.identifier, packageScope);
              // The package is entered before it is read, so later lookups of the same name find
              // this symbol and no second package is created.
              scope.enterSymbol(packageSymbol);
              packageScope.packageSymbol = packageSymbol;

              // Read the package and continue the search inside it
              packageScope.readPackage();
              scope = packageScope;
            }
            else
            {
              // Assumes that the package lookup only ever yields a PackageSymbol.
              PackageSymbol packageSymbol = (PackageSymbol)symbol;
              scope = packageSymbol.packageScope;
            }

            // Note that the same identifier may be part of
            // several qualifier lists.
            if ((qualifierList1 = qualifierList1.next) == null)
            {
              // If every qualifier named a package, the loop over enclosing classes below is
              // skipped and the simple name is looked up in the last package scope.
              break;
            }
            symbol = scope.lookupSpecificSymbolInScope(qualifierList1.identifier, 16, false);
          }
        }

        // The remaining qualifiers are enclosing classes
        for (; qualifierList1 != null; qualifierList1 = qualifierList1.next)
        {
          // Each remaining qualifier must name a class; a missing one is reported at that
          // qualifier's own position.
          symbol =  scope.lookupSpecificSymbol(qualifierList1.identifier, 32, false);
          if (symbol == null)
          {
            parser.error(Message.errorNotFound, qualifierList1.pos,
                         false, Message.classString + " " + qualifierList1.identifier.toString(), "");
            return ParameterizedClassSymbol.errorClass;
          }
          RawClassSymbol rawClassSymbol = ((ClassSymbol)symbol).getClassSymbol();

          rawClassSymbol.resolveType(parser, position, false, false, false);

          // The base qualifier type is rewrapped for each enclosing class so the chain of outer
          // parameterizations is kept.
          if (baseQualifierType != null)
          {
            baseQualifierType =
              ParameterizedClassSymbol.getParameterizedClassSymbol(rawClassSymbol, null, baseQualifierType);
          }

          scope = rawClassSymbol.classScope;
          // Once inside a named class, reaching a scope outside any class is reported as not found
          // rather than creating a placeholder class.
          insideQualifierList = true;
        }
      }

      for (;;)
      {
        if (scope.kind < 2)
        {
          if (insideQualifierList && scope.kind < 2)
          {
            String inString;
            if (parser.currentMethodSymbol != null &&
                !parser.currentMethodSymbol.isErroneous())
            {
              inString = Message.inString + " " + parser.currentMethodSymbol.errorName();
            }
            else if (parser.currentClassSymbol != null)
            {
              inString = Message.inString + " " + parser.currentClassSymbol.errorName();
            }
            else
            {
              inString = "";
            }
            parser.error(Message.errorNotFound, position,
                         false, Message.classString + " " + identifier.toString(), inString);
            return ParameterizedClassSymbol.errorClass;
          }

          // A class that cannot be found here gets a placeholder entered into the scope, so later
          // lookups of the same name share one symbol.
          Symbol symbol = scope.lookupSpecificSymbol(identifier, 32, qualifierList != null);
          if (symbol != null)
          {
            classSymbol = (RawClassSymbol)symbol;
          }
          else
          {
            classSymbol = new RawClassSymbol(position, identifier,
                                             (short)0, null, null, true, false);

            // Enter a placeholder class symbol to be resolved
            scope.enterSymbol(classSymbol);
          }
          classSymbol.resolveType(parser, position, false, false, lazy);
          // The not-public error and the class access check never both run for one lookup.
          if (mustBePublic &&
              classSymbol.getTopLevelClass().scope != parser.currentPackageScope &&
              (classSymbol.access & 1) == 0)
          {
            PackageScope packageScope = (PackageScope)classSymbol.getTopLevelClass().scope;
            parser.error(Message.errorNotPublic, position,
                         classSymbol.isErroneous(), classSymbol.errorName(),
                         packageScope.packageSymbol.errorName());
          }
          else if (checkClassAccess)
          {
            checkClassAccess(parser, classSymbol, position);
          }
          // If we are inside an inner class, it may be ambiguous
          // with any member class with a different qualified name
          // but the same type name.
          if (qualifierList == null)
          {
            if (classSymbol.isInnerClass() &&
                !classSymbol.isLocalInnerClass())
            {
              Scope scope1 = this.scope;
              while (scope1.kind > 2)
              {
                scope1 = scope1.getOuterScope();
              }
              if (scope1.kind == 2)
              {
                parser.addAmbiguityCheck(((ClassScope)scope1).classSymbol, classSymbol);
              }
            }
            classSymbol.checkForAmbigousImport(parser, position, this.scope, (short)32);
          }

          // Jump out if we found an erroneous class
          if (classSymbol.isErroneous())
          {
            return ParameterizedClassSymbol.errorClass;
          }
          break;
        }

        Symbol symbol;
        if (scope.kind == 2)
        {
          RawClassSymbol scopeClass = ((ClassScope)scope).classSymbol;
          // If the current class scope is an anonymous class instantiated with an unresolved base class,
          //  only look in the class scope itself instead of looking up the symbol in the class
          if (scopeClass.isAnonymousInnerClass() &&
              scopeClass.getSuperClassSymbol() instanceof UnresolvedClassSymbol)
          {
            symbol = scopeClass.classScope.lookupSpecificSymbolInScope(identifier, 32, false);
          }
          else
          {
            // We also need the resolved type
            scopeClass.resolveType(parser, 0, false, false, false);

            // Notice that symbol could be a class type parameter, but
            // that's OK because it is then hidden by the implicit
            // class definition anyhow, so there is no ambiguity
            symbol = scopeClass.lookupSpecificSymbolInClass(parser, identifier, 32, false);
          }
        }
        else
        {
          symbol = scope.lookupSpecificSymbolInScope(identifier, 32, false);
        }

        // If it was a raw class symbol, then we got it
        if (symbol != null && symbol instanceof RawClassSymbol)
        {
          classSymbol = (RawClassSymbol)symbol;

          // In case we need to lookup members in
          // the super class we want it resolved.
          // We don't want to do that now if the
          // resolution of class symbol is meant to be lazy.
          if (!lazy)
          {
            classSymbol.resolveType(parser, 0, mustBePublic, checkActualTypeParams, lazy);
          }
          // Found a local inner class used before its declaration?
          if (classSymbol.isLocalInnerClass() && 0 <= position &&
              position < classSymbol.pos && classSymbol.isInnerClass(parser.currentMethodSymbol))
          {
            parser.error(Message.errorNotFound, position,
                         false, symbol.errorName(), Message.inString + " " +
                         parser.currentMethodSymbol.errorName());
          }
          if (checkClassAccess)
          {
            checkClassAccess(parser, classSymbol, position);
          }

          // If we are inside an inner class, it may be ambiguous
          // with any member class with a different qualified name
          // but the same type name.
          // The exception is a local inner class.
          if (qualifierList == null && this.scope != null)
          {
            if (classSymbol.isInnerClass() &&
                !classSymbol.isLocalInnerClass())
            {
              Scope scope1 = this.scope;
              while (scope1.kind > 2)
              {
                scope1 = scope1.getOuterScope();
              }
              if (scope1.kind == 2)
              {
                // No ambiguity check from inside an anonymous class
                if (!((ClassScope)scope1).classSymbol.isAnonymousInnerClass())
                {
                  parser.addAmbiguityCheck(((ClassScope)scope1).classSymbol, classSymbol);
                }
              }
            }
            classSymbol.checkForAmbigousImport(parser, position, this.scope, (short)32);
          }
          // Break out of the loop
          break;
        }

        // Nothing matched in this scope, so the search continues in the next outer scope.
        scope = scope.getOuterScope();
      }
    }
    finally
    {
      // Remove the local declarations again before the actual type
      // parameters are resolved
      if (localDeclList != null)
      {
        // this.scope is used because the local scope variable has moved outward during the search;
        // the declarations were entered into this.scope.
        this.scope.removeDeclarations(localDeclList);
      }
    }

    // If we have a list of actual type parameters, try to bind
    // to the already existing class symbol.
    resolveActualTypeParameters(parser, position, mustBePublic);
    ParameterizedClassSymbol paramClass =
      ParameterizedClassSymbol.getParameterizedClassSymbol(classSymbol,
                                                           typeVariableList, baseQualifierType);
    // The resolved type reports this use's position.
    paramClass.pos = position;

    if (checkActualTypeParams)
    {
      paramClass.checkActualTypeParameters(parser, position);
    }
    return paramClass;
  }

  /** If this class symbol is qualified, we need to make sure that a
   * non-public class is accessible from the current class being compiled.
   * @param parser the parser used to report any problems
   * @param classSymbol the class symbol whose accessibility from the current class is checked
   * @param position used for error reporting
   */
  private void checkClassAccess(final Parser parser,
                                final RawClassSymbol classSymbol,
                                final int position)
  {
    // Only checked for a qualified name while the current class is being compiled
    if (qualifierList != null &&
        parser.currentClassSymbol != null &&
        parser.currentClassSymbol.isCompiled() &&
        (classSymbol.access & 1) == 0 &&
        !classSymbol.isAccessible(parser.currentClassSymbol))
    {
      parser.error(Message.errorAccessError, position,
                   classSymbol.isErroneous(),  classSymbol.errorName());
    }
  }

  /**
   * The new scope also reaches the base qualifier and every actual type argument.
   */
  void changeScope(final Scope scope)
  {
    this.scope = scope;

    if (baseQualifier != null)
    {
      baseQualifier.changeScope(scope);
    }

    for (TypeVariableList typeVariable = typeVariableList; typeVariable != null;
         typeVariable = typeVariable.next)
    {
      typeVariable.typeVariable.changeScope(scope);
    }
  }

  TypeSymbol replaceUnresolvedTypeParameters(final TypeParameterList typeParamList)
  {
    // Only a bare simple name can stand for a type parameter; names are compared by reference.
    if (baseQualifier == null && qualifierList == null && typeVariableList == null)
    {
      TypeParameterList typeParam = typeParamList;
      while (typeParam != null)
      {
        if (identifier == typeParam.typeParameter.identifier)
        {
          return typeParam.typeParameter;
        }
        typeParam = typeParam.next;
      }
    }
    else
    {
      // A qualified or parameterized name is never replaced itself; only its base qualifier and
      // type arguments are updated in place.
      if (baseQualifier != null)
      {
        baseQualifier = (UnresolvedClassSymbol)baseQualifier.replaceUnresolvedTypeParameters(typeParamList);
      }
      TypeVariableList typeVariable = typeVariableList;
      while (typeVariable != null)
      {
        typeVariable.typeVariable = (TypeVariableSymbol)typeVariable.typeVariable.
          replaceUnresolvedTypeParameters(typeParamList);
        typeVariable = typeVariable.next;
      }
    }
    return this;
  }

  /**
   * This symbol is always returned itself; replacement happens only in the base qualifier and the
   * type arguments.
   */
  TypeSymbol replaceTypeParameters(final TypeParameterList typeParamList)
  {
    if (baseQualifier != null)
    {
      baseQualifier = (UnresolvedClassSymbol)baseQualifier.replaceTypeParameters(typeParamList);
    }
    TypeVariableList typeVariable = typeVariableList;
    while (typeVariable != null)
    {
      typeVariable.typeVariable = (TypeVariableSymbol)typeVariable.typeVariable.
        replaceTypeParameters(typeParamList);
      typeVariable = typeVariable.next;
    }
    return this;
  }


  // A number of methods from Symbol and ClassSymbol that must not be called
  //  on an UnresolvedClassSymbol
  RawClassSymbol getClassSymbol()
  {
    // With assertions disabled these methods just return null or do nothing.
    assert false;
    return null;
  }

  ClassSymbol getSuperClassSymbol()
  {
    assert false;
    return null;
  }

  ClassSymbol getInterface(final RawClassSymbol interfaceSymbol)
  {
    assert false;
    return null;
  }

  ImplementationList getImplementationList()
  {
    assert false;
    return null;
  }

  void checkForOutOfPackageInnerClasses(final ConstantPool cpool, final RawClassSymbol enclosingClass)
  {
    assert false;
  }

}
