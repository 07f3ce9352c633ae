/*
 * Numbers the entry tags of the class-file constant pool, and inherits the symbol tags of SymTags
 * so one interface gives both sets of constants.
 */
package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** The numbers of the class-file format.
 */
public interface SymConstants extends SymTags {
    int CONSTANT_Utf8 = 1;
    int CONSTANT_Unicode = 2;
    int CONSTANT_Integer = 3;
    int CONSTANT_Float = 4;
    int CONSTANT_Long = 5;
    int CONSTANT_Double = 6;
    int CONSTANT_Class = 7;
    int CONSTANT_String = 8;
    int CONSTANT_Fieldref = 9;
    int CONSTANT_Methodref = 10;
    int CONSTANT_InterfaceMethodref = 11;
    int CONSTANT_NameAndType = 12;
}
