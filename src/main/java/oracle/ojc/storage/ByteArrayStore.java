package oracle.ojc.storage;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.util.Vector;

/**
 A class that implements the Storage interface with
    a byte array.

 */

public class ByteArrayStore implements Storage {

    /**
     * An in-memory tree: a node with buf is a file, a node with elems is a directory, and a node
     * with neither does not exist yet.
     */
    String name;
    ByteArrayStore parent;
    byte[] buf;
    int version;
    Vector elems;
    private HashMap properties;

    // constructor: make store with given name and parent
    public ByteArrayStore(ByteArrayStore p, String name) {
        this.name=name;
        this.parent=p;
        // The parent must already be a directory, since elems is appended to without a null check.
        if (p!=null) p.elems.addElement(this);
    }

    public Storage setContext(Storage ctx) {
        return ctx;
    }

    public void setPackage(String packageName) {
    }

    // equality is by name and version
    public boolean equals(Object x) {
        // The parent is not compared, so same-named nodes in different directories with equal
        // version counts are equal.
        return
            x instanceof ByteArrayStore
            && name.equals(((ByteArrayStore)x).name)
            && version == ((ByteArrayStore) x).version;
    }

    public int hashCode() {
        return name.hashCode() + (version << 10);
    }

    // toString : print canonical path
    public String toString() {
        return this.getCanonicalPath();
    }

    // the version number serves as the last modified date
    public long modDate() {
        // version starts at 0 and grows by one on each write.
        return version;
    }

    // the name of a ByteArrayStore
    public String getName() {
        return name;
    }

    // the full path of a ByteArrayStore
    public String getPath() {
        String p = getParent();
        if (p == null) return name;
        else return p + File.separator + name;
    }

    // the canonical path
    public String getCanonicalPath() {
        return "ByteArrayStore[" + getPath() + "]";
    }

    // the parent of a ByteArrayStore
    public String getParent() {
        if (parent==null) return null;
        else return parent.getPath();
    }

    // does ByteArrayStore exist?
    public boolean exists() {
        return buf != null || elems != null;
    }

    public Object getProperty(String key) {
        if (properties == null) return null;
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        if (properties == null) properties = new HashMap();
        properties.put(key, value);
    }

    // is ByteArrayStore a directory?
    public boolean isDirectory() {
        return elems != null;
    }

    public boolean isInJar() {
        return false;
    }

        // read buf
    public byte[] read() throws IOException {
        if (buf == null)
            throw new IOException("not readable: " + getPath());
        return buf;
    }

    public int read(byte[] a) throws IOException {
        if (buf== null)
            throw new IOException("not readable: " + getPath());
        // Copies at most a.length bytes but returns the full content length, so a larger result
        // means the caller's array was too short.
        System.arraycopy(buf, 0, a, 0, buf.length > a.length ? a.length : buf.length);
        return buf.length;
    }

    // write buf
    public void write(byte[] b, int off, int len) throws IOException {
        if (elems != null)
            throw new IOException("not writable: " + getPath());
        // Each write replaces the whole content with a copy of b[off, off+len) and bumps the
        // version.
        buf = new byte[len];
        System.arraycopy(b, off, buf, 0, len);
        version++;
    }

    // list the names of the elements
    public String[] list() throws IOException {
        if (elems == null)
            throw new IOException("not a directory: " + name);
        String[] names = new String[elems.size()];
        int i = 0;
        for (Enumeration e = elems.elements(); e.hasMoreElements();)
            names[i++] = ((ByteArrayStore) e.nextElement()).name;
        return names;
    }

    public Storage open(String name) {
        // a path such as p/A.class (a class path lookup) is opened one name at a time
        int sep = name.indexOf(File.separatorChar);
        if (sep > 0) {
            Storage dir = open(name.substring(0, sep));
            return dir == null ? null : dir.open(name.substring(sep + 1));
        }
        return (elems == null) ? null : lookup(name);
    }

    public Storage openDir(String name) {
        return open(name);
    }

    public Storage create(String name) {
        // An existing child of that name is returned as is; otherwise a new, not yet existing node
        // is attached.
        ByteArrayStore elem = (elems == null) ? null : lookup(name);
        return (elem != null) ? elem : new ByteArrayStore(this, name);
    }

    /**
     * This node becomes a directory unless it already holds content. An existing child directory
     * comes back with its elements, and a child holding content is refused.
     */
    public Storage createDir(String name) throws IOException {
        if (buf != null)
            throw new IOException("not a directory: " + name);
        if (elems == null) elems = new Vector();
        ByteArrayStore result = (ByteArrayStore) create(name);
        if (result.buf != null)
            throw new IOException("not a directory: " + name);
        if (result.elems == null) result.elems = new Vector();
        return result;
    }

    // close the file
    public void close() {
    }

        // find the element with given name
    ByteArrayStore lookup(String name) {
        // Callers must have checked that elems is non-null; the first child with a matching name
        // wins.
        for (Enumeration e = elems.elements(); e.hasMoreElements();) {
            ByteArrayStore store = (ByteArrayStore) e.nextElement();
            if (store.name.equals(name))
                return store;
        }
        return null;
    }

    // mkdir: turn this store into an empty directory
    public void mkdir() {
        // Any existing children are dropped.
        elems = new Vector();
    }
}
