package oracle.ojc.frontend;

/** Names for the JVM opcodes and type codes that code generation
 *  uses (JVM specification, 2nd edition, chapter 6).
 */
interface ByteCodes extends Constants {

    /* type codes: the offsets of the typed forms of an instruction
       from its int form (iload, iaload, ireturn, ...); Gen.typecode */
    int INTcode = 0;
    int LONGcode = 1;
    int FLOATcode = 2;
    int DOUBLEcode = 3;
    int OBJECTcode = 4;
    int BYTEcode = 5;       // also boolean in arrays
    int CHARcode = 6;
    int SHORTcode = 7;
    int VOIDcode = 8;

    /* opcodes */
    int ACONST_NULL = 1;
    int ICONST_0 = 3;
    int LCONST_0 = 9;
    int FCONST_0 = 11;
    int DCONST_0 = 14;
    int BIPUSH = 16;
    int SIPUSH = 17;
    int LDC = 18;
    int LDC_W = 19;
    int LDC2_W = 20;
    int ILOAD = 21;
    int ILOAD_0 = 26;
    int ALOAD_0 = 42;
    int IALOAD = 46;
    int ISTORE = 54;
    int ISTORE_0 = 59;
    int IASTORE = 79;
    int POP2 = 88;
    int DUP2 = 92;
    int IINC = 132;
    int I2L = 133;
    int I2B = 145;
    int IFEQ = 153;
    int IFNE = 154;
    int GOTO = 167;
    int DONTGOTO = 168;     // the code of jsr, here a jump never taken (branch)
    int RET = 169;
    int TABLESWITCH = 170;
    int LOOKUPSWITCH = 171;
    int IRETURN = 172;
    int RETURN = 177;
    int ATHROW = 191;
    int MONITORENTER = 194;
    int MONITOREXIT = 195;
    int WIDE = 196;
    int IFNULL = 198;
    int IFNONNULL = 199;
}
