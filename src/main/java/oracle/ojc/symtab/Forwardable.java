package oracle.ojc.symtab;

/** What a constant pool holds: names, symbols, types and constants.
 */
public interface Forwardable {
}
