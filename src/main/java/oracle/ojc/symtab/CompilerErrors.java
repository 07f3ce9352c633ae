/*
 * Builds every compiler message once as a static ErrorInfo constant, grouped by compiler phase,
 * through two factories that differ only in the last ErrorInfo argument: false for errors, true
 * for warnings. Message texts hold numbered placeholders such as %1 and %2, and substitute fills
 * only the first %1, so any other placeholder is left in the text. The six message parts at the
 * top all carry number 0 and are single words or the fragment " in %1", to be spliced into other
 * messages. As static final fields, the constants are created once when the class is initialized
 * and then shared by every use.
 */
package oracle.ojc.symtab;

import oracle.ojc.interfaces.ErrorInfo;

/** The compiler's messages, each with its number; %1..%5 are filled in
 *  by Report.  Errors are numbered below 300, warnings from 300.
 *  Warnings 320, 486 and 487 are off unless -warn asks for them.
 */
public class CompilerErrors {

    /**
     * Makes an error constant. The shown groups use numbers 1 to 39, 40 to 67, 80 to 82, 100 to
     * 114, 200 to 218, 220 to 224 and 240, and every constant passes null as the third ErrorInfo
     * argument.
     */
    private static ErrorInfo error(int n, String msg) {
        // The false last argument is all that sets an error apart from a warning built below.
        return new ErrorInfo(n, msg, null, false);
    }

    /**
     * Makes a warning constant; every warning below is numbered 300 or more (300 to 303, 320 and
     * 486).
     */
    private static ErrorInfo warning(int n, String msg) {
        // Same arguments as error except the last one, which is true here.
        return new ErrorInfo(n, msg, null, true);
    }

    /** The message of e with %1 replaced by x.
     */
    public static String substitute(ErrorInfo e, String x) {
        // The text searched is whatever getMessage returns for e.
        String st = e.getMessage();
        // Only the first %1 is found. For a message text "%1 not found%2" and x "Foo", the result
        // is "Foo not found%2", with %2 left in place for other means to fill.
        int i = st.indexOf("%1");
        // When no %1 occurs, the text is returned unchanged. Otherwise i + 2 skips the two
        // placeholder characters; e.g. " in %1" with x "Bar" gives " in Bar". Since one
        // replacement is made, an x that itself contains %1 is not expanded again, and a null x is
        // concatenated as the text "null".
        return i == -1 ? st : st.substring(0, i) + x + st.substring(i + 2);
    }

    /* parts of messages */
    public static final ErrorInfo
        identifierString = error(0, "identifier"),
        variableString = error(0, "variable"),
        methodString = error(0, "method"),
        classString = error(0, "class"),
        constructorString = error(0, "constructor"),
        inLocation = error(0, " in %1");

