package oracle.ojc.frontend;

import oracle.ojc.interfaces.SymTags;

/** Names for the numbers that the front end shares: opcodes and
 *  the results of alive().
 */
interface Constants extends SymTags {

    /* results of alive(): how a statement completes */
    int ALIVE = 0;          // can complete normally
    int DEAD_RETURN = 1;    // always returns or throws
    int DEAD_OTHER = 2;     // always breaks or continues

    /* opcodes named by the tree and item classes */
    int POP = 87;
    int DUP = 89;
    int NEW = 187;
    int NEWARRAY = 188;
    int ANEWARRAY = 189;
    int MULTIANEWARRAY = 197;
}
