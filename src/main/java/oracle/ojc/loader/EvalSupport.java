package oracle.ojc.loader;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * The context of an evaluated expression: the class compiled by compileExpression reads static
 * fields, fields of objects and array elements through it. A debugger would read them from the
 * program it debugs; this one reads the classes and objects of the JVM it runs in, by
 * reflection, loading classes with the class loader it is given. Each value read is again an
 * EvalSupport that stands for the place it is in: a field of a class or object, or an element.
 */
public class EvalSupport {
    ClassLoader loader;
    Object base;        // the object or array the place is in; null for a static field
    Field field;        // the field, or null for an array element
    int index;          // the index of an array element

    public EvalSupport(ClassLoader loader) {
        this.loader = loader;
    }

    private EvalSupport(ClassLoader loader, Object base, Field field, int index) {
        this.loader = loader;
        this.base = base;
        this.field = field;
        this.index = index;
    }

    /** The static field name of class className (Outer$Inner for a nested class).
     */
    public EvalSupport getStatic(String className, String name) throws Exception {
        return new EvalSupport(loader, null, field(Class.forName(className, true, loader), name), 0);
    }

    /** The field name of the object held here.
     */
    public EvalSupport getField(String name) throws Exception {
        Object o = getObject();
        if (o == null)
            throw new NullPointerException(name);
        return new EvalSupport(loader, o, field(o.getClass(), name), 0);
    }

    /** The element i of the array held here.
     */
    public EvalSupport getIndexed(int i) throws Exception {
        return new EvalSupport(loader, getObject(), null, i);
    }

    /**
     * The field name declared in c or its superclasses, private ones too.
     */
    private static Field field(Class c, String name) throws NoSuchFieldException {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            Field[] fs = k.getDeclaredFields();
            for (int i = 0; i < fs.length; i++) {
                if (fs[i].getName().equals(name)) {
                    fs[i].setAccessible(true);
                    return fs[i];
                }
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** The value held here; a primitive one wrapped.
     */
    public Object getObject() throws Exception {
        return field != null ? field.get(base) : Array.get(base, index);
    }

    /** Store v here; a primitive value wrapped.
     */
    public void setObject(Object v) throws Exception {
        if (field != null) field.set(base, v); else Array.set(base, index, v);
    }

    // the value of each primitive type: the type is the one the place was declared with
    public boolean getBoolean() throws Exception { return ((Boolean)getObject()).booleanValue(); }
    public byte getByte() throws Exception { return ((Byte)getObject()).byteValue(); }
    public char getChar() throws Exception { return ((Character)getObject()).charValue(); }
    public short getShort() throws Exception { return ((Short)getObject()).shortValue(); }
    public int getInt() throws Exception { return ((Integer)getObject()).intValue(); }
    public long getLong() throws Exception { return ((Long)getObject()).longValue(); }
    public float getFloat() throws Exception { return ((Float)getObject()).floatValue(); }
    public double getDouble() throws Exception { return ((Double)getObject()).doubleValue(); }

    public void setBoolean(boolean v) throws Exception { setObject(new Boolean(v)); }
    public void setByte(byte v) throws Exception { setObject(new Byte(v)); }
    public void setChar(char v) throws Exception { setObject(new Character(v)); }
    public void setShort(short v) throws Exception { setObject(new Short(v)); }
    public void setInt(int v) throws Exception { setObject(new Integer(v)); }
    public void setLong(long v) throws Exception { setObject(new Long(v)); }
    public void setFloat(float v) throws Exception { setObject(new Float(v)); }
    public void setDouble(double v) throws Exception { setObject(new Double(v)); }
}