    /* errors */
    public static final ErrorInfo
        internalError = error(1, "internal compiler error"),
        outOfMemory = error(2, "out of memory"),
        invalidOutputDirectory = error(3, "invalid output directory"),
        unableToWriteMakeDataFile = error(4, "unable to write make data file %1"),
        unableToWriteMakeDataFileICE = error(5, "internal error while writing make data file %1"),
        unableToCompileClass = error(6, "unable to compile class %1"),
        writeError = error(7, "cannot write class %1: %2"),
        missingDirectory = error(8, "output directory %1 does not exist"),
        cannotAccessGivenClass = error(9, "cannot access %1; %2"),
        notFound = error(10, "%1 not found%2"),
        duplicateClass = error(11, "duplicate definition of class %1"),
        clashWithImport = error(12, "class %1 clashes with imported class %2"),
        innerNameClash = error(13, "nested class %1 has the name of an enclosing class"),
        cyclicInheritance = error(14, "cyclic inheritance involving %1"),
        cyclicConstructors = error(15, "constructor %1 calls itself through this(...)"),
        noInterfaceAllowed = error(16, "a class cannot extend an interface"),
        notInterface = error(17, "interface expected here"),
        finalCannotBeInherited = error(18, "cannot inherit from final %1"),
        repeatedInheritance = error(19, "%1 is inherited more than once"),
        differentReturnImplement = error(20, "%1 in %2 cannot implement %3 in %4; its return type must be %5"),
        shouldBeAbstract = error(21, "%1 should be declared abstract; it does not define %2 in %3"),
        innerCannotHaveStatics = error(22, "inner classes cannot have static declarations"),
        unreachableStatement = error(23, "statement not reachable"),
        abstractInstantiation = error(24, "%1 is abstract; cannot be instantiated"),
        interfaceWithArguments = error(25, "an anonymous class of an interface takes no arguments"),
        differentKindRequired = error(26, "%1 required, but %2 found"),
        unexpectedType = error(27, "unexpected type"),
        enclosingNotInScope = error(28, "no enclosing instance of %1 is in scope in %2"),
        illegalQualNotInner = error(29, "qualified new of a class that is not inner: %1"),
        notEnclosingClass = error(30, "%1 is not an enclosing class"),
        referenceBeforeSuper = error(31, "cannot reference %1 before the superclass constructor has been called"),
        undefThis = error(32, "undefined variable: %1"),
        selfMethodNotAllowed = error(33, "call to %1 must be the first statement in a constructor"),
        staticRef = error(34, "non-static %1 cannot be referenced from a static context"),
        illegalForwardRef = error(35, "illegal forward reference"),
        finalCannotBeAssigned = error(36, "cannot assign a value to final variable %1"),
        nullDeref = error(37, "null cannot be dereferenced"),
        cannotCompare = error(38, "incomparable types: %1 and %2"),
        noMethodCalls = error(39, "method calls are not allowed in an evaluated expression");

    /* errors of methods and their bodies */
    public static final ErrorInfo
        abstractMethodWithBody = error(200, "abstract and native methods cannot have a body"),
        missingMethodBody = error(201, "missing method body, or declare abstract"),
        missingReturn = error(202, "missing return statement"),
        differentReturnOverride = error(203, "%1 in %2 cannot override %3 in %4; attempting to use an incompatible return type"),
        finalCannotBeOverridden = error(204, "%1 in %2 cannot override %3 in %4; overridden method is final"),
        staticOverride = error(205, "%1 in %2 cannot override %3 in %4; a static and an instance method clash"),
        packageNotFound = error(217, "package %1 does not exist"),
        weakerAccess = error(206, "%1 in %2 cannot override %3 in %4; attempting to assign weaker access privileges");

    /* errors of statements */
    public static final ErrorInfo
        breakOutsideSwitchLoop = error(207, "break outside switch or loop"),
        contOutsideLoop = error(208, "continue outside of loop"),
        undefLabel = error(209, "undefined label: %1"),
        notLoopLabel = error(210, "not a loop label: %1"),
        retOutsideMeth = error(211, "return outside method"),
        cantRetValFromVoid = error(212, "cannot return a value from method whose result type is void"),
        missingRetVal = error(213, "missing return value"),
        constExprRequired = error(214, "constant expression required"),
        duplicateCaseLabel = error(215, "duplicate case label"),
        duplicateDefaultLabel = error(216, "duplicate default label"),
        labelInUse = error(218, "label %1 already in use");

