package oracle.ojc.symtab;

/** A name and a signature, as the constant pool pairs them.
 */
public class NameAndType implements Forwardable {
    public Name name;
    public Name sig;

    public NameAndType(Name name, Name sig) {
        this.name = name;
        this.sig = sig;
    }

    public boolean equals(Object other) {
        return other instanceof NameAndType &&
            ((NameAndType) other).name == name && ((NameAndType) other).sig == sig;
    }

    public int hashCode() {
        return name.hashCode() * 41 + sig.hashCode();
    }
}
