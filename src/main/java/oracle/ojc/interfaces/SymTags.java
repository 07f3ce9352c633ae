/*
 * Defines three separate groups of int codes: symbol kind tags, type tags, and modifier bit flags
 * with masks built from them. Values from different groups overlap; for example, TYP and BYTE are
 * both 2, and FLOAT and FUN are both 8. A code therefore only has meaning once you know which
 * group it belongs to. The modifier flags are single bits, so they are combined with | and tested
 * with &, and each mask is the OR of the flags allowed in one declaration context.
 */
package oracle.ojc.interfaces;

/** Symbol tags and kinds constant definitions.
 * There are three main groups of tags:
 * symbol tags, base type tags, and modifier tags.
 */
public
interface SymTags  {

    /* --- symbol tag constants ---------------------------------------- */

    public final static int
        IMP           = 0,
        PCK           = 1,
        TYP           = 2,
        VAR           = 4,
        FUN           = 8;
    /**
     * ANY is 31, which sets bits 0 through 4, so it covers the PCK, TYP, VAR and FUN bits. VAL is
     * 20 (16 + 4), so it carries the VAR bit.
     */
    public final static int
        VAL           = 20,
        ANY           = 31;

    /**
     * CONSTR is 32, the first bit above ANY, and PROXY is 64. BAD is 256, and AMBIGUOUS has the
     * same value, so the two cannot be told apart. LOADERROR is 257.
     */
    public final static int
        CONSTR        = ANY+1,
        PROXY         = CONSTR*2,
        BAD           = PROXY*4,
        AMBIGUOUS     = BAD,
        LOADERROR     = BAD+1;

    /**
     * These codes count up from BAD (258 to 261), so they are plain values, not bits to combine.
     */
    public final static int
        HIDDEN        = BAD+2,
        ABSENT_VAR    = BAD+3,
        ABSENT_FUN    = BAD+4,
        ABSENT_TYPE   = BAD+5;

    /* --- base type tag constants ------------------------------------- */


    public final static int
        ERRTYP        = 0,
        BYTE          = 2,
        CHAR          = BYTE+2,
        SHORT         = BYTE+3,
        INT           = BYTE+4,
        LONG          = BYTE+5,
        FLOAT         = BYTE+6,
        DOUBLE        = BYTE+7;

    /**
     * BOOLEAN is 10 and closes the base types, so tag <= lastBaseTag selects them. No tag in this
     * list has the value 3, between BYTE (2) and CHAR (4). CLASS through NULLTYP follow as 11 to
     * 15.
     */
    public final static int
        BOOLEAN       = BYTE+8,
        lastBaseTag   = BOOLEAN,
        CLASS         = BOOLEAN+1,
        VOID          = BOOLEAN+2,
        ARRAY         = BOOLEAN+3,
        FUNCTION      = BOOLEAN+4,
        NULLTYP       = BOOLEAN+5;

    /**
     * These continue at 18, 19 and 20, leaving 16 and 17 unassigned here. PACKAGETYP is the
     * highest type tag.
     */
    public final static int
        ARRAY_BOOLEAN = lastBaseTag+8,
        ANYTYP        = lastBaseTag+9,
        PACKAGETYP    = lastBaseTag+10,
        lastTypTag    = PACKAGETYP;

    /* --- modifiers public constants ---------------------------------- */


    public final static int
        PUBLIC        = (1<<0),
        PRIVATE       = (1<<1),
        PROTECTED     = (1<<2),
        STATIC        = (1<<3),
        FINAL         = (1<<4),
        SYNCHRONIZED  = (1<<5),
        ACC_SUPER     = (1<<5), /*aliases for above*/
        VOLATILE      = (1<<6),
        TRANSIENT     = (1<<7),
        NATIVE        = (1<<8),
        INTERFACE     = (1<<9),
        ABSTRACT      = (1<<10),
        ACC_STRICT    = (1<<11),
        Nmods         = 12,
        DEPRECATED    = (1<<16),
        SELF_DEPRECATED= (1<<17),
        SYNTHETIC     = (1<<18),
        CAPTURED      = (1<<19),
        BLOCKFUN      = (1<<20),
        PARAM         = (1<<21),
        LOCAL_CLASS   = (1<<22),
        INCOMPLETE    = (1<<23),
        NAMECLASH     = (1<<24),
        POT_AMBI      = (1<<25),
        NOTHIS0       = (1<<26),
        PUBLIC_BY_PARENT = (1<<27),
        IABSTRACT     = (1<<28),
        HIDDEN_ATTR   = (1<<29),
        ATTRIBUTED    = (1<<30);

    /* Access flags */

    public final static int
        AccessMods    = (PUBLIC | PRIVATE | PROTECTED);

    /* Modifier masks */

    public final static int
        LocalClassMods= (FINAL | INTERFACE | ABSTRACT | ACC_STRICT
                         | DEPRECATED | SELF_DEPRECATED
                         | HIDDEN_ATTR);
    /**
     * Inner classes accept everything a local class does, plus any access bit and STATIC.
     */
    public final static int
        InnerClassMods= (AccessMods | STATIC
                         | LocalClassMods);
    /**
     * Among the access bits only PUBLIC is allowed here. SYNTHETIC is allowed too, though neither
     * the local nor the inner class mask includes it.
     */
    public final static int
        ClassMods     = (PUBLIC
                         | FINAL | INTERFACE | ABSTRACT | ACC_STRICT
                         | DEPRECATED | SELF_DEPRECATED | SYNTHETIC
                         | HIDDEN_ATTR);
    /**
     * A local variable accepts only FINAL.
     */
    public final static int
        LocalVarMods  = (FINAL);
    public final static int
        InterfaceVarMods = (PUBLIC | STATIC | FINAL);
    /**
     * Compared with InnerClassMods, this allows PUBLIC but not PRIVATE or PROTECTED, and it adds
     * FINAL.
     */
    public final static int
        InterfaceClassMods = (PUBLIC | STATIC | FINAL
                              | INTERFACE | ABSTRACT | ACC_STRICT
                              | DEPRECATED | SELF_DEPRECATED
                              | HIDDEN_ATTR);
    /**
     * Fields accept the access bits plus FINAL, STATIC, VOLATILE and TRANSIENT.
     */
    public final static int
        VarMods       = (AccessMods
                         | FINAL | STATIC | VOLATILE | TRANSIENT );
    public final static int
        InterfaceMethMods = (ABSTRACT | PUBLIC);
    /**
     * Constructors accept only the three access bits, and MethMods builds on this set.
     */
    public final static int
        ConstrMods    = (AccessMods);
    /**
     * SYNCHRONIZED shares bit 5 with ACC_SUPER, so a mask test on this set treats the two the
     * same.
     */
    public final static int
        MethMods      = (ConstrMods
                         | ABSTRACT | NATIVE | FINAL
                         | SYNCHRONIZED
                         | ACC_STRICT | STATIC);
}