    /* syntax errors */
    public static final ErrorInfo
        expected = error(40, "%1 expected"),
        illegalChar = error(41, "illegal character: %1"),
        unclosedStringLiteral = error(42, "unclosed string literal"),
        unclosedCharLiteral = error(43, "unclosed character literal"),
        emptyCharLiteral = error(44, "empty character literal"),
        illegalLineEndInChar = error(45, "illegal line end in character literal"),
        unclosedComment = error(46, "unclosed comment"),
        illegalEscapeChar = error(47, "illegal escape character"),
        illegalUnicodeEscape = error(48, "illegal unicode escape"),
        malformedFloat = error(49, "malformed floating-point literal"),
        intTooLarge = error(50, "integer number too large: %1"),
        floatTooLarge = error(51, "floating-point number too large"),
        floatTooSmall = error(52, "floating-point number too small"),
        invalidHexNumber = error(53, "hexadecimal numbers must contain at least one hexadecimal digit"),
        illegalOctalDigit = error(54, "illegal digit in an octal literal"),
        illegalStartOfExpr = error(55, "illegal start of expression"),
        illegalStartOfType = error(56, "illegal start of type"),
        classOrInterfaceExpected = error(57, "'class' or 'interface' expected"),
        orphaned = error(58, "orphaned %1"),
        elseWithoutIf = error(59, "'else' without 'if'"),
        tryWithoutCatch = error(60, "'try' without 'catch' or 'finally'"),
        notStmt = error(61, "not a statement"),
        invalidMethDecl = error(62, "invalid method declaration; return type required"),
        repeatedModifier = error(63, "repeated modifier"),
        arrayDimMissing = error(64, "array dimension missing"),
        declNotAllowed = error(65, "declaration not allowed here"),
        cannotReadSource = error(66, "cannot read %1"),
        prematureEof = error(67, "reached end of file while parsing");

    /* code generation */
    public static final ErrorInfo
        varMightNotHaveBeenInitialized = error(80, "variable %1 might not have been initialized"),
        varMightAlreadyBeAssigned = error(81, "variable %1 might already have been assigned to"),
        codeTooLarge = error(82, "code too large in %1");

    /* attribution: types, modifiers, names and access */
    public static final ErrorInfo
        incompatibleTypes = error(100, "incompatible types; found: %1, required: %2"),
        possibleLossOfPrecision = error(101, "possible loss of precision; found: %1, required: %2"),
        inconvertibleTypes = error(102, "inconvertible types; found: %1, required: %2"),
        voidNotAllowed = error(103, "'void' type not allowed here"),
        modNotAllowed = error(104, "modifier %1 not allowed here"),
        illegalModCombination = error(105, "illegal combination of modifiers: %1 and %2"),
        alreadyDefined = error(106, "%1 is already defined in %2"),
        publicClassFile = error(107, "class %1 is public, should be declared in a file named %2.java"),
        ambiguousRef = error(108, "reference to %1 is ambiguous, both %2 in %3 and %4 in %5 match"),
        privateAccess = error(109, "%1 has private access in %2"),
        protectedAccess = error(110, "%1 has protected access in %2"),
        notPublicAccess = error(111, "%1 is not public in %2; cannot be accessed from outside package"),
        operatorCantBeApplied = error(112, "operator %1 cannot be applied to %2"),
        abstractCantBeAccessed = error(113, "abstract method %1 in %2 cannot be accessed directly"),
        unreportedException = error(114, "unreported exception %1; must be caught or declared to be thrown");

    /* try statements (220-239) */
    public static final ErrorInfo
        exceptionNeverThrown = error(220, "exception %1 is never thrown in body of corresponding try statement"),
        exceptionAlreadyCaught = error(221, "exception %1 has already been caught"),
        varMightBeAssignedInLoop = error(222, "variable %1 might be assigned in loop"),
        initializerCantComplete = error(223, "initializer must be able to complete normally"),
        overriddenDoesNotThrow = error(224, "%1 in %2 cannot override %3 in %4; overridden method does not throw %5");

    /* nested classes (240-259) */
    public static final ErrorInfo
        localNotFinal = error(240, "local variable %1 is accessed from within inner class; needs to be declared final");

    /* warnings */
    public static final ErrorInfo
        unableToReadMakeDataFile = warning(300, "unable to read make data file %1; all sources are rebuilt"),
        noSourcesFoundForPackage = warning(301, "no sources found for package %1"),
        isDeprecatedWarning = warning(302, "%1 has been deprecated"),
        tagInComment = warning(303, "tag @%1 found in comment"),
        staticAccessWithObjectWarning = warning(320, "static %1 should be accessed through its class"),
        emptyStatementAfterIf = warning(486, "empty statement after if");
}
