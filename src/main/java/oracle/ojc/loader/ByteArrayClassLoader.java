/*
 * Defines classes from byte arrays, either given directly or read from a file, and keeps each
 * resulting Class by name. loadClass looks in that table first and falls back to the system class
 * loader. Loading from a file also prints a hex dump of the bytes to standard output before
 * defining the class.
 */
package oracle.ojc.loader;

import java.io.FileInputStream;

import oracle.ojc.util.Hashtable;

public
class ByteArrayClassLoader  extends ClassLoader {

    /**
     * Maps each class name passed to add to its defined Class, and loadClass looks names up in
     * this table.
     */
    Hashtable classes = new Hashtable();

    public
    boolean add(String name, byte[] arr) {
        // defineClass throws on malformed bytes, and this overload lets that propagate. Otherwise
        // it always returns true.
        Class cls = defineClass(name, arr, 0, arr.length);
        classes.put(name, cls);
        return true;
    }

    public
    boolean add(String className, String fname) {
        try {
            FileInputStream  ins = new FileInputStream(fname);
            try {
                byte[] arr = new byte[ins.available()];
                ins.read(arr);
                dump(arr);
                return  this.add(className, arr);
            } finally {
                ins.close();
            }
        } catch ( Exception e ) {
            // An IOException, such as a missing file, is reported as false.
            return  false;
        }
    }

    // ClassLoader implementation
    public
    Class loadClass(String cname, boolean resolve) throws ClassNotFoundException {
        Class c = (Class)classes.get(cname);
        if ( c == null ) {
            try {
                // If the system lookup fails, the stack trace is printed and c stays null, which
                // leads to the ClassNotFoundException below.
                c = findSystemClass(cname);
            } catch ( Throwable t ) {
                t.printStackTrace();
            }
        }
        if ( c == null )
            throw  new ClassNotFoundException(cname);
        if ( resolve )
            resolveClass(c);
        return  c;
    }

    void dump(byte b[]) {
        int len = b.length;
        int indx = 0;
        System.out.print("-----------------------------------\n");
        while ( len > 0 ) {
            // Each row begins with a four-digit hex offset built from its high and low bytes
            // (offset 16 prints "0010"), followed by up to 16 bytes. Offsets above 0xFFFF show
            // only their low 16 bits.
            System.out.print(hex(indx >> 8 & 0xFF)+hex(indx & 0xFF)+"  ");
            for ( int i = 0; i < 16 && len > 0; i++, len--, indx++ ) {
                System.out.print(hex(b[indx] & 0xFF)+" ");
            }
            System.out.print("\n");
        }
        System.out.print("-----------------------------------\n");
    }

    String hex(int i) {
        // Pads single-digit values to two characters: 10 gives "0a" and 255 gives "ff".
        return  i <= 15 ? "0" + Integer.toString(i, 16) : Integer.toString(i,
                                                                           16);
    }
}
