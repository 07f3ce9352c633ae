package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;
import oracle.ojc.util.Hashtable;

/** A scope of names.  A lookup searches this scope, then the scopes
 *  inherited from supertypes (supers, set when a class's supertypes are
 *  known), then the enclosing scope (next).  It returns an entry for
 *  each symbol found, linked by next(pos), or notFound.
 */
public class Scope {
    public Scope next;        // the enclosing scope
    public Scope[] supers;    // the scopes inherited from supertypes
    public Obj owner;         // the symbol whose scope this is
    public Obj elems;         // the first entry, linked by sibling
    private Obj last;         // the last entry
    private Hashtable table = new Hashtable();  // name -> its newest entry

    /** The entry that a failed lookup returns. */
    public static final Obj notFound = new Obj(0, SymTags.BAD, null, null, null);

    public Scope(Scope next, Obj owner) {
        this.next = next;
        this.owner = owner;
    }

    /** A scope nested in this one, with the same owner.
     */
    public Scope duplicate() {
        return new Scope(this, owner);
    }

    /** Leave a scope made by duplicate.
     */
    public void leave() {
    }

    public Obj elements() {
        return elems;
    }

    /** Enter sym, or the symbol that the entry sym stands for.
     */
    public void enter(Obj sym) {
        Obj e = new Obj(sym.modifiers, sym.kind, sym.name, sym.typ, sym.owner);
        e.pos = sym.pos;
        e.obj = sym.obj;
        e.scope = this;
        e.shadowed = (Obj) table.get(sym.name);
        table.put(sym.name, e);
        if (last == null) elems = e; else last.sibling = e;
        last = e;
    }

    /** Enter sym unless this scope has an entry of its name for the
     *  same symbol already.
     */
    public void enterIfAbsent(Obj sym) {
        for (Obj e = (Obj) table.get(sym.name); e != null; e = e.shadowed)
            if (e.obj == sym.obj) return;
        enter(sym);
    }

    public Obj lookup(Name name) {
        return lookup(name, 0);
    }

    public Obj lookup(Name name, int pos) {
        Obj[] result = new Obj[2];  // the first and the last entry found
        collect(name, result, new Hashtable());
        return result[0] == null ? notFound : result[0];
    }

    private void collect(Name name, Obj[] result, Hashtable visited) {
        for (Scope s = this; s != null; s = s.next) {
            if (visited.get(s) != null) return;
            visited.put(s, s);
            for (Obj e = (Obj) s.table.get(name); e != null; e = e.shadowed) {
                Obj found = new Obj(e.modifiers, e.kind, e.name, e.typ, e.owner);
                found.pos = e.pos;
                found.obj = e.obj;
                found.scope = s;
                if (result[0] == null) result[0] = found; else result[1].nextFound = found;
                result[1] = found;
            }
            if (s.supers != null)
                for (int i = 0; i < s.supers.length; i++)
                    if (s.supers[i] != null) s.supers[i].collect(name, result, visited);
        }
    }
}
