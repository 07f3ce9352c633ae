/*
 * Interns array types so that each element type has one shared ArrayTyp per project. make hashes
 * the element type into one of 512 buckets of the current project's arraytyps table, walks that
 * bucket's chain through next, and pushes a new entry at the head when none matches. Each new
 * array type takes the project's array scope and the superclass of the project's template array
 * type. subtype gives the array assignability rules and recurses through subelemtype for arrays of
 * arrays.
 */
package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

public
class ArrayTyp extends Typ {

  // Fields -------------------------------------------------------
  public Typ elemtyp;
  private static Name javaLangCloneable;
  private static Name javaIoSerializable;

  /**
   * Next entry in the same bucket chain of the project's arraytyps table.
   */
  ArrayTyp next;

  public static int count;

  // Maker and Cleaner methods ------------------------------------
  public static
  void clearStatics() {
    javaLangCloneable  = null;
    javaIoSerializable = null;
  }
  /**
   * subtype compares class full names against these two by reference, so they must be set again
   * after clearStatics before any subtype check.
   */
  public static
  void initStatics() {
    javaLangCloneable  = Name.fromString("java.lang.Cloneable");
    javaIoSerializable = Name.fromString("java.io.Serializable");
  }
  static { initStatics(); }

  private
  ArrayTyp(Typ elemtyp, int hash, ArrayTyp next) {
    // The name joins the base name with the new dimension; an element type with base name B and
    // dimension 1 gives "B2Array".
    super(SymTags.ARRAY,
          Name.fromString(elemtyp.baseName() + (elemtyp.dimension() + 1) + "Array"));
    this.obj.locals = Proj.cur.arrayScope;
    this.obj.superclass = Proj.cur.arrayTyp.obj.superclass;
    this.elemtyp = elemtyp;
    // Same formula as the bucket hash in make before masking, so a stored type's hashcode & 0x1ff
    // is its bucket.
    this.hashcode = hashCode(elemtyp); // hashcode calculated same way as hash
    this.next = next;
  }

  static
  int hashCode(Typ t) {
    // Uses elemtyp.hashcode as the basis for this hash so we can
    // call this method before the new ArrayTyp is actually created.
    return (t == null) ? 17699473 : 17699473 * 41 + t.hashcode;
  }

  public
  boolean eqtype(Typ t) {
    // Two array types match only when they hold the very same element Typ object.
    return elemtyp == t;
  }

  public static
  ArrayTyp make(Typ elemtyp) {
    Predef definedin = Proj.cur;
    // The mask keeps the low 9 bits, giving a bucket from 0 to 511.
    int hash = hashCode(elemtyp) & 0x1ff;
    // The loop has no exit test and leaves only through the return.
    for (ArrayTyp ta = definedin.arraytyps[hash];; ta = ta.next)
      if (ta == null || ta.eqtype(elemtyp))
        return (ta != null) ? ta :
               (definedin.arraytyps[hash] =
                  new ArrayTyp(elemtyp, hash, definedin.arraytyps[hash]));
  }

  public
  String toString() {
    return this.elemtyp + "[]";
  }

  public
  void complete(int needed) {
    super.complete(needed);
    // Completing the array also completes its element type.
    this.elemtyp.complete(needed);
  }

  private
  boolean subelemtype(Typ elemtyp1, Typ elemtyp2) {
    // Element types of tags other than CLASS or ARRAY pass only when they are the same object, or
    // one is an error type, or the target is the any-type.
    return elemtyp1 == elemtyp2 ||
           elemtyp1.tag == SymTags.ERRTYP ||
           elemtyp2.tag == SymTags.ERRTYP ||
           (elemtyp2.tag == SymTags.ANYTYP) ||
           (((elemtyp1.tag == SymTags.CLASS) || (elemtyp1.tag == SymTags.ARRAY)) &&
            elemtyp1.subtype(elemtyp2));
  }

  public
  boolean subtype(Typ t) {
    // For example, a String[][] checked against Object[] reaches subelemtype(String[], Object),
    // and String[] passes because it is an array and Object is an accepted class.
    return this == t ||
           t.tag == SymTags.ERRTYP ||
           t.tag == SymTags.ANYTYP ||
           ((t.tag == SymTags.CLASS) &&
            ((t.obj.fullname == Basic.javaLangObjectS) ||
             (t.obj.fullname == javaLangCloneable) ||
             (t.obj.fullname == javaIoSerializable))) ||
           (t.tag == SymTags.ARRAY &&
            subelemtype(this.elemtyp, ((ArrayTyp)t).elemtyp));
  }

  // Miscellaneous ------------------------------------------------
  public
  Typ baseTyp() { return this.elemtyp.baseTyp(); }
  public
  String baseName() { return this.elemtyp.baseName(); }
  public
  Typ elemTyp() { return this.elemtyp; }
  public
  int dimension() { return this.elemtyp.dimension() + 1; }
}
